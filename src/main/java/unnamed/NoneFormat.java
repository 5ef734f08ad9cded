/*
 * Placeholder Change with empty extension text and no file-type filter; its string form is a
 * constant built once in the static block.
 */
package unnamed;

class NoneFormat implements Change {
	private static final String TEXT;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length != 0) do {
			chars[i] = (char) (chars[i] ^ (39 ^ mask(i)));
			i++;
		} while (i < chars.length);
		TEXT = new String(chars).intern();
	}

	private static int mask(int i) {
		switch (i % 7) {
			case 0:
				return 87;
			case 1:
				return 56;
			case 2:
				return 82;
			case 3:
				return 105;
			case 4:
				return 116;
			case 5:
				return 29;
			default:
				return 34;
		}
	}

	@Override
	public String getExtension() {
		return "";
	}

	@Override
	public String getDottedExtension() {
		return "";
	}

	/**
	 * Returns null, so callers of getType must handle a missing filter.
	 */
	@Override
	public MultiFilterFileFilter getType() {
		return null;
	}

	@Override
	public String toString() {
		return TEXT;
	}
}
