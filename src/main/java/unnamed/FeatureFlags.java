package unnamed;

/**
 * Features switched on or off for a session. All are off until switched on.
 */
public enum FeatureFlags {
    /** Developer mode: e.g. the screen recorder writes to its default file when given no path. */
    DebugMode;

    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
