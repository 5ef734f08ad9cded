/*
 * Parses an option string into a mode, two scale factors and a 3D offset, and records for each one
 * whether it was supplied. The constructor runs the parse once, hands the string to
 * GroupFactory.read and stores the result as validity. Keys are matched without regard to case
 * against entries of a static lookup table built when the class loads. The getters only expose the
 * stored fields.
 */
package unnamed;

import java.util.Arrays;

import java.util.Iterator;
import java.util.Map;

import geometry.MutablePoint3f;

public class ConfigParser {

	/**
	 * Starts at DEFAULT_MODE, which an unrecognized mode value also sets; check hasMode to tell a
	 * supplied mode from the initial one.
	 */
	private byte mode = Bound.DEFAULT_MODE;
	private double xScale = 0;
	private double yScale = 0;
	private MutablePoint3f offset;
	/**
	 * Each has-flag is set only when its key is seen, even if a mode value matched none of the
	 * known ones; valid holds the parse result from the constructor.
	 */
	private boolean hasMode = false, hasXScale = false, hasYScale = false
			, hasOffset = false, valid;
	/**
	 * Eight-entry table filled once at class load; indexes 0, 2, 5 and 6 are compared with
	 * lower-cased keys and indexes 1, 3 and 7 with raw mode values.
	 */
	private static final String[] keys;

	static {
		// the key table is stored masked in two packed strings and unmasked once here
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int key = 56;
		int pos = -1;
		boolean lastPart = false;
		// Each chunk's characters are XORed with key ^ a mask chosen by index modulo 7; the
		// character after a chunk holds the next chunk's length, and the pos++ at the loop head
		// steps over it.
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 83;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// Once the first packed string is used up, the loop switches once to the second string
			// with chunk length 6 and key 120, then stops when that one ends.
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 6;
			key = 120;
			pos = -1;
			lastPart = true;
		}
		keys = decoded;
	}

	public ConfigParser(String options) {
		valid = parseOptions(options);
	}

	/**
	 * Returns true for null, empty or unreadable options; an unrecognized key makes the result
	 * false without stopping the loop, while a malformed number throws NumberFormatException out
	 * of the constructor.
	 */
	private boolean parseOptions(String options) {
		int z[] = VoxelGrid.getSharedArray();
		if (options == null || "".equals(options))
			return true;
		PropertyStore opts = GroupFactory.read(options);

		if (opts == null)
			return true;
		boolean success = true;
		Iterator i = opts.entrySet().iterator();
		// with the shared array set, the first entry is taken without checking hasNext
		boolean checkNext = z == null;
		while (true) {
			if (checkNext && !i.hasNext()) {
				return success;
			}
			checkNext = true;
			String key;
			String val;
			Map.Entry pair = (Map.Entry)i.next();
			key = (String)pair.getKey();
			val = (String)pair.getValue();

			// Only the key is lower-cased, so mode values are compared case-sensitively; a mode
			// value that matches none of the three table entries selects DEFAULT_MODE.
			String name = key.toLowerCase();
			int step;
			if (name.equals(keys[0])) {
				hasMode = true;
				if (val.equals(keys[1])) {
					step = 0;
				} else if (val.equals(keys[7])) {
					step = 1;
				} else if (val.equals(keys[3])) {
					step = 2;
				} else {
					step = 3;
				}
			} else if (name.equals(keys[6])) {
				step = 4;
			} else if (name.equals(keys[5])) {
				step = 5;
			} else if (name.equals(keys[2])) {
				step = 6;
			} else {
				step = 7;
			}

			// while the shared array is set, each step falls through into the next one
			switch (step) {
				// When the shared array is null, each case assigns its field and moves on to the
				// next entry, so a later duplicate key overwrites an earlier one.
				case 0:
					mode = Bound.FIRST_MODE;
					if (z == null) {
						continue;
					}
				case 1:
					mode = Bound.THIRD_MODE;
					if (z == null) {
						continue;
					}
				case 2:
					mode = Bound.SECOND_MODE;
					if (z == null) {
						continue;
					}
				case 3:
					mode = Bound.DEFAULT_MODE;
					if (z == null) {
						continue;
					}
				case 4:
					xScale = Float.parseFloat(val);
					hasXScale = true;
					if (z == null) {
						continue;
					}
				case 5:
					yScale = Float.parseFloat(val);
					hasYScale = true;
					if (z == null) {
						continue;
					}
				case 6:
					// Values are split on single spaces, so fewer than three parts throws
					// ArrayIndexOutOfBoundsException; for "1 2 3" the offset becomes (-1, 3, 2).
					String[] offsets = val.split(" ");
					// the first component is negated and the last two are swapped
					offset = new MutablePoint3f(
							-Float.parseFloat(offsets[0].trim())
							, Float.parseFloat(offsets[2].trim())
							, Float.parseFloat(offsets[1].trim())
					);
					hasOffset = true;
					if (z == null) {
						continue;
					}
				default:
					success = false;
					break;
			}
		}
	}

	public byte getMode() {
		return mode;
	}

	public double getXScale() {
		return xScale;
	}

	public double getYScale() {
		return yScale;
	}

	public MutablePoint3f getOffset() {
		return offset;
	}

	public boolean hasMode() {
		return hasMode;
	}

	public boolean hasXScale() {
		return hasXScale;
	}

	public boolean hasYScale() {
		return hasYScale;
	}

	public boolean hasOffset() {
		return hasOffset;
	}

	/**
	 * Compares mode against the three modes that recognized mode values assign, without consulting
	 * hasMode.
	 */
	public boolean isActive() {
		return mode == Bound.FIRST_MODE || mode == Bound.SECOND_MODE || mode == Bound.THIRD_MODE;
	}

	public boolean isValid() {
		return valid;
	}
}
