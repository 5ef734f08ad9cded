package geometry;

/**
 * The sizes a panorama is rendered in when images are imported: a panorama is twice as wide as it
 * is high. The order is that of the import dialog's size list.
 */
public enum CalibrationEntry {
	_8K(8192),
	_2K(2048);

	/** The size used when none is given. */
	public static final CalibrationEntry defaultDim = _8K;

	private final int width;

	CalibrationEntry(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return width / 2;
	}

	/**
	 * The label of the size in the size list: the constant's name without its leading underscore.
	 */
	public String getLabel() {
		return name().substring(1);
	}

	/**
	 * The labels of all sizes, in the order of {@link #values()}.
	 */
	public static String[] labels() {
		CalibrationEntry[] sizes = values();
		String[] labels = new String[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			labels[i] = sizes[i].getLabel();
		}
		return labels;
	}
}
