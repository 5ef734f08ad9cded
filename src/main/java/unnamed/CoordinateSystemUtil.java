package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.Matrix3Double;
import geometry.Matrix3Float;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Tuple3Base;
import geometry.Tuple3Double;
import geometry.Vector3Base;
import geometry.Vector3;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CoordinateSystemUtil
{

	private CoordinateSystemUtil()
	{
	}

	public static Matrix3Double newMirror3dInv()
	{
		return new Matrix3Double(CoordinateSystemUtil.mirror3dInv);
	}

	public static Matrix4Double newMirror4dInv()
	{
		return new Matrix4Double(CoordinateSystemUtil.mirror4dInv);
	}

	public static Matrix4Double newMirror4d()
	{
		return new Matrix4Double(CoordinateSystemUtil.mirror4d);
	}

	public static Matrix4 newMirror4fInv()
	{
		return new Matrix4(CoordinateSystemUtil.mirror4dInv);
	}

	public static Matrix4 newMirror4f()
	{
		return new Matrix4(CoordinateSystemUtil.mirror4d);
	}

	public static MutablePoint3d newTransformedVector(final double x, final double y, final double z)
	{
		final MutablePoint3d vector = new MutablePoint3d(x, y, z);
		CoordinateSystemUtil.mirror4dInv.transform(vector);
		return vector;
	}

	public static Matrix3Float permuteColumns(final Matrix3Float flipMatrix, final boolean createNew)
	{
		final Vector3Float temp1 = new Vector3Float();
		final Vector3Float temp2 = new Vector3Float();
		Matrix3Float out;
		if(createNew)
		{
			out = new Matrix3Float();
		} else
		{
			out = flipMatrix;
		}
		// swap the second and third columns
		flipMatrix.getColumn(1, temp1);
		flipMatrix.getColumn(2, temp2);
		out.setColumn(1, temp2);
		out.setColumn(2, temp1);
		// negate the first column
		flipMatrix.getColumn(0, temp1);
		temp1.negate();
		out.setColumn(0, temp1);
		return out;
	}

	public static MutablePoint3d newMirrorTransformedVector(final double x, final double y, final double z)
	{
		final MutablePoint3d vector = new MutablePoint3d(x, y, z);
		CoordinateSystemUtil.mirror4d.transform(vector);
		return vector;
	}

	public static Matrix4Double wrapMatrix4d(final Matrix4Double toSwap)
	{
		return TransformUtil.multiply4d(new Matrix4Double[] {CoordinateSystemUtil.mirror4d, toSwap,
				CoordinateSystemUtil.mirror4dInv});
	}

	public static Matrix4 wrapMatrix4f(final Matrix4 toSwap)
	{
		return TransformUtil.multiply4f(new Matrix4[] {CoordinateSystemUtil.mirror4f, toSwap,
				CoordinateSystemUtil.mirror4fInv});
	}

	public static Matrix3Float wrapMatrix3f(final Matrix3Float toSwap)
	{
		return TransformUtil.multiply3f(new Matrix3Float[] {CoordinateSystemUtil.mirror3f, toSwap,
				CoordinateSystemUtil.mirror3f});
	}

	public static Matrix3Double wrapMatrix3d(final Matrix3Double toSwap)
	{
		return TransformUtil.multiply3d(new Matrix3Double[] {CoordinateSystemUtil.mirror3d, toSwap,
				CoordinateSystemUtil.mirror3d});
	}

	public static Matrix4Double wrapMatrix4dInv(final Matrix4Double toSwap)
	{
		return TransformUtil.multiply4d(new Matrix4Double[] {CoordinateSystemUtil.mirror4dInv, toSwap,
				CoordinateSystemUtil.mirror4d});
	}

	public static Matrix4 wrapMatrix4fInv(final Matrix4 toSwap)
	{
		return TransformUtil.multiply4f(new Matrix4[] {CoordinateSystemUtil.mirror4fInv, toSwap,
				CoordinateSystemUtil.mirror4f});
	}

	public static Matrix3Float wrapMatrix3fInv(final Matrix3Float toSwap)
	{
		return TransformUtil.multiply3f(new Matrix3Float[] {CoordinateSystemUtil.mirror3fInv, toSwap,
				CoordinateSystemUtil.mirror3f});
	}

	@TypeUseMarker
	public static MutablePoint3d applyTransform(@TypeUseMarker MutablePoint3d a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4dInv.transform(a_isec);
		}
		return a_isec;
	}

	@TypeUseMarker
	public static MutablePoint3d applyMirrorTransform(@TypeUseMarker MutablePoint3d a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4d.transform(a_isec);
		}
		return a_isec;
	}

	@TypeUseMarker
	public static MutablePoint3f applyTransformF(@TypeUseMarker MutablePoint3f a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4fInv.transform(a_isec);
		}
		return a_isec;
	}

	@TypeUseMarker
	public static MutablePoint3f applyMirrorTransformF(@TypeUseMarker MutablePoint3f a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4f.transform(a_isec);
		}
		return a_isec;
	}

	public static Vector3Double newTransformedDirection(final double x, final double y, final double z)
	{
		final Vector3Double vector = new Vector3Double(x, y, z);
		CoordinateSystemUtil.mirror4dInv.transform(vector);
		return vector;
	}

	public static Vector3Double newMirrorTransformedDirection(final double x, final double y, final double z)
	{
		final Vector3Double vector = new Vector3Double(x, y, z);
		CoordinateSystemUtil.mirror4d.transform(vector);
		return vector;
	}

	@TypeUseMarker
	public static Vector3Double applyTransformDirection(@TypeUseMarker Vector3Double a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4dInv.transform(a_isec);
		}
		return a_isec;
	}

	// Just like for points we assume mirror4 is its own inverse
	@TypeUseMarker
	public static Vector3Double applyMirrorTransformDirection(@TypeUseMarker Vector3Double a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4d.transform(a_isec);
		}
		return a_isec;
	}

	@TypeUseMarker
	public static Vector3Float applyTransformDirectionF(@TypeUseMarker Vector3Float a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4fInv.transform(a_isec);
		}
		return a_isec;
	}

	// Just like for points we assume mirror4 is its own inverse
	@TypeUseMarker
	public static Vector3Float applyMirrorTransformDirectionF(@TypeUseMarker Vector3Float a_isec)
	{
		if(a_isec != null)
		{
			CoordinateSystemUtil.mirror4f.transform(a_isec);
		}
		return a_isec;
	}

	@TypeUseMarker
	public static MutablePoint3d transformedCopyOfVector(@TypeUseMarker MutablePoint3d in)
	{
		return in == null ? null : applyTransform(new MutablePoint3d(in));
	}

	/** A copy of the point in the other coordinate convention (see {@link #transformedCopyOfVector}). */
	public static MutablePoint3d convert(final MutablePoint3d in)
	{
		return transformedCopyOfVector(in);
	}

	/** A copy of the point in the other coordinate convention. */
	public static MutablePoint3f convert(final MutablePoint3f in)
	{
		return transformedCopyOfVectorF(in);
	}

	/** A copy of the vertex in the other coordinate convention (as it is displayed). */
	public static Vector3 toVector(final Vector3 in)
	{
		if(in == null)
		{
			return null;
		}
		Vector3 result = new Vector3(in);
		applyTransformF(result);
		return result;
	}

	/** A copy of the direction in the other coordinate convention. */
	public static Vector3Double convert(final Vector3Double in)
	{
		return transformedCopyOfDirection(in);
	}

	/** The placement matrix in the other coordinate convention (the mirror applied on the left). */
	public static Matrix4Double convert(final Matrix4Double in)
	{
		return multiplyByMirror4d(in);
	}

	/** Same as {@link #convert(Matrix4Double)}. */
	public static Matrix4Double convertTransform(final Matrix4Double in)
	{
		return multiplyByMirror4d(in);
	}

	/** The point (x, y, z) of a file, in the other coordinate convention. */
	public static Point3 createPoint(final double x, final double y, final double z)
	{
		return new Point3(newTransformedVector(x, y, z));
	}

	@TypeUseMarker
	public static MutablePoint3d mirroredCopyOfVector(@TypeUseMarker MutablePoint3d in)
	{
		return in == null ? null : applyMirrorTransform(new MutablePoint3d(in));
	}

	@TypeUseMarker
	public static MutablePoint3f transformedCopyOfVectorF(@TypeUseMarker MutablePoint3f in)
	{
		return in == null ? null : applyTransformF(new MutablePoint3f(in));
	}

	@TypeUseMarker
	public static MutablePoint3f mirroredCopyOfVectorF(@TypeUseMarker MutablePoint3f in)
	{
		return in == null ? null : applyMirrorTransformF(new MutablePoint3f(in));
	}

	@TypeUseMarker
	public static Vector3Double transformedCopyOfDirection(@TypeUseMarker Vector3Double in)
	{
		return in == null ? null : applyTransformDirection(new Vector3Double(in));
	}

	@TypeUseMarker
	public static Vector3Double mirroredCopyOfDirection(@TypeUseMarker Vector3Double in)
	{
		return in == null ? null : applyMirrorTransformDirection(new Vector3Double(in));
	}

	@TypeUseMarker
	public static Vector3Float transformedCopyOfDirectionF(@TypeUseMarker Vector3Float in)
	{
		return in == null ? null : applyTransformDirectionF(new Vector3Float(in));
	}

	@TypeUseMarker
	public static Vector3Float mirroredCopyOfDirectionF(@TypeUseMarker Vector3Float in)
	{
		return in == null ? null : applyMirrorTransformDirectionF(new Vector3Float(in));
	}

	@TypeUseMarker
	public static Matrix4Double multiplyByMirror4d(@TypeUseMarker final Matrix4Double p_in)
	{
		if(p_in == null)
		{
			return null;
		}
		final Matrix4Double m_ret = new Matrix4Double(CoordinateSystemUtil.mirror4d);
		m_ret.mul(p_in);
		return m_ret;
	}

	@TypeUseMarker
	public static Matrix4Double multiplyByMirror4dInv(@TypeUseMarker final Matrix4Double p_in)
	{
		if(p_in == null)
		{
			return null;
		}
		final Matrix4Double m_ret = new Matrix4Double(CoordinateSystemUtil.mirror4dInv);
		m_ret.mul(p_in);
		return m_ret;
	}

	@TypeUseMarker
	public static Matrix4 multiplyByMirror4f(@TypeUseMarker final Matrix4 p_in)
	{
		if(p_in == null)
		{
			return null;
		}
		final Matrix4 m_ret = new Matrix4(CoordinateSystemUtil.mirror4f);
		m_ret.mul(p_in);
		return m_ret;
	}

	@TypeUseMarker
	public static Matrix4 multiplyByMirror4fInv(@TypeUseMarker final Matrix4 p_in)
	{
		if(p_in == null)
		{
			return null;
		}
		final Matrix4 m_ret = new Matrix4(CoordinateSystemUtil.mirror4fInv);
		m_ret.mul(p_in);
		return m_ret;
	}

	public static Vector3Double alignPointToXZ(@TypeUseAnnotation Vector3Double point)
	{
		final Matrix4Double out = TransformUtil.newMatrix4d();
		out.setRotation(TransformUtil.toRotation(point));
		return TransformUtil.toAngles(CoordinateSystemUtil.wrapMatrix4d(out));
	}

	public static Vector3Double alignPointToXZInv(final Vector3Double p_point)
	{
		final Matrix4Double out = TransformUtil.newMatrix4d();
		out.setRotation(TransformUtil.toRotation(p_point));
		return TransformUtil.toAngles(CoordinateSystemUtil.wrapMatrix4dInv(out));
	}

	public static Tuple3Base convertAnnotatedValue(final PropertyKey3 a_attrs, final Tuple3Base a_from, final PathKey a_sr,
			final Item a_dr)
	{
		Tuple3Base r_ret = null;
		if(a_from == null)
		{
			return null;
		}
		switch(a_attrs.getType())
		{
			case POSITION3:
				r_ret = PathKey.fromSystem(a_from.toPoint(), a_sr, a_dr);
				break;
			case DISPLACEMENT3:
			case DIRECTION3:
				r_ret = PathKey.fromSystemDirection(a_from.toVector(), a_sr, a_dr);
				break;
			case ANGLE3:
				r_ret = PathKey.fromSystemAngles(a_from.toVector(), a_sr, a_dr, true);
				break;
			case POSITION3_INVARIANT:
				r_ret = CoordinateSystemUtil.applyTransform(a_from.toPoint());
				break;
			case DISPLACEMENT3_INVARIANT:
			case DIRECTION3_INVARIANT:
				r_ret = CoordinateSystemUtil.applyTransformDirection(a_from.toVector());
				break;
			case ANGLE3_INVARIANT:
				r_ret = InfoList.toDisplay(a_from.toVector());
				break;
			default:
				r_ret = a_from;
				break;
		}
		return r_ret;
	}

	/**
	 * Converts a value into the given coordinate system as required by the property type.
	 * Literal types are returned unchanged, unknown types are logged and returned unchanged.
	 */
	@TypeUseMarker
	public static Tuple3Base convertValueToType(
	// Original value
			@TypeUseMarker Tuple3Base a_from,
			// Coordsystem for converted value
			PathKey a_sr,
			// Target type
			PropertyType a_type)
	{
		if(a_from == null)
		{
			return null;
		}
		switch(a_type)
		{
			case POSITION3:
				return PathKey.toSystem(a_from.toPoint(), null, a_sr);
			case DISPLACEMENT3:
			case DIRECTION3:
				return PathKey.toSystemDirection(a_from.toVector(), null, a_sr);
			case ANGLE3:
				return PathKey.toSystemAngles(a_from.toVector(), null, a_sr, true);
			case POSITION3_INVARIANT:
				return CoordinateSystemUtil.applyMirrorTransform(a_from.toPoint());
			case DISPLACEMENT3_INVARIANT:
			case DIRECTION3_INVARIANT:
				return CoordinateSystemUtil.applyMirrorTransformDirection(a_from.toVector());
			case ANGLE3_INVARIANT:
				return InfoList.fromDisplay(a_from.toVector());
			case DISPLACEMENT3_LITERAL:
			case DISPLACEMENT2_LITERAL:
			case TUPLE2_LITERAL:
			case TUPLE2_INT:
				return a_from;
			default:
				break;
		}
		Log.LOG.debug(
				CoordinateSystemUtil.stringTable[2] + a_type);
		return a_from;
	}

	/**
	 * Optionally converts a value into the accessor's coordinate system and negates it when the
	 * flags ask for the X axis.
	 */
	protected static Vector3Base applyFlagAttributes(Vector3Base toApply,
			boolean applyTranslation,
			Accessor accessor, PropertyType propertyType, PropertyKey3 flags)
	{
		toApply = applyTranslation
				? convertValueToType(toApply, SystemLookup.forAccessor(accessor), propertyType).toVector()
				: toApply.toVector();
		final CenterKey a_centre = flags.asType(CenterKey.class);
		if(a_centre != null)
		{
			switch(a_centre)
			{
				case AXISX:
					toApply.negate();
					break;
				default:
					break;
			}
			return toApply;
		}

		final CoordSystemElement el = flags.asType(CoordSystemElement.class);
		if(el != null)
		{
			switch(el)
			{
				case CS_AXISX:
					toApply.negate();
					break;
				default:
					break;
			}
		}
		return toApply;
	}

	public static MutablePoint3d transformVectorByMatrix(final MutablePoint3d localPosition,
			final Matrix4Double localLookAtMatrix)
	{
		final MutablePoint3d pose = new MutablePoint3d(localPosition);
		if(localLookAtMatrix != null)
		{
			localLookAtMatrix.transform(pose);
		}
		return pose;
	}

	public static MutablePoint3d transformVectorByMatrixF(final MutablePoint3f localPosition,
			final Matrix4Double localLookAtMatrix)
	{
		final MutablePoint3d pose = new MutablePoint3d(localPosition);
		if(localLookAtMatrix != null)
		{
			localLookAtMatrix.transform(pose);
		}
		return pose;
	}

	/**
	 * this just changes the 2D circle vector to take it from X + Z circle to X + Y circle. Top-down
	 * to front projection conversion.
	 */
	public static MutablePoint3d toUnitYVector(final MutablePoint3d top)
	{
		return new MutablePoint3d(top.x, top.z, 1);
	}

	public static MutablePoint3f toUnitYVectorF(final MutablePoint3f top)
	{
		return new MutablePoint3f(top.x, top.z, 1);
	}

	public static Vector3Double toZeroYPoint(final Vector3Double point)
	{
		return new Vector3Double(point.x, point.z, 0);
	}

	public static Vector3Float toZeroYPointF(final Vector3Float point)
	{
		return new Vector3Float(point.x, point.z, 0);
	}

	public static MutablePoint3d toZeroZVector(final MutablePoint3d top)
	{
		return new MutablePoint3d(top.x, 0, top.y);
	}

	public static MutablePoint3f toZeroZVectorF(final MutablePoint3f top)
	{
		return new MutablePoint3f(top.x, 0, top.y);
	}

	public static Matrix4Double buildCoordinateFrame(final boolean active, final MutablePoint3d p_pa3d,
			final Vector3Double p_x, final Vector3Double p_y, final Vector3Double p_z, final PathKey p_p3t,
			final Item item, final Item target)
	{
		final Matrix4Double m_ret = TransformUtil.newMatrix4d();

		final Matrix4Double m_tmp = TransformUtil.multiply4d(new Matrix4Double[] {
				CoordinateSystemUtil.rotationFromVector(CoordinateSystemUtil.toRadiansVector(new Vector3Double(p_y))), m_ret});
		TransformUtil.scale(m_tmp, p_z);

		final NamedEntity selectedItem = SelectionManager.getInstance().getSelectionModel();

		final MutablePoint3d currentPivot = PathKey.toSystem(p_pa3d, selectedItem, p_p3t);
		TransformUtil.translate(m_tmp, (Tuple3Double) currentPivot);

		final MutablePoint3d p_so3d = (active) ? currentPivot : null;
		applyTranslationOffset(m_tmp, selectedItem, p_p3t, p_x, p_so3d);
		prependOffset(m_tmp, item, target);

		return m_tmp;
	}

	public static Matrix4Double composeScaledTransform(final double scaleFactor, final Matrix4Double mirror,
			final Matrix4Double sourceWorld, final Matrix4Double compVertexTransform)
	{
		Matrix4Double m_ret;
		if(scaleFactor != 1)
		{
			m_ret = TransformUtil.newMatrix4d();
			m_ret.setScale(scaleFactor);
		} else
		{
			// useless multiplication if scale is 1
			m_ret = null;
		}
		return TransformUtil.multiply4d(new Matrix4Double[] {compVertexTransform, sourceWorld, mirror, m_ret});
	}

	public static Matrix4Double invertedCopy(final Matrix4Double m_inv)
	{
		if(m_inv == null)
		{
			return null;
		}
		final Matrix4Double m_ret = new Matrix4Double(m_inv);
		m_ret.invert();
		return m_ret;
	}

	public static void prependOffset(final Matrix4Double m_temp, final Item drawItem, final Item pickItem)
	{
		m_temp.set(TransformUtil.multiply4d(new Matrix4Double[] {Item.transformBetween(drawItem, pickItem), m_temp}));
	}

	public static Matrix4Double rotationFromVector(final Vector3Double rotation)
	{
		return TransformUtil.rotate(TransformUtil.newIdentity4d(), rotation);
	}

	public static Vector3Double toRadiansVector(final Vector3Double axis)
	{
		// degrees to radians
		axis.scale(0.017453292519943295);
		applyMirrorTransformDirection(axis);
		return axis;
	}

	private static void applyTranslationOffset(final Matrix4Double transform, final Item context,
			final PathKey rep, final Vector3Double offset, final MutablePoint3d origin)
	{
		Vector3Double offsets = new Vector3Double();
		if (origin != null) {
			final MutablePoint3d target1 = PathKey.toSystemPoint(offset.x, offset.y, offset.z,
					context, rep);
			offsets.set(target1.x - origin.x, target1.y - origin.y,
					target1.z - origin.z);
		}
		else
		{
			offsets = PathKey.toSystemDirection(offset, context, rep);
		}
		final Vector3Double trans = new Vector3Double();
		transform.get(trans);
		trans.add(offsets);
		transform.setTranslation(trans);
	}

	public static Vector3Double parseAxisVector(final String axis)
	{
		if(axis == null)
			return null;
		final String key = axis.toUpperCase();
		switch(key.hashCode())
		{
			case 68:
				if(key.equals(""))
					return new Vector3Double(0, 0, -1);
				break;
			case 69:
				if(key.equals(""))
					return new Vector3Double(1, 0, 0);
				break;
			case 78:
				if(key.equals(""))
					return new Vector3Double(0, 1, 0);
				break;
			case 83:
				if(key.equals(""))
					return new Vector3Double(0, -1, 0);
				break;
			case 85:
				if(key.equals(""))
					return new Vector3Double(0, 0, 1);
				break;
			case 87:
				if(key.equals(""))
					return new Vector3Double(-1, 0, 0);
				break;
			case 88:
				if(key.equals(""))
					return new Vector3Double(1, 0, 0);
				break;
			case 89:
				if(key.equals(""))
					return new Vector3Double(0, 1, 0);
				break;
			case 90:
				if(key.equals(""))
					return new Vector3Double(0, 0, 1);
				break;
			default:
				break;
		}
		Log.LOG.error(String.format(CoordinateSystemUtil.stringTable[18], axis));
		return null;
	}

	/**
	 * Loads a vector from space separated pairs of a direction key and a length, converted to metres.
	 */
	public static MutablePoint3d parseVectorWithUnits(final String string)
	{
		if(string == null)
		{
			return null;
		}
		String line = string;
		final String[] splits = line.split(" ");
		final MutablePoint3d ret = new MutablePoint3d();
		for (int i = 0; i < splits.length; i += 2) {
			final double val = Measure.parseLength(splits[i + 1], Unit.getDefault())
					.convertTo(Unit.METRE)
					.doubleValue();
			final String key = splits[i].toUpperCase();
			switch (key.hashCode())
			{
				case 68:
					if (key.equals("")) {
						ret.z = -val;
						continue;
					}
					break;
				case 69:
					if (key.equals("")) {
						ret.x = val;
						continue;
					}
					break;
				case 78:
					if (key.equals("")) {
						ret.y = val;
						continue;
					}
					break;
				case 83:
					if (key.equals("")) {
						ret.y = -val;
						continue;
					}
					break;
				case 85:
					if (key.equals("")) {
						ret.z = val;
						continue;
					}
					break;
				case 87:
					if (key.equals("")) {
						ret.x = -val;
						continue;
					}
					break;
				default:
					break;
			}
			Log.LOG.error(String.format(CoordinateSystemUtil.stringTable[1], string));
			return null;
		}
		return ret;
	}

	public static Matrix3Float parseTransformLines(final String[] axisAngles)
	{
		final Vector3Double[] axi = new Vector3Double[2];
		final Axis[] letters = new Axis[2];
		final java.util.Map<Axis, AxisLevel> rotation = new java.util.EnumMap<Axis, AxisLevel>(Axis.class);
		for (int i = 0; i < axisAngles.length; i++) {

			final String[] action = axisAngles[i].split(
					CoordinateSystemUtil.stringTable[16]);
			final String[] letterNumbers = action[1].split(" ");
			Vector3Double letterMix;
			if(letterNumbers.length == 1)
			{
				letterMix = CoordinateSystemUtil.parseAxisVector(letterNumbers[0]);
			} else
			{
				letterMix = CoordinateSystemUtil.parseAxisVector(letterNumbers[0]);
				letterMix = new Vector3Double(letterMix);

				for (int j = 1; j < letterNumbers.length - 1; j += 2) {
					final double numberQ = Geometry2.toRadians(
							Double.parseDouble(letterNumbers[j]));

					final Vector3Double envTint = CoordinateSystemUtil
							.parseAxisVector(letterNumbers[j + 1]);

					letterMix = TransformUtil.rotateAround(letterMix, envTint, numberQ);
				}
			}

			// the axis defaults to U when the key matches nothing else
			final String letter = action[0];
			letters[i] = Axis.U;
			switch(letter.hashCode())
			{
				case 89:
					if(letter.equals(""))
					{
						letters[i] = Axis.V;
					}
					break;
				case 90:
					if(letter.equals(""))
					{
						letters[i] = Axis.W;
					}
					break;
				default:
					break;
			}
			rotation.put(letters[i], (i == 0) ? AxisLevel.PRIMARY : AxisLevel.SECONDARY);
			axi[i]= letterMix;
		}

		final Frame2 rtv = new Frame2();
		for (int i_1 = 0; i_1 < 2; i_1++) {
			rtv.addAxis(new Vector3Float(axi[i_1]), letters[i_1], rotation);
		}

		return TransformUtil.toMatrix3f(new Matrix3Float(), rtv.getRotation());
	}

	public static MutablePoint3d parseOffsetVector(final String rawOffset, final boolean mirror)
	{
		final MutablePoint3d m_ret = CoordinateSystemUtil.parseVectorWithUnits(rawOffset);
		if(mirror)
		{
			CoordinateSystemUtil.applyMirrorTransform(m_ret);
		}
		return m_ret;
	}

	public static boolean parseRotationInto(final String rawRotation, final Matrix4 rotationInto,
			final boolean invert) {
		final String[] axisAngles = rawRotation
				.split(CoordinateSystemUtil.stringTable[0]);

		final Matrix3Float rotation = CoordinateSystemUtil.parseTransformLines(axisAngles);
		final Matrix3Float mirrored = invert ? CoordinateSystemUtil.wrapMatrix3f(rotation) : rotation;

		TransformUtil.setRotationScale(rotationInto, mirrored);

		return true;
	}

	/**
	 * Formats the rotation part of a transform as a string, ignoring translation.
	 */
	@TypeUseMarker
	public static String formatRotation(@TypeUseMarker final Matrix4 p_orient, final boolean invert)
	{
		return CoordinateSystemUtil.formatRotationFull(p_orient, invert, true);
	}

	/**
	 * Formats the rotation part of a transform as a string, ignoring translation,
	 * optionally skipping the third axis.
	 */
	@TypeUseMarker
	public static String formatRotationFull(@TypeUseMarker final Matrix4 p_orient,
			final boolean invert, final boolean fullOut)
	{
		if(p_orient == null)
		{
			return null;
		}
		final Matrix3Float m_roation = new Matrix3Float();
		p_orient.getRotationScale(m_roation);
		return CoordinateSystemUtil.formatMatrixFull(m_roation, invert, fullOut);
	}

	/**
	 * Formats a 3x3 rotation as a string.
	 */
	@TypeUseMarker
	public static String formatMatrix(@TypeUseMarker final Matrix3Float p_orient, final boolean invert)
	{
		return CoordinateSystemUtil.formatMatrixFull(p_orient, invert, true);
	}

	/**
	 * Formats a 3x3 rotation as a string, optionally skipping the third axis.
	 */
	public static String formatMatrixFull(@TypeUseMarker final Matrix3Float p_orient, final boolean invert,
			final boolean fullOut)
	{
		if(p_orient == null)
		{
			return null;
		}
		Matrix3Float toOut = p_orient;
		if(invert)
		{
			toOut = CoordinateSystemUtil.wrapMatrix3fInv(toOut);
		}
		final Vector3Double axisx = Geometry2.direction(0, 0, 0, toOut.m00, toOut.m10,
				toOut.m20);
		final Vector3Double axisy = Geometry2.direction(0, 0, 0, toOut.m01, toOut.m11,
				toOut.m21);
		final Vector3Double axisz = Geometry2.direction(0, 0, 0, toOut.m02, toOut.m12,
				toOut.m22);

		String first = null, second = null, third = null;

		first = CoordinateSystemUtil.formatPoint(axisx);
		second = CoordinateSystemUtil.formatPoint(axisy);
		third = (fullOut) ? CoordinateSystemUtil.stringTable[10] + CoordinateSystemUtil.formatPoint(axisz) : "";

		return CoordinateSystemUtil.stringTable[13] + first + CoordinateSystemUtil.stringTable[15] + second + third;

	}

	/**
	 * Formats a direction as a string, or returns null for null.
	 */
	public static String formatPoint(final Vector3Double v) {
		if (v == null) {
			return null;
		}
		return CoordinateSystemUtil.formatAxisAngle(v.x, v.y, v.z);
	}

	/**
	 * Formats a direction given by its components. If one component is near zero only the
	 * other two are formatted, otherwise the first component with an angle of at most 45 degrees
	 * is used for the extra angle.
	 */
	public static String formatAxisAngle(double x, final double y, final double z) {
		if (Math.abs(x) < Config.EPSILON) {
			return formatAxisPair(y, z, "", "", "", "");
		}
		else if (Math.abs(y) < Config.EPSILON) {
			return formatAxisPair(x, z, "", "", "", "");
		}
		else if (Math.abs(z) < Config.EPSILON) {
			return formatAxisPair(x, y, "", "", "", "");
		}

		final double toRound = 10000d;
		int axisBig = 0;
		double zValue = 0;
		double halfArc = 0;
		for (; axisBig < 3; axisBig++) {
			zValue = (axisBig == 0) ? x : (axisBig == 1) ? y : z;

			halfArc = Math.asin(Math.abs(zValue));

			if (!(halfArc > Math.PI / 4))
			{
				break;
			}
		}
		if (axisBig >= 3) {
			Log.LOG.error(
					CoordinateSystemUtil.stringTable[7] + x + " "
							+ y + " " + z);
			return null;
		}

		String toFormat = formatAxisPair(
				(axisBig == 0) ? y : (axisBig == 1) ? z : x,
				(axisBig == 0) ? z : (axisBig == 1) ? x : y,
				(axisBig == 0) ? "" : (axisBig == 1) ? "" : "",
				(axisBig == 0) ? "" : (axisBig == 1) ? "" : "",
				(axisBig == 0) ? "" : (axisBig == 1) ? "" : "",
				(axisBig == 0) ? "" : (axisBig == 1) ? "" : "");
		final String letter = (axisBig == 0) ? "" : (axisBig == 1) ? "" : "";
		final String negativeLetter = (axisBig == 0) ? "" : (axisBig == 1) ? "" : "";

		double angleShort = Math.round(Geometry2.toDegrees(halfArc) * toRound) / toRound;
		if (angleShort == 0) {
			return toFormat;
		}
		return toFormat + " " + angleShort + " " + (zValue < 0 ? negativeLetter : letter);
	}

	/**
	 * Formats the direction (a, b) as the label of its nearest half axis, followed by the angle
	 * in degrees towards the other axis and that axis's label when the angle is not zero.
	 */
	public static String formatAxisPair(double a, double b,
			final String negativeA, final String positiveA, final String negativeB, final String positiveB) {
		double norm = Math.sqrt(a * a + b * b);
		if (norm == 0) {
			return null;
		}
		double a_norm = a / norm;
		double b_norm = b / norm;

		String[] matrix = {positiveA, positiveB, negativeA, negativeB};

		final int[] mods = {a_norm > 0 ? 0 : 2, b_norm > 0 ? 1 : 3};

		double[] prev = {Math.abs(a_norm), Math.abs(b_norm)};

		final int index_offset = Math.abs(b_norm) > Math.abs(a_norm) ? 1 : 0;

		final String axis = matrix[mods[index_offset]];
		final String inverseAxis = matrix[mods[(index_offset + 1) % 2]];

		final double angle = Math.acos(prev[index_offset]);
		final double angleShort = Math.round(Geometry2.toDegrees(angle) * 10000) / 10000d;

		if (angleShort == 0) {
			return axis;
		}
		return (axis != null ? axis + " " : "") + angleShort + " " + inverseAxis;
	}

	public static void main(String[] args) {
		final Path path = Paths.get(CoordinateSystemUtil.stringTable[14]);
		final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		Document doc;
		try
		{
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			doc = dbFactory.newDocumentBuilder().parse(path.toFile());
		} catch(ParserConfigurationException | SAXException | IOException e)
		{
			Log.LOG.debug(Log.stackTraceOf(e));
			return;
		}
		if (doc == null) {
			return;
		}
		doc.getDocumentElement().normalize();
		final NodeList pointClasses = doc.getDocumentElement()
				.getElementsByTagName(CoordinateSystemUtil.stringTable[4]);
		if (pointClasses == null || pointClasses.getLength() == 0) {
			return;
		}
		for(int temp = 0; temp < pointClasses.getLength(); temp++)
		{
			final Element classElement = (Element) pointClasses.item(temp);
			Vector3Double one = null, two = null, zero = null;
			final String name = XmlUtil.getAttribute(classElement,
					CoordinateSystemUtil.stringTable[11]);
			final String rawRotation = XmlUtil.getText(classElement,
					CoordinateSystemUtil.stringTable[19]);
			if (rawRotation != null) {
				final String[] axisAngles = rawRotation
						.split(" ");
				// join the tokens again with single spaces, skipping empty ones
				String normalized = "";
				for (String direction : axisAngles) {
					if (direction.isEmpty()) {
						continue;
					}
					normalized += (normalized.isEmpty() || normalized.endsWith(" ") ? "" : " ") + direction;
				}
				normalized = normalized.trim();
				final String x = XmlUtil.getText(classElement, CoordinateSystemUtil.stringTable[8]);
				if (x != null) {
					final String[] pos = x.split(" ");
					final double px = Double.parseDouble(pos[0].trim());
					final double py = Double.parseDouble(pos[1].trim());
					final double pz = Double.parseDouble(pos[2].trim());
					one = new Vector3Double(px, py, pz);
					one.normalize();
				}
				final String y = XmlUtil.getText(classElement, CoordinateSystemUtil.stringTable[5]);
				if (y != null) {
					final String[] pos = y.split(" ");
					final double px = Double.parseDouble(pos[0].trim());
					final double py = Double.parseDouble(pos[1].trim());
					final double pz = Double.parseDouble(pos[2].trim());
					two = new Vector3Double(px, py, pz);
					two.normalize();
				}
				final String z = XmlUtil.getText(classElement, CoordinateSystemUtil.stringTable[12]);
				if (z != null) {
					final String[] pos = z.split(" ");
					final double px = Double.parseDouble(pos[0].trim());
					final double py = Double.parseDouble(pos[1].trim());
					final double pz = Double.parseDouble(pos[2].trim());
					zero = new Vector3Double(px, py, pz);
					zero.normalize();
				}

				if (one == null || two == null || zero == null) {
					continue;
				}
				final String curFormat = CoordinateSystemUtil
						.formatRotation(new Matrix4(TransformUtil.fromAxes(new MutablePoint3d(), one,
								two, zero)), false);
				Log.LOG.debug(
						CoordinateSystemUtil.stringTable[17] + name);
				Log.LOG.debug(
						CoordinateSystemUtil.stringTable[3] + normalized);
				Log.LOG.debug(
						CoordinateSystemUtil.stringTable[6] + curFormat);
				final Matrix4 transf = TransformUtil.newMatrix4f();
				CoordinateSystemUtil.parseRotationInto(normalized, transf, false);
				final String resultFormat = CoordinateSystemUtil.formatRotation(transf,
						false);
				Log.LOG.debug(
						CoordinateSystemUtil.stringTable[9] + resultFormat);
			}
		}

	}

	public static final Matrix4Double mirror4d;
	public static final Matrix4 mirror4f;
	public static final Matrix3Float mirror3f;
	public static final Matrix3Double mirror3d;

	private static final Matrix4Double mirror4dInv;
	private static final Matrix4 mirror4fInv;
	private static final Matrix3Double mirror3dInv;
	private static final Matrix3Float mirror3fInv;

	private static final String[] stringTable;

	static {
		// decode the string table
		final String[] table = new String[20];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0005';
		int offset = -1;
		if (data.isEmpty()) java.util.Arrays.fill(table, ""); else decode: while (true) {
			int key = 64;
			String chunk = data.substring(++offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				final char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int salt;
					switch (i % 7) {
						case 0:
							salt = 46;
							break;
						case 1:
							salt = 67;
							break;
						case 2:
							salt = 14;
							break;
						case 3:
							salt = 114;
							break;
						case 4:
							salt = 48;
							break;
						case 5:
							salt = 98;
							break;
						default:
							salt = 43;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ salt));
				}
				table[count++] = new String(chars).intern();
				if ((offset += chunkLength) < dataLength) {
					chunkLength = data.charAt(offset);
					if (mode != 0) {
						continue decode;
					}
				} else if (mode == 0) {
					break decode;
				} else {
					data = "";
					dataLength = data.length();
					chunkLength = '&';
					offset = -1;
				}
				key = 4;
				chunk = data.substring(++offset, offset + chunkLength);
				mode = 0;
			}
		}
		stringTable = table;

		mirror4d = new Matrix4Double();
		CoordinateSystemUtil.mirror4d.m00 = -1;
		CoordinateSystemUtil.mirror4d.m12 = 1;
		CoordinateSystemUtil.mirror4d.m21 = 1;
		CoordinateSystemUtil.mirror4d.m33 = 1;
		mirror4f = new Matrix4();
		CoordinateSystemUtil.mirror4f.m00 = -1;
		CoordinateSystemUtil.mirror4f.m12 = 1;
		CoordinateSystemUtil.mirror4f.m21 = 1;
		CoordinateSystemUtil.mirror4f.m33 = 1;
		mirror3f = new Matrix3Float();
		CoordinateSystemUtil.mirror3f.m00 = -1;
		CoordinateSystemUtil.mirror3f.m12 = 1;
		CoordinateSystemUtil.mirror3f.m21 = 1;
		mirror3d = new Matrix3Double();
		CoordinateSystemUtil.mirror3d.m00 = -1;
		CoordinateSystemUtil.mirror3d.m12 = 1;
		CoordinateSystemUtil.mirror3d.m21 = 1;
		mirror4dInv = new Matrix4Double(CoordinateSystemUtil.mirror4d);
		mirror4fInv = new Matrix4(CoordinateSystemUtil.mirror4f);
		mirror3dInv = new Matrix3Double(CoordinateSystemUtil.mirror3d);
		mirror3fInv = new Matrix3Float(CoordinateSystemUtil.mirror3f);
	}
}
