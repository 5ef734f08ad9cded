package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.benchmark.ClContext;

import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.utils.geometry.GeometryInfo;

public class ArcPipe extends Elbow
{
    public static final int typeId = 3412;
    private static final int SIDES = 4;

    private float thickness = 0;

    private float radius;

    private static final String[] strings;
    static {
        final String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 111;
        boolean lastPart = false;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            // every char is XOR-ed with the part key and a seven-entry cycle
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0010';
            position = -1;
            key = 90;
            lastPart = true;
        }
        strings = decoded;
    }

    public void setThickness(final double value) { this.thickness = (float) value; }

    public void setThicknessScaled(final double value, final boolean doScale) {
        final double temp = doScale ? value : value / this.getUnitScale();
        this.thickness = (float) temp;
    }

    public float getThickness(final boolean doScale) {
        final float temp = doScale ? 1f : this.getUnitScale();
        return this.thickness * temp;
    }

    public ArcPipe() { }

    public ArcPipe(final AppContext appContext, final Document3 doc) {
        super(appContext, doc);
        this.setFlags(0L, false);
        this.resetCache();
    }

    @Override
    public void updateGeometry() {
        final Matrix4 frame = this.getTransform();
        if (frame == null)
            return;

        if (this.thickness == 0)
            this.thickness = (float) (0.0001 / this.getUnitScale());
        if (this.radiusOuter == this.radiusInner)
            this.radiusOuter = (float) (this.radiusOuter + 0.0001 / this.getUnitScale());

        double a = this.angle % (Math.PI * 2.0);
        if (a < 0.0)
            a += Math.PI * 2.0;

        final ArcSection arc = ArcBuilder.buildArc((float) a, this.radiusInner, this.radiusOuter, 0.1308997F, this.thickness);
        this.center1 = arc.start;
        this.normal1 = arc.startNormal;
        this.center2 = arc.end;
        this.normal2 = arc.endNormal;
        this.extentY = arc.radius;
        this.segmentsCount = arc.vertexCount;
        this.tubeSegments = arc.indexCount;
        this.radius = arc.halfSpan;

        this.localBounds = new BoundingBox2();
        this.worldBounds = new BoundingBox2();

        for (final MutablePoint3f p : arc.coords) {
            this.localBounds.add(p);
            final MutablePoint3f transformed = new MutablePoint3f(p);
            frame.transform(transformed);
            this.worldBounds.add(transformed);
        }

        if (this.worldBounds.isValid())
            this.boundingRadius = 1.1F * this.getUnitScale() *
             (float) Math.min(this.localBounds.getSizeX(), Math.max(this.localBounds.getSizeY(), this.localBounds.getSizeZ()));

        this.onShapeChanged();
    }

    @Override
    public Object buildPartList() {
        final List<GeometryArray> states = new ArrayList<>();

        double a = this.angle % (Math.PI * 2.0);
        if (a < 0.0)
            a += Math.PI * 2.0;

        float r0 = this.radiusInner;
        float r1 = this.radiusOuter;
        float extraWall = 0 * 0.5f * (r1 - r0);
        r0 -= extraWall;
        if (r0 < 0)
            r0 = 0;
        final ArcSection arc = ArcBuilder.buildArc((float) a, r0, r1 + extraWall,
         0.1308997F, this.thickness);

        if (this.closed) {
            MutablePoint3f[] temp = new MutablePoint3f[4];
            for (int i = 0; i < 4; i++)
                temp[i] = new MutablePoint3f(arc.coords[i]);
            final GeometryArray state = GeometryUtil.buildArray(temp);
            if (state != null)
                states.add(state);

            temp = new MutablePoint3f[4];
            for (int i = 0; i < 4; i++)
                temp[i] = new MutablePoint3f(arc.coords[arc.segments * 4 + 4 - 1 - i]);
            final GeometryArray state2 = GeometryUtil.buildArray(temp);
            if (state2 != null)
                states.add(state2);
        }

        final int[] stripCounts = new int[4 * arc.segments];
        for (int i = 0; i < stripCounts.length; i++)
            stripCounts[i] = 4;

        final int faceCount = stripCounts.length;
        final int[] coordinateIndices = new int[4 * faceCount];
        final int[] normalIndices = new int[4 * faceCount];

        final Vector3Float[] normals = new Vector3Float[arc.normals.length + 2];
        for (int i = 0; i < arc.normals.length; i++)
            normals[i] = arc.normals[i];

        final int outerStartIndex = arc.normals.length - 1 + 1;
        final int centerIndex = arc.normals.length - 1 + 2;
        normals[outerStartIndex] = Geometry2.newVector();
        normals[centerIndex] = Geometry2.newVector();
        normals[centerIndex].negate();

        for (int i = 0; i < arc.segments; i++) {
            final int i0 = i + 0;
            final int i1 = i + 1;
            coordinateIndices[16 * i +  0] = 4 * i0 + 0; coordinateIndices[16 * i +  1] = 4 * i1 + 0;
            coordinateIndices[16 * i +  2] = 4 * i1 + 1; coordinateIndices[16 * i +  3] = 4 * i0 + 1;
            normalIndices[16 * i +  0] = centerIndex;     normalIndices[16 * i +  1] = centerIndex; normalIndices[16 * i +  2] = centerIndex; normalIndices[16 * i +  3] = centerIndex;

            coordinateIndices[16 * i +  4] = 4 * i0 + 3; coordinateIndices[16 * i +  5] = 4 * i0 + 2;
            coordinateIndices[16 * i +  6] = 4 * i1 + 2; coordinateIndices[16 * i +  7] = 4 * i1 + 3;
            normalIndices[16 * i +  4] = outerStartIndex; normalIndices[16 * i +  5] = outerStartIndex; normalIndices[16 * i +  6] = outerStartIndex; normalIndices[16 * i +  7] = outerStartIndex;

            coordinateIndices[16 * i +  8] = 4 * i0 + 0; coordinateIndices[16 * i +  9] = 4 * i0 + 3;
            coordinateIndices[16 * i + 10] = 4 * i1 + 3; coordinateIndices[16 * i + 11] = 4 * i1 + 0;
            normalIndices[16 * i +  8] = 4 * i0 + 0; normalIndices[16 * i +  9] = 4 * i0 + 3;
            normalIndices[16 * i + 10] = 4 * i1 + 3; normalIndices[16 * i + 11] = 4 * i1 + 0;

            coordinateIndices[16 * i + 12] = 4 * i1 + 1; coordinateIndices[16 * i + 13] = 4 * i1 + 2;
            coordinateIndices[16 * i + 14] = 4 * i0 + 2; coordinateIndices[16 * i + 15] = 4 * i0 + 1;
            normalIndices[16 * i + 12] = 4 * i1 + 1; normalIndices[16 * i + 13] = 4 * i1 + 2;
            normalIndices[16 * i + 14] = 4 * i0 + 2; normalIndices[16 * i + 15] = 4 * i0 + 1;
        }

        final GeometryInfo result = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        try {
            result.setCoordinates(arc.coords);
            result.setNormals(normals);
            result.setStripCounts(stripCounts);
            result.setCoordinateIndices(coordinateIndices);
            result.setNormalIndices(normalIndices);
        } catch (final Exception e) { Log.LOG.error(strings[28] + this.getLabel()); }

        if (result != null) {
            final GeometryArray state = result.
             getGeometryArray(true, true, false);
            if (state != null)
                states.add(state);
        }

        return states;
    }

    @Override
    public void loadProperties(final List<String> params, final InfoList infoList) {
        this.radiusInner = 0;
        this.radiusOuter = 0;
        this.angle = 0;
        final Matrix4 transform = new Matrix4();
        transform.setIdentity();

        for (final String line : params) {
            final String[] values = line.split(strings[8]);
            final String key = values[0];
            final String value = values.length == 2 ? values[1] : "";

            if (key.equals(strings[23]) || key.equals(strings[18]) || key.equals(strings[32]) || key.equals(strings[16]))
                TransformUtil.parseRow(values, transform);
            else if (key.equals(strings[27])) this.angle = (float) Double.parseDouble(value.trim());
            else if (key.equals(strings[31])) this.radiusInner = (float) Double.parseDouble(value.trim());
            else if (key.equals(strings[22])) this.radiusOuter = (float) Double.parseDouble(value.trim());
            else if (key.equals(strings[24])) this.thickness = (float) Double.parseDouble(value.trim());
            else if (key.equals(strings[19])) { if (Integer.parseInt(value.trim()) == 0) this.setClosedAndRefresh(false, false, false); }
        }

        this.setTransform(transform);
        this.updateGeometry();
        this.setClosed(true);
    }

    @Override
    public List<String> getInfoLines() {
        final List<String> result = TransformUtil.toLines(this.getTransform());
        result.add(strings[33] + this.radiusInner);
        result.add(strings[13] + this.radiusOuter);
        result.add(strings[6] + this.angle);
        result.add(strings[2] + this.thickness);
        if (!this.closed)
            result.add(strings[21]);
        return result;
    }

    @Override
    public double distanceTo(final double x, final double y, final double z) {
        final MutablePoint3f p0 = new MutablePoint3f((float) x, (float) y, (float) z);
        this.getInverseTransform().transform(p0);

        final float slantRadius = (float) Math.sqrt(p0.x * p0.x + p0.y * p0.y);
        float cosa = p0.x / slantRadius;
        final float sina = p0.y / slantRadius;
        float a = (float) Math.acos(cosa);
        if (sina < 0)
            a = -a;
        if (a < 0)
            a += Math.PI * 2;
        if (a > Math.PI * 2)
            a -= Math.PI * 2;

        final float tubeAngle = this.angle % 6.2831855F;
        float angle2 = tubeAngle;
        if (angle2 < 0)
            angle2 += Math.PI * 2;

        float distance = 0;
        final float radius0;
        final float depth;
        if (!(a >= 0 && a <= angle2)) {
            Vector3Float normal;
            MutablePoint3f center;
            if (a >= Math.PI + (angle2 / 2)) {
                normal = this.normal1;
                center = this.center1;
            } else {
                normal = this.normal2;
                center = this.center2;
            }
            final Vector3Float v0 = new Vector3Float(p0.x - center.x, p0.y - center.y, p0.z - center.z);
            final float planeDistance = v0.dot(normal);

            final Vector3Float v = new Vector3Float(0, 0, v0.z);
            final Vector3Float r = new Vector3Float(v0);
            final Vector3Float n = new Vector3Float(normal);
            n.scale(planeDistance);
            r.sub(v);
            r.sub(n);
            radius0 = r.length() - this.radius;
            depth = Math.abs(v0.z) - this.thickness / 2;

            if (radius0 <= 0) {
                if (depth <= 0)
                    distance = Math.abs(planeDistance);
                else
                    distance = (float) Math.sqrt(depth * depth + planeDistance * planeDistance);
            } else {
                if (depth <= 0)
                    distance = (float) Math.sqrt(radius0 * radius0 + planeDistance * planeDistance);
                else
                    distance = (float) Math.sqrt(radius0 * radius0 + depth * depth + planeDistance * planeDistance);
            }
        }
        else {
            final MutablePoint3f center = new MutablePoint3f(this.extentY * cosa,
             this.extentY * sina, 0);
            final Vector3Float v0 = new Vector3Float(p0.x - center.x, p0.y - center.y, p0.z - center.z);
            depth = Math.abs(v0.z) - this.thickness / 2;
            radius0 = (float) Math.sqrt(v0.x * v0.x + v0.y * v0.y) - this.radius;

            if (radius0 <= 0) {
                if (depth > 0)
                    distance = depth;
                else
                    return 0.0;
            } else if (depth > 0)
                distance = (float) Math.sqrt(radius0 * radius0 + depth * depth);
            else
                distance = radius0;
        }

        final Vector3Float result = new Vector3Float(distance, 0, 0);
        this.getTransform().transform(result);
        return result.length();
    }

    @Override
    public String getTypeName() { return strings[20]; }

    @Override
    public int getTypeId() { return typeId; }

    /* Attribute methods */
    @Override
    public Stream<PropertyKey3> getPropertyKeys() {
        return Stream.concat(super.getPropertyKeys(), Stream.of(PipeFeature.values()));
    }

    @Override
    public Object getValue(final PropertyKey3 key) {
        final PipeFeature feature = key.asType(PipeFeature.class);
        if (feature == null)
            return super.getValue(key);

        switch (feature) {
            case HEIGHT: return Options.forLinear(this.getThickness(false));
            default: Log.LOG.error(strings[14] +
             this.getClass().getSimpleName() + strings[25] + key + ""); return null;
        }
    }

    @Override
    public boolean setValue(final PropertyKey3 key, final Object value, final boolean doSetup) {
        final PipeFeature feature = key.asType(PipeFeature.class);
        if (feature == null)
            return super.setValue(key, value, doSetup);

        final Object oldValue = this.getValue(key);

        switch (feature) {
            case HEIGHT:
                if (value instanceof Measure) {
                    if (((Measure) value).hasCategory(Category2.LENGTH))
                        this.setThicknessScaled(((Measure) value).valueIn(Unit.METRE).doubleValue(), false);
                    else return false;
                } else return false;
                break;
            default: Log.LOG.error(strings[1] + this.getClass().getSimpleName() + strings[17] + key + ""); return false;
        }

        this.firePropertyChange(key, oldValue, true, doSetup, doSetup);
        return true;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyNames() {
        final Map<PropertyKey3, String> result = super.getPropertyNames();
        result.put(PipeFeature.HEIGHT, Messages.format(strings[7]));
        return result;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyValues() {
        final Map<PropertyKey3, String> result = super.getPropertyValues();
        this.addBaseDescriptions(result);
        this.addDescription(PipeFeature.HEIGHT, result);
        return result;
    }

    @Override
    protected Matrix4 createDefaultTransform() { return CoordinateSystemUtil.newMirror4fInv(); }

    @Override
    @TypeUseMarker
    public List<String> getReportLines(@TypeUseMarker final Matrix4Double transform, final String units, final String prefix) {
        final String prefixStr = (prefix != null) ? " " + prefix : "";
        final List<String> lines = new ArrayList<>();
        lines.add(strings[26] + prefixStr);
        if (!CollectionUtil.isEmpty(this.getSourceNames()))
            lines.add(strings[9] + ReportExporter2.groupByName(this.getSourceNames()) + "");
        lines.add(strings[4] + this.describeSelf(this.getSegments(), transform, null));
        lines.add(strings[0] + this.lengthDesc(transform));
        lines.add(strings[5] + ReportExporter2.formatScaled(this.getRadiusInner(false), transform));
        lines.add(strings[3] + ReportExporter2.formatScaled(this.getRadiusOuter(false), transform));
        lines.add(strings[10] + ReportExporter2.formatScaled(this.getThickness(false), transform));
        lines.add(strings[29] + ReportExporter2.formatMetres(this.getAngle()));
        return lines;
    }

    @Override
    public void writeTo(@TypeUseAnnotation final StateWriter writer) {
        try {
            final DataOutputStream out = writer.openStream();
            TransformUtil.writeMatrix(this.getTransform(), out, writer.getFlags(), writer.getOptions());
            out.writeFloat(this.radiusInner);
            out.writeFloat(this.radiusOuter);
            out.writeFloat(this.angle);
            out.writeFloat(this.thickness);
            out.writeBoolean(this.closed);
        } catch (final Exception ex) { Log.LOG.error(Log.formatError(ex)); }
    }

    @Override
    public boolean readFrom(final DataInputStream in, final String path, final String modelTag) {
        try {
            this.setTransform(TransformUtil.readMatrix(in, false));
            this.radiusInner = in.readFloat();
            this.radiusOuter = in.readFloat();
            this.angle = in.readFloat();
            this.thickness = in.readFloat();
            this.closed = in.readBoolean();
            this.updateGeometry();
            this.setClosed(true);
            return true;
        } catch (final Exception ex) {
            Log.LOG.debug(Log.formatError(ex));
            return false;
        }
    }

    @Override
    public Mesh buildMesh(final boolean detectJoints, final boolean clone, final double scale,
                          final int capSegments, final double capOffset, final boolean apply,
                          final boolean escape) {
        double a = this.angle % (Math.PI * 2.0);
        if (a < 0.0)
            a += Math.PI * 2.0;
        final ArcSection section = ArcBuilder.buildArc((float) a, this.radiusInner, this.radiusOuter,
         0.1308997F, this.thickness);
        final Mesh mesh = section.buildMesh(this.closed);
        mesh.setTransform(new Matrix4Double(this.getTransform()));
        return mesh;
    }

    @Override
    public int getFileVersion() { return 16; }

    @Override
    public boolean writeTo(final ByteBuffer buffer) {
        buffer.putFloat(this.angle).putFloat((this.radiusInner + this.radiusOuter) / 2);
        buffer.putFloat((this.radiusOuter - this.radiusInner) / 2).putFloat(this.thickness / 2);
        ClContext.writeVector(buffer, this.normal1);
        ClContext.writeVector(buffer, this.center1);
        ClContext.writeVector(buffer, this.normal2);
        ClContext.writeVector(buffer, this.center2);
        return true;
    }

    @Override
    public int getDimensionCount() { return 3; }

    @Override
    public List<String> getDescriptionLines() {
        final double radiusInner = this.getRadiusInner(false) * 1000;
        final double radiusOuter = this.getRadiusOuter(false) * 1000;
        final double thickness = this.getThickness(false) * 1000;

        final List<String> result = new ArrayList<>();
        final String h1 = String.format(Locale.US, strings[34], radiusInner);
        final String l1 = String.format(Locale.US, strings[30], radiusOuter);
        final String l2 = String.format(Locale.US, strings[30], thickness);
        final String l3 = String.format(Locale.US, strings[30], this.angle);
        result.add(strings[15] + h1 + strings[11] + l1 + strings[12] + l2 + strings[12] + l3);
        return result;
    }

}
