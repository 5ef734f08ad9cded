package unnamed;

/**
 * The types of campaigns: levels, campaigns loaded automatically, point clouds.
 */
public enum CampaignType {
	LEVEL,
	AUTOLOAD,
	POINT_CLOUD;

	/** The name of {@code type}; "" for none. */
	public static String nameOf(CampaignType type) {
		return type == null ? "" : type.name();
	}
}
