/*
 * Wraps one Java3D Shape3D in a detachable, non-pickable BranchGroup and drives its point
 * rendering through shader parameters on a ShaderAppearance owned by each group. Shader parameter
 * names come from a table filled once at class load, and every shader call and key field indexes
 * into that table. A single shared PointAttributes object is set on each appearance the class
 * creates, so the static setters, and an AppContext listener that calls them, change point size
 * and antialiasing for every group still using it. Constructors fill a 2D bounding store and hand
 * builder geometry to applyData, while instance setters forward position, weight, alpha, colour
 * ramp and flag values to bound shader properties.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

import geometry.Color3Float;
import geometry.Color4Float;
import geometry.MutablePoint2i;

/**
 * A Java3D BranchGroup holding a single point shape that is drawn with a shader appearance.
 */
public class PointGroup extends BranchGroup {

    private static final float defaultSize = 1;
    private static final boolean defaultAntialias = false;

    /**
     * Filled by the static block below; static initializers run in source order, so that block
     * must stay above every field and static block that reads from this array.
     */
    private static final String[] names;

    static {
        // The shader property names are stored in two encoded tables
        String[] decoded = new String[38];
        // decodeTable returns the next free slot, so the second call continues filling the same
        // array where the first stopped.
        int count = decodeTable(decoded, 0, "", '\u0016', 117);
        decodeTable(decoded, count, "", '\u0011', 12);
        names = decoded;
    }

    protected static final PointAttributes mainAttributes = new PointAttributes(defaultSize, defaultAntialias);
    protected static final PointAttributes selectedAttributes = new PointAttributes(defaultSize, defaultAntialias);

    protected static final PointAttributes hoverAttributes = new PointAttributes(defaultSize, defaultAntialias);

    /**
     * The one instance given to every appearance from createAppearance; changing it changes the
     * point size and antialiasing of all groups that still use it.
     */
    protected static final PointAttributes sharedAttributes = new PointAttributes(defaultSize, defaultAntialias);

    private static ShaderFactory shaderFactory;

    static {
        // Without these write capabilities Java3D rejects setPointSize and
        // setPointAntialiasingEnable once the attributes belong to a live scene graph.
        sharedAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        sharedAttributes.setCapability(PointAttributes.ALLOW_ANTIALIASING_WRITE);
        // Registers applyPointSettings with AppContext for this item, so point size can be
        // reapplied to all groups without touching any instance.
        AppContext.addListener(PointGroup::applyPointSettings, new TextItem(names[36]));
        // Must run before any instance exists, because the appearance field initializer calls
        // createAppearance, which uses this factory.
        shaderFactory = ShaderFactory.create(names[5]);
    }

    protected static final double invPi = 0.31830987334251404;

    private static final String keyH = names[22];

    private static final String keyI = names[25];

    public static final String keyJ = names[23];

    @NotImplemented
    @Deprecated
    public static final String keyK = names[15];

    @NotImplemented
    @Deprecated
    public static final String keyL = names[14];

    public static final String keyM = names[33];

    public static final String keyN = names[1];

    public static final String keyO = names[21];

    private ShaderAppearance appearance = createAppearance();

    private int pointCount = 0;

    private BoundingBox2 pointStore = null;

    /** The shape holding the point geometry */
    private Shape3D shape;

    private ScheduledFuture<?> pendingTask;

    private boolean highlighted;

    private FloatProperty sizeProp;

    private Color4Float lastPosition;

    private FloatProperty positionProp;

    private FloatProperty alphaProp;

    private FloatProperty weightProp;

    private FloatProperty scaleProp;

    private FloatProperty rotationProp;

    private FloatProperty countProp;

    private FloatProperty distanceProp;

    /**
     * The first chunk is firstLength chars long; each later chunk is preceded by one char whose
     * code is that chunk's length, which the loop skips before reading. Each chunk is decoded into
     * target starting at count, and the index after the last written slot is returned.
     */
    private static int decodeTable(String[] target, int count, String table, int firstLength, int key) {
        if (table.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        int length = table.length();
        int chunkLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            target[count++] = decode(table.substring(index, index + chunkLength), key);
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            // Each following chunk is prefixed with its length
            chunkLength = table.charAt(index);
        }
    }

    /**
     * Each char is XORed with key XOR a mask picked from seven fixed values by its position modulo
     * 7, so position 7 reuses the mask of position 0; the result is interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setHighlighted(boolean b) {
        highlighted = b;
        // The flag reaches the shader as a float, 1f when highlighted and 0f otherwise.
        shaderFactory.setValue(appearance, names[34], highlighted ? 1f : 0f);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public BoundingBox2 getPointStore() {
        return pointStore;
    }

    @Override
    public void detach() {
        // Works on a live group only because the constructor sets ALLOW_DETACH.
        super.detach();

        if (pendingTask != null) {
            // Passing false lets a task already running finish instead of interrupting it.
            pendingTask.cancel(false);
        }
    }

    private static ShaderAppearance createAppearance() {
        // Created with no canvas; the shared attributes are attached so global size and antialias
        // changes apply to this appearance.
        ShaderAppearance appearance = shaderFactory.createAppearance((Canvas3D) null);
        appearance.setPointAttributes(sharedAttributes);
        return appearance;
    }

    public PointGroup() {
        super();
        setPickable(false);
        setCapability(BranchGroup.ALLOW_DETACH);

        setUserData(names[6]);

        // Each binding is kept as a handle, so the setters later write straight to the property
        // instead of going through the factory by name.
        sizeProp = shaderFactory.bindProperty(appearance, names[16], Float.class);
        positionProp = shaderFactory.bindProperty(appearance, names[4], MutablePoint2i.class);
        alphaProp = shaderFactory.bindProperty(appearance, names[28], Float.class);
        weightProp = shaderFactory.bindProperty(appearance, names[32], Float.class);
        scaleProp = shaderFactory.bindProperty(appearance, names[27], Float.class);
        rotationProp = shaderFactory.bindProperty(appearance, names[0], Float.class);
        countProp = shaderFactory.bindProperty(appearance, names[3], Integer.class);
        distanceProp = shaderFactory.bindProperty(appearance, names[31], Float.class);
        // Three shader parameters start at 1f for every new group.
        shaderFactory.setValue(appearance, names[19], 1f);
        shaderFactory.setValue(appearance, names[7], 1f);
        shaderFactory.setValue(appearance, names[29], 1f);

        // Shape
        shape = new Shape3D();
        // Geometry and appearance write capabilities let applyData and setShapeAppearance swap
        // them after the group is live.
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        shape.setAppearance(appearance);
        addChild(shape);

        // With no current marker, a one-slot marker array with a null entry is installed, so
        // applyStyle later finds a non-null marker array.
        if (LayerMarker.current() == null) {
            LayerExporter.setMarkers(new LayerMarker[1]);
        }
    }

    /**
     * Returns false without touching the shader when the new position is not above the last one.
     * With nextPositions at y 5 and no last position, the flag becomes 1f, the position (x, y, z,
     * 0) is sent and true is returned; a null argument sends flag 0f and a default position and
     * returns false.
     */
    public boolean updatePosition(Color3Float nextPositions) {
        boolean result = isAbove(nextPositions, lastPosition);
        if (nextPositions != null && !result) {
            return false;
        }

        Color4Float position = (nextPositions == null) ? new Color4Float()
                : new Color4Float(nextPositions.x, nextPositions.y, nextPositions.z, 0);

        boolean hasZeroPosition = nextPositions == null;
        shaderFactory.setValue(appearance, names[20], hasZeroPosition ? 0f : 1f);
        shaderFactory.setValue(appearance, names[13], position);

        return result;
    }

    private static boolean isAbove(Color3Float pos0, Color4Float pos1) {
        // True only for a non-null pos0 that either has nothing to compare with or has a strictly
        // greater y; y 3 against y 2 is true, equal y is false.
        boolean result = pos0 != null
                && (pos1 == null || pos0.getY() > pos1.getY());

        return result;
    }

    public PointGroup(PointCloudBuilder builder, boolean isHighlighted) {
        this();
        highlighted = isHighlighted;
        // A null builder leaves the store empty, and applyData then sets the point count to zero.
        pointStore = new BoundingBox2();

        if (builder != null) {
            pointStore.merge(builder.accumulator);
        }

        applyData(builder);

        // Groups built from a builder start with lighting turned off.
        setLit(false);
    }

    /** A group showing the builder's points drawn with the given point attributes (size, antialiasing). */
    public PointGroup(PointCloudBuilder builder, PointAttributes attributes) {
        this(builder, false);
        // A null argument keeps the shared attributes; any other value cuts this group off from
        // the global size and antialias setters.
        if (attributes != null) {
            appearance.setPointAttributes(attributes);
        }
    }

    public void applyData(PointCloudBuilder builder) {
        String cloudName = builder != null ? builder.getName() : null;
        // The count is updated even when the builder has no geometry.
        pointCount = builder != null ? builder.pointCount : 0;
        // Reapplying the group's own appearance undoes any earlier setShapeAppearance call.
        shape.setAppearance(appearance);

        // A null geometry is never set on the shape
        Geometry geometry = (builder != null) ? builder.geometry : null;
        if (geometry != null) {
            // Compared by reference, so the same geometry object is not set again.
            if (shape.getGeometry() != geometry) {
                shape.setGeometry(geometry);
            }
            shape.setUserData(cloudName);
        }
    }

    public PointGroup(List<Point2> positions, PathKey pathKey) {
        this();
        pointStore = new BoundingBox2();

        // A null or empty list leaves the store empty, the count at zero and the shape without
        // geometry.
        if (positions != null && !positions.isEmpty()) {
            pointStore.addAll(positions);
            loadFrom(positions, pathKey);
        }
    }

    private void loadFrom(List<Point2> positions, PathKey pathKey) {
        if (CollectionUtil.isEmpty(positions)) {
            return;
        }

        PointCloudBuilder pointCloudBuilder = new PointCloudBuilder(positions.stream(), positions.size(), new float[0], false, false, 10);

        // Data is applied only when the builder produced geometry; otherwise the count stays zero.
        if (pointCloudBuilder.hasGeometry()) {
            applyData(pointCloudBuilder);
        }
    }

    /**
     * The replacement lasts until the next applyData call, which restores the group's own
     * appearance.
     */
    public void setShapeAppearance(Appearance appearance) {
        if (shape != null) {
            shape.setAppearance(appearance);
        }
    }

    public static void applyPointSettings(AppContext context) {
        // Only the size comes from the context; the current antialias setting is kept.
        boolean antialias = sharedAttributes.getPointAntialiasingEnable();
        setPointSizeAndAntialias(context.getPointSize(), antialias);
    }

    public static void setPointSizeAndAntialias(float point, boolean antialias) {
        setPointSize(point);
        setAntialias(antialias);
    }

    public static void setPointSize(float point) {
        // Affects every group whose appearance still holds the shared attributes.
        sharedAttributes.setPointSize(point);
    }

    public static void setAntialias(boolean antialias) {
        sharedAttributes.setPointAntialiasingEnable(antialias);
    }

    public void applyParams(float pWidth, boolean isDark, double baseDistance, Color3Float cameraPos, PropertyStore properties) {
    }

    public static boolean isAntialias() {
        return sharedAttributes.getPointAntialiasingEnable();
    }

    public static PointAttributes getPointAttributes() {
        return sharedAttributes;
    }

    /**
     * Writes the six bound properties in turn; lvl goes to the integer count property.
     */
    public void setAll(MutablePoint2i pos, float nextPointWeight, float alpha, float scale, float rotation, int lvl) {
        positionProp.set(pos);
        weightProp.set(nextPointWeight);
        alphaProp.set(alpha);
        scaleProp.set(scale);
        rotationProp.set(rotation);
        countProp.set(lvl);
    }

    public void setDistance(double baseDistance) {
        // The distance is narrowed to float for the shader.
        distanceProp.set((float) baseDistance);
    }

    public void setSize(float nextPointWeight) {
        // If no size property is bound yet, one is bound before the value is written.
        if (sizeProp == null) {
            sizeProp = shaderFactory.bindProperty(appearance, names[8], Float.class);
        }

        sizeProp.set(nextPointWeight);
    }

    /**
     * With useColor, ramp must be non-null, and its offsets, stops, blend and stop count are sent;
     * if a marker array exists the method stops there. Otherwise, including whenever useColor is
     * false, a second set of parameters gets zero and placeholder values.
     */
    public void applyStyle(boolean useColor, ColorRamp ramp) {
        LayerMarker[] markers = LayerExporter.getMarkers();

        if (useColor) {
            shaderFactory.setValue(appearance, names[9], 1f);

            shaderFactory.setValue(appearance, names[26], ramp.offsets());
            shaderFactory.setValue(appearance, names[37], ramp.stops());
            shaderFactory.setValue(appearance, names[35], ShaderFactory.toUniform(ramp.blend()));
            shaderFactory.setValue(appearance, names[11], ramp.stopCount());

            if (markers != null) {
                return;
            }
        }

        shaderFactory.setValue(appearance, names[18], 0f);

        shaderFactory.setValue(appearance, names[30], ColorRamp.PLACEHOLDER_OFFSETS);
        shaderFactory.setValue(appearance, names[2], ColorRamp.PLACEHOLDER_POINTS);
        shaderFactory.setValue(appearance, names[24], ShaderFactory.defaultUniform);
        shaderFactory.setValue(appearance, names[10], 0);
    }

    public void resetAppearance() {
        // Resetting is left to the factory, which receives this group's appearance.
        shaderFactory.reset(appearance);
    }

    public void setEnabled(boolean b) {
        // The enabled flag reaches the shader as 1f or 0f.
        shaderFactory.setValue(appearance, names[17], b ? 1f : 0f);
    }

    public void setLit(boolean b) {
        // Unlike the other flags, the boolean is passed to the factory as is, not as a float.
        shaderFactory.setValue(appearance, names[12], b);
    }
}
