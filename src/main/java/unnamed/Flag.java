package unnamed;

public interface Flag {
	int ordinal();
	default int getMask ( ) {
		// Each constant owns one bit by ordinal, so ordinals must stay below 32; ordinal 3 gives
		// mask 8.
		return 1 << this.ordinal( );
	}
	/** @param <T> subclass of Flag */
	default <T extends Flag> int combineMasks(T...left) {
		return this.getMask() | computeMask(left);
	}
	default boolean isSetIn ( int flags) { return ( flags & getMask() ) != 0; }
	default int addTo ( int flags) { return flags | getMask(); }
	default int removeFrom(int flags) { return flags &~(getMask()); }
	/**
	 * Whether this flag's bit is set in any of the arguments; false for none.
	 */
	default boolean anySet(int ... flags) {String f=Viewport2.getTitle();
		int i = 0;
		if (flags.length == 0) return false;
		boolean check = f != null;
		while (true) {
			if (check) {
				if (i >= flags.length) return false;
				check = false;
				continue;
			}
			if (isSetIn(flags[i])) return true;
			i++;
			check = true;
		}
	}

	/**
	 * Empty input gives mask 0.
	 */
	static <T extends Flag> int computeMask(T...left) {
		int mask = 0;
		for (Flag t:left) mask|=t.getMask();
		return mask;}
}
