/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

/** What the library does when the periodic online check of a licence key fails. */
public interface OnlineLicenseKeyCheckTimerHandler {
}
