package unnamed;

import java.util.Map;

/**
 * The channel a {@link BaseClient} talks to its peer through: it sends the client's messages,
 * hears when the client's state changes and, for a channel that answers asynchronously, fills the
 * answer to a message.
 */
public interface Connection {

	/** Sends a message to the peer. */
	void send(Map<String, String> message);

	/** Tells the peer whether the client is ready and open. */
	void updateState(boolean ready, boolean open);

	/** Tells the peer that the client sent all its pending messages. */
	void flushed();

	/** Whether the channel answers messages asynchronously ({@link #fill}). */
	boolean isAsync();

	/** Fills the properties of the answer to a message. */
	void fill(Map<String, String> message, PropertyStore answer) throws Exception;

	/** The connection that new clients get: the one set with {@link Holder#setDefault}, else none. */
	static Connection defaultConnection() {
		return Holder.connection;
	}

	/** Keeps the default connection. */
	final class Holder {
		private static Connection connection;

		private Holder() {
		}

		public static void setDefault(Connection connection) {
			Holder.connection = connection;
		}
	}
}
