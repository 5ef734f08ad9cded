package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import app.benchmark.ClContext;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Float;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3f;

public class Elbow extends Item2
{
    public static final int SERIAL_ID = 3410;
    
    private static final int FIELD_COUNT = 3;
    
    private static int segments = 24; // circle segments divisions
    
    protected boolean closed = true;
    
    protected float radiusInner = 0f;
    protected float radiusOuter = 0f;
    protected float angle = 0f;
    
    // Only modify in updateGeometry
    protected float cosAngle;
    protected float sinAngle;
    protected float extentX;
    protected float extentY;
    protected MutablePoint3f center1 = null;
    protected Vector3Float normal1 = null;
    protected MutablePoint3f center2 = null;
    protected Vector3Float normal2 = null;
    protected float lengthValue;
    protected float volumeValue;
    protected int segmentsCount = 0;
    protected int tubeSegments = 0;
    
    protected float boundingRadius;

    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[34];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 42;
        boolean secondBlob = false;
        if (blob.isEmpty()) Arrays.fill(decoded, ""); else while (true)
        {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each char is xored with the key and a mask cycling over 7 values
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 89;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) break;
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0004';
            pos = -1;
            key = 15;
            secondBlob = true;
        }
        STRINGS = decoded;
    }

    @Override
    public MutablePoint3f getHandle(int v, boolean world)
    {
        return null;
    }

    @Override
    public int getHandleCount()
    {
        return 0;
    }
    
    @Override
    public void reset()
    {
        refreshShape(true);
    }
    
    public void refreshShape(boolean adjustEndFrames)
    {
        invalidate();
        updateGeometry();
        markModified(true);
    }
    
    public Elbow() { }
  
    public Elbow(AppContext c, Document3 model) 
    {
        super(c, model);
        
        setFlags(0L, false);
        
        resetCache();
    }
    
    @Override
    public void attach(AppContext c, Document3 doc)
    {
        super.attach(c, doc);
        
        resetCache();
    }
  
    @Override
    public Stream<PropertyKey3> getPropertyKeys()
    {
        return Stream.concat(super.getPropertyKeys(), Stream.of(ElbowField.values()));
    }

    /**
     * For display in property sheet.
     */
    @SuppressWarnings("hiding")
    @Override
    @Deprecated
    public String getText(PropertyKey3 propKey, CommentFormat format)
    {
        int[] shared = VoxelGrid.getSharedArray();
        ElbowField fKey = propKey.asType(ElbowField.class);
        if(fKey == null) 
            return super.getText(propKey, format);  // defer to parent
        
        String comments = Elbow.STRINGS[32];
        
        switch(fKey)
        {
            case ANGLE:
            case RADIUS_INNER:
            case RADIUS_OUTER:
            case RADIUS_AVE:
                comments = Objects.toString(getValue(fKey));
                if (shared != null) comments = getText(fKey);
                break;
     
            case CENTER_FACE1:
            case CENTER_FACE2:
            case NORMAL_FACE1:
            case NORMAL_FACE2:
                comments = getText(fKey);
                
        }

        return format.format(propKey.toString(), comments);
    }

    @SuppressWarnings("hiding")
    @Override
    public Object getValue(PropertyKey3 propKey)
    {
        // handle implicit columns we have added
        boolean useWorldDimensions = false;
        ColumnKey cKey = propKey.asType(ColumnKey.class);
        if(cKey != null)
        {
            switch(cKey)
            {
            case DIAMETER:
                return Options.forLinear(2 * this.getExtentX(useWorldDimensions));
                
            case LENGTH:
                return Options.forLinear(getArcLength(useWorldDimensions));

            default:
                ; // fall through
            }
        }
        
        ElbowField fKey = propKey.asType(ElbowField.class);
        if(fKey == null) 
            return super.getValue(propKey);  // defer to parent
        
        switch(fKey)
        {
            case CENTER_FACE1:
                return this.getCenter1(useWorldDimensions);
            
            case CENTER_FACE2:
                return this.getCenter2(useWorldDimensions);
            
            case NORMAL_FACE1:
                return this.getNormal1(useWorldDimensions);
                
            case NORMAL_FACE2:
                return this.getNormal2(useWorldDimensions);
                
            case ANGLE:
                return Options.forRadial(this.getAngle());
     
            case RADIUS_AVE:
                return Options.forLinear(this.getExtentY(useWorldDimensions));
                
            case RADIUS_INNER:
                return Options.forLinear(this.getRadiusInner(useWorldDimensions));

            case RADIUS_OUTER:
                return Options.forLinear(this.getRadiusOuter(useWorldDimensions));
                
            case RADIUS_TUBE:
                return Options.forLinear(this.getExtentX(useWorldDimensions));

            default:
                Log.LOG.error(Elbow.STRINGS[10] + this.getClass().getSimpleName() + Elbow.STRINGS[7] + propKey + "");
                return null;
        }
    }
    
    @Override
    @SuppressWarnings("hiding")
    public boolean setValue(PropertyKey3 propKey, Object value, boolean verify)
    {
        int[] shared = VoxelGrid.getSharedArray();
        ElbowField fKey = propKey.asType(ElbowField.class);
        
        if(fKey == null) 
            return super.setValue(propKey, value, verify);  // defer to parent
        
        boolean useWorldDimensions = false;  // for property sheet edit, values entered should be in local dimensions
        Object oldValue = this.getValue(propKey);
        
        switch(fKey)
        {
            case ANGLE:
                if(value instanceof Measure)
                {
                    Measure m = (Measure)value;
                    if(!m.has(Category2.ANGLE)) return false;
                    this.setAngle(m.to(RadialPivot.RADIAN).doubleValue());
                }
                else
                {
                    return false;
                }
                break;
            
            case RADIUS_INNER:
                if(value instanceof Measure)
                {
                    Measure m = (Measure)value;
                    if(!m.has(Category2.LENGTH)) return false;
                    this.setRadiusInner(m.to(unnamed.Unit.METRE).doubleValue(), useWorldDimensions);
                }
                else
                {
                    return false;
                }
                break;
                
            case RADIUS_OUTER:
                if(value instanceof Measure)
                {
                    Measure m = (Measure)value;
                    if(!m.has(Category2.LENGTH)) return false; 
                    this.setRadiusOuter(m.to(unnamed.Unit.METRE).doubleValue(), useWorldDimensions);
                }
                else
                {
                    return false;
                }
                break;
                
            default:
                Log.LOG.error(Elbow.STRINGS[11] + this.getClass().getSimpleName() + Elbow.STRINGS[26] + propKey + "");
                return false;
        }
        
        this.firePropertyChange(propKey, oldValue, true, verify, verify);
        return true;
    }

    /**
     * Override to enabling editing of some properties.
     * Overriding implementations should provide value-specific
     * access restrictions if applicable.<p>
     */
    
    @Override
    @SuppressWarnings("hiding")
    public AccessMode getState(PropertyKey3 propKey, Object value)
    {
        ElbowField fKey = propKey.asType(ElbowField.class);
        
        if(fKey == null) 
            return super.getState(propKey, value);  // defer to parent
 
        AccessMode enableMode = this.isReadOnly() 
                ? AccessMode.READ_ONLY 
                : AccessMode.ENABLED;
        
        switch(fKey)
        {
        case ANGLE:
        case RADIUS_INNER:
        case RADIUS_OUTER: 
            return enableMode;
        
        case CENTER_FACE1:
        case CENTER_FACE2:
        case NORMAL_FACE1:
        case NORMAL_FACE2:
        case RADIUS_AVE:
        case RADIUS_TUBE:
        default:
            return AccessMode.READ_ONLY;
        }
    }
    
    @Override
    public void resetCache()
    {
        markDirty(false);
    }
    
    /**
     * Recomputes the cached torus geometry and bounding boxes.
     */
    @Override
    public void updateGeometry()
    {
        int[] shared = VoxelGrid.getSharedArray();
        Matrix4 xForm = this.getTransform();
        if(xForm == null) return;
        
        double useA = this.angle % (2.0 * Math.PI);
        if (useA < 0) useA += (2.0 * Math.PI);
        this.cosAngle = (float) Math.cos(useA);
        this.sinAngle = (float) Math.sin(useA);

        // 0.1308997 rad = 7.5 degrees
        TorusData data = TorusBuilder.createTorus((float) useA, radiusInner, radiusOuter, Elbow.segments, 0.1308997F);
        this.extentX = data.tubeRadius;
        this.extentY = data.ringRadius;
        this.segmentsCount = data.vertexCount;
        this.tubeSegments = data.indexCount;
        this.center1 = data.startPoint;
        this.normal1 = data.startFrame;
        this.center2 = data.endPoint;
        this.normal2 = data.endFrame;
        this.lengthValue = data.surfaceArea;
        this.volumeValue = data.volume;
        this.localBounds = new BoundingBox2();
        this.worldBounds = new BoundingBox2();
        
        if (data.vertices != null)
        {
            for(MutablePoint3f p : data.vertices)
            {
                localBounds.add(p);
                MutablePoint3f wp = new MutablePoint3f(p);
                xForm.transform(wp);
                worldBounds.add(wp);
            }
        }
        
        // bounding radius
        if(this.worldBounds.isValid())
        {
            this.boundingRadius = 1.1f * this.getUnitScale() * (float) Math.min(this.localBounds.getSizeX(), 
            Math.max(this.localBounds.getSizeY(), this.localBounds.getSizeZ()));
        }
        
        this.onShapeChanged();
    }
    
    @Override
    public Object buildPartList()
    {
        return GeometryUtil.createTorus(this.radiusInner, this.radiusOuter, this.angle, segments, closed);
    }
    
    public MutablePoint3f[] d(int type, boolean includeHidden)
    {
        return null;
    }
    
    public ArrayList<MutablePoint3f> e(int type, boolean includeHidden)
    {
        return null;
    }

    @Override
    public float getMaxExtent()
    {
        return this.boundingRadius;
    }
    
    @Override
    public void paint(GameHost host, Graphics2D g)
    {
        super.paint(host, g);
    }

    @Override
    public void loadProperties(List<String> mBlockLines, InfoList pInfo)
    {
        int[] shared = VoxelGrid.getSharedArray();
        this.radiusInner = 0f;
        this.radiusOuter = 0f;
        this.angle = 0f;

        Matrix4 location = new Matrix4();
        location.setIdentity();

        for (String s : mBlockLines)
        {
            String[] arg = s.split(Elbow.STRINGS[3]);
            String key = arg[0];

            String value = "";
            if(arg.length == 2)
            {
                value = arg[1];
                if (shared != null) value = "";
            } 
            
            if (key.equals(Elbow.STRINGS[0]) || key.equals(Elbow.STRINGS[8])
                    || key.equals(Elbow.STRINGS[25]) || key.equals(Elbow.STRINGS[28]))
            {
                TransformUtil.parseRow(arg, location);
            }
            else if (key.equals(Elbow.STRINGS[31]))
            {
                this.radiusInner = Float.parseFloat(value.trim());
            }
            else if (key.equals(Elbow.STRINGS[22]))
            {
                this.radiusOuter = Float.parseFloat(value.trim());
            }
            else if (key.equals(Elbow.STRINGS[5]))
            {
                this.angle = Float.parseFloat(value.trim());
            }
            else if (key.equals(Elbow.STRINGS[24]))
            {
                int shapeKind = Integer.parseInt(value.trim());
                this.setClosed(shapeKind == 0 ? false : true);
            }
        }
        
        this.setTransform(location);
        this.updateGeometry();
        this.markModified(true);
    }


    @Override

    public List<String> getInfoLines()
    {
        List<String> loreText = TransformUtil.toLines(this.getTransform());
       
        loreText.add(Elbow.STRINGS[14] +  this.radiusInner);
        loreText.add(Elbow.STRINGS[29] + this.radiusOuter);
        loreText.add(Elbow.STRINGS[20] + this.angle);
        if(!this.closed ) loreText.add(Elbow.STRINGS[23]);
        
        return loreText;
    }

    @Override
    public void clearSelection()
    {
        // does nothing
    }
    
    @Override
    public boolean canSelect(ConstraintHelper snap, GameHost host)
    {
        if(snap != null && snap.isPending())
            return false;
        else return true;
    }
    
    @Override
    public void setRendered(boolean newBold) {
        this.rendered = newBold;
        
    }
    
    /** 
     * Returns true if the point lies within the tube of this elbow.
     */
    @Override
    public boolean contains(double x, double y, double z)
    {
        if(!this.hasBounds()) return false;
        
        Matrix4 xForm = getInverseTransform();
        
        // first check the tube radius along the local z axis
        double z2 = TransformUtil.transformZ(x, y, z, 1.0, xForm);
        if(Math.abs(z2) > this.extentX) return false;
        
        // direction of the point in the local xy plane
        double ux = TransformUtil.transformX(x, y, z, 1.0, xForm);
        double uy = TransformUtil.transformY(x, y, z, 1.0, xForm);
        
        double l = Math.sqrt(ux * ux + uy * uy);
        double cos = ux / l;
        double sin = uy / l;
        
        //  Now get angle - if outside then return false;
        if(this.sinAngle >= 0)
        {
            if(sin < 0 || cos < this.cosAngle) return false;
        }
        else
        {
            if(sin < 0 && cos > this.cosAngle) return false;
        }
        
        // check circle: determine if distance to expected center of circle is less than minor radius
        double du = ux * cos + uy * sin;
        
        if((du - this.extentY) * (du - this.extentY)  + z2 * z2 <= this.extentX * this.extentX) return true;
        
        // hit check fails
        return false;
    }
    
    @Override
    public double distanceTo(double wx, double wy, double wz)
    {
        MutablePoint3f worldP = new MutablePoint3f((float) wx, (float) wy, (float) wz);
        
        // if the point lies within the swept angle, return distance to the tube surface
        int[] shared = VoxelGrid.getSharedArray();
        MutablePoint3f pc = worldP;
        this.getInverseTransform().transform(pc);
        float lxy = (float) Math.sqrt(pc.x * pc.x + pc.y * pc.y);
    
        float cos = pc.x / lxy;
        float sin = pc.y / lxy;
        double angleRad = Math.acos(cos);
        if(sin < 0) angleRad = -angleRad;
        if(angleRad < 0.0) angleRad += 2.0 * Math.PI;
        if(angleRad > 2.0 * Math.PI) angleRad -= 2.0 * Math.PI;
        float useAngleRad = this.angle % 6.2831855F;
        if(useAngleRad < 0.0f) useAngleRad += 2.0 * Math.PI;
        
        if(angleRad >= 0.0 && angleRad <= useAngleRad)
        {
            MutablePoint3f c = new MutablePoint3f(cos * this.extentY, sin * this.extentY, 0f);
            return ((float) Geometry2.distance((Tuple3Distance) worldP, (Tuple3Distance) c) - this.extentX) * this.getUnitScale();
        }
        
        // else get perpendicular/closest point on rings
        else
        {
            MutablePoint3f centerPoint = null;
            Vector3Float normTipDirection = null;
            MutablePoint3f contactPointLocal = null;
            if(angleRad > Math.PI + useAngleRad / 2.0)
            {
                centerPoint = this.center1;
                normTipDirection = this.normal1;
            }
            else
            {
                centerPoint = this.center2;
                normTipDirection = this.normal2;
                
            }
                contactPointLocal = Geometry2.projectOntoPlane(worldP, centerPoint, normTipDirection, false);
                
                if(Geometry2.distance((Tuple3Distance) contactPointLocal, (Tuple3Distance) centerPoint) <= this.extentX)
                {
                    return (float) Geometry2.distance((Tuple3Distance) contactPointLocal, (Tuple3Distance) worldP) * this.getUnitScale();
                }
                else
                {
                    // return distance to nearest edge
                    Vector3Float delta = new Vector3Float(
                            contactPointLocal.x - centerPoint.x,
                            contactPointLocal.y - centerPoint.y,
                            contactPointLocal.z - centerPoint.z
                            );
                    
                    delta.normalize();
                    contactPointLocal = new MutablePoint3f(
                            centerPoint.x +  this.extentX * delta.x,
                            centerPoint.y +  this.extentX * delta.y,
                            centerPoint.z +  this.extentX * delta.z
                            );
                    
                    return (float) Geometry2.distance((Tuple3Distance) contactPointLocal, (Tuple3Distance) worldP) * this.getUnitScale();
                }
            
        }
        
    }
    
    @Override
    public String getTypeName()
    {
        return Elbow.STRINGS[18];
    }

    @Override
    public int getVertexCount()
    {
        return this.segmentsCount;
    }

    @Override
    public int getFaceCount()
    {
        return this.tubeSegments;
    }

    @Override
    public int getExportVertexCount()
    {
        return this.segmentsCount;
    }

    @Override
    public int getExportFaceCount()
    {
        return this.tubeSegments;
    }
    
    @Override
    public int getTypeId() { return SERIAL_ID; }
    
    public boolean isClosed() { return closed; }
    public void setClosed(boolean b) 
    { 
        if(this.closed == b) return;
        closed = b; 
        this.invalidate();
    }
    
    /** 
     * Sets the closed state and, as requested, marks the shape for
     * recalculation and refreshes the view.
     */
    public void setClosedAndRefresh(boolean newClosed, boolean isFinalChange, boolean redrawView)
    {
        if(this.closed == newClosed) return;
        closed = newClosed;
        this.invalidate();
        if(isFinalChange) this.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        if(redrawView) this.refreshView(false);
    }
    
    @Override
    public Map<PropertyKey3, String> getPropertyNames()
    {
        Map<PropertyKey3, String> result = super.getPropertyNames();

        result.put(ElbowField.RADIUS_OUTER, 
                Messages.get(Elbow.STRINGS[16]));

        result.put(ElbowField.RADIUS_INNER, 
                Messages.get(Elbow.STRINGS[17]));

        result.put(ElbowField.ANGLE, 
                Messages.get(Elbow.STRINGS[6]));
        
        return result;
    }
    
    @Override
    public Map<PropertyKey3, String> getPropertyValues()
    {
        Map<PropertyKey3, String> result = super.getPropertyValues();
        
        // control order of properties edit fields in property editor
        this.addBaseDescriptions(result);
        this.addDescription(ElbowField.RADIUS_OUTER, result);
        this.addDescription(ElbowField.RADIUS_INNER, result);
        this.addDescription(ElbowField.ANGLE, result);
        
        return result;
    }

    @Override
    protected Matrix4 createDefaultTransform()
    {
        return CoordinateSystemUtil.newMirror4fInv();
    }
    
    @Override
    public List<String> getReportLines(Matrix4Double unitTransform, String decorator, String precision)
    {
        List<String> result = new ArrayList<String>();
        
        String transform = precision != null ? " " + precision : "";
        transform = Elbow.STRINGS[19] + transform;
        result.add(transform);
        
        if(!CollectionUtil.isEmpty(this.getSourceNames()) )
        {    
            String rs = ReportExporter2.groupByName(this.getSourceNames()) + "";
            result.add(Elbow.STRINGS[33] + rs + "");
        }
        
        String materialName = describeSelf(getSegments(), unitTransform, null);
        materialName = Elbow.STRINGS[27] + materialName;
        result.add(materialName);
        
        String volString = lengthDesc(unitTransform);
        volString = Elbow.STRINGS[9] + volString;
        result.add(volString);
        
        String rs = ReportExporter2.formatScaled(this.getRadiusInner(false), unitTransform);
        result.add(Elbow.STRINGS[21] + rs);
        
        rs = ReportExporter2.formatScaled(this.getRadiusOuter(false), unitTransform);
        result.add(Elbow.STRINGS[12] + rs);
        
        rs = ReportExporter2.formatMetres(this.getAngle());
        result.add(Elbow.STRINGS[13] + rs);
        
        return result;
    }
    
    
    @Override
    public Mesh buildMesh(boolean colored, boolean textured, double unit, int fixedLod, double repThreshold, boolean considerScale, boolean considerRotation)
    {        
        // normalize angle into [0, 2PI)
        double useA = this.angle % (2.0 * Math.PI);
        if (useA < 0) useA += (2.0 * Math.PI);
        TorusData data = TorusBuilder.createTorus((float) useA, radiusInner, radiusOuter, Elbow.segments, 0.1308997F);
        
        Mesh result = data.toMesh(this.closed);
        result.setTransform(new Matrix4Double(this.getTransform()));
        return result;
    }

    public boolean fH()
    {
        return true;
    }
    
    public List<MutablePoint3f> getPathPoints()
    {
        Matrix4 mat = this.getTransform();
        List<MutablePoint3f> pathPoints = TorusBuilder.arcPoints(angle, radiusInner, radiusOuter, 0.1308997F);
        
        int[] shared = VoxelGrid.getSharedArray();
        List<MutablePoint3f> result = new ArrayList<>();
        // reverse the point order
        int last = pathPoints.size();
        for (int i = 0; i < last; i++)
        {
            result.add(pathPoints.get(last - 1 - i));
        }
    
        if (mat != null) for(MutablePoint3f entry : result)
        {
            mat.transform(entry);
        }
      
        return result;
    }
    
    public static Matrix4 buildFrame(MutablePoint3f center, Vector3Float normal, int majorAxis)
    {
        Frame2 f = new Frame2();
        f.setOrigin((Tuple3f) center);
        f.setNormal(normal, true);
        
        Vector3Float x = null;
        Vector3Float y = null;
        Vector3Float z = null;
        switch(majorAxis)
        {
        case 0:
            x = f.getZAxis();
            y = f.getXAxis();
            z = f.getYAxis();
            break;
            
        case 1:
            x = f.getYAxis();
            y = f.getZAxis();
            z = f.getXAxis();
            break;
            
        default:
            x = f.getXAxis();
            y = f.getYAxis();
            z = f.getZAxis();
            break;
        }
        
        return TransformUtil.fromBasis((Tuple3Distance) center, (Vector3Base) x, (Vector3Base) y, (Vector3Base) z);
    }
    
    @Override
    public int getDimensionCount() { return 4; }
    
    @Override
    public List<String> getDescriptionLines()
    {
        float SCALE = 1000f;
        double innerRad = this.getRadiusInner(false) * SCALE;
        double outerRad = this.getRadiusOuter(false) * SCALE;
        
        double halfThickness = (outerRad - innerRad) / 2.0;
        double ductOD = outerRad - halfThickness;

        List<String> description = new ArrayList<String>();
        
        String outerDiaString = String.format(Locale.US, Elbow.STRINGS[30], ductOD);
        String thicknessString = String.format(Locale.US, Elbow.STRINGS[1], halfThickness);
        String angleString = String.format(Locale.US, Elbow.STRINGS[1], this.angle);
        description.add(Elbow.STRINGS[2] + outerDiaString 
                + Elbow.STRINGS[4] + thicknessString 
                + Elbow.STRINGS[15] + angleString);
        
        
        return description;
    }

    @Override
    public void writeTo(@TypeUseAnnotation StateWriter writer)
    {
        try
        {
            DataOutputStream dos = writer.openStream();
            
            TransformUtil.writeMatrix(this.getTransform(), dos, writer.getFlags(), writer.getOptions());

            dos.writeFloat(this.radiusInner);
            dos.writeFloat(this.radiusOuter);        
            dos.writeFloat(this.angle);
            dos.writeBoolean(this.closed);
      
       } 
        catch (Exception e)
        {
            Log.LOG.error(Log.stackTraceOf(e));
        }
    }

    @Override
    public boolean readFrom(DataInputStream dis, String worldTag, String suffix)
    {
         try
        {
            this.setTransform(TransformUtil.readMatrix(dis, false));
            this.radiusInner = dis.readFloat();
            this.radiusOuter = dis.readFloat();
            this.angle = dis.readFloat();
            this.closed = dis.readBoolean();
            
            this.updateGeometry();
            this.markModified(true);

            return true;
        }
        catch (Exception e)
        {
            Log.LOG.debug(Log.stackTraceOf(e));
            return false;
        }
        
    }

    @Override
    public int getFileVersion() 
    { 
        return 15;
    }

    
    /** 
     * Appends floating point data for the item that is sufficient to reproduce its shape and position.
     * Layout is as follows:
     * Angle, extentY, extentX 
     * Normal1, Center1, Normal2, Center2
     */ 
    @Override
    public boolean writeTo(ByteBuffer buffer)
    {
        buffer.putFloat(this.angle).putFloat(this.extentY).putFloat(this.extentX);
        ClContext.writeVector(buffer, this.normal1);
        ClContext.writeVector(buffer, this.center1);
        ClContext.writeVector(buffer, this.normal2);
        ClContext.writeVector(buffer, this.center2);
        return true;
    }
    
    @Override
    public boolean isSolid() { return false; }

    public double getArea(boolean worldDimensions)
    {
        double result = this.getLengthValue();
        if(worldDimensions) result /= getUnitScale() * getUnitScale();
        return result;
    }

    @Override
    public double getLengthValue() 
    { 
        return this.lengthValue;
    }

    public double getVolume(boolean worldDimensions)
    {
        double result = this.getVolumeValue();
        if(worldDimensions) result /= getUnitScale() * getUnitScale() * getUnitScale();
        return result;
    }

    @Override
    public double getVolumeValue() 
    { 
        return this.volumeValue;
    }

    public float getExtentX(boolean worldDimensions)
    {
        return this.scaled(this.extentX, worldDimensions);
    }


    public float getExtentY(boolean worldDimensions)
    {
        return this.scaled(this.extentY, worldDimensions);
    }

    public MutablePoint3f getCenter1(boolean world)
    {
        return this.placed(this.center1, world);
    }

    public MutablePoint3f getCenter2(boolean world)
    {
        return this.placed(this.center2, world);
    }

    public Vector3Float getNormal1(boolean world)
    {
        return this.placed(this.normal1, world);
    }

    public Vector3Float getNormal2(boolean world)
    {
        return this.placed(this.normal2, world);
    }
    
    public void setRadiusInnerRaw(double radius)
    {
        this.radiusInner = (float) radius;
    }
    
    public void setRadiusOuterRaw(double radius)
    {
        this.radiusOuter = (float) radius;
    }
    
    public void setAngleRaw(double radians)
    {
        this.angle = (float) radians;
    }

    public float getRadiusInner(boolean world)
    {
        return this.scaled(this.radiusInner, world);
    }

    public float getRadiusOuter(boolean world)
    {
        return this.scaled(this.radiusOuter, world);
    }

    public float getAngle()
    {
        return this.angle;
    }  

    public float getArcLength(boolean world)
    {
        return this.getAngle() * this.getExtentY(world);
    }

    public void setRadiusInner(double radius, boolean world)
    {
        if(!world) radius /= getUnitScale();
        this.radiusInner = (float) Math.min(Math.max(Config.MIN_RADIUS, 
                Math.abs(radius)), this.radiusOuter);
        
        this.fireChanged(ElbowField.RADIUS_AVE, null);
        this.fireChanged(ElbowField.RADIUS_TUBE, null);
    }

    public void setRadiusOuter(double radius, boolean world)
    {
        if(!world) radius /= getUnitScale();
        this.radiusOuter = (float) Math.max(Math.max(Config.MIN_RADIUS, 
                Math.abs(radius)), this.radiusInner);
        
        this.fireChanged(ElbowField.RADIUS_AVE, null);
        this.fireChanged(ElbowField.RADIUS_TUBE, null);
    }

    public void setAngle(double angle)
    {
        this.angle = (float) Math.max(Config.EPSILON, 
                Math.abs(angle));
        
        this.fireChanged(ElbowField.CENTER_FACE1, null);
        this.fireChanged(ElbowField.CENTER_FACE2, null);
        this.fireChanged(ElbowField.NORMAL_FACE1, null);
        this.fireChanged(ElbowField.NORMAL_FACE2, null);
    }

    /** A length of the elbow: as stored with {@code world} set, else times the unit scale. */
    private float scaled(float value, boolean world)
    {
        return world ? value : value * this.getUnitScale();
    }

    /** A point of the elbow: placed by the item's transform with {@code world} set, else as stored. */
    private MutablePoint3f placed(MutablePoint3f point, boolean world)
    {
        if (point == null) return null;
        MutablePoint3f result = new MutablePoint3f(point);
        Matrix4 xForm = this.getTransform();
        if (world && xForm != null) xForm.transform(result);
        return result;
    }

    /** A direction of the elbow: turned by the item's transform with {@code world} set, else as stored. */
    private Vector3Float placed(Vector3Float direction, boolean world)
    {
        if (direction == null) return null;
        Vector3Float result = new Vector3Float(direction);
        Matrix4 xForm = this.getTransform();
        if (world && xForm != null)
        {
            xForm.transform(result);
            result.normalize();
        }
        return result;
    }
}
