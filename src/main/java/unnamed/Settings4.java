package unnamed;

/**
 * Shared opaque state that other classes test against null before flipping their own flags.
 * Like the holders beside it (MutablePoint3f's pool, MutablePoint3d's cache), the static block
 * fills it at class load unless it was already set, so those tests take their normal path.
 * Every setter replaces the one shared array; every getter reads it.
 */
public class Settings4 {
	private static Settings4[] state;

	static {
		if (state == null) {
			state = new Settings4[] { new Settings4() };
		}
	}

	/** The first slot of the shared array, or null when it was never set or was emptied. */
	public static Settings4 current() {
		return state == null || state.length == 0 ? null : state[0];
	}

	public static Settings4[] get() { return state; }
	public static Settings4[] active() { return state; }
	public static Settings4[] getActive() { return state; }
	public static Settings4[] getCache() { return state; }
	public static Settings4[] getCachedValue() { return state; }
	public static Settings4[] getCurrent() { return state; }
	public static Settings4[] getFlags() { return state; }
	public static Settings4[] getGate() { return state; }
	public static Settings4[] getGuard() { return state; }
	public static Settings4[] getInstance() { return state; }
	public static Settings4[] getInstances() { return state; }
	public static Settings4[] getSettingsInstance() { return state; }
	public static Settings4[] getState() { return state; }

	public static void apply(Settings4[] value) { state = value; }
	public static void applyAll(Settings4[] value) { state = value; }
	public static void assign(Settings4[] value) { state = value; }
	public static void check(Settings4[] value) { state = value; }
	public static void init(Settings4[] value) { state = value; }
	public static void initialize(Settings4[] value) { state = value; }
	public static void load(Settings4[] value) { state = value; }
	public static void process(Settings4[] value) { state = value; }
	public static void register(Settings4[] value) { state = value; }
	public static void reset(Settings4[] value) { state = value; }
	public static void resetAll(Settings4[] value) { state = value; }
	public static void setAll(Settings4[] value) { state = value; }
	public static void setCachedArray(Settings4[] value) { state = value; }
	public static void setDefaults(Settings4[] value) { state = value; }
	public static void setFlags(Settings4[] value) { state = value; }
	public static void setGate(Settings4[] value) { state = value; }
	public static void setGuard(Settings4[] value) { state = value; }
	public static void setInstances(Settings4[] value) { state = value; }
	public static void setOptions(Settings4[] value) { state = value; }
	public static void setPool(Settings4[] value) { state = value; }
	public static void setRegistry(Settings4[] value) { state = value; }
	public static void setSettings(Settings4[] value) { state = value; }
	public static void store(Settings4[] value) { state = value; }
	public static void storeAll(Settings4[] value) { state = value; }
	public static void update(Settings4[] value) { state = value; }
	public static void verify(Settings4[] value) { state = value; }

	protected Settings4() {
	}
}
