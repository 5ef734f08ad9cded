/*
 * Counts steps against a total fixed when the tracker is built, inheriting the counting,
 * percentage and listener logic from ProgressTracker. The constructor rejects totals below 1.
 * setTotal only accepts a new total above the current count, so a successful change always leaves
 * the tracker incomplete. There is never a parent node here, so the inherited getParent returns
 * null.
 */
package unnamed;

public class CountedProgressTracker extends ProgressTracker {
	private static final String message;

	// Decodes the message used when the total is invalid.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 70;
		boolean checkEnd = length > 1;
		if (length == 0) message = ""; else while (true) {
			if (!checkEnd) {
				int target = index;
				while (true) {
					int key;
					switch (index % 7) {
					case 0:
						key = 70;
						break;
					case 1:
						key = 99;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 37;
						break;
					case 4:
						key = 115;
						break;
					case 5:
						key = 8;
						break;
					default:
						key = 21;
						break;
					}
					chars[target] = (char) (chars[target] ^ (seed ^ key));
					index++;
					if (seed != 0) {
						break;
					}
					target = seed;
				}
				checkEnd = true;
				continue;
			}
			if (length <= index) {
				message = new String(chars).intern();
				break;
			}
			checkEnd = false;
		}
	}

	protected int total;
	
	public CountedProgressTracker(int total) {
		// A total of at least 1 keeps getPercent from dividing by zero.
		if(total < 1) {
			throw new IllegalArgumentException(message);
		}
		this.total = total;
	}

	@Override
	public int getTotal() {
		return this.total;
	}

	@Override
	public boolean setTotal(int total) {
		// The new total must be strictly above the count: with current 5, setTotal(5) returns
		// false and setTotal(6) succeeds.
		if(total <= getCurrent()) {
			return false;
		}

		this.total = total;
		return true;
	}

	@Override
	public ProgressNode getParentTracker() {
		return null;
	}
}
