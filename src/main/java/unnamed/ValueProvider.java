package unnamed;

public interface ValueProvider<P extends Source, V> extends PropertyKey3 {
    V getValue(P panel);
    /**
     * Defaults to read-only unless an implementation overrides it.
     */
    default AccessMode getAccess(P panel) {
        return AccessMode.READ_ONLY;
    }
}
