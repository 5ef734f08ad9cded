/*
 * Two-dimensional Point2 holding x and y as doubles. Every other query returns a fixed default: z,
 * alpha, style, group and level are 0, kind is UNDEFINED, the longs are EMPTY and the tag is null.
 * Both transforms return null, so callers must handle null unless a subclass such as Vec3
 * overrides them.
 */
package unnamed;

import app.image.FilterType;
import geometry.Point3;
import geometry.Vector3;

/**
 * Двумерная точка
 */
public class Vec2 implements Point2 {
	
	protected double x;
	protected double y;
	
	public Vec2() {
		
	}

	
	public Vec2(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	
	public Vec2(Point3 p) {
		this(p.x, p.y);
	}
	
	
	public Vec2(Point2 p) {
		this(p.getX(), p.getY());
	}


	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return 0.0;
	}
	
	@Override
	public float getAlpha() {
		return 0.0f;
	}

	@Override
	public Point3 toPoint3d() {
		return new Point3(x, y, 0);
	}


	@Override
	public Vector3 toVector() {
		// Coordinates are narrowed to float, so very large or very precise doubles lose digits.
		return new Vector3((float)x, (float)y, 0.0f);
	}
	
	
	@Override
	public int getStyle() {
		return 0;
	}
	
	
	@Override
	public int getGroup() {
		return 0;
	}
	
	
	@Override
	public FilterType getKind() {
		return FilterType.UNDEFINED;
	}
	
	
	@Override
	public long[] getLongs() {
		// Returns EMPTY rather than null, so callers can iterate without a null check.
		return EMPTY;
	}
	
	
	@Override
	public long getLong(int i) {
		return 0;
	}
	
	
	@Override
	public int getLevel() {
		return 0;
	}
	
	
	@Override
	public Object getTag() {
		return null;
	}
	
	@Override
	public Point2 transformedA() {
		return null;
	}
	
	@Override
	public Point2 transformedB() {
		return null;
	}
	
}
