package unnamed;

/**
 * What a scope check of the online licensing service is about: the licence itself.
 */
public enum LicenseScope {
	LICENSE
}
