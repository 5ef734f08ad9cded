package unnamed;

/**
 * How an entry is scanned, and which attributes a scan of files accepts.
 */
public enum ScanMode {
	/** A plain scan. */
	SCAN,
	/** A UHD scan. */
	UHD,
	/** Only valid attributes that are not UHD. */
	SCAN_ONLY,
	/** Only valid UHD attributes. */
	UHD_ONLY,
	/** Every usable attribute. */
	BOTH
}
