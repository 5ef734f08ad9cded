package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Tolerances, limits and defaults of the geometry code. Lengths are metres, angles radians,
 * unless said.
 * <p>
 * The strand tracing parameters (stepSize, sampleCount, smoothing, scaleFactor) may be changed
 * for one run and set back; {@link #apply()} brings changed values back into their valid ranges.
 */
public final class Config {

	// ----------------------------------------------------------------------
	// numeric tolerances
	// ----------------------------------------------------------------------

	/** General tolerance of the geometry code. */
	public static final double EPSILON = 1.0e-9;
	/** Below this a value counts as zero (cross products, divisors). */
	public static final double ZERO_EPSILON = 1.0e-12;
	/** Tolerance of collinearity tests on unit directions. */
	public static final double LINE_EPSILON = 1.0e-6;
	/** Distances below this count as one point. */
	public static final double DISTANCE_EPSILON = 1.0e-6;
	/** Shortest vector length still used as a direction. */
	public static final double LENGTH_EPS = 1.0e-9;
	/** Smallest radius or depth used as a divisor in the view computations. */
	public static final double epsilon = 1.0e-6;
	/** Relative tolerance of HitSearch.nearlyEqual. */
	public static final double DEFAULT_TOLERANCE = 1.0e-3;
	/** Component tolerance below which a plane normal is snapped onto a world axis. */
	public static final double NORMAL_SNAP_TOLERANCE = 0.02;
	/** Cosine above which two directions count as parallel (about 0.8 degrees). */
	public static final double angleTolerance = 0.9999;

	// ----------------------------------------------------------------------
	// lengths
	// ----------------------------------------------------------------------

	/** Shortest edge or distance kept (1 mm). */
	public static final double minLength = 0.001;
	/** Smallest sphere radius. */
	public static final double MIN_RADIUS = 0.005;
	/** Margin added around and taken off a sphere's radius for its handles. */
	public static final double MARGIN = 0.01;
	/** Nearest depth in front of the camera that is drawn. */
	public static final double minDepth = 0.01;
	/** Largest distance between two points of one traced segment chain. */
	public static final double minSeparation = 0.005;
	/** Largest distance of a point from a surface that still counts as on it. */
	public static final double distanceLimit = 0.05;
	/** Gap left between joined segments, as a fraction of their length. */
	public static final double gapFactor = 0.1;
	/** Largest residual of a fit that is accepted. */
	public static final double maxFitError = 0.01;
	/** Residual limit of circle fits. */
	public static final double circleFitMode = 0.01;
	/** Smallest residual limit of strand clusters. */
	public static final double minSize = 0.002;
	/** Default width of exported cross sections. */
	public static final double defaultWidth = 0.1;
	/** Smallest tolerance the volume solver refines to. */
	public static final double TOLERANCE_LIMIT = 0.001;
	/** Radius of the hit search around a point. */
	public static final double SEARCH_RADIUS = 0.05;
	/** Step of the hit search along its axes. */
	public static final double SEARCH_STEP = 0.01;
	/** Spacing of the samples normals are computed from. */
	public static final double NORMAL_SPACING = 0.02;
	/** Drag distance, in metres, before a dragged handle moves. */
	public static final double DRAG_TOLERANCE = 0.001;
	/** Height used when none is known. */
	public static final double FALLBACK_HEIGHT = 2.0;
	/** Pitch per unit of size. */
	public static final double PITCH_SCALE = 0.5;
	/** Default sampling distance of the periodic updater. */
	public static final double samplerDefault = 0.5;
	/** Default options of the edge rings of exported cross sections. */
	public static final EdgeRingOptions edgeRingOptions = new EdgeRingOptions();
	/** Default scale of a pixel in the view, in metres. */
	public static final double defaultPixelScale = 0.001;

	// ----------------------------------------------------------------------
	// counts
	// ----------------------------------------------------------------------

	/** Fewest points a plane is fitted to. */
	public static final int MIN_PLANE_POINTS = 3;
	/** Share of the points a plane fit keeps at least. */
	public static final double PLANE_POINT_RATIO = 0.5;
	/** Fewest points of a plane fit in the shape builder. */
	public static final int PLANE_ITERATIONS = 3;
	/** Fewest points of a plane fit in the shape fitter. */
	public static final int SAMPLE_COUNT = 3;
	/** Fewest points of a plane fit of a shape element. */
	public static final int defaultTolerance = 3;
	/** Fewest points in a cluster. */
	public static final int minClusterCount = 3;
	/** Fewest points in a cluster of the cluster grid. */
	public static final int clusterSettings = 5;
	/** Most clusters a strand keeps. */
	public static final int maxCount = 100;
	/** Number of steps of the hit search. */
	public static final int SEARCH_COUNT = 10;
	/** Most outlines collected by the frontier search. */
	public static final int DEFAULT_MAX_COUNT = 1000;
	/** Fewest hits an entry needs to be reported. */
	public static final int MIN_ENTRY_COUNT = 3;
	/** Smallest share of the largest hit count an entry needs to be reported. */
	public static final double MIN_ENTRY_FRACTION = 0.1;

	// ----------------------------------------------------------------------
	// scales
	// ----------------------------------------------------------------------

	/** Input range mapped onto the scale range by PeriodicUpdater.clampScale. */
	public static final double scaleInputMin = 0.1;
	public static final double scaleInputMax = 10.0;
	public static final double scaleMin = 0.05;
	public static final double scaleMax = 1.0;

	// ----------------------------------------------------------------------
	// strand tracing
	// ----------------------------------------------------------------------

	/** Distance between two samples of a strand. */
	public static double stepSize = 0.005;
	/** Samples averaged at each step. */
	public static int sampleCount = 3;
	/** Weight of the previous direction, 0 to 1. */
	public static double smoothing = 0.5;
	/** Growth of the search radius from step to step. */
	public static double scaleFactor = 1.0;

	private Config() {
	}

	/** The strand tracing parameters as a form (the construction settings). */
	private static final Accessor SETTINGS = new ConstructionSettings();

	/** The strand tracing parameters as an accessor, to be shown and edited as a form. */
	public static Accessor getDefault() {
		return SETTINGS;
	}

	/** The keys of the strand tracing parameters. */
	enum ConstructionKey implements PropertyKey3 {
		STEP_SIZE(PropertyType.LENGTH),
		SAMPLE_COUNT(PropertyType.INTEGER),
		SMOOTHING(PropertyType.SCALE),
		SCALE_FACTOR(PropertyType.SCALE);

		private final PropertyType type;

		ConstructionKey(PropertyType type) {
			this.type = type;
		}

		@Override
		public PropertyType getType() {
			return type;
		}
	}

	/** Reads and writes the strand tracing parameters; each change is brought into range by {@link #apply()}. */
	private static final class ConstructionSettings implements Accessor {
		@Override
		public Stream<PropertyKey3> keys() {
			return Stream.of(ConstructionKey.values());
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public Object read(PropertyKey3 key) {
			if (!(key instanceof ConstructionKey)) {
				return null;
			}
			switch ((ConstructionKey) key) {
			case STEP_SIZE:
				return Options.forLinear((float) stepSize);
			case SAMPLE_COUNT:
				return Integer.valueOf(sampleCount);
			case SMOOTHING:
				return Double.valueOf(smoothing);
			default:
				return Double.valueOf(scaleFactor);
			}
		}

		@Override
		public boolean write(PropertyKey3 key, Object value, boolean notify) {
			if (!(key instanceof ConstructionKey) || !(value instanceof Number)) {
				return false;
			}
			double v = value instanceof Measure && ((Measure<?>) value).has(Category2.LENGTH)
					? ((Measure<?>) value).to(Unit.METRE).doubleValue()
					: ((Number) value).doubleValue();
			switch ((ConstructionKey) key) {
			case STEP_SIZE:
				stepSize = v;
				break;
			case SAMPLE_COUNT:
				sampleCount = (int) Math.round(v);
				break;
			case SMOOTHING:
				smoothing = v;
				break;
			default:
				scaleFactor = v;
				break;
			}
			apply();
			return true;
		}
	}

	/**
	 * The configuration file {@code name} in the folder the program runs from (the working folder when that is
	 * not known); with {@code mustExist} null when there is no such file.
	 */
	public static Path getFile(String name, boolean mustExist) {
		if (name == null) {
			return null;
		}
		Path root = AppContext.getRootPath();
		Path file = root != null ? root.resolve(name) : Paths.get(name);
		return mustExist && !Files.isRegularFile(file) ? null : file;
	}

	/**
	 * Reads the strand tracing parameters from a configuration file (a properties file whose keys are the names
	 * of the parameters' keys; the others are left as they are), then brings them into range ({@link #apply()}).
	 * False when there is no file or it can't be read.
	 */
	public static boolean load(Path file) {
		if (file == null || !Files.isRegularFile(file)) {
			return false;
		}
		Properties values = new Properties();
		try (Reader reader = Files.newBufferedReader(file)) {
			values.load(reader);
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
		for (ConstructionKey key : ConstructionKey.values()) {
			String text = values.getProperty(key.name());
			if (text == null) {
				continue;
			}
			try {
				SETTINGS.write(key, Double.valueOf(text.trim()), false);
			} catch (NumberFormatException e) {
				Log.LOG.error(Log.format(e));
			}
		}
		apply();
		return true;
	}

	/**
	 * Brings the strand tracing parameters back into their valid ranges: a positive step, at least
	 * one sample, a smoothing between 0 and 1 and a positive scale factor. Values outside fall back
	 * to the nearest valid one (or to the default for a step or factor that is not positive).
	 */
	public static void apply() {
		if (!(stepSize > 0.0)) {
			stepSize = 0.005;
		}
		if (sampleCount < 1) {
			sampleCount = 1;
		}
		if (!(smoothing >= 0.0)) {
			smoothing = 0.0;
		} else if (smoothing > 1.0) {
			smoothing = 1.0;
		}
		if (!(scaleFactor > 0.0)) {
			scaleFactor = 1.0;
		}
	}
}
