/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

import java.util.Date;

/**
 * The text of a valid licence: its identifier, dates, user and features. The stand-in validates no
 * licence, so it never makes one; the members are those the program reads.
 */
public class LicenseText {

	private final long licenseID;
	private final Date licenseExpireDate;
	private final Long licenseGenerationDateTime;
	private final String userFullName;
	private final String userEMail;
	private final String userCompany;
	private final java.util.Map<String, String> signedFeatures;
	private final java.util.Map<String, String> unsignedFeatures;

	LicenseText(long licenseID, Date licenseExpireDate, Long licenseGenerationDateTime, String userFullName,
			String userEMail, String userCompany, java.util.Map<String, String> signedFeatures,
			java.util.Map<String, String> unsignedFeatures) {
		this.licenseID = licenseID;
		this.licenseExpireDate = licenseExpireDate;
		this.licenseGenerationDateTime = licenseGenerationDateTime;
		this.userFullName = userFullName;
		this.userEMail = userEMail;
		this.userCompany = userCompany;
		this.signedFeatures = signedFeatures;
		this.unsignedFeatures = unsignedFeatures;
	}

	public long getLicenseID() {
		return licenseID;
	}

	public Date getLicenseExpireDate() {
		return licenseExpireDate;
	}

	public Long getLicenseGenerationDateTime() {
		return licenseGenerationDateTime;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getUserEMail() {
		return userEMail;
	}

	public String getUserCompany() {
		return userCompany;
	}

	/** A feature the licence carries under its signature, or null. */
	public String getCustomSignedFeature(String name) {
		return signedFeatures.get(name);
	}

	/** A feature the licence carries outside its signature, or null. */
	public String getCustomUnsignedFeature(String name) {
		return unsignedFeatures.get(name);
	}
}
