/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

/**
 * The library's default handling when the floating licence server can't be reached: it shows a message and, when told so, ends the program.
 */
public class DefaultFloatingLicenseServerConnectionErrorHandlerImpl implements FloatingLicenseServerConnectionErrorHandler {

	private final String message;
	private final boolean exit;

	public DefaultFloatingLicenseServerConnectionErrorHandlerImpl(String message, boolean exit) {
		this.message = message;
		this.exit = exit;
	}
}
