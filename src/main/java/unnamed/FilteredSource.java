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
    public Stream<Point2> streams(final int stride, final boolean flag) {
        Stream streams = this.delegate.streams(stride, flag);
        if (streams != null) {
            streams = streams.filter(this.filter);
        }
        return streams;
    }

    @Override
    public Iterator<Point2> iterate(final int stride) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CompletableFuture<Boolean> getReady() {
        return this.delegate.getReady();
    }

    @Override
    public long getSize() {
        return this.delegate.getSize();
    }

    @Override
    public boolean isSeekable() {
        return this.delegate.isSeekable();
    }

    @Override
    public boolean isIndexed() {
        return this.delegate.isIndexed();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }
}
