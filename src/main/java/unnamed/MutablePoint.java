/*
 * Holds a standalone, editable copy of a point. It snapshots another Point2's coordinates and
 * attributes into its own fields. Its two transform methods copy it again and move only the copy's
 * coordinates.
 */
package unnamed;

import geometry.MutablePoint3d;
import app.image.FilterType;

public class MutablePoint implements Point2
{
	protected MutablePoint3d point;
	protected float alpha;
	protected int color;
	protected int group;
	protected FilterType kind;
	protected long[] values;
	protected float weight;
	protected int level;

	@Override
	public double getX() {
		return this.point.x;
	}

	@Override
	public double getY() {
		return this.point.y;
	}

	@Override
	public double getZ() {
		return this.point.z;
	}

	@Override
	public float getAlpha() {
		return this.alpha;
	}

	@Override
	public int getStyle() {
		// Replaces the alpha channel of the stored colour with alpha scaled to 0..255, so alpha
		// 0.5 gives 127.
		return Colors.withChannel(this.color, Channel.ALPHA, (int)(this.alpha * 255.0f));
	}

	@Override
	public int getGroup() {
		return this.group;
	}

	@Override
	public FilterType getKind() {
		return this.kind;
	}

	@Override
	public long[] getLongs() {
		return this.values;
	}

	@Override
	public long getLong(final int index) {
		// Returns 0 when there are no values or the index is past the end. A negative index still
		// throws.
		return (this.values != null && index < this.values.length) ? this.values[index] : 0L;
	}

	@Override
	public float getWeight() {
		return this.weight;
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	public MutablePoint(final Point2 source) {
		try {
			// Cloning the coordinate object keeps this copy's point independent of the source. The
			// long array is stored exactly as returned, with no copy, and weight is not taken from
			// the source, so it stays 0.
			this.point = (MutablePoint3d)source.toPoint3d().clone();
			this.alpha = source.getAlpha();
			this.color = source.getStyle();
			this.group = source.getGroup();
			this.kind = source.getKind();
			this.values = source.getLongs();
			this.level = source.getLevel();
		} catch (Throwable thrown) {
			// Any failure during copying propagates as it is, unwrapped, even when it is a checked
			// exception.
			throw sneakyThrow(thrown);
		}
	}

	public MutablePoint() {
		this.point = new MutablePoint3d();
		this.alpha = 0.0f;
		this.color = 0;
		this.group = 0;
		this.kind = FilterType.UNDEFINED;
		this.values = new long[0];
		this.level = 0;
		this.weight = 0.0f;
	}

	@Override
	public Point2 transformedA() {
		// Works on a copy, so this point's own coordinates stay untouched.
		final MutablePoint mutablePoint = new MutablePoint(this);
		CoordinateSystemUtil.applyMirrorTransform(mutablePoint.point);
		return mutablePoint;
	}

	@Override
	public Point2 transformedB() {
		final MutablePoint mutablePoint = new MutablePoint(this);
		CoordinateSystemUtil.applyTransform(mutablePoint.point);
		return mutablePoint;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
