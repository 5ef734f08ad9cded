/*
 * Lets timing scopes be used in try-with-resources, with a close that throws no checked exception.
 */
package unnamed;

@FunctionalInterface
public interface TimingScope
        extends AutoCloseable {
    @Override
    public void close();
}
