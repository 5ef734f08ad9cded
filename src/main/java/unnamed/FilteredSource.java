/*
 * Narrows another point source with a predicate applied to its point stream. All other calls go to
 * the delegate unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

class FilteredSource implements PointSource {
    final PointSource original;
    private final PointSource delegate;
    private final Predicate filter;

    FilteredSource(final PointSource original, final PointSource delegate, final Predicate filter) {
        this.original = original;
        this.delegate = delegate;
        this.filter = filter;
    }

    @Override
    public Stream<Point2> points(final int stride, final boolean flag) {
        Stream streams = this.delegate.points(stride, flag);
        // A null stream from the delegate is passed on as null rather than filtered.
        if (streams != null) {
            streams = streams.filter(this.filter);
        }
        return streams;
    }

    @Override
    public Iterator<Point2> iteratorAt(final int stride) {
        // Only the stream path applies the filter, so callers must use points instead of an
        // iterator.
        throw new UnsupportedOperationException();
    }

    @Override
    public CompletableFuture<Boolean> loadAsync() {
        return this.delegate.loadAsync();
    }

    @Override
    public long getCount() {
        // Reports the delegate's count before filtering, so it can be larger than the number of
        // points the stream yields.
        return this.delegate.getCount();
    }

    @Override
    public boolean hasCache() {
        return this.delegate.hasCache();
    }

    @Override
    public boolean isFileAvailable() {
        return this.delegate.isFileAvailable();
    }

    @Override
    public String describe() {
        return this.delegate.describe();
    }
}
