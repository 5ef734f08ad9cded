package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.vecmath.Color3f;

/**
 * The settings of the site views and of their elements ({@link Layer}s): the sizes and limits used to
 * draw, fit and export the elements, the tabs of the element tables with their settings, and the
 * index of the elements shown in those tabs (by name), which {@link #findSibling(Layer)} and
 * {@link #findGroup(String)} search.
 * <p>
 * The values are those of a new installation; the settings dialogs change them. Lengths are in metres,
 * angles in degrees.
 */
public final class ViewConfig {

	// ------------------------------------------------------------------ drawing

	/** Whether the element shapes are kept in the scene between two drawings. */
	public static boolean useCache = true;
	/** Whether the element shapes are drawn again even when they are cached. */
	public static boolean skipCache = false;
	public static boolean useOverlay = false;
	/** Whether the guide lines between fitted and source corners are drawn. */
	public static boolean showGuides = true;
	public static boolean showBaseFrame = true;
	public static boolean showLabels = true;
	public static boolean showGrid = false;
	public static boolean showBorder = false;
	public static boolean showAxes = false;
	public static boolean showDebug = false;
	public static boolean smoothStart = false;
	/** The background of the 3D views. */
	public static Color3f ambientColor = new Color3f(0.2f, 0.2f, 0.2f);

	// ------------------------------------------------------------------ fitting

	/** How far fitted sizes may differ from the source sizes. */
	public static double fitTolerance = 0.01;
	/** How far two planes may lie apart to be taken as one. */
	public static double alignTolerance = 0.01;
	/** The smallest contrast of an edge in a picture. */
	public static double edgeThreshold = 0.2;
	/** The margin and border around an element searched in its picture. */
	public static double outerMargin = 0.05;
	public static double outerBorder = 0.02;
	/** How far inside its edges an element is searched in its picture. */
	public static double innerInset = 0.02;
	/** How far a point may lie off a plane to belong to it. */
	public static double turnStep = 0.01;
	/** The margin added around a shape searched in its picture. */
	public static double rollScale = 0.02;
	/** The factor and the largest value of the clearance between two paired shapes. */
	public static double tiltLimit = 0.5;
	public static double tiltDefault = 0.1;

	// ------------------------------------------------------------------ tracks

	/** Distances from the track axis: near up to the first, middle up to the second. */
	public static double minZoom = 1.0;
	public static double maxZoom = 3.0;
	/** Cosines of the angle under which an attribute faces the axis: very directly, directly, directly when farther. */
	public static double cosLimitA = 0.9;
	public static double cosLimitB = 0.5;
	public static double cosLimitC = 0.8;
	/** How many times a task of a track is tried. */
	public static int retryCount = 3;

	// ------------------------------------------------------------------ map tiles

	public static double sphereRadius = 6371000.0;
	public static double pixelRatio = 1.0;
	public static double rateSigma = 0.05;
	public static int bufferSize = 4;
	public static int detailLevel = 2;
	public static double alphaLimit = 0.05;
	public static double betaLimit = 0.95;
	public static double ambientLevelA = 1.0;
	public static double ambientLevelC = 1.0;
	public static double ambientLevelD = 1.0;
	public static int sampleCountA = 8;
	public static int sampleCountC = 8;
	public static int sampleCountD = 8;
	public static double ratioB = 0.0;
	public static double ratioC = 0.0;
	public static double spreadD = 0.1;
	public static double spreadE = 0.1;
	public static double thresholdA = 0.1;
	public static double thresholdB = 0.1;
	public static double thresholdC = 0.0;
	public static double thresholdD = 0.0;
	public static double defaultSlopeX = 0.0;
	public static double defaultSlopeY = 0.0;
	public static double defaultSpanX = 0.1;
	public static double defaultSpanY = 0.1;
	public static int segments = 2;
	public static int passes = 2;
	public static int quality = 2;
	public static double defaultDensity = 1.0;
	public static int defaultIterations = 8;

	// ------------------------------------------------------------------ labels of exported elements

	public static double defaultScaleX = 1.0;
	public static double defaultScaleY = 1.0;
	public static double defaultMarginX = 0.05;
	public static double defaultMarginY = 0.05;
	public static boolean defaultHighlight = true;
	public static int defaultFontStyle = Font.PLAIN;
	public static float defaultFontSize = 12f;
	public static Color defaultFontColor = Color.BLACK;
	public static double compactScaleX = 0.5;
	public static double compactScaleY = 0.5;
	public static double compactMarginX = 0.02;
	public static double compactMarginY = 0.02;
	public static boolean compactHighlight = false;
	public static int compactFontStyle = Font.PLAIN;
	public static float compactFontSize = 9f;
	public static Color compactFontColor = Color.DARK_GRAY;

	// ------------------------------------------------------------------ checks shown in the information panel

	/** Limits of the checks; NaN for a limit that isn't set. */
	public static double minRadius = Double.NaN;
	public static double breakAngle = Double.NaN;
	public static double maxAngle = Double.NaN;
	public static double limitAngle = Double.NaN;
	public static double tolerance = Double.NaN;
	/** The type given to elements that have none. */
	public static String defaultTypeText = "";
	/** The limits of the range checks, by key. */
	public static final Map<String, Double> rangeLimits = new HashMap<>();
	/** The keys of the rows not shown in the information panel. */
	public static final Set<String> hiddenKeys = new HashSet<>();
	/** The keys of the angles that are measured both ways (an angle and the angle plus 180 degrees are one). */
	public static final Set<String> rightTaggedKeys = new HashSet<>();

	// ------------------------------------------------------------------ element tables

	/** The settings of the element tables. */
	public static PropertyStore settings = new PropertyStore();
	/** The element sets of the tabs shown. */
	public static final List<FilteredItemTracker> groupList = new CopyOnWriteArrayList<>();
	/** The parameters of the groups of tabs. */
	public static String[] groupAValues = new String[0];
	public static String[] groupCValues = new String[0];
	public static String[] groupDValues = new String[0];
	/** The number of steps and of repeats of a timed run. */
	public static int stepCount = 10;
	public static int repeatCount = 1;

	private static final Map<String, Tab> tabs = new LinkedHashMap<>();
	private static Map<String, List<Layer>> index;

	private ViewConfig() {
	}

	/** The settings of one tab of the element tables. */
	public static final class Tab {
		public String[] columnNames = new String[0];
		public boolean enabled = true;
		/** The row height of the tab's table; the tables' default while the tab has no stored config. */
		public int count = MenuEntry.DEFAULT_ROW_HEIGHT;
		public final ArrayList<PropertyStore> items = new ArrayList<>();
		public PropertyStore config = new PropertyStore();
		public String value;
	}

	/** The settings of the tab {@code tabKey}, made when it has none yet. */
	public static synchronized Tab getTab(String tabKey) {
		return tabs.computeIfAbsent(tabKey, k -> new Tab());
	}

	public static String[] getNamesFor(String tabKey) {
		return getTab(tabKey).columnNames;
	}

	public static boolean isEnabledFor(String tabKey) {
		return getTab(tabKey).enabled;
	}

	public static int getCountFor(String tabKey) {
		return getTab(tabKey).count;
	}

	public static ArrayList<PropertyStore> getItemsFor(String tabKey) {
		return getTab(tabKey).items;
	}

	public static PropertyStore getConfigFor(String tabKey) {
		return getTab(tabKey).config;
	}

	/** The stored filter of the tab {@code tabKey}; null when it has none. */
	public static String getValueFor(String tabKey) {
		return getTab(tabKey).value;
	}

	// ------------------------------------------------------------------ index of the elements

	/** Forgets the index of the elements, so that it is made again from the tabs when next searched. */
	public static synchronized void invalidateIndex() {
		index = null;
	}

	private static synchronized Map<String, List<Layer>> index() {
		if (index == null) {
			Map<String, List<Layer>> byName = new HashMap<>();
			for (FilteredItemTracker tracker : groupList) {
				tracker.forEachItem(layer -> {
					String name = layer.getName();
					if (name != null) {
						List<Layer> group = byName.computeIfAbsent(name, k -> new ArrayList<>());
						if (!group.contains(layer)) {
							group.add(layer);
						}
					}
				});
			}
			index = byName;
		}
		return index;
	}

	/** The elements named {@code name}; null when none is. */
	public static List<Layer> findGroup(String name) {
		if (name == null) {
			return null;
		}
		List<Layer> group = index().get(name);
		return group != null ? new ArrayList<>(group) : null;
	}

	/** The other element of the pair {@code layer} belongs to (the one with its name); null when it has none. */
	public static Layer findSibling(Layer layer) {
		if (layer == null) {
			return null;
		}
		List<Layer> group = findGroup(layer.getName());
		if (group == null) {
			return null;
		}
		for (Layer other : group) {
			if (other != layer) {
				return other;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ information panel

	/** Whether the row {@code key} is shown for {@code layer}. */
	public static boolean isAllowedFor(String key, Layer layer) {
		return layer != null && !hiddenKeys.contains(key);
	}

	public static boolean hasRightTag(String key) {
		return key != null && rightTaggedKeys.contains(key);
	}

	public static String getDefaultTypeText() {
		return defaultTypeText;
	}

	public static String formatMinRadius() {
		return formatLength(minRadius);
	}

	public static String formatTolerance() {
		return formatLength(tolerance);
	}

	public static String formatBreakAngle() {
		return formatAngle(breakAngle);
	}

	public static String formatMaxAngle() {
		return formatAngle(maxAngle);
	}

	public static String formatLimitAngle() {
		return formatAngle(limitAngle);
	}

	/** {@code angle} (degrees) as text; "" when it isn't set. */
	public static String formatAngle(double angle) {
		if (Double.isNaN(angle) || Double.isInfinite(angle)) {
			return "";
		}
		return String.format(Locale.ROOT, "%.1f\u00b0", angle);
	}

	/** The angle of {@code layer} as text; "" for none. */
	public static String formatElementAngle(Layer layer) {
		return layer != null ? formatAngle(layer.getAngleValue()) : "";
	}

	/** {@code length} (metres) as text; "" when it isn't set. */
	public static String formatLength(double length) {
		if (Double.isNaN(length) || Double.isInfinite(length)) {
			return "";
		}
		return String.format(Locale.ROOT, "%.3f", length);
	}

	/** The range limit of the check {@code key}; {@code text} when none is set for it. */
	public static String formatRangeFor(String key, String text) {
		Double limit = key != null ? rangeLimits.get(key) : null;
		if (limit != null) {
			return formatLength(limit);
		}
		return formatNumber(text);
	}

	public static String formatPointFor(String text) {
		return formatNumber(text);
	}

	public static String formatSpeedFor(String text) {
		return formatNumber(text);
	}

	/** {@code text} as a length when it is a number, else as it is; "" for null. */
	private static String formatNumber(String text) {
		if (text == null) {
			return "";
		}
		try {
			return formatLength(Double.parseDouble(text.trim()));
		} catch (NumberFormatException e) {
			return text;
		}
	}
}
