package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

class DecimatedSource implements PointSource
{
	final PointSource original;
	private final PointSource delegate;
	private final int factor;

	@Override
	public String getName() {
		return this.delegate.getName();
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
	public Iterator<Point2> iterate(final int stride) {
		return this.delegate.iterate(stride * this.factor);
	}

	@Override
	public Iterator<Point2> iterator() {
		return this.delegate.iterate(this.factor);
	}

	@Override
	public CompletableFuture<Boolean> getReady() {
		return this.delegate.getReady();
	}

	@Override
	public long getSize() {
		return this.delegate.getSize() / this.factor;
	}

	@Override
	public Stream<Point2> streams(final int stride, final boolean flag) {
		return this.delegate.streams(stride * this.factor, flag);
	}

   DecimatedSource(final PointSource original, final PointSource delegate, final int factor) {
		this.original = original;
		this.delegate = delegate;
		this.factor = factor;
	}
}
