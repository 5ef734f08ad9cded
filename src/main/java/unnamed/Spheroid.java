/*
 * Models a round solid with one radius and one height, kept as two floats that are turned into
 * meshes, bounds, reports, property values and saved state. Geometry is produced by
 * SpheroidBuilder from radius, height and SEGMENTS, and rebuild caches its counts, bounds and
 * maxExtent after any load or reset. Hit testing maps a world point through the inverse transform
 * into local space, with z as the axis and z = 0 as the base. Property editing goes through
 * DimensionKind keys; all other keys fall through to Item2. Text and binary formats both store the
 * diameter, not the radius, and the read methods halve it back.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.Matrix4;
import geometry.Vector3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Spheroid
 */
public class Spheroid extends Item2 {
    /**
     * Identifier returned by getTypeId for this item kind.
     */
    public static final int TYPE_ID = 3414;

    /**
     * Reported by getDimensionCount.
     */
    protected static final int DIMENSIONS = 2; // radius, height
    /**
     * Segment count passed to every SpheroidBuilder this class creates, so the mesh, the outline
     * and the cached counts share one resolution.
     */
    protected static final int SEGMENTS = 24;

    /**
     * Written and read by both persistence formats; loadProperties clears it only through
     * updateFlags, which does nothing when the value is already the same.
     */
    protected boolean flatEnds = true;
    protected float   radius = 0, height = 0;
    /**
     * Cached by rebuild from the last builder, so they stay at their old values until rebuild runs
     * with a non-null transform.
     */
    protected int     faceCount, vertexCount;
    /**
     * Set by rebuild only when the world bounds are valid; otherwise the previous value stays.
     */
    protected float   maxExtent;

    /**
     * Lookup table of text keys and labels, filled once by the static block below and indexed by
     * fixed positions throughout the class.
     */
    private static final String[] STRINGS;

    static {
        // unpack the encoded string table
        String[] decoded = new String[30];
        // The loop reads the packed text in chunks: each chunk is followed by a char that gives
        // the length of the next one, and each decoded chunk fills the next table slot.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 4;
        int position = -1;
        int key = 8;
        boolean lastPart = false;
        // With no packed text, every one of the 30 slots is filled, so no lookup by index meets a
        // null.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // Each char is XORed with the current key and a mask that cycles through seven
                // fixed values by position in the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // A char still left after the chunk is read as the next chunk length; at the end of
            // the text a second pass starts with new parameters, and lastPart stops the loop after
            // it.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            position = -1;
            key = 62;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * With scaled false, the stored radius is multiplied by getScale; for example, radius 0.5 and
     * scale 2 give 2 * 0.5 * 2 = 2.
     */
    public float getDiameter(boolean scaled) {
        return 2 * radius * (scaled ? 1 : getScale());
    }

    public float getHeight(boolean scaled) {
        return height * (scaled ? 1 : getScale());
    }

    public void setHeight(double value) {
        height = (float)value;
    }

    /**
     * Area of the circle from the chosen diameter; a diameter of 2 gives PI.
     */
    public float getArea(boolean scaled) {
        float r = getDiameter(scaled) / 2;
        return (float)(Math.PI * r * r);
    }

    public void setDiameter(double value) {
        radius = (float) (0.5 * value);
    }

    public void setRadius(double value) {
        radius = (float) value;
    }

    public Measure<Quantity> diameterValue(boolean scaled) {
        return Options.forLinear(getDiameter(scaled));
    }

    private Measure<Quantity> heightValue(boolean scaled) {
        return Options.forLinear(getHeight(scaled));
    }

    public Measure<Quantity> areaValue(boolean scaled) {
        return Options.forArea(SquareMetreUnit.METRE2, getArea(scaled));
    }

    /**
     * The inverse of getHeight: an unscaled value is divided by getScale before storing, so
     * setHeightScaled(4, false) at scale 2 stores 2.
     */
    public void setHeightScaled(float value, boolean scaled) {
        setHeight(scaled ? value : value / getScale());
    }

    public void setDiameterScaled(float value, boolean scaled) {
        setDiameter(scaled ? value : value / getScale());
    }

    public void setRadiusScaled(float value, boolean scaled) {
        setRadius(scaled ? value : value / getScale());
    }

    public ArrayList<Vector3> getVertices() {
        return null;
    }

    @Override
    public int getHandleCount() {
        return 0;
    }

    @Override
    public Vector3 getHandle(int i, boolean w) {
        return null;
    }

    @Override
    public void reset() {
        // Delegates to resetShape, which rebuilds the cached geometry and marks the item modified.
        resetShape(true);
    }

    public void resetShape(boolean updateUI) {
        rebuild();
        markModified(true);
    }


    /**
     * DefaultConstructor.
     */
    public Spheroid() {
    }

    /**
     * @param gameHost
     * @param parent
     */
    public Spheroid(AppContext gameHost, Document3 parent) {
        // The flags are cleared and the defaults applied after the base constructor has set up the
        // host and parent.
        super(gameHost, parent);
        setFlags(0L, false);
        initDefaults();
    }

    /**
     * @param appContext
     * @param document
     */
    @Override
    public void attach(AppContext appContext, Document3 document) {
        // Defaults are applied again after each attach, so the item comes out unlocked whatever
        // state it had before.
        super.attach(appContext, document);
        initDefaults();
    }

    @Override
    public void initDefaults() {
        setLocked(false);
    }

    @Override
    public void rebuild() {
        // Without a transform no world bounds can be computed, so the counts, bounds and maxExtent
        // keep their old values.
        Matrix4 mat = getTransform();
        if (mat == null)
            return;

        SpheroidBuilder sphere = new SpheroidBuilder(radius, height, SEGMENTS, false);
        faceCount = sphere.getFaceCount();
        vertexCount = sphere.getVertexCount();
        Vector3[] verts = sphere.getVertices();

        // Both boxes are replaced rather than extended, so vertices from an earlier shape never
        // remain in them.
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();
        if (verts != null)
            for (Vector3 v : verts) {
                localBounds.add(v);

                Vector3 w = new Vector3(v);
                mat.transform(w);
                worldBounds.add(w);
            }
        if (worldBounds.isValid()) {
            // Uses the smaller of the X size and the larger of Y and Z; for sizes 2, 2 and 1 at
            // scale 1 this gives 1.1 * min(2, 2) = 2.2.
            maxExtent = 1.1f * getScale()
                * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        }
        onShapeChanged();
    }

    @Override
    public Object buildPartList() {
        List<Object> result = new ArrayList<Object>();
        boolean frc = true;

        // Unlike rebuild, the builder is asked for its flagged variant here; the list is empty
        // when it yields no outline.
        SpheroidBuilder sphere = new SpheroidBuilder(radius, height, SEGMENTS, frc);
        if (sphere.getOutline() != null)
            result.add(sphere.getOutline());
        return result;
    }

    @Override
    public void loadProperties(List<String> lines, InfoList i) {
        // Fields and transform are reset first, so keys missing from the lines fall back to zero
        // size, flat ends and identity.
        radius = 0;
        height = 0;
        flatEnds = true;
        Matrix4 xform = new Matrix4();
        xform.setIdentity();
        for (String str : lines) {
            String[] values = str.split(STRINGS[15]);
            String k = values[0];
            // A line that does not split into exactly two parts gets an empty value, and
            // Float.parseFloat on that throws NumberFormatException.
            String v = values.length == 2 ? values[1] : "";
            if (k.equals(STRINGS[6]) || k.equals(STRINGS[11])
                    || k.equals(STRINGS[17]) || k.equals(STRINGS[25])) {
                // Any of these four keys hands the split line to TransformUtil.parseRow, which
                // fills the shared matrix.
                TransformUtil.parseRow(values, xform);
            } else if (k.equals(STRINGS[20])) {
                // The stored value is a diameter, so it is halved into radius: 3 gives 1.5.
                radius = Float.parseFloat(v.trim()) * 0.5f;
            } else if (k.equals(STRINGS[9])) {
                height = Float.parseFloat(v.trim());
            } else if (k.equals(STRINGS[3])) {
                // A value of 0 clears flatEnds without regeneration or a view refresh; rebuild and
                // markModified below follow in any case.
                if (Integer.parseInt(v.trim()) == 0)
                    updateFlags(false, false, false);
            }
        }
        setTransform(xform);
        rebuild();
        markModified(true);
    }

    @Override
    public List<String> getInfoLines() {
        // Starts from the transform lines and appends the diameter, the height and, only when the
        // ends are not flat, one extra line.
        List<String> lines = TransformUtil.toLines(getLocalTransform());
        float diam = radius * 2f;
        lines.add(STRINGS[26] + diam);
        float h = height;
        lines.add(STRINGS[27] + h);

        if (!flatEnds) {
            lines.add(STRINGS[24]);
        }
        return lines;
    }

    @Override
    public void updateView() {
    }

    @Override
    public boolean canSelect(ConstraintHelper grid, GameHost g) {
        // Selection is refused while the grid helper has a pending operation.
        if (grid != null && grid.isPending())
            return false;

        return true;
    }

    @Override
    public void setRendered(boolean value) {
        rendered = value;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        // Items without bounds report a very large distance, so they rank last in any nearest-item
        // search.
        if (!hasBounds())
            return 1e10;
        Vector3 point = new Vector3((float)x, (float)y, (float)z);

        // The point is moved into local space, where the axis is z and the base lies at z = 0.
        Matrix4 m1 = getInverseTransform();
        m1.transform(point);

        double r2 = point.x * point.x + point.y * point.y;
        // Below the base, distance is measured to the base disk: point (3, 0, -4) with radius 1
        // gives r = 3, rd = 2, sqrt(16 + 4) = sqrt(20), times scale.
        if (point.z < 0) {
            float r = (float) Math.sqrt(r2);
            float rd = Math.max(r - radius, 0);
            return getScale() * Math.sqrt(point.z * point.z + rd * rd);
        }

        // Points inside the upper half of the ellipsoid with semi-axes radius, radius and height
        // are at distance zero.
        if (r2 / (radius * radius) + point.z * point.z / (height * height) <= 1)
            return getScale() * 0;

        // approximation blending the radial and axial deviations by elevation angle
        double dist2 = r2 + point.z * point.z;
        double dd = Math.sqrt(dist2);
        // p is the squared sine of the elevation; at (0, 0, 5) with height 2, p = 1 and the result
        // is scale * (5 - 2)^2 = 9 * scale.
        double p = Math.pow(point.z/dd, 2);
        dist2 = (1 - p) * Math.pow(dd - radius, 2)
                + p * Math.pow(dd - height, 2);
        return getScale() * dist2;
    }

    @Override
    public boolean contains(double x, double y, double z) {
        if (!hasBounds())
            return false;
        Vector3 point = new Vector3((float)x, (float)y, (float)z);

        Matrix4 m1 = getInverseTransform();
        m1.transform(point);

        double r2 = point.x * point.x + point.y * point.y;
        // Only the half above the base plane counts as inside.
        if (point.z < 0 ) {
            return false;
        }

        // Ellipsoid test: with radius 2 and height 1, point (1, 0, 0.5) gives 1/4 + 0.25 = 0.5, so
        // it is inside.
        if (r2 / (radius * radius) + point.z * point.z / (height * height) <= 1)
            return true;
        return false;
    }

    @Override
    public String getTypeName() {
        return STRINGS[22];
    }

    @Override
    public String getDisplayName() {
        return getTypeName();
    }

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    @Override
    public int getFaceCount() {
        return faceCount;
    }

    @Override
    public int getExportVertexCount() {
        return vertexCount;
    }

    @Override
    public int getExportFaceCount() {
        return faceCount;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    public boolean isFlatEnds() {
        return flatEnds;
    }
    public void setFlatEnds(boolean flatEnds) {
        this.flatEnds = flatEnds;
    }

    /**
     *
     * @param flatEnds New flag value
     * @param regen Regenerate rest of shape
     * @param updateUI Refresh the view
     */
    public void updateFlags(boolean flatEnds, boolean regen, boolean updateUI) {
        // Does nothing when the value is unchanged, so repeated calls fire no invalidation or
        // notifications.
        if (this.flatEnds == flatEnds)
            return;
        setFlatEnds(flatEnds);
        invalidate();
        // regen asks the host to recalculate the shape, and updateUI refreshes the view; each is
        // optional and independent.
        if (regen)
            notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        if (updateUI)
            refreshView(false);
    }

    @Override
    public Stream<PropertyKey3> getPropertyKeys() {
        // Adds every DimensionKind constant to the base keys, so getValue, getState and setValue
        // must each handle them.
        return Stream.concat(super.getPropertyKeys(), Stream.of(DimensionKind.values()));
    }

    @Override
    public Object getValue(PropertyKey3 key) {
        DimensionKind dim = key.asType(DimensionKind.class);
        if (dim == null) {
            return super.getValue(key);
        }
        boolean scaled = false;
        switch (dim) {
            case RADIUS:
            case DIAMETER:
                // RADIUS reuses the diameter measure and scales it by 0.5.
                return diameterValue(scaled).scale(dim == DimensionKind.RADIUS ? 0.5 : 1.0);
            case HEIGHT:
                return heightValue(scaled);
            case AREAUV:
                return areaValue(scaled);
            default:
                AppLog.LOGGER.error(STRINGS[13] + getClass().getSimpleName()
                        + STRINGS[16] + key + "");
                return null;
        }
    }


    @Override
    public AccessMode getState(PropertyKey3 key, Object newValue) {
        DimensionKind dim = key.asType(DimensionKind.class);
        if (dim == null) {
            return super.getState(key, newValue);
        }
        switch (dim) {
            case RADIUS:
            case DIAMETER:
            case HEIGHT:
            case AREAUV:
                // The four dimension keys share the item's default access; any other DimensionKind
                // is logged and made read-only.
                return getDefaultAccess();
            default:
                AppLog.LOGGER.error(STRINGS[13] + getClass().getSimpleName()
                        + STRINGS[10] + key + "");
                return AccessMode.READ_ONLY;
        }
    }

    @Override
    public boolean setValue(PropertyKey3 key, Object newValue, boolean notifyTree) {
        DimensionKind dim = key.asType(DimensionKind.class);
        if (dim == null) {
            return super.setValue(key, newValue, notifyTree);
        }
        boolean scaled = false;
        // The old value is read before any change so firePropertyChange can report the previous
        // measure.
        Object oldValue = getValue(key);
        switch (dim) {
            case RADIUS:
            case DIAMETER:
                Measure mr = Measure.parseLength(newValue, Unit.METRE);
                if (mr == null)
                    return false;
                Measure oldArea = areaValue(scaled);
                // The input is converted to metres, and a radius is doubled, so both keys store a
                // diameter; the area derived from it is then announced with its old value.
                setDiameterScaled(mr.to(Unit.METRE).floatValue()
                        * (dim == DimensionKind.RADIUS ? 2 : 1), scaled);
                fireDerivedChange(DimensionKind.AREAUV, oldArea);
                break;
            case HEIGHT: {
                Measure mh = Measure.parseLength(newValue, Unit.METRE);
                if (mh == null)
                    return false;
                setHeightScaled(mh.floatValue(), scaled);
                break;
            }
            case AREAUV: {
                Measure marea = Measure.parseArea(newValue, SquareMetreUnit.METRE2);
                if (marea == null)
                    return false;
                // The radius comes from area / PI: an area of PI gives vx2 = 1, a radius of 1 and
                // a diameter of 2.
                double vx2 = marea.floatValue() / Math.PI;
                float area = (float) Math.sqrt(vx2);
                Measure diam = diameterValue(scaled);
                setDiameterScaled(2 * area, scaled);
                fireDerivedChange(DimensionKind.DIAMETER, diam);
                break;
            }
            default:
                AppLog.LOGGER.error(STRINGS[1] + getClass().getSimpleName()
                        + STRINGS[19] + key + "");
                return false;
        }
        // Reached only when a value was parsed and stored; a parse failure returns false before
        // any change or event.
        firePropertyChange(key, oldValue, true, notifyTree, notifyTree);
        return true;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyNames() {
        Map<PropertyKey3, String> result = super.getPropertyNames();
        // Only RADIUS, HEIGHT and AREAUV get names here; DIAMETER is still served by getValue and
        // setValue.
        result.put(DimensionKind.RADIUS, Messages.get(STRINGS[14]));
        result.put(DimensionKind.HEIGHT, Messages.get(STRINGS[8]));
        result.put(DimensionKind.AREAUV,
                Messages.get(STRINGS[23]));
        return result;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyValues() {
        Map<PropertyKey3, String> result = super.getPropertyValues();
        addBaseDescriptions(result);
        addDescription(DimensionKind.RADIUS, result);
        addDescription(DimensionKind.HEIGHT, result);
        addDescription(DimensionKind.AREAUV, result);
        return result;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public List<String> getDescriptionLines() {
        boolean scaled = false;
        String s0, s1;
        // Half the diameter times 1000, so a radius of 0.25 is shown as 250; the height is scaled
        // by 1000 too.
        double diam = 0.5 * getDiameter(scaled) * 1000.0;
        double h = getHeight(scaled) * 1000;

        List<String> result = new ArrayList<>();

        {
            s0 = String.format(Locale.US, STRINGS[0], diam);
            s1 = String.format(Locale.US, STRINGS[29], h);
            result.add(STRINGS[7]
                    + s0
                    + STRINGS[5]
                    + s1);
        }

        return result;
    }

    @Override
    protected Matrix4 createDefaultTransform() {
        return CoordinateSystemUtil.newMirror4fInv();
    }

    @Override
    public List<String> getReportLines(Matrix4Double scale, String fmt, String label) {
        List<String> content = new ArrayList<String>();
        String content2 = "";

        // A label is appended after a space; with none, the title line stands alone.
        content2 = label != null ? " " + label : "";
        content.add(STRINGS[4] + content2);

        // A group line is added only when source names exist.
        if (!CollectionUtil.isEmpty(getSourceNames())) {
            String grp = ReportExporter2.groupByName(getSourceNames()) + "";
            content.add(STRINGS[21] + grp + "");
        }

        {
            String s = formatPosition(getPosition(), scale, null);
            content.add(STRINGS[18] + s);
        }

        {
            String s = formatOrientation(scale);
            content.add(STRINGS[12] + s);
        }

        {
            // Both sizes are taken with scaled false, so getScale is already applied before the
            // report scale formats them.
            String s = ReportExporter2.formatScaled(getDiameter(false), scale);
            content.add(STRINGS[2] + s);
        }

        {
            String s = ReportExporter2.formatScaled(getHeight(false), scale);
            content.add(STRINGS[28] + s);
        }

        return content;
    }

    @Override
    public void writeTo(@TypeUseAnnotation StateWriter out) {
        try {
            // Order is transform, diameter, height, flag; readFrom reads these in the same order.
            // Errors are logged at debug level and not rethrown.
            DataOutputStream o = out.getStream();
            TransformUtil.writeMatrix(getTransform(), o, out.getFlags(), out.getOptions());
            o.writeFloat(radius * 2);
            o.writeFloat(height);
            o.writeBoolean(flatEnds);
        }
        catch (Exception e) {
            AppLog.LOGGER.debug(AppLog.stackTrace(e));
        }
    }

    @Override
    public boolean readFrom(DataInputStream reader, String externalPath, String elementId) {
        try {
            Matrix4 m = TransformUtil.readMatrix(reader, false);
            // The stored diameter is halved by setDiameter. If a read fails part way, the fields
            // set before it keep their new values and false is returned.
            setDiameter(reader.readFloat());
            setHeight(reader.readFloat());
            flatEnds = reader.readBoolean();
            setTransform(m);
            rebuild();
            markModified(true);
        }
        catch (Exception e) {
            AppLog.LOGGER.debug(AppLog.stackTrace(e));
            return false;
        }
        return true;
    }

    @Override
    public float getMaxExtent() {
        return maxExtent;
    }

    @Override
    public Mesh buildMesh(boolean yup, boolean y2up, double flipZ, int winding,
                  double size, boolean outside, boolean lines) {
        // The mesh comes from the builder's flagged variant and is then mapped by the item
        // transform.
        Mesh mesh = new SpheroidBuilder(radius, height, SEGMENTS, true).toMesh();
        mesh.transform(new MapScale(getTransform()));
        return mesh;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public int getDimensionCount() {
        return DIMENSIONS;
    }

    @Override
    public boolean writeTo(ByteBuffer o) {
        // This buffer form writes the radius, while the stream form writes the diameter.
        o.putFloat(radius).putFloat(height);
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
