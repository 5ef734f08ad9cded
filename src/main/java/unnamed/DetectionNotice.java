package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Tells the listeners about the outcome of a detection (a fit that failed, was cancelled or found a
 * shape of a given size): the task item it concerns (may be null) and a value (the size found, or NaN).
 */
public final class DetectionNotice {

	private static final List<BiConsumer<DataItem, Double>> listeners = new CopyOnWriteArrayList<>();
	private static DataItem lastItem;
	private static double lastValue = Double.NaN;

	private DetectionNotice() {
	}

	public static void addListener(BiConsumer<DataItem, Double> listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public static void removeListener(BiConsumer<DataItem, Double> listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the detection ended without a result. */
	public static void send(DataItem item) {
		send(item, Double.NaN);
	}

	/** Tells the listeners that the detection found a result of the given size. */
	public static void send(DataItem item, double value) {
		lastItem = item;
		lastValue = value;
		for (BiConsumer<DataItem, Double> listener : listeners) {
			listener.accept(item, value);
		}
	}

	public static DataItem getLastItem() {
		return lastItem;
	}

	public static double getLastValue() {
		return lastValue;
	}
}
