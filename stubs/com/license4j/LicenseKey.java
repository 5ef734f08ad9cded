/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

/**
 * The key of a valid licence. The stand-in validates no licence, so it never makes one.
 */
public class LicenseKey {

	private final String theKey;

	LicenseKey(String theKey) {
		this.theKey = theKey;
	}

	public String getTheKey() {
		return theKey;
	}
}
