/*
 * Selection rule whose inputs are PickState entries with a non-null target. getPickPoint returns
 * the element of the i-th history entry, or null when that entry is not a PickState. The label and
 * key come from a two-entry string table built at class load.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;

public class SelectionRuleImpl extends SelectionNode {


	private static final String[] strings;

	// Strings are stored XOR-encoded and decoded once when the class is loaded.
	static {
		// Same segment scheme as the step classes, but with one block, a fixed seed of 126 and a
		// different mask cycle.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\'';
		int offset = -1;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 71;
						break;
				}
				chars[j] = (char) (chars[j] ^ (126 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	@Override
	public Messages getLabel() {
		return new Messages(strings[1]);
	}

	@Override
	public String getKey() {
		// Unlike ExportStep, which returns null, this rule supplies a key from the table.
		return strings[0];
	}

	public MutablePoint3d getPickPoint(int i) {
		Behavior behavior = history.get(i);
		if (behavior instanceof PickState) {
			return ((PickState) behavior).getElement();
		}
		return null;
	}

	@Override
	public boolean canAccept(Object data) {
		// instanceof also rejects null input; a pick without a target is refused, so recorded
		// picks always carry one.
		if (data instanceof PickState) {
			PickState state = (PickState) data;
			return state.getTarget() != null;
		}
		return false;
	}

}
