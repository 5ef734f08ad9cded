package unnamed;

/**
 * The drawing tools of the screenshot editor, with the style controls each one uses.
 */
public enum AnnotationType {
    NOTHING(false, false, false, false, false),
    ARROWS(true, false, true, false, false),
    CIRCLES(true, false, true, true, false),
    RECTANGLES(true, false, true, true, false),
    TEXTS(false, true, true, true, true);

    /** Shared marker read by the annotations; unset (null) while editing normally. */
    private static String marker;

    private final boolean lineWidth;
    private final boolean fontSize;
    private final boolean strokeColor;
    private final boolean fillColor;
    private final boolean menu;

    AnnotationType(boolean lineWidth, boolean fontSize, boolean strokeColor, boolean fillColor, boolean menu) {
        this.lineWidth = lineWidth;
        this.fontSize = fontSize;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.menu = menu;
    }

    public boolean usesLineWidth() {
        return lineWidth;
    }

    public boolean usesFontSize() {
        return fontSize;
    }

    public boolean usesStrokeColor() {
        return strokeColor;
    }

    public boolean usesFillColor() {
        return fillColor;
    }

    public boolean showsMenu() {
        return menu;
    }

    public static String marker() {
        return marker;
    }

    public static String getTag() {
        return marker;
    }

    public static String currentEditId() {
        return marker;
    }

    public static void setMarker(String value) {
        marker = value;
    }
}
