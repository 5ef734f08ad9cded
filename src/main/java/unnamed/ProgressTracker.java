/*
 * Base for counting progress: it holds the current count, while subclasses supply the total and an
 * optional parent node. setCurrent is the path that moves the count; advance, reset and finish all
 * go through it, and it reports the new percentage and a message to an optional listener.
 * fireListener and setStatus send only a message, with a null percentage, so a listener can tell
 * status text from progress updates. getParent reaches the parent tracker through the node from
 * getParentTracker.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.function.BiConsumer;

public abstract class ProgressTracker {
	private static final String format;

	// Decodes the format string used by toString().
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 5;
		boolean checkEnd = length > 1;
		if (length == 0) format = ""; else while (true) {
			if (!checkEnd) {
				int target = index;
				while (true) {
					int key;
					switch (index % 7) {
					case 0:
						key = 82;
						break;
					case 1:
						key = 17;
						break;
					case 2:
						key = 19;
						break;
					case 3:
						key = 90;
						break;
					case 4:
						key = 73;
						break;
					case 5:
						key = 114;
						break;
					default:
						key = 49;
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
				format = new String(chars).intern();
				break;
			}
			checkEnd = false;
		}
	}
	
	/**
	 * Starts at 0 and is changed here only by setCurrent.
	 */
	protected int current = 0;

	protected @TypeUseMarker BiConsumer<Float, Messages> listener = null;

	public ProgressTracker() {

	}

	public void reset() {
		setCurrent(0, TextItem.EMPTY);
	}

	public boolean advance(@TypeUseMarker Messages message) {
		return setCurrent(getCurrent() + 1, message);
	}

	public boolean fireListener(@TypeUseMarker Messages message) {
		BiConsumer<Float, Messages> listener = getListener();
		if (listener == null) {
			return false;
		}

		// A null percentage marks a status-only notice.
		listener.accept(null, message);

		return true;
	}

	public int getCurrent() {
		return this.current;
	}

	public float getPercent() {
		// Float division: current 3 of total 8 gives 37.5. A total of 0 yields NaN or Infinity
		// rather than an exception.
		return (100f * getCurrent()) / getTotal();
	}

	public abstract int getTotal();

	public abstract boolean setTotal(int total);

	@Override
	public String toString() {
		// The format receives the count, the total and the percentage, in that order.
		return String.format(format, getCurrent(), getTotal(), getPercent());
	}

	@TypeUseMarker
	public abstract ProgressNode getParentTracker();

	public @TypeUseAnnotation ProgressTracker self() {
		return this;
	}

	@TypeUseMarker
	public ProgressTracker getParent() {
		ProgressNode node = getParentTracker();
		if (node == null) {
			return null;
		}

		return node.getTracker();
	}

	public boolean setCurrent(int value, @TypeUseMarker Messages message) {
		int total = getTotal();
		// A value above the total is rejected without changing the count or notifying the
		// listener. With a total of 10, setCurrent(11) returns false, and so does advance at 10.
		// Values at or below the total, including negatives, are accepted.
		if (value > total) {
			return false;
		}
		this.current = value;
		if (getListener() != null) {
			getListener().accept(getPercent(), message);
		}
		return true;
	}

	public boolean isComplete() {
		// A count equal to the total counts as complete.
		return getCurrent() >= getTotal();
	}

	public void setListener(@TypeUseMarker BiConsumer<Float, Messages> listener) {
		this.listener = listener;
	}

	public @TypeUseMarker BiConsumer<Float, Messages> getListener() {
		return this.listener;
	}
	
	/** Tells the listener a new status text. */
	public boolean setStatus(@TypeUseMarker Messages message) {
		return fireListener(message);
	}

	public void finish(@TypeUseMarker Messages message) {
		// Jumping straight to the total notifies the listener with 100 percent.
		setCurrent(getTotal(), message);		
	}
}
