package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Matrix4Double;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3f;

/**
 * Represents a Vertex Marker.
 */
public class VertexMarker extends AbstractPickNode {
    /** Constructor */
    public VertexMarker() {
        super();

        setSelectable(false);
        setPickable(true);
        nodeName = DEFAULT_NAME;
        setSpace(CoordinateSpace.LOCAL);
    }

    /** Constructor */
    public VertexMarker(AppContext context, Document3 docMain) {
        super(context, docMain);

        nodeName = DEFAULT_NAME;

        configure();
    }

    @Override
    public void attach(AppContext context, Document3 doc) {
        super.attach(context, doc);

        configure();
    }

    private void configure() {
        setSelectable(false);
        setPickable(true);
        setSpace(CoordinateSpace.LOCAL);
        setFlags(0L, false);
        setSnappable(true);

        setRenderFlags(false, false);
    }

    /**
     * Nothing to reset for a marker.
     */
    @Override
    public void onReset() {
    }

    /**
     * Attach a value and its label data to this marker.
     * 
     * @param value The value to attach.
     * @param vlKeys The label key information
     */
    @Override
    public void attach(Object value, InfoList vlKeys) {
        setLabelFlags(true, false, false);

        super.attach(value, vlKeys);
    }

    /**
     * Set the label.
     * 
     * @param label The new label displayed on this vertex. If null or "", the default label will be used.
     * @param flagged Passed on unchanged.
     * @param twoD Passed on unchanged.
     * 
     */
    @Override
    public boolean setLabel(String label, boolean flagged, boolean twoD) {
        if (label == null || label.equals("")) {
            label = NO_VERTEX_LABEL;
        }

        return super.setLabel(label, flagged, twoD);
    }

    /**
     * Return the marker size from the settings.
     */
    @Override
    public double getDisplaySize() {
        AppContext dp = getAppContext();
        Double dobj = (Double) (dp.getPreferences().getValue(VS_SIZE));
        return dobj.doubleValue();
    }

    

    /**
     * Apply the appearance properties to this object.
     */
    @Override
    public boolean updateSwitch(PickResult2 pr) {
        if (pr == null) {
            return true;
        }

        PropertyStore h = (PropertyStore) pr.getData();

        if (h == null) {
            return true;
        }

        Shape3D shape = (Shape3D) (h.get(SHAPE_KEY));

        if (shape == null)
            return true;

        GameHost si = pr.canvasItem;

        shape.setAppearance(AppearanceLoader.get(APPLIED_APPEARANCE, si));

        return true;
    }    

    /**
     * Visual feedback for a Marker.
     */
    @Override
    public PickResult2 createNode(GameHost si, Object value) {
        PickResult2 box = super.createNode(si, value);
        BranchGroup bgRoot = box.branch;
        Appearance appLoc = AppearanceLoader.get(MARKER_APPEARANCE, si);

        AppContext settings = getAppContext();
        double size = ((Double) settings.getPreferences().getValue(
                VS_SIZE)).doubleValue();
        double w = size;
        double h = size;

        MutablePoint3d pt = si.getEyePoint(getTolerance());
        ViewContext aView = si.getViewContext();

        if (aView == null) {
            return box;
        }

        Attribute frame = aView.getAttribute();
        Vector3Double vecUp = Geometry2.defaultUp();

        if (frame != null) {
            vecUp = frame.getUpVector();
        }

        MutablePoint3f ptPos = getPosition();
        Vector3Double vecView = new Vector3Double(ptPos.x
                - pt.x, ptPos.y
                - pt.y, ptPos.z
                - pt.z);
        vecView.normalize();

        Vector3Double vecX = Geometry2.cross(vecView, vecUp);
        Frame2 frIncFrame = new Frame2();
        frIncFrame.setOrigin((Tuple3f) ptPos);
        frIncFrame.setAxes(vecX, vecUp, false, false);

        // Viewspace rect
        QuadArray geomIncArr = new QuadArray(4, GeometryArray.COORDINATES
                | GeometryArray.TEXTURE_COORDINATE_2);

        geomIncArr.setCoordinate(0, frIncFrame.transform(-w, -h, 0.0));
        geomIncArr.setCoordinate(1, frIncFrame.transform(w, -h, 0.0));
        geomIncArr.setCoordinate(2, frIncFrame.transform(w, h, 0.0));
        geomIncArr.setCoordinate(3, frIncFrame.transform(-w, h, 0.0));

        geomIncArr.setTextureCoordinate(0, 0, new TexCoord2f(0.0f, 0.0f));
        geomIncArr.setTextureCoordinate(0, 1, new TexCoord2f(1.0f, 0.0f));
        geomIncArr.setTextureCoordinate(0, 2, new TexCoord2f(1.0f, 1.0f));
        geomIncArr.setTextureCoordinate(0, 3, new TexCoord2f(0.0f, 1.0f));

        Shape3D shpMarker = new Shape3D(geomIncArr, appLoc);
        shpMarker.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        bgRoot.addChild(shpMarker);

        PropertyStore props = new PropertyStore();
        props.put(SHAPE_STORE_KEY, shpMarker);

        box.setData(props);

        return box;
    }

    @Override
    public boolean applyTransform(PickResult2 pr, int action) {
        return false;
    }

    /**
     * Do the drag operation, we move the object to the new position.
     * 
     * @param ct The constraint helper
     * @param si The scene
     * @param pt The point where the event occured
     * @param where Unused
     * @param onLayer Unused
     * @param ext Unused
     */
    @Override
    public void processMotion(ConstraintHelper ct, GameHost si, MutablePoint3d pt,
            int where, Attribute onLayer, boolean ext) {
        applyParams(PathKey.toLocal(pt, getTolerance()), false);
        updateGeometry();
    }

    /**
     * Apply a list of properties to this marker.
     * 
     * @param params
     *            The properties to apply
     * @param pF The filter context
     */
    @Override
    public void loadProperties(List<String> params, InfoList pF) {
        String pName;
        String pVal;
        boolean relative = false;
        Settings4[] ft = ListItem2.getAll();
        Iterator<String> iter = params.iterator();
        // Without settings the first entry is read without a hasNext check.
        boolean checkNext = ft != null;

        while (!checkNext || iter.hasNext()) {
            checkNext = true;
            pName = iter.next();

            String[] nv = pName.split(PROPERTY_SEPARATOR);
            pName = nv[0];

            if (nv.length == 2) {
                pVal = nv[1];
            } else {
                pVal = "";
            }

            if (ft == null) {
                pVal = "";
            }

            switch (pName.hashCode()) {
            case -1810661438:
                if (!pName.equals(VP_RELATIVE))
                    continue;
                relative = "".equals(pVal.trim());

                if (ft != null)
                    continue;
                break;
            case -1766611548:
                if (!pName.equals(VP_POSITION))
                    continue;
                break;
            default:
                continue;
            }

            Tuple3Distance pt = ModelSerializer.parsePoint(pVal,
                    (relative == true) ? null : pF.lookup(contextKey));

            applyParams(pt, false);
        }

        refresh();
        setModified(true);
    }

    /**
     * Return properties for this marker.
     * 
     * @return The properties
     */
    @Override
    public List<String> getInfoLines() {
        List<String> ret = new ArrayList<String>();

        ret.add(META_TAG);

        MutablePoint3f pos = getPosition();

        if (pos != null) {
            String ptStr = ModelSerializer.formatPoint(pos);

            ret.add(POSITION_PREFIX + ptStr);
        }

        return ret;
    }

    /**
     * Nothing to clear for a marker.
     */
    @Override
    public void clearSelection() {
    }

    /**
     * Should this node be pickable. Can be overriden for more complex rules.
     */
    @Override
    public boolean canSelect(ConstraintHelper helper, GameHost si) {
        if ((helper != null) && helper.isPending()) {
            return false;
        }

        return true;
    }

    /**
     * Handle a pointer event.
     * 
     * @param pe Unused
     * @param si The scene
     * @param qe The click event
     * @param x Unused
     * @param y Unused
     * @param orig The point of this event
     * @param leftMouse If true the marker is moved to the point
     * @param compositeUndo Unused
     * @return boolean true if it should be pickable
     */
    @Override
    public boolean onPointerEvent(boolean pe, GameHost si, ClickEvent qe,
            int x, int y, MutablePoint3d orig, boolean leftMouse,
            boolean compositeUndo) {
        boolean pi = canSelect(ConstraintHelper.getInstance(), si);

        if (leftMouse) {
            setModified(new Date());

            applyParams(PathKey.toLocal(orig, getTolerance()), false);
            updateGeometry();
            refresh();
            setModified(true);
            notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
        }

        return (pi);
    }

    /**
     * Highlights the marker.
     * 
     * @param highlight true if the marker should be highlighted
     */
    @Override
    public void setHighlighted(boolean highlight) {
    }

    /**
     * A marker has no neighbours.
     */
    @Override
    public ArrayList<MutablePoint3d> toPoints(
            MutablePoint3d docPosition) {
        return null;
    }

    /**
     * Called when notifications come into this node.
     * 
     * @param source The change notifications
     * @param transform The transform
     */
    @Override
    public void onEvent(FlagSource source, Matrix4Double transform) {
    }

    /**
     * Return the type name of this object.
     * 
     * @return The type name.
     */
    @Override
    public String getTypeName() {
        return VERTEX_MARKER_NAME;
    }

    /**
     * Return the name of this object that is displayed to a user.
     * 
     * @return The name for user display.
     */
    @Override
    public String getDisplayName() {
        return getTypeName();
    }

    /** Render the marker */
    @Override
    public void paint(GameHost si, Graphics2D g2) {
        Color cColor = GameHost.resolveColor(
                Colors.SELECTED_VERTEX, "",
                getAppearanceName(), null, si);

        MutablePoint3d pos = PathKey.toWorld(getPosition(),
                getTolerance());
        double dSize2 = si.getPixelScale(pos, null);

        AppContext settings = getAppContext();
        double mult = ((Double) settings.getPreferences().getValue(
                VS_VERTEX_MARKER_SIZE)).doubleValue();
        int size = (int) (dSize2 * mult);

        if (isSelected()) {
            size = 12;
        }

        if (size == 0) {
            size = 1;
        }

        Composite cOld = isSelected() ? AppearanceFactory.fifthAlphaComposite
                : AppearanceFactory.halfAlphaComposite;

        boolean bType = isSelected() ? true : false;

        Painter.drawMarker(pos.x, pos.y, pos.z, size, si, g2,
                getAppearanceName(), cColor, true, bType, cOld);

        super.paint(si, g2);
    }

    /**
     * Return the type code for this node type.
     */
    @Override
    public int getTypeId() {
        return TYPE_CODE;
    }

    /**
     * Test if this marker lies in the specified area.
     */
    @Override
    public boolean intersects(Marker2 b) {
        MutablePoint3d center = PathKey.toWorld(getPosition(),
                getTolerance());

        return b.hitTest(center);
    }

    /**
     * Return a list of attribute labels for the attributes that are writable
     * for this marker. Maps a property name to a display name.
     * 
     * @return The attribute display labels
     */
    @Override
    public Map<PropertyKey3, String> getPropertyNames() {
        Map<PropertyKey3, String> nv = super.getPropertyNames();

        nv.put(CenterKey.CENTER_X, Messages
                .format(DOC_X_POSITION, new Object[] {}));
        nv.put(CenterKey.CENTER_Y, Messages
                .format(DOC_Y_POSITION, new Object[] {}));
        nv.put(CenterKey.CENTER_Z, Messages
                .format(DOC_Z_POSITION, new Object[] {}));

        return nv;
    }

    /**
     * Return a list of attribute labels for all the attributes that are for
     * this marker. Maps a property name (p/v pair) to a display name.
     * 
     * @return The attribute display labels
     */
    @Override
    public Map<PropertyKey3, String> getPropertyValues() {
        Map<PropertyKey3, String> nv = super.getPropertyValues();

        addBaseDescriptions(nv);

        return nv;
    }

    /**
     * Get all the property types this marker supports.
     * 
     * @return The Renderable types that this marker will use.
     */
    @Override
    public RenderMode[] getPropertyTypes() {
        return SceneElement.NO_MODES;
    }

    /**
     * Get the maximum size of this Markable.
     * 
     * @return The max number of vertices.
     */
    @Override
    public int getVertexCount() {
        return 4;
    }

    /**
     * Get the minimum size of this Markable.
     * 
     * @return The min number of vertices.
     */
    @Override
    public int getFaceCount() {
        return 2;
    }

    /**
     * Get the size of this Markable.
     * 
     * @return The size.
     */
    @Override
    public int getExportVertexCount() {
        return 4;
    }

    /**
     * This implementation returns 2.
     * 
     * @return The priority level
     */
    @Override
    public int getExportFaceCount() {
        return 2;
    }

    /** Never locked */
    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Rebuild the bounds from the current position.
     */
    @Override
    public void refresh() {
        if (!enabled)
            return;

        attachGroup(getGroup());

        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        localBounds.include(0.0, 0.0, 0.0);
        worldBounds.include(getPosition());
    }

    /**
     * Write the contents of this entity to the supplied writer.
     */
    @Override
    public void writeTo(@TypeUseAnnotation StateWriter writer) {
        try {
            MutablePoint3f pos = getPosition();

            ModelSerializer.writePoint(pos, null,
                    writer.getOutput());
        } catch (Exception e) {
            Log.LOG
                    .error(Messages.format(SER_SERIAL_ERR, new Object[] {}));
        }
    }

    /**
     * Set the contents of this entity from the supplied stream.
     * 
     * @param is The stream to read from
     * @param strData Passed on to the reader
     * @param s Unused
     * @return true if the position was read
     */
    @Override
    public boolean readFrom(DataInputStream is, String strData, String s) {
        try {
            MutablePoint3f pos = new MutablePoint3f();

            ModelSerializer.readPoint(is, strData, null, pos);
            applyParams((Tuple3Distance) pos, false);

            setModified(true);

            return true;
        } catch (Exception e) {
            Log.LOG.error(Messages.format(SER_DESERIAL_ERR,
                    new Object[] {}));
        }

        return false;
    }

    public static final int TYPE_CODE = 3204;    

    private static final int DIMENSION_COUNT = 3;

    private static final String DEFAULT_NAME;

    private static final String[] STRINGS;

    static {
        // Decodes the packed string table.
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\r';
        int offset = -1;
        if (packed.isEmpty()) { Arrays.fill(decoded, ""); STRINGS = decoded; DEFAULT_NAME = VertexMarker.STRINGS[2]; } else outer: while (true) {
            int key = 57;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = keyValue;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitValue = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    DEFAULT_NAME = VertexMarker.STRINGS[2];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\'';
                                    offset = -1;
                                    break;
                            }
                            key = 60;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int xorKey = keyValue;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetRef = target;
                        int targetIndex = position;
                        int baseKey = xorKey;
                        char original = target[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 85;
                                break;
                            case 1:
                                salt = 93;
                                break;
                            case 2:
                                salt = 102;
                                break;
                            case 3:
                                salt = 18;
                                break;
                            case 4:
                                salt = 26;
                                break;
                            case 5:
                                salt = 54;
                                break;
                            default:
                                salt = 14;
                                break;
                        }
                        targetRef[targetIndex] = (char) (original ^ (baseKey ^ salt));
                        index++;
                        if (keyValue != 0) {
                            checkDone = 1;
                            break;
                        }
                        xorKey = keyValue;
                        target = buffer;
                        position = keyValue;
                    }
                }
            }
        }
    }

    private static final String DOC_X_POSITION =
            STRINGS[0];

    private static final String MARKER_APPEARANCE = STRINGS[1];

    private static final String SHAPE_KEY = STRINGS[3];

    private static final String NO_VERTEX_LABEL = STRINGS[4];

    private static final String VP_POSITION = STRINGS[5];

    private static final String META_TAG = STRINGS[6];

    private static final String DOC_Z_POSITION =
            STRINGS[7];

    private static final String POSITION_PREFIX =
            STRINGS[8];

    private static final String VERTEX_MARKER_NAME =
            STRINGS[9];

    private static final String VP_RELATIVE = STRINGS[10];

    private static final String VS_VERTEX_MARKER_SIZE =
            STRINGS[11];

    private static final String SHAPE_STORE_KEY = STRINGS[12];

    private static final String APPLIED_APPEARANCE = STRINGS[13];

    private static final String DOC_Y_POSITION =
            STRINGS[14];

    private static final String PROPERTY_SEPARATOR = STRINGS[15];

    private static final String SER_SERIAL_ERR =
            STRINGS[16];

    private static final String SER_DESERIAL_ERR =
            STRINGS[17];

    private static final String VS_SIZE =
            STRINGS[18];
}
