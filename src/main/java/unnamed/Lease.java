/*
 * On close, clears the AtomicBoolean it shares with the SpillableBlock or DiskCache it was built
 * from, so try-with-resources resets that flag on exit. A static slot holds one Settings4 array,
 * which is set at class load to a one-element array if the slot is empty.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Lease implements AutoCloseable {
    private static Settings4[] shared;

    static {
        if (peek() == null) {
            store(new Settings4[1]);
        }
    }

    final AtomicBoolean locked;

    public static Settings4[] peek() {
        return shared;
    }

    public static void store(Settings4[] value) {
        shared = value;
    }

    public Lease(SpillableBlock owner) {
        // The owner's flag object itself is shared, so close() changes the owner's state; this
        // constructor never sets the flag.
        this.locked = owner.locked;
    }

    public Lease(DiskCache owner) {
        this.locked = owner.locked;
    }

    @Override
    public void close() {
        this.locked.set(false);
    }
}
