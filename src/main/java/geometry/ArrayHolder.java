/*
 * Non-instantiable holder for one shared static Settings4 array, read and replaced only through
 * its static accessors.
 */
package geometry;

import unnamed.Settings4;

public class ArrayHolder {
	private static Settings4[] slots;

	static {
		if (getSlots() != null) {
			setSlots(new Settings4[2]);
		}
	}

	private ArrayHolder() {
	}

	public static void setSlots(Settings4[] slots) {
		ArrayHolder.slots = slots;
	}

	public static Settings4[] getSlots() {
		return slots;
	}
}
