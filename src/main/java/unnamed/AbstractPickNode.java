/*
 * A pickable scene item located at a single point, whose enabled flag gates most of its behaviour.
 * While it is off, picking, intersection, distance and containment report a miss, null or a far
 * value, and getPosition returns null. Setting a center through setCenter, setCenterExact,
 * applyParams or setLabeledPosition turns it on, and a null point given to applyParams or
 * setLabeledPosition turns it off. Picking and dragging convert between local and world
 * coordinates through PathKey with the item's path key. attachGeometry builds a Java 3D transform
 * group aimed along the host's endpoints and stores its shape on the pick result. PickFlag
 * properties are refused for both reading and writing.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Matrix4;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.nio.ByteBuffer;
import java.util.stream.Stream;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

/**
 * AbstractPickNode - Base class for pickable scene nodes that sit at a single point.
 */
public abstract class AbstractPickNode extends Item2 {

	// =========================================================================
	// CONSTANTS AND STATIC DATA
	// =========================================================================

    public static final double DEFAULT_SCALE = 2.0;

    // =========================================================================
    // INSTANCE FIELDS
    // =========================================================================

    /**
     * Indicates whether this node is currently active for picking.
     */
    protected boolean enabled = false;

    /**
     * The id of the attribute whose frame the positions read from text are given in.
     */
    protected int contextKey;

    // =========================================================================
    // CONSTRUCTORS
    // =========================================================================

    public AbstractPickNode() {
        visible = true;  // Visible by default
    }

    public AbstractPickNode(AppContext appContext, Document3 doc3) {
        super(appContext, doc3);
        visible = true;
    }

    // =========================================================================
    // PICKING AND INTERSECTION
    // =========================================================================

    @Override
	public int findNearest(int x, int y, GameHost canvas, MutablePoint3d rayOrigin, double maxDist) {
        // A disabled node never picks. A return of -1 means no hit, and 0 is the index of the
        // node's only point.
        if (!enabled) return -1;

        // Transform position through hierarchy and test distance
        MutablePoint3d worldPos = PathKey.transform(getPosition(), getPathKey());
        // IndexHit measures from the cursor (x, y) to the world-space point, and an infinite
        // distance is treated as a miss.
        double dist = IndexHit.nearestDistance(x, y, worldPos, canvas, maxDist);
        if (dist == Double.POSITIVE_INFINITY) return -1;

        return 0;  // Successful pick
    }

    @Override
    public MutablePoint3f getHandle(int mode, boolean computeOnly) {
        // With computeOnly set, a new point is returned that callers can fill without touching the
        // node. Otherwise the live position is returned, which is null while the node is disabled.
        return computeOnly ? new MutablePoint3f() : getPosition();
    }

    @Override
    public boolean intersects(Marker2 marker) {
        // The marker is tested against the world-space position, the same transform findNearest
        // uses, not against the local one.
        if (!enabled) return false;
        MutablePoint3d worldPos = PathKey.transform(getPosition(), getPathKey());
        return marker.hitTest(worldPos);
    }

    @Override
    public boolean canSelect(ConstraintHelper helper, GameHost canvas) {
        // A disabled node never blocks selection. An enabled one refuses it while the helper is in
        // TRANSLATE or ROTATE mode.
        if (!enabled) return true;
        switch (helper.mode) {
            case TRANSLATE:
            case ROTATE:
                return false;  // Disabled during transform operations
            default:
                return true;
        }
    }

    @Override
    public int getDragMode() {
        // 1 while a drag is under way, 0 otherwise.
        return isDragging() ? 1 : 0;
    }

    @Override
    public void processMotion(ConstraintHelper helper, GameHost canvas,
                              MutablePoint3d rayOrigin, int mode,
                              Attribute ctx, boolean preserveZ) {
        // The cursor point arrives in world space. The inverse path transform brings it into the
        // local frame before it is stored, matching the forward transform used when picking. mode
        // and ctx are not read here, and preserveZ is passed through as the flag.
        if (!enabled) return;

        // Transform cursor position to local coordinates
        MutablePoint3d localPos = PathKey.inverseTransform(rayOrigin, getPathKey());
        setPositionAt(CenterKey.CENTER, localPos, preserveZ);
    }

    @Override
    public int getPickOrder() {
        // Active nodes get order 0 and inactive ones -1, as decided by isAscending.
        return isAscending() ? 0 : -1;
    }

    /** The size the node is drawn with, in the document's units: the item's size. */
    public double getDisplaySize() {
        return getSize();
    }

    /** Whether the node is picked before the items under it: while it is active for picking. */
    protected boolean isAscending() {
        return enabled;
    }

    @Deprecated
    public void setLabeledPosition(MutablePoint3d pos, Attribute ctx, boolean flag) {
        // The label is taken from the context's name, or emptied when ctx is null. It changes even
        // when pos is null.
        label = (ctx != null) ? ctx.getName() : "";
        // A null point disables the node instead of moving it.
        if (pos == null) {
            enabled = false;
            return;
        }
        enabled = true;
        setPositionAt(CenterKey.CENTER, pos, flag);
    }

    // =========================================================================
    // GEOMETRY ATTACHMENT
    // =========================================================================

    /**
     * Attaches 3D geometry to this node for pick detection.
     */
    public void attachGeometry(@TypeUseAnnotation GameHost host, MutablePoint2d box, double radius,
                               double height, double offset, Appearance appearance, @TypeUseAnnotation PickResult2 result) {
        Vector3Double diff = new Vector3Double();
        Vector3Double diff2 = new Vector3Double();
        MutablePoint3d center = new MutablePoint3d();
        Settings4[] dt = ListItem2.getSettings();

        // The host writes two endpoints and a center for this node's path into the three new
        // objects, and the two endpoints are read next to aim the frame.
        host.computeEndpoints(diff, center, diff2, getPathKey());
        Geometry2.difference(diff, diff2).normalize();

        Frame2 frame = new Frame2();
        // The frame sits at the node's position and points along the difference of the two
        // endpoints, with diff2 as the second argument.
        frame.setPosition((Tuple3f) getPosition());
        frame.setDirection(Geometry2.difference(diff, diff2), diff2, false, false);

        // MeshBuilder may return null. Then nothing is added to the listener group and no shape is
        // found, but a property store holding a null shape is still set as the payload.
        TransformGroup tg = MeshBuilder.build(frame, box, radius, height, offset, appearance, getItemFlags());

        BranchGroup group = result.listener;
        if (tg != null) {
            group.addChild(tg);
        }

        // Find Shape3D child
        Shape3D shape3D = null;
        // Only the first child is examined, and it is kept only if it is a Shape3D.
        if (tg != null && tg.numChildren() > 0) {
            Node node = tg.getChild(0);
            if (node instanceof Shape3D) {
                shape3D = (Shape3D) node;
            }
        }

        // Store shape in property store and picked result
        PropertyStore ps = new PropertyStore();
        // The shape is keyed by entry 1 of the message table. The same store goes to both the pick
        // result and the transform group's user data, so the shape can be reached from either.
        ps.put(messages[1], shape3D);
        result.setPayload(ps);
        if (tg != null) {
            tg.setUserData(ps);
        }

        // When there is no current settings object, the settings list is replaced by a one-slot
        // array.
        if (Settings4.getCurrent() == null) {
            ListItem2.setSettings(new Settings4[1]);
        }
    }

    public boolean isHit(@TypeUseAnnotation GameHost canvas) {
        return false;
    }

    // =========================================================================
    // SELECTION AND STATE
    // =========================================================================

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean intersects(BoundingBox2 box) {
        if (!enabled) return false;
        // An invalid box contains nothing. Unlike the marker test, this one uses the local
        // position, not the world one.
        if (!BoundingBox2.isValid(box)) return false;
        return box.contains(getPosition());
    }

    @Override
    public void setHighlighted(boolean highlighted) {
    }

    @Override
    public void reset() {
        super.reset();
        // After the base reset, state 0 is set to false.
        setState(0, false);
    }

    // =========================================================================
    // DISTANCE AND CLASSIFICATION
    // =========================================================================

    @Override
    public double distanceTo(double x, double y, double z) {
        // A disabled node reports 1e10, far beyond ordinary scene distances.
        if (!enabled) return 1e10;
        Matrix4 mtx = getTransform();
        // Distance is measured to the translation column (m03, m13, m23) of the item's transform.
        return Geometry2.pointDistance(x, y, z, mtx.m03, mtx.m13, mtx.m23);
    }

    @Override
    public double distance(double x, double y, double z) {
        return distanceTo(x, y, z);
    }

    @Override
    public Containment classify(BoundingBox2 box) {
        if (!enabled) return Containment.EXCLUDED;
        if (!BoundingBox2.isValid(box)) return Containment.EXCLUDED;
        MutablePoint3f pos = getPosition();
        // A point is either inside or outside the box, and inside is reported as PARTIALLY.
        return box.containsCoords(pos.x, pos.y, pos.z) ? Containment.PARTIALLY : Containment.EXCLUDED;
    }

    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 bounds = computeBounds();
        if (!BoundingBox2.isValid(bounds)) return null;
        // An invalid computed box yields null, and a valid one is expanded by 1.0 before it is
        // returned.
        bounds.expand(1.0);
        return bounds;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    // =========================================================================
    // GEOMETRY GENERATION
    // =========================================================================

    /**
     * Creates a highlight geometry at the intersection point.
     *
     * @param rayOrigin the ray origin
     * @param rayDirection the ray direction
     * @return intersection result with color, or null if not intersecting
     */
    @Override
    public IntersectionResult intersect(MutablePoint3d rayOrigin, Vector3Double rayDirection) {
        if (!isActive()) return null;

        // The position is copied into a new double-precision point, so the intersector works on
        // that copy and not on the node's own point object.
        IntersectionResult ir = PlaneIntersector.intersect(rayOrigin, rayDirection, new MutablePoint3d(getPosition()), 0.1);
        if (ir == null) return null;

        // The result's color is the highlight color's RGB int, or 0 when there is no highlight
        // color.
        int color = (getHighlightColor() != null) ? getHighlightColor().getRGB() : 0;
        ir.setColor(color);
        return ir;
    }

    @Override
    public Mesh buildMesh(boolean highlighted, boolean selected,
                               double radius, int depth, double scale,
                               boolean flag1, boolean flag2) {
        return null;
    }

    // =========================================================================
    // I/O AND SERIALIZATION
    // =========================================================================

    @Override
    public boolean writeTo(ByteBuffer buf) {
        MutablePoint3f pos = getPosition();
        // Only when a position exists are twelve bytes written: x, y and z as four-byte floats. A
        // disabled node writes nothing and returns false.
        if (pos == null) return false;
        buf.putFloat(pos.x).putFloat(pos.y).putFloat(pos.z);
        return true;
    }

    @Override
    public boolean applyParams(Tuple3Distance vecDist, boolean replace) {
        // A null vector disables the node. Otherwise setCenterExact enables it and stores the
        // three doubles, passing replace as its flag.
        if (vecDist == null) {
            enabled = false;
            return false;
        }
        return setCenterExact(vecDist.getXDouble(), vecDist.getYDouble(), vecDist.getZDouble(), replace);
    }

    // =========================================================================
    // POSITION
    // =========================================================================

    @TypeUseMarker
    @Override
    public MutablePoint3f getPosition() {
        // Callers must expect null while the node is disabled. getBoundsFor reads the base
        // position directly, after its own isActive check.
        return enabled ? super.getPosition() : null;
    }

    public MutablePoint3f getBoundsFor(boolean computeOnly) {
        if (!isActive()) return null;
        // Behaves like getHandle, except that it returns null rather than a point when the node is
        // inactive.
        return computeOnly ? new MutablePoint3f() : super.getPosition();
    }

    @Override
    public boolean setCenter(float x, float y, float z, boolean flag) {
        // An explicit center enables the node before the base class stores it, whatever the base
        // call returns.
        enabled = true;
        return super.setCenter(x, y, z, flag);
    }

    @Override
    public boolean setCenterExact(double x, double y, double z, boolean flag) {
        enabled = true;
        return super.setCenterExact(x, y, z, flag);
    }

    // =========================================================================
    // PROPERTIES
    // =========================================================================

    @Override
    public Stream<PropertyKey3> getPropertyKeys() {
        // PickFlag constants are offered as keys after the inherited ones.
        return Stream.concat(super.getPropertyKeys(), Stream.of(PickFlag.values()));
    }

    @Override
    public boolean setValue(PropertyKey3 key, Object value, boolean replace) {
        // Keys that are not PickFlags go to the base class after ensureInitialized. PickFlag keys
        // are rejected: an error is logged from message entries 2 and 0 plus the key, and false is
        // returned.
        PickFlag flag = key.asType(PickFlag.class);
        if (flag == null) {
            ensureInitialized();
            return super.setValue(key, value, replace);
        }
        Log.LOG.error(messages[2] + getClass().getSimpleName() + messages[0] + key + "");
        return false;
    }

    @Override
    public Object getValue(PropertyKey3 key) {
        PickFlag flag = key.asType(PickFlag.class);
        if (flag == null) {
            return super.getValue(key);
        }
        // Reading a PickFlag key throws, whereas setValue only logs and returns false.
        throw new UnsupportedOperationException();
    }

    // =========================================================================
    // STATIC DATA - String table for internal use
    // =========================================================================

    static {
        // Builds the three-entry message table from a source string. Each entry is a run of
        // characters, each XORed with 40 and with a key that cycles through seven values by
        // position. The first run is ten characters long, and each later run's length is read from
        // the character just before it.
        String[] data = new String[3];
        int n = 0;
        String s = "";
        int b = "".length();
        char chunkLength = '\n';
        int index = -1;
        if (s.isEmpty()) Arrays.fill(data, ""); else while (true) {
            char[] encoded = s.substring(++index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 43;
                        break;
                    case 4:
                        key = 119;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 25;
                        break;
                }
                encoded[pos] ^= 40 ^ key;
                pos++;
            } while (pos < encoded.length);
            // Entries are interned and stored in the order they are decoded.
            data[n++] = new String(encoded).intern();
            // Decoding stops once the index reaches the source length b.
            if ((index += chunkLength) >= b) {
                break;
            }
            // Each following entry is prefixed by its length
            chunkLength = s.charAt(index);
        }
        messages = data;
    }

    /**
     * Filled once by the static block. Entry 1 keys the shape in attachGeometry, and entries 2 and
     * 0 frame the log message in setValue.
     */
    private static final String[] messages;
}
