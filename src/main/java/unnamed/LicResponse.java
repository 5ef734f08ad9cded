package unnamed;

/**
 * The custom features of a project licence that the licence check reads
 * ({@link LicenseManager3#getCustomFeature}): the project's identifier, the licence code, the
 * domain, the hardware identifier and the key.
 */
public enum LicResponse {
	PROJECTID,
	LICCODE,
	LICDNS,
	LICHWID,
	KEYSTRING
}
