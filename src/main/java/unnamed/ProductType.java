package unnamed;

import java.util.Date;

/**
 * The products a licence is issued for: the application, a project, the administration tool.
 * Each product carries the data its licences are validated against; this tree holds none of
 * them (they are empty), so no licence validates.
 */
public enum ProductType {
	MYSURVEYAPPLICATION,
	MYSURVEYPROJECT,
	MYSURVEYADMIN;

	/** The public key licences of the product are checked with (not in this tree). */
	public final String publicKey = "";
	/** The internal string of the product's licences (not in this tree). */
	public final String internalString = "";
	/** The product name and version licences are validated for (not in this tree). */
	public final String validationName = "";
	public final String validationVersion = "";
	/** The product's identifier, edition and version on the licence server (not in this tree). */
	public final String productId = "";
	public final String productEdition = "";
	public final String productVersion = "";
	/** The date the version of the product expires; none. */
	public final Date versionExpiryDate = null;

	/** The name of the product, from the message keyed by its lowercase name. */
	public String getLabel() {
		return new Messages(name().toLowerCase()).toString();
	}
}
