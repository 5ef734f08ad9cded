package unnamed;

/**
 * Backing store for a view's configuration values.
 */
public interface ConfigStore extends ConfigBase {

    /**
     * Returns the name of this store.
     */
    String getName();

    /**
     * @return the timestamp of this store
     */
    long getTimestamp();

    /**
     * @return the version string
     */
    String getVersion();

    /**
     * Returns the value stored for the given <code>key</code>.
     * 
     * @return the value, or <code>null</code>, if there was none
     */
    Object getValue(String key);

    /** Sets the <code>key</code> to hold the given <code>value</code>. */
    void setValue(String key, Object value, boolean notify);

    /** Sets the marker <code>key</code> to hold a specific truth value. */
    void setFlag(String key, boolean value);

    /** Clears any contained <code>{key, value}</code> pairs. */
    void clear();


}
