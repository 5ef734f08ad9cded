/*
 * A capsule-shaped solid whose measures come from a SphereCap built from radius and height.
 * updateBounds copies the face and vertex counts, tip offset and both radii from the cap. It then
 * sets a local box and an implicit function over that box under the current transform;
 * buildPartList calls it before building geometry. distance and contains move the query point into
 * local space with the inverse transform and measure against the base plane and the hemisphere
 * centred at tipOffset on the local z axis. writeTo writes the three shape floats.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Tuple3Double;
import geometry.Vector3Double;

import java.nio.ByteBuffer;

import org.jogamp.vecmath.Tuple3f;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CapsuleSolid extends Spheroid
{
	/**
	 * Evaluates to 3415.
	 */
	public static final int TYPE_CODE = 3000 + 415;

	private float tipOffset;		// offset in principal direction to hemisphere center
	private float radius2;		// the actual radius
	private ImplicitFunction function;	// the capsule's bounds as an implicit function
	private static final String typeName;
	static
	{
		char[] data = ""
				.toCharArray();
		int magic = 95;
		for (int index = 0, loop = data != null ? data.length : 0; index < loop; index++)
			data[index] ^= magic ^ (index % 7 == 0 ? 'J' : index % 7 == 1 ? 'k' : index % 7 == 2 ? '"' : index % 7 == 3 ? 'e' : index % 7 == 4 ? '\\' : index % 7 == 5 ? 109 : '^');
		typeName = new String(data).intern();
	}

	@Override
	public int getTypeId() { return TYPE_CODE; }

	public CapsuleSolid()
	{}
	public CapsuleSolid(final AppContext context, final Document3 tree)
	{
		super(context, tree);
		// Flags are cleared before the defaults are applied.
		setFlags(0L, false);
		initDefaults();
	}

	@Override
	public void updateBounds()
	{
		final Matrix4 g = getTransform();
		if (g == null)
			return;
		// The last argument is false here and true in buildPartList, where the cap's geometry is
		// taken.
		final SphereCap sphereCap = new SphereCap(radius, height, 24, false);
		faceCount = sphereCap.getIndexCount();
		vertexCount = sphereCap.getVertexCount();
		tipOffset = sphereCap.getOffset();
		// radius is overwritten by the cap's width, so after this call radius and radius2 can
		// differ.
		radius = sphereCap.getWidth();
		radius2 = sphereCap.getRadius();
		sphereCap.getCoords();
		worldBounds = new BoundingBox2();
		// The half-width is radius2 when height exceeds it, else radius. Example: radius2 1 and
		// height 3 give the box (-1,-1,0) to (1,1,3).
		double d = (height > radius2) ? radius2 : radius;
		final MutablePoint3d p1 = new MutablePoint3d(-d, -d, 0);
		final MutablePoint3d p2 = new MutablePoint3d(d, d, height);
		worldBounds.include(p1);
		worldBounds.include(p2);
		function = ImplicitFunction.create(worldBounds, new Matrix4Double(g));
		// Only updated when the function is valid. For a 2×2×3 box at scale 1, the value is 1.1 ×
		// min(2, 3) = 2.2.
		if (function.isValid())
			maxExtent = 1.1f * getScale() * (float) Math.min(worldBounds.getSizeX(), Math.max(worldBounds.getSizeY(), worldBounds.getSizeZ()));
		notifyChanged();
	}

	@Override
	public Object buildPartList()
	{
		updateBounds();
		final List<Object> g = new ArrayList<>();
		final SphereCap sphereCap = new SphereCap(radius, height, 24, true);
		if (sphereCap.getGeometry() != null)
			g.add(sphereCap.getGeometry());
		return g;
	}

	/**
	 * Sets only radius2, which the next updateBounds replaces with the cap's radius.
	 */
	public void setRadius(final float rad)
	{ this.radius2 = rad; }

	/** The offset along the capsule's axis from its base to the centre of its end hemisphere. */
	public float getTipOffset()
	{ return tipOffset; }

	/**
	 * With bScale true, rad is stored as given; with false it is divided by the scale, so rad 4 at
	 * scale 2 stores 2.
	 */
	public void setRadiusScaled2(final float rad, boolean bScale)
	{ setRadius(bScale ? rad : rad / getScale()); }

	/** Places the base centre of the capsule at the point, telling the listeners with {@code notify}. */
	public void setCenter(final Tuple3Distance center, final boolean notify)
	{ setCenterExact(center.getXDouble(), center.getYDouble(), center.getZDouble(), notify); }

	/** Turns the capsule so that its axis (its local z) points along the direction. */
	public void setDirection(final Vector3Double direction)
	{
		final Frame2 f = new Frame2();
		f.setOrigin((Tuple3f) getPosition());
		f.setNormal(direction, true);
		setTransform(f.toMatrix());
	}

	/**
	 * The radius becomes the length Frame2 takes from the edge vector.
	 */
	public void setRadiusFrom(Vector3Double vEdge)
	{
		final Frame2 f = new Frame2();
		f.setFrom((Tuple3Double) vEdge, true);
		setRadius(f.getLength());
	}

	@Override
	public double distance(final double X, final double Y, final double Z) {
		double result = 0;
		final int[] flat = VoxelGrid.getSharedArray();
		if (!isEnabled()) {
			return 1e10;
		}
		final MutablePoint3f loc = new MutablePoint3f((float) X, (float) Y, (float) Z);
		getInverseTransform().transform(loc);
		double dist = loc.x * loc.x +
				loc.y * loc.y;
		if (loc.z < 0) {
			final float edge = Math.max( (float) Math.sqrt(dist) - radius, 0.f);
			result = Math.sqrt( loc.z * loc.z + edge * edge);
		}
		else {
			dist = Geometry2.distance((Tuple3Distance) new MutablePoint3f(0, 0, tipOffset), (Tuple3Distance) loc);
			if( dist < radius2) {
				result = flat != null ? (dist - radius2) : 0.;
			}
			else
				result =  dist - radius2;
		}
		result *= getScale();
		return result;
	}

	@Override
	public boolean contains(final double X, final double Y, final double Z) {
		if (!isEnabled()) {
			return false;
		}
		double dist;
		final MutablePoint3f loc = new MutablePoint3f((float) X, (float) Y, (float) Z);
		getInverseTransform().transform(loc);
		if (loc.z < 0) {
			return false;
		}
		dist = Geometry2.distanceSquared((Tuple3Base) new MutablePoint3f(0, 0, tipOffset), (Tuple3Base) loc);
		return dist <= radius2 * radius2;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public Map<PropertyKey3, String> getPropertyNames() {
		return super.getPropertyNames();
	}
	@Override
	public Map<PropertyKey3, String> getPropertyValues()
	{
		final Map<PropertyKey3, String> map = super.getPropertyValues();
		addBaseDescriptions(map);
		return map;
	}
	@Override
	public int getPropertyCount()
	{ return 6; }

	@Override
	public int getDimensionCount()
	{ return 3; }

	@Override
	public boolean writeTo(final ByteBuffer outbuff)
	{
		// The layout is radius, radius2, tipOffset, 12 bytes in all. Each putFloat advances the
		// buffer position and throws BufferOverflowException if fewer than 4 bytes remain.
		outbuff.putFloat(radius);
		outbuff.putFloat(radius2);
		outbuff.putFloat(tipOffset);
		return true;
	}
}
