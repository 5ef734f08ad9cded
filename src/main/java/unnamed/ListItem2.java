package unnamed;

/**
 * An entry of a media list: a file shown by name.
 */
public abstract class ListItem2 {
    private static Settings4[] settings;

    static {
        if (getSettings() == null) {
            setSettings(new Settings4[2]);
        }
    }

    /** The text the list shows for this entry. */
    public abstract String getText();

    public static Settings4[] getSettings() {
        return settings;
    }

    public static Settings4[] getAll() {
        return settings;
    }

    public static void setSettings(Settings4[] value) {
        settings = value;
    }
}
