package unnamed;

/**
 * How the sites and their local areas are shown in a view. The code is the position of the
 * mode among the display settings' choices, counted from 1.
 */
public enum SiteDisplayMode {
	/** The sites as the view shows them by default. */
	DEFAULT(1),
	/** The local areas of the sites attached to the current item. */
	DISPLAY_ATTACHED_SITE_LOCAL_AREAS(3),
	/** The local areas of the sites nearest to the current item. */
	DISPLAY_NEAREST_SITE_LOCAL_AREAS(4);

	private final int code;

	SiteDisplayMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
