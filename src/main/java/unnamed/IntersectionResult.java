package unnamed;

import org.jogamp.vecmath.Matrix4d;

import app.image.FilterType;
import geometry.MutablePoint3d;

/**
 * A point (of a cloud, or of a hit on a surface) whose attributes can be set: the writable side of
 * Point2. Its level holds the packed direction of its normal (see
 * NormalMapRenderer.encodeDirection and Point2.getFormat()).
 */
public interface IntersectionResult extends Point2 {

	/** A new writable copy of the point. */
	static IntersectionResult of(Point2 p) {
		return new MutableStyle(p);
	}

	static IntersectionResult copyOf(Point2 p) {
		return of(p);
	}

	void setPosition(float x, float y, float z);

	void setColor(int rgb);

	void setColorRgba(int r, int g, int b, int a);

	void setColorBytes(byte r, byte g, byte b, byte a);

	void setAlpha(float a);

	void setWeight(float weight);

	void setGroup(int g);

	void setLongs(long[] values);

	void setLong(long v, int index);

	void setLevel(int lv);

	void setKind(FilterType f);

	/** Sets the position and the group. */
	default void setPosition(float x, float y, float z, int group) {
		setPosition(x, y, z);
		setGroup(group);
	}

	default void setPoint(float x, float y, float z, int group) {
		setPosition(x, y, z, group);
	}

	default void setPoint(MutablePoint3d p) {
		setPosition((float) p.x, (float) p.y, (float) p.z);
	}

	default void setVector(float x, float y, float z) {
		setPosition(x, y, z);
	}

	default void setPositionAndColor(float x, float y, float z, int rgb) {
		setPosition(x, y, z);
		setColor(rgb);
	}

	/** Sets the packed direction of the normal. */
	default void setNormal(int packedNormal) {
		setLevel(packedNormal);
	}

	/** Sets the packed normal read from a file. */
	default void setInt(int packedNormal) {
		setLevel(packedNormal);
	}

	/** Sets the colour from an ARGB value. */
	default void setUInt(int argb) {
		setColor(argb);
	}

	/** Sets the colour from its alpha, red, green and blue bytes. */
	default void setBytes4(byte a, byte r, byte g, byte b) {
		setColorBytes(r, g, b, a);
	}

	/** Sets the point's scalar value (a distance or intensity) as its weight. */
	default void setFloat(float value) {
		setWeight(value);
	}

	/** Sets the index of the source the point comes from, kept as its group. */
	default void setIndex(int sourceIndex) {
		setGroup(sourceIndex);
	}

	/** Sets the flag value at the flag's index. */
	default void setValue(long value, byte flag) {
		setLong(value, flag);
	}

	/** The colour (style) the point has now. */
	default int getData() {
		return getStyle();
	}

	default MutablePoint3d getPoint() {
		return toPoint3d();
	}

	/** Moves the point by the transform. */
	default void transform(Matrix4d m) {
		double x = getX();
		double y = getY();
		double z = getZ();
		setPosition((float) TransformUtil.transformX(x, y, z, 1.0, m), (float) TransformUtil.transformY(x, y, z, 1.0, m),
				(float) TransformUtil.transformZ(x, y, z, 1.0, m));
	}

	default void setMapScale(Matrix4d m) {
		transform(m);
	}
}
