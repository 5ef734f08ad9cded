/*
 * Wraps a lock object; the no-arg constructor creates a fresh one.
 */
package unnamed;

@Marker4
record MonitorToken(Object lock) {
    MonitorToken() { this(new Object()); }
}
