package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Represents an abstraction of watching a directory, providing an implementing class
 * with a {@link WatchService} with which to watch directories.
 */
public abstract class DirectoryWatcher {
    /** Creates the named polling thread */
    private final ThreadFactory threadFactory = (r) -> {
        Thread thread = new Thread(r);
        thread.setName(getThreadName());
        return(thread);
    };

    /** Executor for periodic polling */
    @TypeUseAnnotation
    protected final ScheduledExecutorService executor
            = Executors.newSingleThreadScheduledExecutor(threadFactory);

    /** Context called back */
    @TypeUseAnnotation
    protected final AppContext owner;

    /** All keys registered under this watching object */
    @TypeUseAnnotation
    protected final List<WatchKey> keys;

    /** Registrations */
    @TypeUseAnnotation
    protected final List<WatchedPath> registrations;

    /** WatchService being used */
    @TypeUseAnnotation
    protected final WatchService watchService;

    /** Encoded string table */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[4];
        int count = decodeStrings(decoded, 0, "", '!', 1);
        decodeStrings(decoded, count, "", '.', 52);
        STRINGS = decoded;
    }

    /**
     * Decodes a block of length-prefixed, masked strings
     * @param out         the table to store into
     * @param count       the number of strings already stored
     * @param data        the encoded block
     * @param chunkLength the length of the first string in the block
     * @param key         the block's key
     * @return the number of strings stored after this block
     */
    private static int decodeStrings(String[] out, int count, String data, int chunkLength, int key) {
        int[] masks = {66, 66, 28, 105, 72, 114, 123};
        int pos = 0;
        if (data.isEmpty()) { Arrays.fill(out, count, out.length, ""); return out.length; }
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ masks[index % 7];
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();

            // Each following string is preceded by its length
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Obtain the name of this watching instance's thread for thread manager and identification
     * purposes
     * @return a name of this thread
     */
    protected abstract String getThreadName();

    /**
     * Obtains the poll interval in seconds
     * @return the poll interval
     */
    protected final int getPollInterval() {
        return 1;
    }

    /**
     * Constructs with the default behaviour and instantiates a {@link WatchService}
     * @throws IOException if the watch service cannot be formed with the given filesystem
     */
    public DirectoryWatcher(@TypeUseAnnotation AppContext owner) throws IOException {
        this.owner    = Objects.requireNonNull(owner);
        this.keys     = new ArrayList<>();
        this.registrations  = new ArrayList<>();
        this.watchService = FileSystems.getDefault().newWatchService();

        // Check updates every second
        executor.scheduleAtFixedRate(this::tick, getPollInterval(), getPollInterval(),
                TimeUnit.SECONDS);
    }

    /**
     * Polls all watches, reporting any failure
     */
    protected AddResult tick() {
        try {
            pollAll();
        }
        catch (Exception e) {
            Log.LOG.error(Log.formatException(e));
            return AddResult.FAIL;
        }

        return AddResult.SUCCESS;
    }

    /**
     * Polls registered directories for changes
     */
    protected void pollAll() {
        // Iterate through all the registered directories and poll events for each
        for (WatchKey key : keys) {
            processKey(key, null);
        }

        for (WatchedPath registration : registrations) {
            processKey(registration.key(), registration.path());
        }
    }

    /**
     * Polls for events from a key
     * @param key the key to poll from
     * @param path if {@code null}, matches from all
     */
    protected void processKey(final WatchKey key,
                              @TypeUseMarker final Path path) {
        // Poll for all events accrued at this key
        for (WatchEvent e : key.pollEvents()) {
            // Get the object associated with this event
            Object o = e.context();

            // Skip if not path
            if (!(o instanceof Path)) {
                continue;
            }

            // Get relative path
            Path rel  = (Path)o;
            Path abs  = ((Path) key.watchable()).resolve(rel);

            // Skip if not equal to path, and path is not null
            // Otherwise, if path is null then match all events
            if (path != null && !abs.equals(path)) {
                continue;
            }

            // Dispatch an event
            dispatchEvent(e, abs);
        }
    }

    /**
     * Handles a file event from the watch service
     * @param file absolute file path
     */
    protected final void dispatchEvent(@TypeUseAnnotation WatchEvent<?> event,
                                       @TypeUseAnnotation Path file) {
        // Log the change
        Log.LOG.debug(STRINGS[2], file, event.kind());

        // Fire directed event
        onFileEvent(file.toFile(), (WatchEvent.Kind<Path>) event.kind());
    }

    /**
     * Adds a directory to the watcher
     * {@link #watch(File) watch(File)}
     * @param  directory the directory to watch
     * @return the result of adding the directory
     */
    protected AddResult addDirectory(@TypeUseMarker File directory) {
        WatchKey key = registerDirectory(directory);

        // If the key was successfully opened then add to keys
        if (key == null) {
            return AddResult.FAIL;
        }
        else if (keys.contains(key)) {
            return AddResult.SKIP;
        }

        keys.add(key);
        return AddResult.SUCCESS;
    }

    /**
     * Registers a directory
     * @param  directory the directory to register
     * @return a {@link WatchKey}, or null if the directory could not be registered
     */
    public WatchKey registerDirectory(@TypeUseMarker File directory) {
        if (directory == null)
            return null;

        if (!directory.isDirectory())
            return null;

        // Register a watch for this specific directory
        WatchKey key = registerKey(directory);

        // If key was successfully opened then return
        if (key == null) {
            Log.LOG.error(STRINGS[3] + directory);
            return null;
        }
        else
            return key;
    }

    /**
     * Watch a file
     * @param  file the file to add a watch to
     * @return a status code indicating the result
     */
    public final AddResult watch(@TypeUseMarker File file) {
        if (file == null)
            return AddResult.FAIL;

        if (file.isDirectory()) {
            return addDirectory(file);
        }
        else {
            return addFile(file);
        }
    }

    /**
     * Watch an independent file
     * @param  file the file to watch
     * @return the result of adding the file
     */
    protected AddResult addFile(@TypeUseAnnotation File file) {
        Log.LOG.debug(STRINGS[0], file);

        // Registers the file's parent directory
        WatchKey key = registerDirectory(file.getParentFile());

        // Fail if file's parent directory is still unknown
        if (key == null)
            return AddResult.FAIL;

        // Otherwise add the specific path
        WatchedPath rec = new WatchedPath(key, file.toPath());

        if (registrations.contains(rec))
            return AddResult.SKIP;

        registrations.add(rec);
        return AddResult.SUCCESS;
    }

    /**
     * Cancels all watch keys
     */
    public void cancelAll() {
        // Close all keys
        for (WatchKey key : keys) {
            cancelKey(key);
        }

        // Clear all remaining keys
        keys.clear();
    }

    /**
     * Removes a key from the watching sequence
     * @param target the target to remove
     * @return whether the key was matched
     */
    public boolean removeDirectory(@TypeUseAnnotation Path target) {
        for (WatchKey key : keys) {
            // Get watchable
            Watchable watchable = key.watchable();

            // Skip if watchable not target
            if (!(watchable instanceof Path) || !((Path)watchable).equals(target)) {
                continue;
            }

            // Cancel key
            cancelKey(key);

            // Remove from keys
            keys.remove(key);

            return true;
        }

        return false;
    }

    /**
     * Registers a key to watch the given directory for created, modified and deleted entries
     * @param  directory the directory to watch from
     * @return the watch key, or null if the directory could not be registered
     */
    @TypeUseMarker
    protected WatchKey registerKey(@TypeUseAnnotation File directory) {
        try {
            return directory.toPath().register(watchService,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);
        }
        catch (IOException e) {
            Log.LOG.error(STRINGS[1], directory);
            Log.LOG.error(e.toString());
            return null;
        }
    }

    /**
     * Cancels a key
     * @param key the key to cancel, permitted to be null
     */
    protected void cancelKey(@TypeUseMarker WatchKey key) {
        if (key == null)
            return;

        key.cancel();
    }

    /**
     * Fired upon an event
     * @param  file the file linked to a {@link WatchEvent#context()} under its container
     * @param  kind the kind of event that occurred
     * @return the result of handling the event
     */
    protected abstract AddResult onFileEvent(@TypeUseAnnotation File file,
                                             WatchEvent.Kind<Path> kind);

}
