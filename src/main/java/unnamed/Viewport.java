/*
 * Maps between window pixels and world coordinates for one view, either through a perspective
 * frustum (source mode) or through a camera frame with a fixed world size per pixel (camera mode),
 * with results taken relative to a PathKey frame. An init method fills the plane size, pixel size
 * and depth range that pixelToWorld, worldToPixel and the ray methods then read; constructors set
 * source mode first and initCamera switches it. On top of these it builds pick rays, narrow
 * viewports around a pixel for picking, per-layer pick queries and an estimate of an object's size
 * on screen in pixels.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;

public class Viewport
{
	/**
	 * Distance in front of the camera, along its negative normal, at which camera-mode pixels are
	 * placed.
	 */
	public static final double UNIT_SIZE = 10.0;

	private PerspectiveFrustum source;
	private Frame2 camera;

	private boolean mirrored;

	private double scaledWidth;
	private double scaledHeight;

	private String label;

	public void setMirrored(boolean b)
	{
		this.mirrored = b;
	}

	public String getLabel()
	{
		return label != null ? label : "";
	}
	/**
	 * A width of 0 gives an infinite or NaN ratio, which then reaches the size and picking
	 * computations that divide by it.
	 */
	private double getUnitsPerPixel()
	{
		return scaledWidth / width;
	}

	private int width;
	private int height;

	private static final int MODE_SOURCE = 1; // source frustum-based mode

	private static final int MODE_CAMERA = 0;

	private int mode;

	private double nearPlane;
	private double farPlane;

	private PathKey frame;

	public boolean isSourceBased()
	{
		return mode == MODE_SOURCE;
	}
	public boolean isCameraBased()
	{
		return mode == MODE_CAMERA;
	}

	public Viewport(@TypeUseAnnotation GameHost si, PathKey h)
	{
		// Provisional; initFromCanvas switches to camera mode when the canvas reports mode 0.
		mode = MODE_SOURCE;

		initFromCanvas(si, h);

	}

	public Viewport(PathKey frame, double nearPlane, double farPlane, int width, int height, Frame2 camera, double sourceUnitsPerPixel)
	{
		mode = MODE_SOURCE;

		initCamera(frame, nearPlane, farPlane, width, height, camera, sourceUnitsPerPixel);

	}

	public Viewport(PathKey frame, double nearPlane, double farPlane, int width, int height, Matrix4Double camera, double sourceUnitsPerPixel)
	{
		mode = MODE_SOURCE;

		initCameraRaw(frame, nearPlane, farPlane, width, height, camera, sourceUnitsPerPixel);

	}

	public Viewport(PathKey frame, double nearPlane, double farPlane, int width, PerspectiveFrustum frustum)
	{
		mode = MODE_SOURCE;

		initSource(frame, nearPlane, farPlane, width, frustum);

	}

	public boolean hasTarget()
	{
		return source != null || camera != null;
	}

	private void initCamera(PathKey h, double nearPlane, double farPlane, int w, int ht, Frame2 frame2, double sourceUnitsPerPixel)
	{
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;

		this.frame = h;

		this.width = w;
		this.height = ht;

		mode = MODE_CAMERA;

		camera = new Frame2(frame2);

		// Example: 0.01 units per pixel on an 800-pixel-wide view gives a plane 8 units wide.
		scaledWidth = sourceUnitsPerPixel * width;
		scaledHeight = sourceUnitsPerPixel * height;

	}

	private void initCameraRaw(PathKey h, double nearPlane, double farPlane, int w, int ht, Matrix4Double matrix4d, double sourceUnitsPerPixel)
	{
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;

		this.frame = h;

		this.width = w;
		this.height = ht;

		mode = MODE_CAMERA;

		camera = new Frame2(matrix4d);

		scaledWidth = sourceUnitsPerPixel * width;
		scaledHeight = sourceUnitsPerPixel * height;

	}

	public void initSource(PathKey frame, double nearPlane, double farPlane, int w, PerspectiveFrustum perspectiveFrustum)
	{
		this.source = perspectiveFrustum;

		this.nearPlane = nearPlane;
		this.farPlane = farPlane;

		this.frame = frame;

		this.width = w;
		// Height follows the frustum's aspect ratio, e.g. 800 pixels at 1.6 gives 500; without a
		// frustum it is 0.
		this.height = source != null ? (int) (w / source.getAspectRatio()) : 0;

		mode = MODE_SOURCE;

		BoundingBox3 box = source != null ? source.getNearFace() : null;

		// Plane size is the frustum's near face, or 0 when there is no frustum or the face is not
		// usable, which makes getUnitsPerPixel return 0.
		scaledWidth = BoundingBox3.isUsable(box) ? box.getWidth() : 0;
		scaledHeight = BoundingBox3.isUsable(box) ? box.getHeight() : 0;

	}

	public void initFromCanvas(@TypeUseAnnotation GameHost si, PathKey h)
	{
		label = si.getTitle();

		switch (si.getMode())
		{
			case 0:
			{
				int yPos = (int) (0.5 * si.getHeight()); // row along which the horizontal scale is measured

				double scaleFactor;

				Tuple3Distance position1 = (Tuple3Distance) si.getPointAt(0, yPos);

				Tuple3Distance position2 = (Tuple3Distance) si.getPointAt(si.getWidth(), yPos);

				// Units per pixel is the world distance between the points under the left and
				// right ends of the middle row, divided by the width; e.g. 6 units across 1200
				// pixels gives 0.005.
				scaleFactor = Geometry2.distance(position1, position2) / si.getWidth();

				initCamera(h, si.getNearPlane(), si.getFarPlane(), si.getWidth(), si.getHeight(), si.getFrame(h), scaleFactor);

				break;
			}
			default:
			{
				initSource(h, si.getNearPlane(), si.getFarPlane(), si.getWidth(), si.getFrustum(h));

				break;
			}

		}

	}

	public MutablePoint3d getSourceWorld()
	{
		if (source != null) return source.getEye();
		else if (camera != null) return camera.getOrigin();
		else return null;
	}

	public MutablePoint3d getWorldPoint(PathKey h)
	{
		MutablePoint3d p = getSourceWorld();

		if (p == null) return null;

		// Without a target key the point is only carried out of this view's frame; with one it is
		// transformed from the frame into the target's coordinates.
		return h != null ? AppContext3.transformPoint(p, frame, h) : PathKey.applyPath(p, frame);
	}

	public Vector3Double getSourceNormal()
	{
		if (source != null) return source.getForward();
		else if (camera != null)
		{
			// The camera looks along its negative normal, matching pixelToWorld's negative z, so
			// the normal is negated to give the viewing direction.
			Vector3Double v = new Vector3Double(camera.getNormal());
			v.negate();
			return v;
		}
		else return null;
	}

	public Vector3Double getRayDirection(MutablePoint3d worldPoint)
	{
		Vector3Double result = null;

		switch (mode)
		{
			default:
			case MODE_SOURCE:
			{
				// In source mode rays fan out from the eye through the given point, so each pixel
				// gets its own direction; in camera mode every pixel shares one.
				result = Geometry2.direction(getWorldPoint(null), worldPoint);

				break;
			}
			case MODE_CAMERA:
			{
				result = PathKey.applyDirection(getSourceNormal(), frame);

				break;
			}
		}

		// A missing or zero-length direction cannot be normalized, so it falls back to the
		// negative z axis.
		if (result == null || !(result.lengthSquared() > 0.0))
		{
			if (result == null)
			{
				result = new Vector3Double();
			}

			result.set(0.0f, 0.0f, -1.0f);

		}
		else
		{
			/*
			 * Normalize so that it can function as a ray direction.
			 */

			result.normalize();
		}

		return result;
	}

	public Vector3Double getPickDirection(int windowX, int windowY, PathKey h)
	{
		MutablePoint3d worldPoint = pixelToWorld(windowX, windowY);

		return PathKey.inverseDirection(getRayDirection(worldPoint), h);
	}

	public MutablePoint3d getPickPoint(int windowX, int windowY, PathKey h)
	{
		return PathKey.inversePoint(pixelToWorld(windowX, windowY), h);
	}

	public static MutablePoint2d pixelToPlane(int x, int y, int splitCount, double breadth, double depth)
	{
		// epsilon is one pixel's size on the plane and serves both axes, so pixels are square.
		// Example: breadth 8 over 800 pixels gives 0.01, and x = 0 lands at -3.995, half a pixel
		// inside the left edge; y = 0 lands half a pixel below the top at 0.5 * depth.
		double epsilon = breadth / splitCount;

		/*
		 * Centre of the given pixel on a plane centred at the origin, with y pointing up.
		 */
		double planeX = -0.5 * breadth + 0.5 * epsilon + x * epsilon;

		double planeY = 0.5 * depth - 0.5 * epsilon - y * epsilon;

		return new MutablePoint2d(planeX, planeY);
	}

	public MutablePoint3d pixelToWorld(int x, int y)
	{
		MutablePoint3d p;

		MutablePoint2d p2d = Viewport.pixelToPlane(x, y, width, scaledWidth, scaledHeight);
		double planeX = p2d.x;
		double planeY = p2d.y;

		switch (mode)
		{
			case MODE_CAMERA:
			{
				p = camera.toWorld(planeX, planeY, -Viewport.UNIT_SIZE);

				break;
			}
			default:
			case MODE_SOURCE:
			{
				p = source.unproject(new MutablePoint2d(planeX, planeY));

				break;
			}

		}

		p = PathKey.applyPath(p, frame);

		return p;
	}

	public MutablePoint2d worldToPixelPoint(@TypeUseAnnotation MutablePoint3d worldPoint)
	{
		return worldToPixel(worldPoint.x, worldPoint.y, worldPoint.z);
	}

	/**
	 * Projects a world point to pixel coordinates.
	 *
	 * @return the pixel position, or null when the point cannot be projected or lies outside the depth range
	 */
	public MutablePoint2d worldToPixel(double worldX, double worldY, double worldZ)
	{
		double x;
		double y;

		MutablePoint3d local = new MutablePoint3d(worldX, worldY, worldZ);

		MutablePoint3d world = PathKey.inversePoint(local, frame);

		switch (mode)
		{
			default:
			case MODE_SOURCE:
			{
				MutablePoint2d p = source.project(world);

				if (p == null) return null;

				x = p.x;
				y = p.y;

				break;
			}
			case MODE_CAMERA:
			{
				MutablePoint3d p = camera.toLocal(world);

				// The camera looks down negative z, so only local depths between -nearPlane and
				// -farPlane are projected; anything else returns null.
				if (p.z > -nearPlane || p.z < -farPlane)
				{
					return null;
				}

				x = p.x;
				y = p.y;

				break;
			}

		}

		// Plane coordinates map back to pixels with y flipped; e.g. x = 0 gives column width / 2
		// and y = 0.5 * scaledHeight gives row 0. Vertically this uses scaledHeight and height
		// rather than the width-based pixel size of pixelToPlane.
		double iW = (0.5 + x / scaledWidth) * width;
		double iH = (0.5 - y / scaledHeight) * height;

		return new MutablePoint2d(iW, iH);
	}

	public void computeRays(int x1, int y1, int x2, int y2, PathKey h, @TypeUseAnnotation MutablePoint3d outOrigin1, @TypeUseAnnotation MutablePoint3d outOrigin2,
			@TypeUseAnnotation Vector3Double outDirection1,

			@TypeUseAnnotation Vector3Double outDirection2)
	{
		// Directions are first found without a target key and then carried into h per mode below.
		Vector3Double d1 = getPickDirection(x1, y1, null);
		Vector3Double d2 = getPickDirection(x2, y2, null);

		outOrigin1.set(getPickPoint(x1, y1, h));
		outOrigin2.set(getPickPoint(x2, y2, h));

		MutablePoint3d sourcePos = getWorldPoint(h);

		Vector3Double t;

		switch (mode)
		{
			case MODE_CAMERA:
			{
				t = PathKey.inverseDirection(d1, h);
				// Output vectors are written only when a direction exists, so callers keep their
				// earlier contents otherwise.
				if (t != null) outDirection1.set(t);

				t = PathKey.inverseDirection(d2, h);
				if (t != null) outDirection2.set(t);

				break;
			}
			default:
			case MODE_SOURCE:
			{
				// In source mode each ray points away from the source position, taken in h,
				// through its own pick point.
				t = Geometry2.direction(sourcePos, outOrigin1);

				if (t != null) outDirection1.set(t);

				t = Geometry2.direction(sourcePos, outOrigin2);

				if (t != null) outDirection2.set(t);

				break;
			}

		}

	}

	public List<PickState> collectTargets(int x, int y, Viewport2 view2, Predicate<Candidate> predicate, double tolerance, boolean nearOnly)
	{

		List<ChunkLayer> sources = new ArrayList<>();

		AppContext3 app = AppContext3.instance();

		for (PathKey h : app.getLayers())
		{
			if (h.isEnabled() == false) continue;

			Query p = h.getQuery();

			ChunkLayer layer = p != null ? p.getLayer() : null;

			if (layer == null) continue;

			sources.add(layer);
		}

		return collectFromSources(x, y, view2, tolerance, predicate, sources, nearOnly);
	}

	private List<PickState> collectFromSources(int x, int y, Viewport2 view2, double tolerance, Predicate<Candidate> predicate,
			List<ChunkLayer> sources, boolean nearOnly)
	{
		List<PickState> dataList = new ArrayList<>();

		if (CollectionUtil.isEmpty(sources)) return dataList;

		for (ChunkLayer source : sources)
		{
			if (source == null) continue;

			Document3 data = source.getConfig();

			// A document transform, when present, becomes the MapScale handed to that layer's
			// query; otherwise the layer gets null.
			Matrix4d placement = data != null ? data.getTransform(false) : null;
			MapScale scale = placement != null ? new MapScale(placement) : null;

			List<? extends PickState> pick = source.query(x, y, view2, this, predicate, tolerance, scale, nearOnly);

			if (!CollectionUtil.isEmpty(pick))
			{
				dataList.addAll(pick);

			}

		}

		return dataList;
	}

	/**
	 * This viewport taken in the coordinates of the given document: the camera (or the source frustum)
	 * is moved from the coordinates of this viewport's frame to those of the document.
	 */
	public Viewport forDocument(Document3 document)
	{
		PathKey target = (PathKey) document;
		Matrix4Double change = frameChange(frame, target);
		Viewport result;
		if (mode == MODE_CAMERA && camera != null)
		{
			Matrix4Double placed = new Matrix4Double();
			placed.set(camera.getMatrix());
			// The change is combined with the camera matrix so the camera is placed in the
			// document's frame, while width, height and units per pixel stay the same.
			placed.mul(change, placed);
			result = new Viewport(target, nearPlane, farPlane, width, height, new Frame2(placed), getUnitsPerPixel());
		}
		else
		{
			// The source-mode copy recomputes its height from the moved frustum's aspect ratio;
			// with no frustum it gets height and plane size 0.
			result = new Viewport(target, nearPlane, farPlane, width, source != null ? new PerspectiveFrustum(source, change) : null);
		}
		result.mirrored = mirrored;
		result.label = label;
		return result;
	}

	/** The transform from the coordinates of {@code from} to those of {@code to} (null: world coordinates). */
	private static Matrix4Double frameChange(PathKey from, PathKey to)
	{
		Matrix4Double m = new Matrix4Double();
		m.setIdentity();
		// Starting from identity means a null key on either side adds nothing, and two null keys
		// give identity; the from transform is taken first and the to transform combined onto it.
		Matrix4Double toWorld = from != null ? from.getTransform(false) : null;
		if (toWorld != null)
			m.set(toWorld);
		Matrix4Double fromWorld = to != null ? to.getTransform(true) : null;
		if (fromWorld != null)
			m.mul(fromWorld, m);
		return m;
	}

	/** Same as {@link #deriveViewport(int, int, PathKey, double)}, for the key of a document. */
	public Viewport project(int x, int y, Document3 document, double tolerance)
	{
		return deriveViewport(x, y, (PathKey) document, tolerance);
	}

	/** Same as {@link #computeRays}, for the key of a document. */
	public void pickRay(int x1, int y1, int x2, int y2, Document3 document, MutablePoint3d outOrigin1, MutablePoint3d outOrigin2,
			Vector3Double outDirection1, Vector3Double outDirection2)
	{
		computeRays(x1, y1, x2, y2, (PathKey) document, outOrigin1, outOrigin2, outDirection1, outDirection2);
	}

	public Viewport deriveViewport(int x, int y, PathKey h, double tolerance)
	{
		Viewport derivative = null;
		int newW;

		MutablePoint3d targetPos = getWorldPoint(h);

		Vector3Double dir = getPickDirection(x, y, h);

		// The derived view is a square of tolerance pixels, at least 1; e.g. 5.7 gives 5 and 0.3
		// gives 1.
		newW = (int) Math.max(tolerance, 1);

		double radius = 0.5 * tolerance;

		double sizeRatio = 0;

		if (mode == MODE_CAMERA)
		{
			MutablePoint3d lockedPointA = new MutablePoint3d();
			MutablePoint3d lockedPointB = new MutablePoint3d();
			Vector3Double sideLockA = new Vector3Double();
			Vector3Double sideLockB = new Vector3Double();

			computeRays(x, y, 0, 0, h, lockedPointA, lockedPointB, sideLockA, sideLockB);

			// The camera keeps its orientation and units per pixel but moves to the point
			// projectPoint derives from the pick ray through the pixel and the source position.
			MutablePoint3d origin = Geometry2.projectPoint(lockedPointA, targetPos, sideLockA, false);

			Frame2 frame = new Frame2(this.camera);
			frame.setOrigin((Tuple3d) origin);

			derivative = new Viewport(this.frame, nearPlane, farPlane, newW, newW, frame, getUnitsPerPixel());

		}
		else
		{
			// The angle passed for both axes of the narrow frustum comes from half the tolerance
			// in world units; e.g. tolerance 6 at 0.01 units per pixel gives atan(0.03), about
			// 0.03 radians.
			sizeRatio = Math.atan((radius * 1.0) * getUnitsPerPixel());

			Vector3Double inverseRay = new Vector3Double(dir);
			inverseRay.negate();

			Frame2 frame = new Frame2();

			frame.setOrigin((Tuple3d) targetPos);
			frame.setAxis((Vector3Base) inverseRay, true);

			PerspectiveFrustum newFrustum = new PerspectiveFrustum(targetPos, dir, frame.getUp(), sizeRatio, sizeRatio, nearPlane, farPlane);

			derivative = new Viewport(this.frame, nearPlane, farPlane, newW, newFrustum);

		}

		return derivative;
	}

	/**
	 * Estimates the box's size on screen in pixels: 0 for an invalid box, no target, or a box out
	 * of view or range; in source mode Integer.MAX_VALUE when the eye is nearer than
	 * Config.minDepth to the bounding sphere.
	 */
	public int visibilityScore(BoundingBox2 boundingBox)
	{
		int result = 0;

		if (BoundingBox2.isValid(boundingBox) == false) return result;

		if (hasTarget() == false) return result;

		double radius = boundingBox.getRadius();

		if (source != null)
		{
			MutablePoint3d boxCenter = boundingBox.getCenter();

			// Mirrored views skip the frustum test and use the straight-line distance from the eye
			// to the sphere's nearest point.
			if (mirrored == true)
			{
				MutablePoint3d reference = source.getEye();

				double distance = Geometry2.distance6(boxCenter.x, boxCenter.y, boxCenter.z, reference.x, reference.y, reference.z) - radius;

				if (distance < Config.minDepth)
				{
					result = Integer.MAX_VALUE;
				}
				else
				{
					// Boxes beyond the current context's base distance, or
					// Settings2.getSizeLarge() when there is no context, score 0.
					if (distance > ((AppContext.current() != null) ? (AppContext.current().getBaseDistance()) : (Settings2.getSizeLarge())))
					{
						result = 0;
					}
					else
					{
						// Example: extent 2 at distance 10 gives 0.1, which at 0.01 units per
						// pixel becomes 10 and scores 20.
						double eP = 0.5 * boundingBox.getExtent() / distance;

						double oP = eP;

						double oPixelSize = oP / getUnitsPerPixel();

						result = (int) (2 * oPixelSize);
					}

				}

			}
			else
			{
				if (source.intersectsSphere(boxCenter.x, boxCenter.y, boxCenter.z, radius) == false)
				{
					result = 0;
				}
				else
				{
					MutablePoint3d reference = source.getEye(); // the source vertex

					double distance = Geometry2.distance6(boxCenter.x, boxCenter.y, boxCenter.z, reference.x, reference.y, reference.z) - radius;

					if (distance < Config.minDepth)
					{
						result = Integer.MAX_VALUE;
					}
					else
					{
						Vector3Double inSource = source.getForward();

						// Depth of the centre along the viewing direction; radiusF and worldDepthR
						// are then the depths of the sphere's near and far ends.
						double projectedDistance = Geometry2.dot(boxCenter.x - reference.x, boxCenter.y - reference.y, boxCenter.z - reference.z,
								inSource.x, inSource.y, inSource.z);

						double radiusF = projectedDistance - radius;

						// Depths within Config.epsilon of zero are pushed to epsilon to avoid
						// dividing by zero; larger negative values keep their sign for the checks
						// below.
						if (Math.abs(radiusF) < Config.epsilon) radiusF = Config.epsilon;

						double worldDepthR = projectedDistance + radius;

						if (Math.abs(worldDepthR) < Config.epsilon) worldDepthR = Config.epsilon;

						double perspF = 2 * (0.5 * boundingBox.getExtent() / radiusF);

						double oP = perspF;

						double oPixelSize = oP / getUnitsPerPixel();

						// A far end behind the eye puts the whole box behind it and scores 0; a
						// near end behind the eye with the far end ahead puts the eye inside its
						// depth span and scores Integer.MAX_VALUE.
						if (worldDepthR < 0)
						{
							result = 0;
						}
						else if (radiusF < 0)
						{
							result = Integer.MAX_VALUE;
						}
						else
						{
							result = (int) oPixelSize;
						}

					}

				}

			}

		}
		else
		{
			if (FrustumCulling.isWithinFrustum(boundingBox, camera, scaledWidth, scaledHeight, nearPlane, farPlane) == false)
			{
				result = 0;
			}
			else
			{
				// Camera mode has no perspective, so the score is the sphere's diameter in pixels
				// at any depth; e.g. radius 1 at 0.01 units per pixel gives 200.
				double eP = 2 * radius * (1.0 / getUnitsPerPixel());

				double oPixelSize = eP;

				result = (int) oPixelSize;
			}

		}

		return result;
	}

	public boolean isVisibleTo(BoundingBox2 boundingBox, int nodeSize)
	{
		// A node size of zero or less accepts every box without computing a score; otherwise the
		// score must strictly exceed it.
		if (nodeSize <= 0) return true;

		if (visibilityScore(boundingBox) > nodeSize) return true;
		else return false;
	}

}
