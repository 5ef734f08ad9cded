package unnamed;

/**
 * Shared opaque value read by the image save dialog; unset (null) in a normal run.
 */
public final class RuntimeFlag {
    private static String value;

    private RuntimeFlag() {
    }

    public static String value() {
        return value;
    }

    public static void setValue(String newValue) {
        value = newValue;
    }
}
