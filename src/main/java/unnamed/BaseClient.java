/*
 * Holds outgoing messages and deferred actions until a connection is set and the subclass reports
 * the client open and ready, and matches responses to requests by a key taken from each message.
 * setConnection calls flush, which runs the queued actions when ready, sends the queued messages
 * once a connection exists, notifies the connection and then reports state through updateState.
 * request registers a future under keyOf(message), and onResponse completes that future. dispatch
 * logs an event and emits either a fixed message at once or a message that the connection fills on
 * a new thread. Subclasses supply the open and ready state, key derivation and emit.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public abstract class BaseClient {

    protected Connection connection;

    protected Connection getConnection() {
        return connection;
    }

    /**
     * Actions deferred by request while not ready; flush runs and clears them only when the client
     * is both open and ready.
     */
    private final List<Runnable> pendingActions = new LinkedList<>();
    /**
     * Messages sent while no connection was set; flush forwards them in insertion order once a
     * connection exists and the client is open.
     */
    private final List<Map<String, String>> pendingMessages = new LinkedList<>();
    /**
     * Futures of requests in flight, keyed by keyOf(message); onResponse reads entries but does
     * not remove them, and a repeated key replaces the older future.
     */
    private final Map<String, CompletableFuture<Map<String, String>>> pendingFutures = new HashMap<>();
    /**
     * Last values of isReady and isOpen seen by updateState, used to detect a change.
     */
    private boolean lastReady;
    private boolean lastActive;
    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        int count = unpack("", 5, 74, decoded, 0);
        unpack("", 'A', 77, decoded, count);
        strings = decoded;
    }

    public BaseClient() {
        this(Connection.defaultConnection());
    }

    public BaseClient(Connection connection) {
        // Going through setConnection means flush and updateState already run during construction
        // and call the subclass's isOpen and isReady.
        setConnection(connection);
    }

    public void setConnection(Connection connection) {
        this.connection = connection;

        flush();
    }

    /**
     * Records the current ready and open values even when no connection is set, so a later
     * non-forced call finds no change; e.g. lastReady false, isReady true, force false gives
     * connection.updateState(true, isOpen()).
     */
    protected void updateState(boolean force) {
        boolean changed = false;

        if(isReady() != lastReady) {
            lastReady = isReady();
            changed = true;
        }
        if(isOpen() != lastActive) {
            lastActive = isOpen();
            changed = true;
        }

        if(connection != null) {
            if(force || changed) {
                connection.updateState(isReady(), isOpen());
            }
        }
    }

    protected void flush() {
        if(isOpen()) {
            synchronized (pendingActions) {
                // When open but not ready, actions stay queued for a later flush.
                if(isReady()) {
                    pendingActions.forEach(Runnable::run);
                    pendingActions.clear();
                }
            }
            synchronized (pendingMessages) {
                if(connection != null) {
                    pendingMessages.forEach(connection::send);
                    pendingMessages.clear();
                }
            }

            if(connection != null) {
                // Called on every flush while open with a connection set, even when both queues
                // were empty.
                connection.flushed();
            }
        }

        // Forced so the connection receives the current state after each flush, whether or not
        // anything changed.
        updateState(true);
    }

    /**
     * Unknown keys and futures that are already done are ignored, so only the first response for a
     * key takes effect.
     */
    public void onResponse(String key, Map<String, String> message) {
        CompletableFuture<Map<String, String>> future;
        synchronized (pendingFutures) {
            future = pendingFutures.get(key);
        }

        if(future == null) {
            return;
        }

        if(future.isDone()) {
            return;
        }

        // a response carrying this key fails the pending request
        if(message.containsKey(strings[8])) {
            // The failure is reported as a TimeoutException whose message is the response's value
            // under strings[1].
            future.completeExceptionally(new TimeoutException(message.get(strings[1])));
        } else {
            future.complete(message);
        }
    }

    public void send(Map<String, String> message) {
        if(connection != null) {
            connection.send(message);
            return;
        }

        Log.info(strings[3]);
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
    }

    /**
     * Without a connection, or with a synchronous one, emits a new map holding one fixed entry; an
     * async connection instead fills a PropertyStore from the message on a new thread. In both
     * paths nothing is emitted unless isReady() is true at that point.
     */
    public void dispatch(String eventName, Map<String, String> message) {
        Log.trace(strings[6], eventName);
        if(message == null) {
            Log.info(strings[4]);
        } else {
            for(Map.Entry<String, String> e : message.entrySet()) {
                Log.trace(strings[5], eventName, e.getKey(), e.getValue());
            }
        }

        if(this.connection == null || !this.connection.isAsync()) {
            Log.info(strings[7], eventName);
            if(!isReady()) {
                return;
            }
            Map<String, String> message2 = new HashMap<>();
            message2.put(strings[0], strings[2]);
            emit(eventName, message2);
            return;
        }

        // One thread per dispatch, so emit runs off the caller's thread; readiness is checked
        // again on that thread.
        new Thread(() -> {
            try {
                PropertyStore properties = new PropertyStore();
                this.connection.fill(message, properties);
                Map<String, String> map = properties.toStringMap();
                if(!isReady()) {
                    return;
                }
                emit(eventName, map);
            } catch(Throwable t) {
                Log.error(Log.stackTraceOf(t));
            }
        }).start();
    }

    public CompletableFuture<Void> request(Map<String, String> message, Consumer<Map<String, String>> onResponse) {
        CompletableFuture<Map<String, String>> future = new CompletableFuture<>();

        if(!isReady()) {
            // The queued action re-issues the request later with future::complete as its callback,
            // so the returned future completes when that later request gets its response.
            pendingActions.add(() -> request(message, future::complete));
            return future.thenAccept(onResponse);
        }

        // The future is registered before send so that a response arriving right away can find it.
        synchronized (pendingFutures) {
            String key = keyOf(message);
            pendingFutures.put(key, future);
        }
        send(message);

        return future.thenAccept(onResponse);
    }

    public abstract boolean isOpen();

    public abstract void connect() throws Exception;

    public abstract void emit(String key, Map<String, String> message);

    public abstract boolean accepts(Map<String, String> message);

    public abstract String keyOf(Map<String, String> message);

    public abstract boolean isReady();

    protected abstract boolean isStarted();

    public abstract void setLevel(int level) throws Exception;

    // a packed text holds several masked strings; each one after the first is prefixed by its length
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        // An empty packed text fills every slot from index to the end with an empty string and
        // returns target.length.
        if (packed.isEmpty()) {
        	java.util.Arrays.fill(target, index, target.length, "");
        	return target.length;
        }
        int length = firstLength;
        int position = 0;
        while(true) {
            target[index++] = unmask(packed.substring(position, position + length), key);
            position += length;
            if(position >= packed.length()) {
                return index;
            }
            // The char after a piece gives the length of the next piece, and the position is moved
            // past it.
            length = packed.charAt(position++);
        }
    }

    /**
     * XORs each char with key XOR a salt chosen by its position mod 7; position 8 gives 8 % 7 = 1
     * and salt 108. Applying it twice with the same key returns the input. The result is interned.
     */
    private static String unmask(String masked, int key) {
        char[] chars = masked.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 7) {
                case 0:
                    salt = 11;
                    break;
                case 1:
                    salt = 108;
                    break;
                case 2:
                    salt = 60;
                    break;
                case 3:
                    salt = 93;
                    break;
                case 4:
                    salt = 29;
                    break;
                case 5:
                    salt = 6;
                    break;
                default:
                    salt = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}
