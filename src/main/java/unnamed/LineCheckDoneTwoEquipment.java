/*
 * Represents a line check finished with two pieces of equipment. Up to three equipment strings are
 * stored, null or empty ones kept as empty text, and completeness is judged against a class-wide
 * marker string. The mode is fixed.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Linecheck done with two equipment.
 */
public class LineCheckDoneTwoEquipment implements LineCheckSpec {

	private Category state = Category.LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT;
	private String name;
	private int number;
	private int index = -1;
	/**
	 * Empty defaults keep these fields non-null for the equals and isEmpty calls in isComplete.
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
				mask = 76;
				break;
			case 1:
				mask = 3;
				break;
			case 2:
				mask = 17;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 32;
				break;
			case 5:
				mask = 59;
				break;
			default:
				mask = 67;
				break;
			}
			// Each character is XORed with a constant combined with a mask chosen by its position
			// modulo seven; the result is interned.
			chars[i] = (char) (chars[i] ^ (109 ^ mask));
			i++;
		} while (i < chars.length);
		blankMarker = new String(chars).intern();
	}

	public LineCheckDoneTwoEquipment(String name, int number, String primaryEquipment, String secondaryEquipment, String tertiaryEquipment) {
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
	}

	@Override
	public Category getMode() {
		return this.state;
	}

	@Override
	public boolean isComplete() {
		boolean primaryEquipmentEmptyOrBlank = false;
		if (this.primaryEquipment.equals(LineCheckDoneTwoEquipment.blankMarker))
			primaryEquipmentEmptyOrBlank = Strings.isNotEmpty(this.secondaryEquipment) && Strings.isNotEmpty(this.tertiaryEquipment);

		// False only when primary equipment is non-empty, equals blankMarker and both secondary
		// and tertiary are non-empty, unlike LineCheckDoneNoEquipment, which needs them empty.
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
