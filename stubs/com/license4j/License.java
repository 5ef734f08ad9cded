/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

/**
 * The answer of the licence library about a licence: its validation, activation and modification
 * status, its text and key. The stand-in only makes refused answers: the licence is invalid, its
 * activation is required and was not done, and it has no text and no key.
 */
public class License {

	private final String licenseString;
	private final ValidationStatus validationStatus;
	private final ActivationStatus activationStatus;
	private final ModificationStatus modificationStatus;

	License(String licenseString, ValidationStatus validationStatus, ActivationStatus activationStatus,
			ModificationStatus modificationStatus) {
		this.licenseString = licenseString;
		this.validationStatus = validationStatus;
		this.activationStatus = activationStatus;
		this.modificationStatus = modificationStatus;
	}

	/** The licence as it was handed over (a key, a file's text), or null. */
	public String getLicenseString() {
		return licenseString;
	}

	public ValidationStatus getValidationStatus() {
		return validationStatus;
	}

	public ActivationStatus getActivationStatus() {
		return activationStatus;
	}

	public ModificationStatus getModificationStatus() {
		return modificationStatus;
	}

	/** The text of a valid licence; none for a refused one. */
	public LicenseText getLicenseText() {
		return null;
	}

	/** The key of a valid licence; none for a refused one. */
	public LicenseKey getLicenseKey() {
		return null;
	}

	public boolean isActivationRequired() {
		return activationStatus != ActivationStatus.ACTIVATION_NOT_REQUIRED;
	}

	public boolean isActivationCompleted() {
		return activationStatus == ActivationStatus.ACTIVATION_COMPLETED;
	}

	/** The days left to activate the licence after {@code date} (today for null): none for a refused one. */
	public int getLicenseActivationDaysRemaining(Date date) {
		return 0;
	}

	/**
	 * The request for the manual (offline) activation of the licence on this machine: the licence
	 * string and this machine's hardware identifier, encoded.
	 */
	public String getManualActivationRequestString() {
		return request("activation");
	}

	/** The request for the manual (offline) deactivation of the licence on this machine. */
	public String getManualDeactivationRequestString() {
		return request("deactivation");
	}

	private String request(String kind) {
		String text = kind + "\n" + (licenseString == null ? "" : licenseString) + "\n" + HardwareID.getHardwareIDFromHostName();
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
