/*
 * Three-dimensional point that adds a double z to Vec2 and uses it in getZ, toPoint3d and
 * toVector. Its transforms copy the coordinates into a fresh Point3, apply the mirror or plain
 * transform from CoordinateSystemUtil to that copy, and wrap the result in a new Vec3, leaving
 * this point unchanged.
 */
package unnamed;

import geometry.Tuple3Base;
import geometry.Point3;
import geometry.Vector3;

/**
 * Класс стандартной трёхмерной точки
 * */
public class Vec3 extends Vec2 {

	protected double z;
	
	public Vec3() {
		super();
	}

	public Vec3(Tuple3Base p) {
		this(p.getXDouble(), p.getYDouble(), p.getZDouble());
	}

	/**
	 * Конструктор
	 * @param x - x
	 * @param y - y
	 * @param z - z
	 */
	public Vec3(double x, double y, double z) {
		super(x, y);
		this.z = z;
	}

	/**
	 * Конструктор
	 * @param p - 3D-точка
	 */
	public Vec3(Point3 p) {
		this(p.x, p.y, p.z);
	}

	/**
	 * Конструктор
	 */
	public Vec3(Point2 p) {
		super(p);
		// z comes from getZ, so a plain Vec2 source gives z = 0.0.
		this.z = p.getZ();
	}
	

	@Override
	public double getZ() {
		return z;
	}
	
	@Override
	public Point3 toPoint3d() {
		return new Point3(x, y, z);
	}
	
	@Override
	public Vector3 toVector() {
		// Each coordinate is narrowed to float.
		return new Vector3((float) x, (float) y, (float) z);
	}
	
	@Override
	public Point2 transformedA() {
		Point3 p = new Point3(x, y, z);
		CoordinateSystemUtil.applyMirrorTransform(p);
		return new Vec3(p);
	}
	
	@Override
	public Point2 transformedB() {
		Point3 p = new Point3(x, y, z);
		CoordinateSystemUtil.applyTransform(p);
		return new Vec3(p);
	}

}
