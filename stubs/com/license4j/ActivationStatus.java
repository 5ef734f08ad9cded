/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

/** The outcome of the activation or deactivation of a licence. */
public enum ActivationStatus {
	ACTIVATION_COMPLETED,
	ACTIVATION_NOT_REQUIRED,
	ACTIVATION_REQUIRED,
	ACTIVATION_FAILED,
	ACTIVATION_NOT_FOUND_ON_SERVER,
	ACTIVATION_SERVER_CONNECTION_ERROR,
	DEACTIVATION_COMPLETED,
	DEACTIVATION_FAILED
}
