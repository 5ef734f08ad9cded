/*
 * Stand-in for the licence library com.license4j, which is not served here. Only the members the
 * program calls are present. As a licence server's stand-in it refuses everything: every
 * validation, activation, deactivation, modification and check answers invalid or refused.
 */
package com.license4j;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The identifier of this machine that licences are bound to, computed for real from its host name.
 */
public final class HardwareID {

	private HardwareID() {
	}

	/** The identifier of this machine: a digest of its host name, in hexadecimal. */
	public static String getHardwareIDFromHostName() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(host.getBytes(StandardCharsets.UTF_8));
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				id.append(String.format("%02X", digest[i]));
			}
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
