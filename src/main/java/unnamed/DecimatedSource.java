/*
 * Thins another point source by a fixed factor: every stride passed through is multiplied by the
 * factor, and the count is divided by it. Loading, cache and description calls go straight to the
 * delegate.
 */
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
	public String describe() {
		return this.delegate.describe();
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
	public Iterator<Point2> iteratorAt(final int stride) {
		// With factor 4 and stride 2, this asks the delegate for every 8th point.
		return this.delegate.iteratorAt(stride * this.factor);
	}

	@Override
	public Iterator<Point2> iterator() {
		return this.delegate.iteratorAt(this.factor);
	}

	@Override
	public CompletableFuture<Boolean> loadAsync() {
		return this.delegate.loadAsync();
	}

	@Override
	public long getCount() {
		// Uses integer division, so 10 points at factor 4 report 2. A zero factor throws
		// ArithmeticException.
		return this.delegate.getCount() / this.factor;
	}

	@Override
	public Stream<Point2> points(final int stride, final boolean flag) {
		return this.delegate.points(stride * this.factor, flag);
	}

   DecimatedSource(final PointSource original, final PointSource delegate, final int factor) {
		this.original = original;
		this.delegate = delegate;
		this.factor = factor;
	}
}
