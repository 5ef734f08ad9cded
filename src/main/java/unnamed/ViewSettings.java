/*
 * Holds the state of one view together with table-view settings that all views share. Per
 * instance, it keeps Swing-style listeners, visibility and edit flags, an active layer whose
 * change notifies the listeners, and a primary and secondary Attribute chosen from a
 * configuration. The constructor and update apply the same resolution rules. The static half is a
 * set of global fields with getters and setters; nothing in it notifies listeners.
 */
package unnamed;

import geometry.MapScale;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class ViewSettings {

    /**
     * Listeners are stored under the ViewListener class key, and adding the same listener twice
     * registers it twice.
     */
    public void addListener(ViewListener l) {
        listeners.add(ViewListener.class, l);
    }

    public void removeListener(ViewListener l) {
        listeners.remove(ViewListener.class, l);
    }

    public ViewListener[] getListeners() {
        // Returns a new array on each call, so a listener may remove itself while fireChanged
        // iterates.
        return listeners.getListeners(ViewListener.class);
    }

    private final EventListenerList listeners = new EventListenerList();
    /** Whether the view of these settings is shown. */
    public boolean visible = true;
    /** Whether the documents of the view may be edited. */
    public boolean editable = true;
    private Layer activeLayer;

    /** The layer the view edits, or null. */
    public Layer getActiveLayer() {
        return activeLayer;
    }

    /**
     * The only setter here that notifies listeners; the layer is stored first, so listeners see
     * the new value.
     */
    public void setActiveLayer(Layer layer) {
        this.activeLayer = layer;
        fireChanged();
    }

    private void fireChanged() {
        // Listeners run synchronously on the caller's thread, in registration order.
        for (ViewListener l : getListeners()) {
            l.viewChanged(this);
        }
    }

    private PropertyBag state = new PropertyBag();

    public PropertyBag getState() {
        return state;
    }

    private double scale = 1;
    private int[] indices = null;

    private Attribute primary = null;
    private Attribute secondary = null;

    private DisplayMode2 kind;
    /**
     * A 4x4 identity matrix, used whenever there is no secondary attribute.
     */
    private MapScale transform = new MapScale(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});

    public Attribute getPrimary() {
        return primary;
    }

    public Attribute getSecondary() {
        return secondary;
    }

    public String getSourceName() {
        // Falls back to an empty name when there is no secondary attribute.
        return secondary != null ? secondary.getSourceName() : "";
    }

    public void reportError(String message, boolean unused) {
        Log.LOG.error(errorMessage);
    }

    public double getScale() {
        return scale;
    }

    public int[] getIndices() {
        return indices;
    }

    /**
     * Primary becomes the configuration's own primary when it has one. Secondary is still derived
     * from the original config and flags, not from the resolved primary. The request argument is
     * not stored.
     */
    public ViewSettings(Attribute config, DisplayMode2 kind, String request, boolean flags) {
        this.kind = kind;
        primary = config;

        if (primary != null && primary.getPrimary() != null)
            primary = primary.getPrimary();

        secondary = Attribute.secondaryOf(config, flags);
    }

    /**
     * Applies the same resolution as the constructor, but does not notify listeners.
     */
    public void update(Attribute config, String request, boolean flags, DisplayMode2 kind) {
        this.kind = kind;
        primary = config;

        if (primary != null && primary.getPrimary() != null)
            primary = primary.getPrimary();

        secondary = Attribute.secondaryOf(config, flags);
    }

    public MapScale getTransform() {
        // With a secondary attribute, a new MapScale is built on each call. Without one, the same
        // stored identity instance is returned, so callers that change it change it for later
        // calls too.
        return secondary == null ? transform : new MapScale(secondary.getTransform());
    }

    public void flush() {
        if (secondary == null)
            return;
    }

    public static void setStaticIndices(int[] staticIndices) {
        ViewSettings.staticIndices = staticIndices;
    }

    public static int[] getStaticIndices() {
        return staticIndices;
    }

    private static int[] staticIndices;

    private static final String errorMessage;

    static {
        if (getStaticIndices() != null) {
            setStaticIndices(new int[4]);
        }
        char[] errorMessageChars = ""
                .toCharArray();
        int i = 0;
        if (errorMessageChars.length > 0) do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 102;
                    break;
            }
            errorMessageChars[i] = (char) (errorMessageChars[i] ^ (121 ^ mask));
            i++;
        } while (i < errorMessageChars.length);
        errorMessage = new String(errorMessageChars).intern();
    }

    // ---------------------------------------------------------------- table view settings (shared)

    /** Whether the table window shows the 3D detail view beside its table. */
    public static boolean splitView = false;
    private static String[] nameList;
    private static boolean compact;
    /**
     * Although the name says column count, this holds the table's row height and starts at the
     * menu's default row height.
     */
    private static int columnCount = MenuEntry.DEFAULT_ROW_HEIGHT;
    /**
     * Returned by reference from getFilters, so callers change the shared list directly.
     */
    private static ArrayList<Object> filters = new ArrayList<>();
    private static PropertyStore optionMap = new PropertyStore();
    private static String filterText;

    /** The names of the columns of the table view, or null. */
    public static String[] getNameList() {
        return nameList;
    }

    public static void setNameList(String[] names) {
        nameList = names;
    }

    /** Whether the table view is shown compact. */
    public static boolean isCompact() {
        return compact;
    }

    public static void setCompact(boolean value) {
        compact = value;
    }

    /** The row height of the table view (the default row height until one is set). */
    public static int getColumnCount() {
        return columnCount;
    }

    public static void setColumnCount(int count) {
        columnCount = count;
    }

    /** The filters of the table view. */
    public static ArrayList<Object> getFilters() {
        return filters;
    }

    /** The options of the table view. */
    public static PropertyStore getOptionMap() {
        return optionMap;
    }

    public static void setOptionMap(PropertyStore options) {
        // A null argument is replaced by an empty store, so getOptionMap never returns null.
        optionMap = options != null ? options : new PropertyStore();
    }

    /** The characters of the fields the filter panel offers, or null for the fields of the context. */
    public static String getFilterText() {
        return filterText;
    }

    public static void setFilterText(String text) {
        filterText = text;
    }
}
