package unnamed;

import filter.IsolationMode;

import filter.FilterGroup;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public class WrappedItem extends Item2 {

    public static final int TYPE_ID = 3427;

    protected IsolationMode mode = IsolationMode.NONE;

    protected static final String tag;

    private boolean showShape = false;



    protected float extent;
    @TypeUseMarker
   protected Item2 child;

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[28];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        if (data.isEmpty()) Arrays.fill(decoded, ""); else
        decoding:
        while (true) {
            int key = 107;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 27;
                            break;
                        case 3:
                            mask = 2;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 109;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                    } else {
                        break decoding;
                    }
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        continue decoding;
                    }
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = '\u0013';
                    position = -1;
                }
                key = 87;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
        tag = strings[6];
    }

    @Override
    public Stream<PropertyKey3> getPropertyKeys() {
        return Stream.concat(super.getPropertyKeys(), Stream.of(ChildPolicy.values()));
    }

    public WrappedItem() {
    }

    public WrappedItem(@Deprecated @TypeUseMarker AppContext canvas3D, @TypeUseMarker Item2 child) {
        super(canvas3D, child == null ? null : child.getOwner());
        if (child == null) {
            return;
        }

        setChild(child);

    }

    @Override
    public void setTransform(Matrix4 transformation) {
        if (child != null) {
            child.setTransform(transformation);
        }
    }

    @Override
    public Matrix4 getTransform() {
        return child != null ? child.getTransform() : TransformUtil.newMatrix();
    }

    @Override
    public Matrix4 getBoundsBox() {
        return child != null ? child.getBoundsBox() : TransformUtil.newMatrix();
    }

    @Override
    public boolean hitTest(float x, float y, float z, boolean checkNodesInside) {
        return child != null && child.hitTest(x, y, z, checkNodesInside);

    }

    @Override
    public MutablePoint3f getPosition() {
        return child != null ? child.getPosition() : null;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public boolean hasChild() {
        return child != null && child.hasChild();
    }

    @Override
    public void updateBounds() {
        if (!hasChild()) {
            return;
        }

        worldBounds = new BoundingBox2();
        localBounds = new BoundingBox2();

        if (child != null) {
            child.updateBounds();
            worldBounds.combine(child.getBounds());
            localBounds.combine(child.getRawBounds());

            child.setDrawnIn3D(isShowShape() && isDrawnIn3D(), false);
            child.setDrawnInMap(isShowShape() && isDrawnInMap(), false);
            child.setDrawn(isShowShape() && isDrawn(), false);

        }

        if (BoundingBox2.isValid(worldBounds)) {
            extent = 1.1f * getUnitScale()
                    * (float) Math.min(worldBounds.getSizeX(), Math.max(worldBounds.getSizeY(), worldBounds.getSizeZ()));
        }

        invalidateBounds();
        refresh();

    }

    @Override
    public void loadProperties(List<String> lines, InfoList infoList) {

        boolean parsingChild = false;

        List<String> childLines = new ArrayList<>();

        Matrix4 transformation = TransformUtil.newMatrix();
        for (String line : lines) {

            String[] tokens = line.split(strings[19]);
            String key = tokens[0];

            if (key.equals(strings[4]) || key.equals(strings[0])
                    || key.equals(strings[24]) || key.equals(strings[20])) {

                if (!parsingChild) {
                    TransformUtil.parseRow(tokens, transformation);
                    continue;
                }

                childLines.add(line);

            } else if (key.equals(strings[16])) {
                parsingChild = true;

            } else if (key.equals(strings[26])) {
                parsingChild = false;
                Item2 child = NodeIO.readNode(childLines, nodeKind);
                child.initialize();
                setChild(child);

            } else if (key.equals(strings[1])) {
                mode = IsolationMode.parse(tokens[1].trim());

            } else if (parsingChild) {
                childLines.add(line);
            }
        }

        updateBounds();
        setEnabled(true);
        invalidateBounds();

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            FilterGroup filter = AppState.getFilters();
            if (filter != null) {
                filter.addNode(this);
            }
        }
    }

    @Override
    public List<String> getInfoLines() {
        List<String> lines = new ArrayList<>();
        if (child != null) {
            lines.add(strings[13]);
            lines.add(strings[15] + child.getTypeId());

            lines.add(strings[10]);
            List<String> gl = child.getInfoLines();
            if (gl != null) {
                lines.addAll(gl);
            }
            lines.add(strings[22]);
            lines.add(strings[18]);
        }

        lines.add(strings[9] + mode.toString());

        return lines;
    }

    @Override
    public boolean canSelect(ConstraintHelper criteria, GameHost deployer) {
        return false;
    }

    @Override
    public MutablePoint3f getHandle(int timeValue, boolean quick) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return strings[7];

    }

    public IsolationMode getMode() {
        return mode;
    }

    @Override
    public BranchGroup createBranchGroup(GameHost deployer1) {
        if (deployer1 == null || child == null) {
            return null;
        }

        final Matrix4 forgeTransform = child.getNodeTransform();
        final Matrix4 selfTransform = TransformUtil.invert(getNodeTransform());

        Matrix4 finalTransform = TransformUtil.multiply(new Matrix4[]{selfTransform, forgeTransform});

        BranchGroup branchGroup = new BranchGroup();

        TransformGroup transformGroup = SceneNodes.createTransformGroupFrom(finalTransform, false);

        transformGroup.setUserData(this);

        branchGroup.addChild(transformGroup);

        if (isShowShape()) {
            Shape3D shape3d = createShape(child, deployer1);
            if (shape3d != null) {
                transformGroup.addChild(shape3d);
            }
        }
        return branchGroup;
    }

    protected boolean isShowShape() {
        return showShape;
    }

    @Override
    public int getFaceCount() {
        return child == null ? 0 : child.getFaceCount();
    }

    @Override
    public int getExportVertexCount() {
        return child == null ? 0 : child.getExportVertexCount();
    }

    @Override
    public int getVertexCount() {
        return child == null ? 0 : child.getVertexCount();
    }

    @Override
    public int getExportFaceCount() {
        return child == null ? 0 : child.getExportFaceCount();
    }

    @Override
    public void writeTo(@TypeUseAnnotation StateWriter writer) {

        try {
            DataOutputStream out = writer.getStream();

            TransformUtil.write(TransformUtil.identity(), out, writer.getFormat(),
                    writer.getOptions());

            out.writeFloat(getSize());

            boolean written = false;
            if (child != null) {
                written = true;
            }

            out.writeBoolean(written);

            if (written) {
                child.serialize(writer);
            }

        } catch (Exception ex) {
            Log.LOG.error(strings[11] + Log.stackTrace(ex));
        }
    }

    protected final void setChild(@TypeUseMarker Item2 child) {
        this.child = child;

        if (this.child != null) {
            this.child.setTransparency(0.2f, false);
            this.child.setContainerItem(this);
        }
    }

    @Override
    public boolean readFrom(DataInputStream dataInputStream, String nextNodeId, final String workName) {

        try {
            TransformUtil.read(dataInputStream, false);

            setSize(dataInputStream.readFloat(), false);

            child = null;
            boolean exists = dataInputStream.readBoolean();
            if (exists) {

                setChild(NodeIO.readNode(dataInputStream, nodeKind, nextNodeId, workName, null));
                child.setTransparency(getTransparency(), false, false);

            }

            updateBounds();
            setEnabled(true);

            return true;

        } catch (Exception e) {
            Log.LOG.error(strings[27] + e.toString());
            Log.LOG.error(Log.stackTrace(e));
        }

        return false;
    }


    @Override
    public PickResult pick(boolean pickCoords, boolean pickColors, double x, int y, double i, boolean highlight, boolean extrude) {
        return null;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @TypeUseMarker
    public static <C extends WrappedItem> C createWrapper(@TypeUseMarker Item2 rootNode, @TypeUseMarker Class<C> type) {
        if (rootNode == null || type == null || rootNode.getDocument() == null) {
            return null;
        }

        Item3 itemSet = rootNode.getDocument().getActiveLayer(true);
        if (itemSet == null || itemSet.isReadOnly()) {
            itemSet = rootNode.getDocument().getDefaultLayer();
        }

        if (itemSet == null) {
            return null;
        }

        Item2 wrappedNode = DataSet.copyItem(rootNode,
                rootNode.getKey() + strings[17]);

        rootNode.getDocument().add(wrappedNode, true);

        C created = attachWrapper(wrappedNode, type, rootNode.getName()
                + strings[3], itemSet);
        rootNode.setVisible(false, true);

        SelectionManager.getInstance().selectObject(created);

        return created;
    }

    public static <C extends WrappedItem> C attachWrapper(Item2 wrappedNode, Class<C> type, String name, Item3 layer) {
        C fusion = newInstance2(wrappedNode, type);

        if (fusion == null) {
            return fusion;
        }

        fusion.setName(name, false);
        fusion.attachTo(layer, null, true, false, false, true);

        fusion.initialize();
        fusion.refresh();

        Log.LOG.debug(strings[12] + wrappedNode.getRawBounds());
        Log.LOG.debug(strings[5] + fusion.getRawBounds());
        layer.getCollection().getEvents().fire(ChangeType.ITEM_ADDED, layer.getCollection(), false, fusion);

        return fusion;
    }

    @TypeUseMarker
    public static <C extends WrappedItem> C newInstance2(Item2 forge, Class<C> type) {
        try {
            C fusion = type.getConstructor(AppContext.class, Item2.class).
                    newInstance(AppContext.getDefault(), forge);

            fusion.initialize();
            fusion.refresh();
            return fusion;

        } catch (Exception e) {
            Log.LOG.error(Log.stackTrace(e));
            return null;
        }
    }


    @Override
    public void onChangeKind(@TypeUseAnnotation PropertyKey kind, boolean old, boolean newValue) {
        super.onChangeKind(kind, old, newValue);

        if (child == null) {
            return;
        }

        switch (kind) {

            case DRAWN:
                child.setDrawn(isShowShape() && isDrawn(), newValue);
                break;

            case DRAWN_IN_3D:
                child.setDrawnIn3D(isShowShape() && isDrawnIn3D(), newValue);
                break;

            case DRAWN_IN_MAP:
                child.setDrawnInMap(isShowShape() && isDrawnInMap(), newValue);
                break;

        }
    }

    @Override
    public void markDirty(boolean isDirtied3D) {

        FilterGroup filters = AppState.getFilters();

        if (filters != null) {
            filters.updateNode((ImplicitFunction) this);
        }

        super.markDirty(isDirtied3D);
    }


    public static WrappedItem wrapWithMode(@TypeUseAnnotation Item2 forge,
                                           boolean clone, IsolationMode mode) {

        Item2 contents = clone ? DataSet.copyItem(forge,
                forge.getKey() + strings[8])
                : forge;

        String name = forge.getName() + strings[25];

        WrappedItem isolationForge = new WrappedItem(null, contents);
        isolationForge.setMode(mode);
        isolationForge.setName(name, false);

        isolationForge.initialize();
        return isolationForge;

    }

    public void setMode(IsolationMode mode) {
        this.mode = mode;
        notifyChanged(false);
    }

    @Override
    public AccessMode getState(PropertyKey3 options, Object newValue) {
        ChildPolicy policy = options.asType(ChildPolicy.class);

        if (policy != null) {
            switch (policy) {
                case ISOLATE:
                case EXCLUDE:
                case IGNORE:
                    return isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED;
            }
        }
        return super.getState(options, newValue);
    }

    @Override
    public boolean setValue(PropertyKey3 options,
                                 Object newValue, boolean refresh) {

        ChildPolicy policy = options.asType(ChildPolicy.class);

        if (policy == null) {
            return super.setValue(options, newValue, refresh);
        }
        Object oldValue = getValue(options);

        boolean recognized = true;

        switch (policy) {
            case ISOLATE:
                break;

            case EXCLUDE:
                break;

            case IGNORE:
                break;

            default:
                Log.LOG.error(strings[21] + getClass().getSimpleName()
                        + strings[2] + options + "");
                recognized = false;
        }

        if (recognized) {
            fireChanged(options, oldValue);
        }

        return recognized;

    }

    @Override
    public Object getValue(PropertyKey3 options) {
        ChildPolicy policy = options.asType(ChildPolicy.class);
        if (policy == null) {
            return super.getValue(options);
        }

        switch (policy) {
            case ISOLATE:
                return getMode() == IsolationMode.ISOLATE;

            case EXCLUDE:
                return getMode() == IsolationMode.EXCLUDE;

            case IGNORE:
                return getMode() == IsolationMode.NONE;


            default:
                Log.LOG.error(strings[14] + getClass().getSimpleName()
                        + strings[23] + options + "");

        }

        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }


    @Override
    public boolean isSelectableByUser() {
        return true;
    }

    @Override
    public boolean isVisibleOnMap() {
        return AppContext.query(canvas -> canvas.isMapVisible(), Boolean.valueOf(false));
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public int getDimension() {
        return 3;
    }


    @Override
    public boolean writeTo(ByteBuffer buffer) {

            buffer.putFloat((float) worldBounds.getSizeX() / 2)
                    .putFloat((float) worldBounds.getSizeZ() / 2)
                    .putFloat((float) worldBounds.getSizeY() / 2);
            return true;

    }

    @Override
    public boolean hasBounds() {
        return true;
    }

    @Override
    public boolean contains(double lat, double lon, double alt) {
        if (child == null) {
            return false;
        }
        return child.contains(lat, lon, alt);
    }

    @Override
    public double distanceTo(double lat, double lon, double alt) {
        if (child == null) {
            return Double.POSITIVE_INFINITY;
        }
        return child.distanceTo(lat, lon, alt);
    }

    @Override
    public boolean intersects(BoundingBox2 otherBox) {
        if (child == null || !BoundingBox2.isValid(otherBox)) {
            return false;
        }
        return child.intersects(otherBox);
    }

    @Override
    public IntersectionResult intersect(MutablePoint3d origin, Vector3Double direction) {
        if (child == null) {
            return null;
        }
        return child.intersect(origin, direction);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {

    }


    @Override
    public void onDetach() {

    }
}
