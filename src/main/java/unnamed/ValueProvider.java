package unnamed;

public interface ValueProvider<P extends Source, V> extends PropertyKey3 {
    V getValue(P panel);
    /**
     * Defaults to read-only unless an implementation overrides it.
     */
    default AccessMode getAccess(P panel) {
        return AccessMode.READ_ONLY;
    }

    /** The type of the value (unknown, unless the provider says otherwise). */
    default PropertyType getCategory() {
        return PropertyType.UNKNOWN;
    }

    @Override
    default PropertyType getType() {
        return getCategory();
    }
}
