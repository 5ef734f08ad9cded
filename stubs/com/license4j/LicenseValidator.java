/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

import java.net.InetAddress;
import java.util.Date;

/**
 * Validates, activates, deactivates and modifies licences. The stand-in reaches no licence server
 * and accepts no licence: every answer is a refused licence.
 */
public final class LicenseValidator {

	private LicenseValidator() {
	}

	private static License refused(String licenseString) {
		return new License(licenseString, ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_REQUIRED,
				ModificationStatus.MODIFICATION_REFUSED);
	}

	private static String stringOf(License license) {
		return license == null ? null : license.getLicenseString();
	}

	/** Validates a licence offline against the product's public key: refused. */
	public static License validate(String license, String publicKey, String internalString, String nameForValidation,
			String versionForValidation, Date releaseDate, Date versionExpiryDate) {
		return refused(license);
	}

	/** Validates a licence key online on the licence server: refused. */
	public static License validate(String license, String publicKey, String productId, String productEdition,
			String productVersion, int verbosity) {
		return refused(license);
	}

	/** Validates a licence key online, checking it again from time to time: refused. */
	public static License validate(String license, String publicKey, String internalString, String nameForValidation,
			String versionForValidation, Date releaseDate, Date versionExpiryDate, String proxyHost,
			OnlineLicenseKeyCheckTimerHandler checkTimerHandler) {
		return refused(license);
	}

	/** Takes a floating licence from a floating licence server: refused. */
	public static License validate(String publicKey, String internalString, String nameForValidation,
			String versionForValidation, Date releaseDate, Date versionExpiryDate, InetAddress server, int port,
			String customKey, FloatingLicenseInvalidHandler invalidHandler,
			FloatingLicenseServerConnectionErrorHandler connectionErrorHandler) {
		return refused(null);
	}

	/** Activates a licence on the licence server: refused. */
	public static License autoActivate(License license) {
		return new License(stringOf(license), ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_FAILED,
				ModificationStatus.MODIFICATION_REFUSED);
	}

	/** Activates a licence with an activation key: refused. */
	public static License autoActivate(License license, String activationKey) {
		return autoActivate(license);
	}

	/** Deactivates a licence on the licence server: refused. */
	public static License autoDeactivate(License license) {
		return new License(stringOf(license), ValidationStatus.LICENSE_INVALID, ActivationStatus.DEACTIVATION_FAILED,
				ModificationStatus.MODIFICATION_REFUSED);
	}

	/** Deactivates a licence on a given licence server: refused. */
	public static License autoDeactivate(License license, String serverUrl) {
		return autoDeactivate(license);
	}

	/** Modifies a licence with a modification code: refused. */
	public static License modifyLicense(License license, String modificationCode, String hardwareId) {
		return refused(stringOf(license));
	}
}
