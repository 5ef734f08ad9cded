package unnamed;

/**
 * Shared opaque state read by the recorder and the path chooser. The string state is unset (null)
 * while they run normally; the tokens are filled at class load.
 */
public final class FlowState {
    private static String[] state;
    private static FlowToken[] tokens;

    static {
        if (tokens() == null) {
            setTokens(new FlowToken[1]);
        }
    }

    private FlowState() {
    }

    public static String[] get() {
        return state;
    }

    public static void set(String[] value) {
        state = value;
    }

    public static FlowToken[] tokens() {
        return tokens;
    }

    public static void setTokens(FlowToken[] value) {
        tokens = value;
    }
}
