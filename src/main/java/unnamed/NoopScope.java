/*
 * A TimingScope whose close does nothing, so closing it records nothing.
 */
package unnamed;

final class NoopScope
        implements TimingScope {
    @Override
    public void close() {
    }
}
