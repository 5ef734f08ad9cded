/*
 * Lays out a Box while bracketing the owning HoverCard's state: when that state is dirty it is
 * cleared, prepared, laid out, committed, and its pending data is passed to owner.applyPending.
 * The box is then laid out once more, and the dirty flag is cleared again, with entries of the
 * string table printed along the way.
 */
package unnamed;

import javax.swing.Box;

class LayoutBox extends Box {

	LayoutBox(HoverCard owner, int axis) {
		super(axis);
		this.owner = owner;
	}

	@Override
	public void doLayout() {
		System.out.println(strings[2]);
		System.out.println(strings[0]);

		// A dirty state costs two super.doLayout calls; the second one lays out after applyPending
		// has run.
		if (HoverCard.state(owner).dirty) {
			HoverCard.state(owner).dirty = false;
			HoverCard.state(owner).prepare();
			super.doLayout();
			HoverCard.state(owner).commit();
			owner.applyPending(HoverCard.state(owner).pending);
		}

		super.doLayout();
		// Any dirtiness raised during this pass is dropped, so it does not start another prepare
		// and commit round on the next layout.
		HoverCard.state(owner).dirty = false;
		System.out.println(strings[1]);
	}

	final HoverCard owner;
	private static final String[] strings;

	// decode the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String words = "";
		int stop = words.length();
		int step = 12;
		int n = -1;

		if (words.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else while (true) {
			n++;
			char[] chars = words.substring(n, n + step).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 33;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 104;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 126;
						break;
					case 5:
						key = 66;
						break;
					default:
						key = 2;
						break;
				}
				chars[i] = (char) (chars[i] ^ (9 ^ key));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			n += step;
			if (n < stop) {
				step = words.charAt(n);
				continue;
			}
			strings = decoded;
			break;
		}
	}
}
