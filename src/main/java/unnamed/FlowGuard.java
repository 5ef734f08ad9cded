package unnamed;

/**
 * Shared state that the itineraries test against null before they reset their lookup table. Like
 * the holders beside it, it is filled at class load unless it was already set, so that test takes
 * its normal path. Every setter replaces the one shared array.
 */
public class FlowGuard {

	private static FlowGuard[] instances;

	static {
		if (instances == null) {
			instances = new FlowGuard[] { new FlowGuard() };
		}
	}

	public static FlowGuard[] getInstances() {
		return instances;
	}

	public static void setInstances(FlowGuard[] value) {
		instances = value;
	}
}
