/*
 * Holds a set of public, mutable export settings whose defaults are set by the constructor. It
 * also keeps one class-wide maxCount limit, shared by every instance and read and written through
 * the static accessors.
 */
package unnamed;

public class ExportOptions {
	public boolean hideLabels;
	public boolean flipAxis;
	public boolean smoothing;
	public boolean lockAspect;
	public boolean useCache;
	public boolean showBorders;
	public boolean antialias;
	public double offset;
	public String namePrefix;
	public boolean snapToGrid;
	public boolean showLegend;
	public boolean autoScale;
	public boolean showAxes;
	public boolean showTitle;
	public boolean hidePoints;
	public boolean reverse;
	public boolean logScale;
	public boolean wireframe;
	public int tileSize;
	public int maxValue;
	public int bufferSize;
	public boolean autoSave;
	public boolean readOnly;
	public int chunkSize;
	public boolean verbose;
	public boolean strict;
	public int startIndex;
	public int selectedIndex;

	public static int getMaxCount() {
		return maxCount;
	}

	/**
	 * Changes the limit for all users of the class, not just one instance.
	 */
	public static void setMaxCount(int maxCount) {
		ExportOptions.maxCount = maxCount;
	}

	/**
	 * Has no initializer, so the 10_000 assigned in the static block is its starting value.
	 */
	private static int maxCount;
	private static final String prefix;

	public ExportOptions() {
		this.hideLabels = false;
		this.flipAxis = false;
		this.smoothing = false;
		this.lockAspect = false;
		this.useCache = false;
		this.showBorders = true;
		this.antialias = true;
		this.offset = 0D;
		// Every new instance starts with the prefix computed once when the class loads.
		this.namePrefix = prefix;
		this.snapToGrid = true;
		this.showLegend = true;
		this.autoScale = true;
		this.showAxes = true;
		this.showTitle = true;
		this.hidePoints = false;
		this.reverse = false;
		this.logScale = false;
		this.wireframe = false;
		this.tileSize = 1024;
		this.maxValue = 255;
		this.bufferSize = 4096;
		this.autoSave = true;
		this.readOnly = false;
		this.chunkSize = 4096;
		this.verbose = false;
		this.strict = false;
		this.startIndex = 0;
		// Starts at -1, outside any 0-based index, unlike startIndex, which starts at 0.
		this.selectedIndex = -1;
	}

	static {
		String message = "";
		char[] array = message.toCharArray();
		int i = 0;
		if (array.length != 0) do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 113;
					break;
			}
			// The mask repeats every 7 characters and is XORed with 96 before being applied.
			array[i] = (char) (array[i] ^ (96 ^ mask));
			i++;
		} while (i < array.length);
		String str = new String(array).intern();
		prefix = str;
		maxCount = 10_000;
	}
}
