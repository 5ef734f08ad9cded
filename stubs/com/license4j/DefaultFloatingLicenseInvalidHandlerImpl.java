/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

/**
 * The library's default handling when a floating licence is found invalid: it shows a message and, when told so, ends the program.
 */
public class DefaultFloatingLicenseInvalidHandlerImpl implements FloatingLicenseInvalidHandler {

	private final String message;
	private final boolean exit;

	public DefaultFloatingLicenseInvalidHandlerImpl(String message, boolean exit) {
		this.message = message;
		this.exit = exit;
	}
}
