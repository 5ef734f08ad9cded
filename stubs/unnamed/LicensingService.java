/*
 * Stand-in for the online licensing service behind ConnectionMode (hosted and on-premise licence
 * servers), which is not served here. Only the members the program calls are present. It reaches no
 * server and refuses everything: every activation, validation, connection, lease and check answers
 * refused.
 */
package unnamed;

import java.nio.file.Path;

/**
 * The licensing service the connection modes talk to. The stand-in answers every request with a
 * refusal and holds no licence.
 */
final class LicensingService {

	/** The answers of the service. */
	enum Answer {
		/** The request was granted (the stand-in never answers so). */
		ACCEPTED,
		REFUSED,
		NOT_ACTIVATED,
		NO_CONNECTION
	}

	private LicensingService() {
	}

	/** Activates a licence key on the service: refused. */
	static Answer activate(ConnectionMode mode, String key, boolean online) {
		return Answer.REFUSED;
	}

	/** Activates the licence from a licence file: refused. */
	static Answer activateFromFile(ConnectionMode mode, Path licenseFile) {
		return Answer.REFUSED;
	}

	/** Checks the activated licence again: it is not activated. */
	static Answer validate(ConnectionMode mode) {
		return Answer.NOT_ACTIVATED;
	}

	/** Opens a connection to the service: it can't be reached. */
	static Answer connect(ConnectionMode mode) {
		return Answer.NO_CONNECTION;
	}

	/** Leases or returns seats of a feature: refused. */
	static Answer lease(ConnectionMode mode, String feature, int count, boolean take) {
		return Answer.REFUSED;
	}

	/** Checks that a product is in the scope of the licence: refused. */
	static Answer checkScope(ConnectionMode mode, String product, LicenseScope scope) {
		return Answer.REFUSED;
	}
}
