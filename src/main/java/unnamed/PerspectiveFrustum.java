/*
 * Models a symmetric perspective view volume placed by a pair of matrices. viewTransform maps eye
 * space into world space (getEye sends the eye-space origin through it), and inverseTransform maps
 * world points back into eye space, where the camera looks down -z. Both constructors and
 * setViewMatrix first set the half-angles, distances and matrices, then call update, which
 * rebuilds every derived value: tangent ratios, the six eye-space planes, corner bounds, near and
 * far rectangles and display geometry. Culling and distance queries move their world input into
 * eye space and test it against those planes, while createNode and updateNode mirror the volume
 * into a Java 3D scene graph.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import geometry.Vector4Double;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

public class PerspectiveFrustum implements ViewVolume
{
    /**
     * Indices into the planes array filled by update; PLANE_COUNT_ID is both its length and the
     * loop bound of every plane test.
     */
    private static final int PLANE_NEAR_ID         = 0;
    private static final int PLANE_FAR_ID          = 1;
    private static final int PLANE_TOP_ID          = 2;
    private static final int PLANE_BOTTOM_ID       = 3;
    private static final int PLANE_RIGHT_ID        = 4;
    private static final int PLANE_LEFT_ID         = 5;
    private static final int PLANE_COUNT_ID        = 6;

    /**
     * Eye-space axes with the camera looking along -z and +y up; update and buildShapes use them
     * to orient faces and build plane normals.
     */
    public static final Vector3Double FORWARD      = new Vector3Double(0, 0, -1);
    public static final Vector3Double UP           = new Vector3Double(0, 1, 0);
    public static final Vector3Double DOWN         = new Vector3Double(0, -1, 0);
    public static final Vector3Double RIGHT        = new Vector3Double(1, 0, 0);
    public static final Vector3Double LEFT         = new Vector3Double(-1, 0, 0);

    /**
     * VIEW_POINT is the origin of viewBasis, one unit along the view direction; ORIGIN is the eye
     * position in eye space.
     */
    public static final MutablePoint3d VIEW_POINT       = new MutablePoint3d(0, 0, -1);
    public static final MutablePoint3d ORIGIN      = new MutablePoint3d(0, 0, 0);
    public static final Color      DEFAULT_COLOR   = Color.ORANGE;

    private Matrix4Double projection;
    /**
     * Maps eye space to world space. inverseTransform must always hold its inverse, and
     * setViewMatrix keeps the two in step before calling update.
     */
    private Matrix4Double viewTransform;
    private Matrix4Double inverseTransform;
    /**
     * Half-angles in radians, as passed to the constructor; getFov, buildProjection and the
     * rectangle builders work with double these values.
     */
    private double horizontalFov;
    private double verticalFov;
    private double nearDist;
    private double farDist;
    /**
     * frustumGeom bounds the eight corners in eye space; clipGeom bounds the same corners after
     * viewTransform, in world space.
     */
    private BoundingBox2 frustumGeom;
    private BoundingBox2 clipGeom;

    /** Purely for displaying purposes */
    private List<Geometry> shapes;
    private Object   userData;
    /**
     * nearFace is the half-angle rectangle at distance 1; farFace is built at nearDist and is the
     * rectangle projectBounds clips against.
     */
    private BoundingBox3 nearFace;
    private double nearArea;

    private BoundingBox3 farFace;
    private double farArea;

    /**
     * Frame2 at VIEW_POINT with RIGHT and UP axes, used by unproject; project and unproject return
     * null while it is unset.
     */
    private Frame2 viewBasis;
    /**
     * Six eye-space planes (x, y, z, w); a point counts as inside a plane when
     * Geometry2.distanceToPlane gives a value that is not positive.
     */
    private Vector4Double[] planes;

    /**
     * tan of each half-angle, which is half the width or height of the cross section at depth 1;
     * horizontalFov = π/4 gives 1.
     */
    private double halfWidthRatio;
    private double halfHeightRatio;

    public BoundingBox3 getNearFace() {
      return nearFace;
    }

    public BoundingBox3 getFarFace() {
      return farFace;
    }

    public double getNearArea() {
      return nearArea;
    }

    public double getFarArea() {
      return farArea;
    }

    public void setUserData(final Object obj) {
      userData = obj;
    }

    public Object getUserData() {
      return userData;
    }

    public double getNearDist()
    {
        return nearDist;
    }


    public double getFarDist()
    {
        return farDist;
    }

    /**
     * Returns the live field. Changing it in place does not refresh inverseTransform, the planes
     * or the bounds; setViewMatrix does.
     */
    public Matrix4Double getViewTransform() {
        return viewTransform;
    }

    public Matrix4Double getInverseTransform() {
        return inverseTransform;
    }

    /**
     * This getter and the next two send a fresh copy of an eye-space constant through
     * viewTransform, so the shared constants themselves are not changed.
     */
    public Vector3Double getForward() {
        final Vector3Double forward = new Vector3Double(FORWARD);
        viewTransform.transform(forward);
        return forward;
    }

    public MutablePoint3d getEye() {
        final MutablePoint3d eye = new MutablePoint3d(ORIGIN);
        viewTransform.transform(eye);
        return eye;
    }

    public Vector3Double getUp() {
        final Vector3Double up = new Vector3Double(UP);
        viewTransform.transform(up);
        return up;
    }

    /**
     * Doubles both stored half-angles: π/4 and π/6 give (π/2, π/3).
     */
    public MutablePoint2d getFov() {
        return new MutablePoint2d(2 * horizontalFov, 2 * verticalFov);
    }

    /**
     * Moves a world point into eye space and returns x and y of its intersection with the near
     * plane. Returns null when the point's depth falls outside [nearDist, farDist].
     */
    public MutablePoint2d project(final MutablePoint3d position)
    {
        if (position == null || viewBasis == null)
            return null;

        final MutablePoint3d objPos = new MutablePoint3d(position);
        inverseTransform.transform(objPos);

        // The view basis axes match eye space, so the eye-space position is used directly
        final MutablePoint3d v = objPos;
        // Depth is -z here; with near 1 and far 100, both z = -0.5 and z = -150 are rejected.
        if (v.z > -nearDist || v.z < -farDist)
            return null;

        // Passes the eye-space point, a point on the near plane and that plane's +z normal; a null
        // result is passed on to the caller.
        MutablePoint3d projPoint = Geometry2.intersectLinePlane(v.x, v.y, v.z,
                                                               0, 0, -nearDist, // Screen center
                                                               0, 0, 1,
                                                               0, 0, 0);
        if (projPoint == null)
            return null;

        return new MutablePoint2d(projPoint.x, projPoint.y);
    }

    /**
     * Reads the 2D position as coordinates in viewBasis, giving an eye-space point on the plane
     * through VIEW_POINT, then maps it to world space with viewTransform; (0, 0) gives the point
     * one unit in front of the eye.
     */
    public MutablePoint3d unproject(final MutablePoint2d position)
    {
        if (position == null || viewBasis == null)
            return null;

        MutablePoint3d objPos = viewBasis.toGlobal(position.x, position.y, 0);
        MutablePoint3d camSpace = new MutablePoint3d(objPos);
        viewTransform.transform(camSpace);
        return camSpace;
    }


    /**
     * Two frustums are equal when their world-to-eye matrices and full field-of-view angles match;
     * near and far distances are not compared. Any other type falls back to Object identity, so
     * the result is false. updateNode depends on this comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof PerspectiveFrustum) {
            final PerspectiveFrustum other = (PerspectiveFrustum) obj;

            if (!inverseTransform.equals(other.inverseTransform))
                return false;

            if (!getFov().equals(other.getFov()))
                return false;

            return true;
        }
        else
            return super.equals(obj);
    }


    /**
     * @param horizontalFov Half of the horizontal field of view in radians
     * @param verticalFov   Half of the vertical field of view in radians
     */
    public PerspectiveFrustum(final MutablePoint3d eye,
                              final Vector3Double up,
                              final Vector3Double forward,
                              final double horizontalFov,
                              final double verticalFov,
                              final double nearDist,
                              final double farDist)
    {
        // Geometry2.lookAt turns the eye and basis into inverseTransform, and viewTransform is its
        // inverse. update must run last because it reads every field set here.
        this.horizontalFov = horizontalFov;
        this.verticalFov = verticalFov;
        this.nearDist = nearDist;
        this.farDist = farDist;

        this.inverseTransform = Geometry2.lookAt(eye, forward, up);
        this.viewTransform    = TransformUtil.invert(inverseTransform);

        this.projection = buildProjection(2 * horizontalFov, 2 * verticalFov,
                                         nearDist, farDist);
        this.update();
    }



    /**
     * Takes the angles, distances and projection from src and, when T is not null, combines T with
     * src's view matrix (given to TransformUtil.multiply as T, then that matrix). A null T
     * reproduces src's view. update rebuilds everything else.
     */
    public PerspectiveFrustum(final PerspectiveFrustum src, final Matrix4Double T)
    {
        horizontalFov = src.horizontalFov;
        verticalFov = src.verticalFov;
        nearDist = src.nearDist;
        farDist = src.farDist;

        viewTransform = new Matrix4Double(src.viewTransform);
        if (T != null)
            viewTransform = TransformUtil.multiply(new Matrix4Double[]{T, viewTransform});

        inverseTransform = TransformUtil.invert(viewTransform);
        projection = new Matrix4Double(src.projection);

        update();
    }


    /**
     * Display geometry: edges holds only the four near-plane corners (the first four vertex
     * entries), and faces is a rectangle at depth fadeDist.
     */
    private List<Geometry> buildShapes(final Color lineColor) {

        final double hfovW = 2 * halfWidthRatio;
        final double hfovH = 2 * halfHeightRatio;
        final double hNearW = 0.5 * hfovW * nearDist;
        final double hNearH = 0.5 * hfovH * nearDist;
        final double hFarW = 0.5 * hfovW * farDist;
        final double hFarH = 0.5 * hfovH * farDist;
        // The rectangle sits at depth min(farDist, 50): farDist 1000 gives 50 and farDist 20 gives
        // 20.
        final double fadeDist = Math.min(farDist, 50);

        final Frame2 fadeFace = new Frame2();
        fadeFace.setPosition(0, 0, -fadeDist);
        fadeFace.setAxes(LEFT, UP, false, false);


        final Frame2 nearFace = new Frame2();
        nearFace.setPosition(0, 0, -nearDist);
        nearFace.setAxes(RIGHT, UP, false, false);

        final Frame2 farFace  = new Frame2();
        farFace.setPosition(0, 0, -farDist);
        farFace.setAxes(LEFT, UP, false, false);

        int index = 0;
        final MutablePoint3d[] vertex = new MutablePoint3d[8];

        vertex[index++] = nearFace.toGlobal(-hNearW, -hNearH, 0);
        vertex[index++] = nearFace.toGlobal( hNearW, -hNearH, 0);
        vertex[index++] = nearFace.toGlobal( hNearW,  hNearH, 0);
        vertex[index++] = nearFace.toGlobal(-hNearW,  hNearH, 0);
        vertex[index++] = farFace.toGlobal( hFarW, -hFarH, 0);
        vertex[index++] = farFace.toGlobal(-hFarW, -hFarH, 0);
        vertex[index++] = farFace.toGlobal(-hFarW,  hFarH, 0);
        vertex[index++] = farFace.toGlobal( hFarW,  hFarH, 0);

        // Only the near-plane corners are drawn as edges
        final List<MutablePoint3d> edges = new ArrayList<MutablePoint3d>();
        index = 0;
        while (index < 4) {
            edges.add(vertex[index++]);
        }

        final List<MutablePoint3d> faces = new ArrayList<MutablePoint3d>();
        // The half-extent at depth fadeDist is ratio·fadeDist; with halfWidthRatio 1 and fadeDist
        // 50, the corners lie at ±50 along the frame's x axis.
        faces.add(fadeFace.toGlobal(hfovW * fadeDist / 2, -hfovH * fadeDist/2, 0));
        faces.add(fadeFace.toGlobal(-fadeDist*hfovW/2,  -hfovH * fadeDist/2, 0));
        faces.add(fadeFace.toGlobal(-fadeDist*hfovW/2,  hfovH * fadeDist/2, 0));
        faces.add(fadeFace.toGlobal(hfovW * fadeDist / 2, hfovH * fadeDist/2, 0));


        return GeometryUtil.createLines(edges, faces, lineColor);
    }


    /**
     * tan(horizontalFov)/tan(verticalFov); ratios 1 and 0.75 give 1.333. A zero vertical
     * half-angle makes this double division infinite or NaN.
     */
    public double getAspectRatio() {
        return halfWidthRatio / halfHeightRatio;
    }


    /**
     * Rebuilds all derived state from the half-angles, distances and viewTransform, so it has to
     * run after any of them change.
     */
    public void update()
    {
        // Calculate the widths and heights of the frustum planes.
        // The pyramid is symmetrical and not skewed.
        final double sfov_h = Math.tan(horizontalFov);
        // With horizontalFov = π/4, nearDist 0.1 and farDist 100, the tangent is 1, the near
        // half-width is 0.1 and the far half-width is 100.
        final double sfov_v = Math.tan(verticalFov);

        final double hfovW = 2 * sfov_h;
        final double hfovH = 2 * sfov_v;
        final double hNearW = 0.5 * hfovW * nearDist;
        final double hNearH = 0.5 * hfovH * nearDist;
        final double hFarW = 0.5 * hfovW * farDist;
        final double hFarH = 0.5 * hfovH * farDist;

        halfWidthRatio = 0.5 * hfovW;
        halfHeightRatio = 0.5 * hfovH;

        // Create view basis on the plane at distance 1 in front of the eye
        viewBasis = new Frame2();
        viewBasis.setOrigin((Tuple3d) VIEW_POINT);
        viewBasis.setAxes(RIGHT, UP, false, false);

        // A new array on every call; all six entries are filled below.
        planes = new Vector4Double[PLANE_COUNT_ID];

        // Reads halfWidthRatio and halfHeightRatio, so it must stay after they are assigned.
        shapes = buildShapes(DEFAULT_COLOR);


        // Directions along the side planes of the frustum
        final Vector3Double leftVec = new Vector3Double(-halfWidthRatio, 0, -1);
        leftVec.normalize();

        final Vector3Double rightVec = new Vector3Double(halfWidthRatio, 0, -1);
        rightVec.normalize();

        final Vector3Double bottomVec = new Vector3Double(0, halfHeightRatio, -1);
        bottomVec.normalize();

        final Vector3Double topVec = new Vector3Double(0, -halfHeightRatio, -1);
        topVec.normalize();


        // Near and far planes, then the four side planes through the eye.
        planes[PLANE_NEAR_ID] = new Vector4Double(0, 0,  1, -Geometry2.dot(0, 0, -nearDist,
                                                                                 0, 0, 1));
        planes[PLANE_FAR_ID]  = new Vector4Double(0, 0, -1, -Geometry2.dot(0, 0, -farDist,
                                                                                 0, 0, -1));

        // Side planes pass through the eye (w = 0). With h = halfWidthRatio and v =
        // halfHeightRatio, up0 ∝ (-1, 0, h), right0 ∝ (1, 0, h), bot0 ∝ (0, 1, v) and left0 ∝ (0,
        // -1, v). Together they keep |x| ≤ h·(-z) and |y| ≤ v·(-z); with h = 1, the point (0.5, 0,
        // -1) gives right0 ∝ 0.5 - 1 < 0, inside.
        final Vector3Double up0 = Geometry2.cross(UP, leftVec);
        planes[PLANE_TOP_ID] = new Vector4Double(up0.x, up0.y, up0.z, 0);


        final Vector3Double right0 = Geometry2.cross(rightVec, UP);
        planes[PLANE_RIGHT_ID] = new Vector4Double(right0.x, right0.y, right0.z, 0);

        final Vector3Double bot0 = Geometry2.cross(RIGHT, bottomVec);
        planes[PLANE_BOTTOM_ID] = new Vector4Double(bot0.x, bot0.y, bot0.z, 0);

        final Vector3Double left0 = Geometry2.cross(LEFT, topVec);
        planes[PLANE_LEFT_ID] = new Vector4Double(left0.x, left0.y, left0.z, 0);


        // Corners of the frustum in eye space
        final MutablePoint3d[] vertex = new MutablePoint3d[8];
        final Frame2 nearFace = new Frame2();
        nearFace.setPosition(0, 0, -nearDist);
        nearFace.setAxes(RIGHT, UP, false, false);

        final Frame2 farFace = new Frame2();
        farFace.setPosition(0, 0, -farDist);
        farFace.setAxes(LEFT, UP, false, false);
        int index = 0;

        vertex[index++] = nearFace.toGlobal(-hNearW, -hNearH, 0);
        vertex[index++] = nearFace.toGlobal( hNearW, -hNearH, 0);
        vertex[index++] = nearFace.toGlobal( hNearW,  hNearH, 0);
        vertex[index++] = nearFace.toGlobal(-hNearW,  hNearH, 0);
        vertex[index++] = farFace.toGlobal( hFarW, -hFarH, 0);
        vertex[index++] = farFace.toGlobal(-hFarW, -hFarH, 0);
        vertex[index++] = farFace.toGlobal(-hFarW,  hFarH, 0);
        vertex[index++] = farFace.toGlobal( hFarW,  hFarH, 0);

        frustumGeom = new BoundingBox2();
        frustumGeom.setPoints(vertex);

        // Each corner is copied before transforming, so the eye-space values in vertex stay
        // unchanged.
        clipGeom = new BoundingBox2();
        for (final MutablePoint3d v : vertex) {
            final MutablePoint3d transf = new MutablePoint3d(v);
            viewTransform.transform(transf);
            clipGeom.extend(transf);
        }

        // The doubled angles are halved again inside buildShape, at distance 1 for nearFace and
        // nearDist for farFace; each area is cached next to its rectangle.
        this.nearFace = buildNearShape(2 * horizontalFov, 2 * verticalFov, 0);
        nearArea = this.nearFace.getArea();
        this.farFace = buildShape(2 * horizontalFov, 2 * verticalFov, nearDist, 0);
        farArea = this.farFace.getArea();
    }


    /**
     * Get the size of a single pixel at a distance of 1 from the eye.
     * @param screenSize Width of the screen in pixels
     *
     * @return Width of the pixel in the world space
     */
    public double getPixelSize(final int screenSize)
    {
        // Uses the full horizontal angle; horizontalFov π/4 and 1000 pixels give 0.002.
        return pixelSizeFor(getFov().x, screenSize);
    }


    /**
     * Calculate the width of a pixel at a distance of 1 from the screen given by
     * its FOV and size.
     * @param fovX Horizontal field of view in radians
     * @param screenWidth Width of the screen in pixels
     * @return Width of the pixel
     */
    public static double pixelSizeFor(final double fovX, final int screenWidth) {
        // The image plane is 2·tan(fovX/2) wide at distance 1; fovX = π/2 with 1000 pixels gives
        // 0.002. A screenWidth of 0 gives an infinite result.
        return 2 * Math.tan(fovX / 2) / screenWidth;
    }


    public BranchGroup createNode() {
        final Appearance a = new Appearance();
        LineAttributes la = new LineAttributes();
        la.setLineWidth(5.0f);
        a.setLineAttributes(la);
        // DEFAULT_COLOR lets createNode reuse the geometry cached by update.
        return createNode(a, DEFAULT_COLOR);
    }



    /**
     * Builds BranchGroup, then TransformGroup (from viewTransform), then Shape3D, so the eye-space
     * geometry is placed in the world by the transform. The pickable shape and the group both
     * carry this frustum as user data, and updateNode reads the group's copy.
     */
    public BranchGroup createNode(final Appearance a, final Color lineColor)
    {
        final BranchGroup bg = new BranchGroup();
        bg.setCapability(17);
        bg.setCapability(13);
        bg.setCapability(14);

        final TransformGroup tg = TransformUtil.createTransformGroup(viewTransform);
        tg.setCapability(13);
        tg.setCapability(14);
        tg.setCapability(18);
        tg.setCapability(6);
        bg.addChild(tg);



        final Shape3D shape = new Shape3D();
        shape.setCapability(13);
        shape.setCapability(15);
        shape.setUserData(this);
        shape.setPickable(true);

        if (a!= null)
            shape.setAppearance(a);

        // DEFAULT_COLOR reuses the list built in update; any other colour builds a new one.
        // lineColor must not be null.
        final List<Geometry> shapes = lineColor.equals(DEFAULT_COLOR) ? this.shapes : buildShapes(lineColor);
        GeometryUtil.setGeometry(shape, shapes);

        tg.addChild(shape);
        bg.setUserData(this);
        return bg;
    }


    /**
     * Expects the layout made by createNode: TransformGroup as child 0, holding the Shape3D as its
     * child 0; any other layout fails the casts. The transform is always refreshed. The geometry
     * is swapped for this.shapes only when the stored user data is not equal to this frustum, and
     * that user data is left as it was.
     */
    public void updateNode(final BranchGroup node) {
        final TransformGroup tg = (TransformGroup) node.getChild(0);
        final Transform3D t = new Transform3D();
        t.set(viewTransform);
        tg.setTransform(t);
        final Object savedPrjProps = node.getUserData();
        if (!this.equals(savedPrjProps)) {
            final Shape3D shape = (Shape3D) tg.getChild(0);
            GeometryUtil.setGeometry(shape, this.shapes);
        }
    }


    /**
     * Test the intersection of the sphere with the frustum.
     */
    public boolean intersectsSphere(final double x, final double y, final double z, final double radius) {
        // The centre is in world coordinates and is moved into eye space first.
        final MutablePoint3d v = toWorldSpace(x, y, z);
        return isInsideFrustum(v.x, v.y, v.z, radius);
    }


    public boolean intersectsSphere(final MutablePoint3d obj_pos, final double d) {
        // A null centre is never inside.
        return obj_pos != null ?
               intersectsSphere(obj_pos.x, obj_pos.y, obj_pos.z, d) :
               false;
    }


    private boolean isInFrontOfNear(final double x, final double y, final double z)
    {
        final Vector4Double plane = planes[PLANE_NEAR_ID];
        // A distance of zero or less means the point lies at or beyond the near plane along -z.
        return Geometry2.distanceToPlane(x, y, z, plane) <= 0;
    }


    // Sphere test against each of the frustum planes
    private boolean isInsideFrustum(final double x, final double y, final double z, final double radius)
    {
        for (int p = 0; p < PLANE_COUNT_ID; p++) {
            final Vector4Double plane = planes[p];

            if (plane == null)
                continue;
            final double d = Geometry2.distanceToPlane(x, y, z, plane);

            // The sphere is rejected only when its centre lies more than radius outside one plane;
            // a radius of 0 makes this a point test, and a point lying on a plane still passes.
            if (d > radius)
                return false;
        }
        return true;
    }


    private boolean isPointInside(final double x, final double y, final double z) {
        // Input is in world coordinates; the test uses radius 0.
        final MutablePoint3d v = toWorldSpace(x, y, z);
        return isInsideFrustum(v.x, v.y, v.z, 0);
    }

    /**
     * True only when the whole box, once moved into eye space, lies inside every plane; an invalid
     * box is never visible.
     */
    public boolean isVisible(final BoundingBox2 g0) {
        if (!BoundingBox2.isValid(g0))
            return false;
        return isBoxVisible(g0.transformed(inverseTransform));
    }

    private boolean isBoxVisible(final BoundingBox2 g)
    {
        final MutablePoint3d minpt = g.getMin();
        final MutablePoint3d maxpt = g.getMax();

        for (int p = 0; p < PLANE_COUNT_ID; p++) {
            final Vector4Double plane = planes[p];
            if (plane == null) {
              continue;
            }

            // Picks the box corner furthest along each plane normal; if even it is outside, the
            // box is not wholly inside. For the near plane (normal +z, near 1), a box spanning z
            // in [-5, -0.5] uses -0.5 and gives 0.5 > 0, so the result is false.
            final double px = plane.x > 0 ? maxpt.x : minpt.x;
            final double py = plane.y > 0 ? maxpt.y : minpt.y;
            final double pz = plane.z > 0 ? maxpt.z : minpt.z;
            final double d = Geometry2.distanceToPlane(px, py, pz, plane);
            if (d > 0)
              return false;
          }

          return true;
    }

    public static Matrix4Double buildViewTransform(final MutablePoint3d eye,
                                                   final Vector3Double forward,
                                                   final Vector3Double up)
    {
        // Copies and normalizes forward, negates the normalized up, derives right as cross(f, u)
        // and hands eye, r, f and u to TransformUtil.fromBasis; the caller's vectors are
        // untouched.
        final Vector3Double f = new Vector3Double(forward);
        f.normalize();
        final Vector3Double u = new Vector3Double(up);
        u.normalize();
        u.negate();

        final Vector3Double r = Geometry2.cross(f, u);
        r.normalize();

        return TransformUtil.fromBasis(eye, r, f, u);
    }



    /**
     * @param fovX Horizontal field of view in radians
     * @param fovY Vertical field of view in radians
     * @param zNear distance towards viewing direction where near plane is
     * @param zFar distance towards viewing direction where far plane is
     */
    private static Matrix4Double buildProjection(final double fovX,
                                                 final double fovY,
                                                 final double zNear,
                                                 final double zFar)
    {
        final Matrix4Double m = new Matrix4Double();
        // Cotangent of each half-angle; fovX = π/2 gives 1.
        final double x = 1. / Math.tan(0.5 * fovX);
        final double y = 1. / Math.tan(0.5 * fovY);
        m.m00 = x;
        m.m11 = y;
        // Maps eye depth -zNear to 0 and -zFar to 1 after division by w = -z. With near 1 and far
        // 10, m22 = m23 = -10/9; z = -1 gives 0/1 = 0 and z = -10 gives 10/10 = 1. Equal zNear and
        // zFar divide by zero.
        m.m22 = -zFar / (zFar - zNear);
        m.m23 = -zFar * zNear / (zFar - zNear);
        m.m32 = -1;
        m.m33 = 0.;
        return m;
    }


    private MutablePoint3d toEyeSpace(final MutablePoint3d xyz) {
        // Both helpers apply inverseTransform, so each returns the eye-space coordinates of a
        // world point in a new object.
        return toWorldSpace(xyz.x, xyz.y, xyz.z);
    }


    private MutablePoint3d toWorldSpace(final double x, final double y, final double z) {
        final MutablePoint3d v = new MutablePoint3d(x, y, z);
        inverseTransform.transform(v);
        return v;
    }


    /**
     * Checks if a point is inside the view frustrum.
     *
     * @return true if the point is inside the frustrum.
     */
    @Override
    public boolean containsPoint(final double x, final double y, final double z) {
        return isPointInside(x, y, z);
    }


    /**
     * Retrieve the distance from this frustrum to the desired point.
     *
     * @return the distance to the point.
     */
    @Override
    public double distanceTo(final double _x, final double _y, final double _z)
    {
        // Moves the query point into eye space; w = 1 makes the translation apply.
        final double x = TransformUtil.transformX(_x, _y, _z, 1, inverseTransform);
        final double y = TransformUtil.transformY(_x, _y, _z, 1, inverseTransform);
        final double z = TransformUtil.transformZ(_x, _y, _z, 1, inverseTransform);
        final double dz = -z;
        // The normal case
        if (dz > 0) {
            final double ky = halfHeightRatio * dz;
            final double kx = halfWidthRatio * dz;
            final double dx = Math.max(Math.abs(x) - kx, 0);
            final double dy = Math.max(Math.abs(y) - ky, 0);
            final double dd = dz < nearDist ? nearDist - dz : (dz > farDist ? dz - farDist : 0);

            return Math.sqrt(dx * dx + dy * dy + dd * dd);
        }

        // At or behind the eye, the result is the distance to the eye itself.
        return Math.sqrt(x * x + y * y + z * z);
    }


    @Override
    public Matrix4 getViewMatrix() {
        return new Matrix4(viewTransform);
    }


    @Override
    public void setViewMatrix(final Matrix4 m) {
        // Overwrites the shared matrix in place, so references from getViewTransform see the new
        // value, then rebuilds the inverse and all derived data.
        viewTransform.set(m);
        inverseTransform = TransformUtil.invert(viewTransform);
        update();
    }


    @Override
    public boolean pick(final float x, final float y, final float z, final boolean noDepth) {
        // Picking is not supported here; every call throws.
        throw new UnsupportedException();
    }


    @Override
    public MutablePoint3f getPickPoint() {
        // Returns the centre of the eye-space corner bounds, mapped into world space and narrowed
        // to float; null when frustumGeom is invalid.
        if (!BoundingBox2.isValid(frustumGeom)) {
            return null;
        }

        final MutablePoint3d x = frustumGeom.getCenter();
        final MutablePoint3d result = new MutablePoint3d(x);
        viewTransform.transform(result);
        return new MutablePoint3f(result);
    }


    @Override
    public Matrix4 pickRay(final Matrix4Double inverseTransform,
                           final PropertyStore conformer,
                           final boolean transform,
                           final boolean direction,
                           final boolean extend) {
        // Both pickRay overloads and getSegment are unsupported and throw on every call.
        throw new UnsupportedOperationException();
    }


    @Override
    public Matrix4 pickRay(final Matrix4Double inverseTransform,
                           final PropertyStore conformer,
                           final boolean transform,
                           final boolean extend) {
        throw new UnsupportedOperationException();
    }


    @Override
    public BoundingBox2 getClipGeometry() {
        // The bounds cached by the last update, returned without copying.
        return clipGeom;
    }


    @Override
    public BoundingBox2 getFrustumGeometry() {
        return frustumGeom;
    }


    @Override
    public List<MutablePoint3d> getSegment(final MutablePoint3d to) {
        throw new UnsupportedOperationException();
    }


    // Fully inside if the box passes all planes, partially if any corner is inside
    @Override
    public Containment classify(final BoundingBox2 g0) {
        if (!BoundingBox2.isValid(g0)) return Containment.EXCLUDED;
        final BoundingBox2 g = g0.transformed(inverseTransform);
        if (isBoxVisible(g)) return Containment.INCLUDED;

        // The corners of g0 are in world space; intersectsSphere moves each into eye space itself.
        for (int p = 0; p < 8; p++) {
            MutablePoint3d v = g0.getCorner(p);
            if (intersectsSphere(v.x, v.y, v.z, 0)) return Containment.PARTIALLY;
        }
        return Containment.EXCLUDED;
    }


    /**
     * Uses the corner opposite to isBoxVisible's choice: the one furthest toward the inside of
     * each plane. If even that corner is outside, the box lies wholly beyond the plane, so the
     * result is false.
     */
    @Override
    public boolean intersects(final BoundingBox2 that) {
        if (!BoundingBox2.isValid(that))
            return false;
        final BoundingBox2 g = that.transformed(inverseTransform);
        final MutablePoint3d minpt = g.getMin();
        final MutablePoint3d maxpt = g.getMax();
        for (int p = 0; p < PLANE_COUNT_ID; p++) {
            final Vector4Double plane = planes[p];
            if (plane == null)
                continue;
            final double px = plane.x > 0 ? minpt.x : maxpt.x;
            final double py = plane.y > 0 ? minpt.y : maxpt.y;
            final double pz = plane.z > 0 ? minpt.z : maxpt.z;
            if (Geometry2.distanceToPlane(px, py, pz, plane) > 0)
                return false;
        }
        return true;
    }


    public boolean projectBounds(final BoundingBox2 geom, final BoundingBox3 outScreenRect)
    {
        // outScreenRect is reset first and stays in that reset state whenever the method returns
        // false.
        outScreenRect.reset();
        final BoundingBox3 screenRect = new BoundingBox3();

        final MutablePoint3d p = new MutablePoint3d();
        for (int i = 0; i < 8; i++)
        {
            final MutablePoint3d camSpace = toEyeSpace(geom.getCorner(i));
            // One corner at or before the near plane rejects the whole box.
            if (!isInFrontOfNear(camSpace.x, camSpace.y, camSpace.z))
                return false;

            // Writes the corner's intersection with the near plane into the reused p; only its x
            // and y are accumulated.
            Geometry2.intersectLinePlaneTo(camSpace.x, camSpace.y, camSpace.z,
                                            0, 0, -nearDist, // Screen center
                                            0, 0, 1,
                                            0, 0, 0, p);

            screenRect.extend(p.x, p.y);
        }

        // The result is the screen hull clipped to farFace, the rectangle built at nearDist.
        BoundingBox3.intersectInto(screenRect, farFace, outScreenRect);
        return true;
    }


    private static BoundingBox3 buildNearShape(final double fovX,
                                              final double fovY,
                                              final double offset) {
        // Distance 1, the plane at unit depth.
        return buildShape(fovX, fovY, 1, offset);
    }

    private static BoundingBox3 buildShape(final double fovX,
                                          final double fovY,
                                          final double distance,
                                          final double offset) {
        // Starts at (0, 0), grows by distance·tan(fov/2) on each axis, then by offset; fovX = π/2
        // at distance 0.1 gives 0.1.
        final BoundingBox3 rect = new BoundingBox3();
        rect.extend(0, 0);
        rect.expand(distance * Math.tan(fovX/2), distance * Math.tan(fovY/2));
        rect.expand(offset, offset);
        return rect;
    }


    /**
     * The node methods that follow describe an empty node: setChild ignores its input, child
     * lookups return null, counts and depth are 0, and isLeaf and isSelected return false.
     */
    @Override
    public void setChild(final int idx, final @TypeUseAnnotation Marker3 n)
    {
    }


    @Override
    public Marker3 getChild(final int idx)
    {
        return null;
    }


    @Override
    public Marker3 getChildAt(final int idx)
    {
        return null;
    }


    @Override
    public int getChildCount()
    {
        return 0;
    }


    @Override
    public int getDepth()
    {
        return 0;
    }


    @Override
    public int getParentCount()
    {
        return 0;
    }


    @Override
    public boolean isLeaf()
    {
        return false;
    }


    @Override
    public boolean isSelected(final int row)
    {
        return false;
    }
}
