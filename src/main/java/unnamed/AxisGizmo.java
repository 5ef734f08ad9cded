package unnamed;

import java.util.Arrays;

import geometry.Color3Float;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.TypeUseMarker;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Cone;

/** Builds the visual axis gizmo and drives its interactive editing. */
public class AxisGizmo extends SceneTool {
	private static final float CONE_RADIUS = 0.05f;
	private static final String AXIS_TAG_X;
	private static final String AXIS_TAG_Y;
	private static final String AXIS_TAG_Z;
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] strings = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 127;
		boolean lastPart = false;
		if (data.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 99;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 62;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second block is decoded with another key
			data = "";
			dataLength = "".length();
			segmentLength = '\u0006';
			position = -1;
			key = 45;
			lastPart = true;
		}
		STRINGS = strings;
		AXIS_TAG_X = STRINGS[9];
		AXIS_TAG_Z = STRINGS[6];
		AXIS_TAG_Y = STRINGS[0];
	}

	/**
	 * Builds a branch group rendering axis gizmo visuals for the given parameters.
	 * @param frame the frame that provides axis and normal information
	 * @param axisLength the axis length (scaled into world space)
	 * @param xColor color for X axis
	 * @param yColor color for Y axis
	 * @param zColor color for Z axis
	 * @param drawXLine whether to draw the X axis
	 * @param drawYLine whether to draw the Y axis
	 * @param drawZLine whether to draw the Z axis
	 * @param arrowX whether the X axis is drawn on its positive side only
	 * @param arrowY whether the Y axis is drawn on its positive side only
	 * @param arrowZ whether the Z axis is drawn on its positive side only
	 * @param label optional axis tag (a String) naming the axis whose label is added
	 * @param host game host used for drawing labels
	 * @return a BranchGroup child for the gizmo
	 */
	public static BranchGroup buildAxes(Frame2 frame, double axisLength, Color3Float xColor, Color3Float yColor, Color3Float zColor, boolean drawXLine, boolean drawYLine, boolean drawZLine, boolean arrowX, boolean arrowY, boolean arrowZ, Object label, GameHost host) {
		BranchGroup resultGroup = new BranchGroup();
		resultGroup.setPickable(true);
		resultGroup.setCapability(BranchGroup.ALLOW_DETACH);

		TransformGroup transformGroup = createScaledGroup(axisLength, computeWorldTransform(frame));
		resultGroup.addChild(transformGroup);

		String tag = label != null ? (String) label : null;
		RenderingAttributes renderingAttributes = createRenderingAttributes();
		TransparencyAttributes transparency = createTransparency();

		if (drawXLine) {
			LineArray axisX = createAxisLines(xColor, null, null, arrowX);
			addAxisLabel(frame, host, resultGroup, tag);
			Appearance appearanceX = createAppearance(renderingAttributes, transparency);
			Shape3D shape3DAxisX = new Shape3D(axisX, appearanceX);
			shape3DAxisX.setUserData(AXIS_TAG_X);
			transformGroup.addChild(shape3DAxisX);
			appearanceX.setMaterial(createMaterial(xColor));
			Cone coneX = createCone(appearanceX);
			Transform3D xCone = createAxisTransform(AXIS_TAG_Z, -Math.PI / 2.0, 0.95f, 0.0, 0.0);
			TransformGroup directedCone = new TransformGroup(xCone);
			directedCone.addChild(coneX);
			transformGroup.addChild(directedCone);
			if (!arrowX) {
				Cone nmixCone = createCone(appearanceX);
				Transform3D zXCone = createAxisTransform(AXIS_TAG_Z, Math.PI / 2.0, -0.95f, 0.0, 0.0);
				TransformGroup negivteXCone = new TransformGroup(zXCone);
				negivteXCone.addChild(nmixCone);
				transformGroup.addChild(negivteXCone);
			}
		}
		if (drawYLine) {
			LineArray axisY = createAxisLines(null, yColor, null, arrowY);
			addAxisLabel(frame, host, resultGroup, tag);
			Appearance appearanceY = createAppearance(renderingAttributes, transparency);
			Shape3D shape3DAxisY = new Shape3D(axisY, appearanceY);
			shape3DAxisY.setUserData(AXIS_TAG_Y);
			transformGroup.addChild(shape3DAxisY);
			appearanceY.setMaterial(createMaterial(yColor));
			Cone yCone = createCone(appearanceY);
			Transform3D yTransform = createAxisTransform(AXIS_TAG_Z, 0, 0, 0.95f, 0.0);
			TransformGroup directedCone = new TransformGroup(yTransform);
			directedCone.addChild(yCone);
			transformGroup.addChild(directedCone);
			if (!arrowY) {
				Cone nmixCone = createCone(appearanceY);
				Transform3D zXCone = createAxisTransform(AXIS_TAG_Z, Math.PI, 0.0, -0.95f, 0.0);
				TransformGroup negivteXCone = new TransformGroup(zXCone);
				negivteXCone.addChild(nmixCone);
				transformGroup.addChild(negivteXCone);
			}
		}
		if (drawZLine) {
			LineArray axisZ = createAxisLines(null, null, zColor, arrowZ);
			addAxisLabel(frame, host, resultGroup, tag);
			Appearance appearanceZ = createAppearance(renderingAttributes, transparency);
			Shape3D shape3DAxisZ = new Shape3D(axisZ, appearanceZ);
			shape3DAxisZ.setUserData(AXIS_TAG_Z);
			transformGroup.addChild(shape3DAxisZ);
			appearanceZ.setMaterial(createMaterial(zColor));
			Cone zCone = createCone(appearanceZ);
			Transform3D zTransform = createAxisTransform(AXIS_TAG_X, Math.PI / 2, 0, 0, 0.95f);
			TransformGroup directedCone = new TransformGroup(zTransform);
			directedCone.addChild(zCone);
			transformGroup.addChild(directedCone);
			if (!arrowZ) {
				Cone nmixCone = createCone(appearanceZ);
				Transform3D zXCone = createAxisTransform(AXIS_TAG_X, -Math.PI / 2, 0, 0, -0.95f);
				TransformGroup negivteXCone = new TransformGroup(zXCone);
				negivteXCone.addChild(nmixCone);
				transformGroup.addChild(negivteXCone);
			}
		}
		return resultGroup;
	}

	protected static Cone createCone(Appearance appearance) {
		return new Cone(CONE_RADIUS,0.2f,Cone.GENERATE_NORMALS,appearance);
	}

	protected static Transform3D createAxisTransform(String tag, double angle, double offsetX, double offsetY, double offsetZ) {
		String modeTag = RenderMode.getModeTag();
		Transform3D zCone = new Transform3D();
		l1: do {
			if (STRINGS[8].equals(tag)) {
				zCone.rotX(angle);
				if (modeTag != null) {
					break l1;
				}
			}
			if (STRINGS[7].equals(tag)) {
				zCone.rotY(angle);
				if (modeTag != null) {
					break l1;
				}
			}
			if (STRINGS[1].equals(tag)) {
				zCone.rotZ(angle);
			}
		} while (false);

		zCone.setTranslation(new Vector3Double(offsetX, offsetY, offsetZ));
		return zCone;
	}

	protected static Appearance createAppearance(RenderingAttributes renderingAttributes, TransparencyAttributes transparency) {
		Appearance appearance = new Appearance();
		appearance.setTransparencyAttributes(transparency);
		appearance.setRenderingAttributes(renderingAttributes);
		applyLineWidth(3.0f, appearance);
		return appearance;
	}

	protected static Material createMaterial(Color3Float color3f) {
		Material material = new Material();
		material.setAmbientColor(color3f);
		material.setEmissiveColor(0.0f, 0.0f, 0.0f);
		material.setDiffuseColor(color3f);
		material.setSpecularColor(color3f);
		return material;
	}

	/**
	 * Sets the line width and default Java3D LineAttributes on the appearance.
	 *
	 * @param lineWidth  width in pixels
	 * @param appearance target Appearance
	 */
	protected static void applyLineWidth(float lineWidth, Appearance appearance) {
		LineAttributes lineAttributes = new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, true);
		lineAttributes.setLineWidth(lineWidth);
		appearance.setLineAttributes(lineAttributes);
	}


	protected static void addAxisLabel(Frame2 frame, GameHost host, BranchGroup resultGroup, String tag) {
		String modeTag = RenderMode.getModeTag();
		if (AXIS_TAG_X.equals(tag)) {
			ConstraintHelper.drawPointVector(resultGroup, frame.getOrigin(), frame.getAxisX(), AppearanceFactory.whiteColor, STRINGS[5], ViewMode.POV, host, "");
			if (modeTag != null) {
				return;
			}
		}
		if (AXIS_TAG_Y.equals(tag)) {
			ConstraintHelper.drawPointVector(resultGroup, frame.getOrigin(), frame.getAxisY(), AppearanceFactory.whiteColor, STRINGS[2], ViewMode.POV, host, "");
			if (modeTag != null) {
				return;
			}
		}
		if (AXIS_TAG_Z.equals(tag)) {
			ConstraintHelper.drawPointVector(resultGroup, frame.getOrigin(), frame.getAxisZ(), AppearanceFactory.whiteColor, STRINGS[4], ViewMode.POV, host, "");
		}
	}

	protected static LineArray createAxisLines(@TypeUseMarker Color3Float xColor, @TypeUseMarker Color3Float yColor, @TypeUseMarker Color3Float zColor, boolean drawArrow) {
		String modeTag = RenderMode.getModeTag();
		LineArray lineArray = new LineArray(2, 5);
		lineArray.setCapability(GeometryArray.ALLOW_COLOR_READ);
		lineArray.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
		if (xColor != null) {
			addXLine(xColor, drawArrow, lineArray);
			if (modeTag != null) {
				return lineArray;
			}
		}
		if (yColor != null) {
			addYLine(yColor, drawArrow, lineArray);
			if (modeTag != null) {
				return lineArray;
			}
		}
		if (zColor != null) {
			addZLine(zColor, drawArrow, lineArray);
		}
		return lineArray;
	}

	protected static void addZLine(Color3Float zColor, boolean drawArrow, LineArray lineArray) {
		lineArray.setCoordinate(0, new MutablePoint3f(0.0f, 0.0f, drawArrow ? 0 : -1));
		lineArray.setColor(0, zColor);
		lineArray.setCoordinate(1, new MutablePoint3f(0.0f, 0.0f, 1.0f));
		lineArray.setColor(1, zColor);
	}

	protected static void addYLine(Color3Float yColor, boolean drawArrow, LineArray lineArray) {
		lineArray.setCoordinate(0, new MutablePoint3f(0.0f, drawArrow ? 0 : -1, 0.0f));
		lineArray.setColor(0, yColor);
		lineArray.setCoordinate(1, new MutablePoint3f(0.0f, 1.0f, 0.0f));
		lineArray.setColor(1, yColor);
	}

	protected static void addXLine(Color3Float xColor, boolean drawArrow, LineArray lineArray) {
		lineArray.setCoordinate(0, new MutablePoint3f(drawArrow ? 0 : -1, 0.0f, 0.0f));
		lineArray.setColor(0, xColor);
		lineArray.setCoordinate(1, new MutablePoint3f(1.0f, 0.0f, 0.0f));
		lineArray.setColor(1, xColor);
	}

	protected static TransparencyAttributes createTransparency() {
		TransparencyAttributes transparency = new TransparencyAttributes();
		transparency.setTransparencyMode(TransparencyAttributes.BLENDED);
		transparency.setTransparency(0.0f);
		return transparency;
	}

	protected static RenderingAttributes createRenderingAttributes() {
		RenderingAttributes renderingAttributes = new RenderingAttributes();
		renderingAttributes.setDepthTestFunction(RenderingAttributes.ALWAYS);
		renderingAttributes.setAlphaTestFunction(RenderingAttributes.ALWAYS);
		renderingAttributes.setDepthBufferWriteEnable(false);
		return renderingAttributes;
	}

	protected static TransformGroup createScaledGroup(double axisLength, Matrix4Double overview) {
		Transform3D world = new Transform3D();
		world.set(overview);
		world.setScale(new Vector3Double(axisLength, axisLength, axisLength));
		TransformGroup transformGroup = new TransformGroup(world);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		return transformGroup;
	}

	private static Matrix4Double computeWorldTransform(Frame2 frame) {
		return TransformUtil.fromFrame((Tuple3Distance) frame.getOrigin(), (Vector3Base) frame.getAxisX(), (Vector3Base) frame.getAxisY(), (Vector3Base) frame.getAxisZ());
	}

	@Override
	public RangeSpec createNode(Frame2 frameIn, PathKey pathKey, float pixelSize, GameHost host, MutablePoint2d p0, MutablePoint2d p1, boolean showXIn, boolean showYIn, boolean showZIn) {
		double delta = Double.POSITIVE_INFINITY;
		if (frameIn == null) {
			return null;
		}
		MutablePoint3f pickOrigin = frameIn.getPickOrigin();
		ViewBounds boundss = new ViewBounds(host, p1, p0, pathKey);
		double deltaX = Double.POSITIVE_INFINITY;
		double deltaY = Double.POSITIVE_INFINITY;
		double deltaZ = Double.POSITIVE_INFINITY;
		Vector3Float normalX = frameIn.getNormalX();
		Vector3Float normalY = frameIn.getNormalY();
		Vector3Float normalZ = frameIn.getNormalZ();
		if (Math.abs(Geometry2.dot(boundss.upperBox, normalX)) < cosOneDegree) {
			deltaX = Geometry2.intersectDistance(boundss.upperPoint, boundss.upperBox, pickOrigin, normalX);
		}
		if (Math.abs(Geometry2.dot(boundss.upperBox, normalY)) < cosOneDegree) {
			deltaY = Geometry2.intersectDistance(boundss.upperPoint, boundss.upperBox, pickOrigin, normalY);
		}
		if (Math.abs(Geometry2.dot(boundss.upperBox, normalZ)) < cosOneDegree) {
			deltaZ = Geometry2.intersectDistance(boundss.upperPoint, boundss.upperBox, pickOrigin, normalZ);
		}
		Vector3Float source = null;
		String pickName = null;
		if (deltaX < delta && showXIn) {
			source = frameIn.getNormalX();
			pickName = (AXIS_TAG_X);
			delta = deltaX;
		}
		if (deltaY < delta && showYIn) {
			source = frameIn.getNormalY();
			pickName = (AXIS_TAG_Y);
			delta = deltaY;
		}
		if (deltaZ < delta && showZIn) {
			source = frameIn.getNormalZ();
			pickName = (AXIS_TAG_Z);
			delta = deltaZ;
		}
		if (delta > 0.1 * getPixelScale(host)) {
			return null;
		}
		if (Viewport2.debugEnabled) {
			AppLog.LOG.debug(STRINGS[3], pickName);
		}
		MutablePoint3d endPoint = Geometry2.intersectPoint(boundss.upperPoint, boundss.upperBox, pickOrigin, source, false);
		return new RangeSpec(pickName, source, endPoint, new MutablePoint3d(pickOrigin), delta);
	}

	@Override
	public Matrix4Double buildShape(GizmoState co, GameHost host, MutablePoint2d p0, MutablePoint2d p1, boolean showXIn, boolean showYIn, boolean showZIn) {
		Matrix4Double overview = new Matrix4Double();
		overview.setIdentity();
		if (!co.enabled) {
			return overview;
		}
		if (host == null) {
			return overview;
		}
		double pixelSize = this.getPixelScale(host);
		Frame2 frame = co.getFrame();
		RangeSpec spec = this.createNode(frame, co.path, (float) pixelSize, host, p0, p1, showXIn, showYIn, showZIn);
		if (spec == null) {
			return overview;
		}
		co.pickName = spec.getName();
		if (spec.getSource() != null && spec.getStart() != null && spec.getEnd() != null) {
			ViewBounds boundss = new ViewBounds(host, p1, p0, co.path);
			MutablePoint3d lastPoint = boundss.lowerPoint;
			Vector3Double lastVector = boundss.lowerBox;
			Vector3Double normal = new Vector3Double(spec.getSource());
			MutablePoint3d lowerLocation = Geometry2.intersectPoint(lastPoint, lastVector, spec.getEnd(), normal, false);
			double lowerDistance = Geometry2.dot((Vector3Base) Geometry2.subtract((Tuple3Distance) spec.getEnd(), (Tuple3Distance) lowerLocation), (Vector3Base) normal);
			MutablePoint3d upperLocation = Geometry2.intersectPoint(boundss.upperPoint, boundss.upperBox, spec.getEnd(), normal, false);
			double upperDistance = Geometry2.dot((Vector3Base) Geometry2.subtract((Tuple3Distance) spec.getEnd(), (Tuple3Distance) upperLocation), (Vector3Base) normal);
			double movementAmount = (lowerDistance - upperDistance);
			double dx = movementAmount * normal.x;
			double dy = movementAmount * normal.y;
			double dz = movementAmount * normal.z;
			co.upperHit = upperLocation;
			co.lowerHit = lowerLocation;
			co.offset = new Vector3Double(dx, dy, dz);
			overview.m03 = (co.offset.x);
			overview.m13 = (co.offset.y);
			overview.m23 = (co.offset.z);
			co.anchor = null;
			co.amount = 0.0;
		}
		co.applyTransform(overview);
		return overview;
	}

	/** {@inheritDoc} */
	@Override
	public void updateTarget(Document2 selectionNode, Vector3Double axis, double motionFactor, GizmoState co) {
		MutablePoint3d cursor = new MutablePoint3d(selectionNode.getCursorPosition());
		Vector3Double translateAxis = new Vector3Double(axis);
		Vector3Double previous = co.offset == null ? new Vector3Double() : co.offset;
		translateAxis.scale(motionFactor);
		Matrix4Double overview = new Matrix4Double();
		overview.setIdentity();
		overview.m03 = previous.x + translateAxis.x;
		overview.m13 = previous.y + translateAxis.y;
		overview.m23 = previous.z + translateAxis.z;
		co.upperHit = cursor;
		co.lowerHit = cursor;
		co.offset = new Vector3Double(overview.m03, overview.m13, overview.m23);
		co.anchor = null;
		co.applyTransform(overview);
		co.amount = 0.0;
	}
}
