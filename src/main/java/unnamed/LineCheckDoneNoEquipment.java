/*
 * Represents a finished line check with no equipment. It stores up to three equipment strings,
 * keeping null or empty ones as empty text, and judges completeness against a class-wide marker
 * string. The constructor also installs a one-slot settings array when Settings4 has no current
 * settings.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Linecheck completed but no equipment found
 */
public class LineCheckDoneNoEquipment implements LineCheckSpec {

	private Category state = Category.LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT;
	private String name;
	private int number;
	private int index = -1;
	/**
	 * Empty defaults mean these three fields are never null, so the equals and isEmpty calls in
	 * isComplete need no null check.
	 */
	private String primaryEquipment = "";
	private String secondaryEquipment = "";
	private String tertiaryEquipment = "";
	private static final String blankMarker;

	static {
		// decodes the obfuscated literal
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 102;
				break;
			case 1:
				mask = 24;
				break;
			case 2:
				mask = 65;
				break;
			case 3:
				mask = 69;
				break;
			case 4:
				mask = 90;
				break;
			case 5:
				mask = 53;
				break;
			default:
				mask = 68;
				break;
			}
			// Each character is XORed with a constant combined with a mask that cycles every seven
			// positions, and the result is interned.
			chars[i] = (char) (chars[i] ^ (107 ^ mask));
			i++;
		} while (i < chars.length);
		blankMarker = new String(chars).intern();
	}

	public LineCheckDoneNoEquipment(String name, int number, String primaryEquipment, String secondaryEquipment, String tertiaryEquipment) {
		Settings4[] settings = Category.getSettings();
		this.name = name;
		this.number = number;

		if (Strings.isNotEmpty(primaryEquipment)) {
			this.primaryEquipment = primaryEquipment;
		}

		if (Strings.isNotEmpty(secondaryEquipment)) {
			this.secondaryEquipment = secondaryEquipment;
		}

		if (Strings.isNotEmpty(tertiaryEquipment)) {
			this.tertiaryEquipment = tertiaryEquipment;
		}

		if (Settings4.current() == null)
			Category.setSettings(new Settings4[1]);
	}

	@Override
	public Category getMode() {
		return this.state;
	}

	@Override
	public boolean isComplete() {
		boolean primaryEquipmentEmptyOrBlank = false;
		if (this.primaryEquipment.equals(LineCheckDoneNoEquipment.blankMarker))
			primaryEquipmentEmptyOrBlank = Strings.isEmpty(this.secondaryEquipment) && Strings.isEmpty(this.tertiaryEquipment);

		// False only when primary equipment is non-empty, equals blankMarker and both other slots
		// are empty; every other combination counts as complete.
		return Strings.isEmpty(this.primaryEquipment) || !primaryEquipmentEmptyOrBlank;
	}

	@Override
	public Map<String, EventListener> getAttributes() {
		return new HashMap<>();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getCount() {
		return this.number;
	}

}
