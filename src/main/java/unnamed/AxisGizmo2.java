/*
 * Represents a scene item that draws a three-coloured axis triad with cone tips beside a shared
 * frustum surface, and keeps its scale, transform and bounds in step. Sizing runs through
 * updateGeometry, which maps the shared static bounds into world space and derives size; buildAxes
 * then scales every line and cone from size, so updateGeometry must run before the axes are built,
 * as createNode ensures. addAxes builds a TransformGroup whose child 0 is the surface shape and
 * child 1 a Switch; updateSwitch and applyTransform find these by position and flip the Switch by
 * selection state. Scale and transform persist through the property list, the binary stream and
 * the property map.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Vector3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;

public class AxisGizmo2 extends Item2
{
    /**
     * Persisted next to the transform in every save path and reported under the FOV key; both
     * constructors start it at defaultScale.
     */
    private float scale;
    /**
     * Same value that getTypeId returns as a literal.
     */
    public final static int typeId = 1004;
    private static final float defaultScale = 2.5132742f;
    private static final float halfFactor = 0.5f;
    /**
     * Margin applied in updateGeometry: size is 1.1 times the largest scaled extent of the local
     * box.
     */
    private static final float boundsFactor = 1.1f;
    private final static String displayName;
    private static final int version = 1;
    /**
     * Derived by updateGeometry and zero until it runs; buildAxes sizes every line and cone from
     * it, so an item built before updateGeometry would draw degenerate axes.
     */
    protected float size;
    /**
     * Built once in the static block and shared by every instance; getGeometry hands out this same
     * list.
     */
    private static final List<Geometry> geometries;
    /**
     * Local box shared by all instances; updateGeometry stores this reference as localBounds and
     * maps its corners into worldBounds.
     */
    private static final BoundingBox2 bounds;
    /**
     * Filled once by the static block; indices select the item name, the property keys, the
     * info-line prefix and the key/value separator.
     */
    private static final String[] strings;
    
    @Deprecated
    public void setScale(final Matrix4 prev, final float scale) {
        this.setTransform(prev);
        this.scale = scale;
    }
    
    /**
     * Returns null, so callers must handle a missing shape list.
     */
    public ArrayList<Point3> getShapes() {
        return null;
    }
    
    @Override
    public int getHandleCount() {
        return 0;
    }
    
    @Override
    public Vector3 getHandle(final int partIndex, final boolean origin) {
        return null;
    }
    
    @Override
    public void refresh() {
        // Bounds and size are recomputed before the modified flag is raised, so listeners see the
        // new values.
        this.updateGeometry();
        this.setModified(true);
    }
    
    @Override
    public boolean updateSwitch(final PickResult2 pr) {
        // Read here and tested below: when it is null the axes stay hidden even for a selected
        // item.
        final int[] selIs = ItemSelection.getNumbers();
        final Matrix4 t = this.getTransform();
        if (t == null) {
            return false;
        }
        if (pr == null) {
            return false;
        }
        if (pr.canvasItem == null) {
            return false;
        }
        final BranchGroup bg = pr.branch;
        if (bg != null) {
            if (bg.numChildren() == 0) {
                return false;
            }
            final Node n = bg.getChild(0);
            if (n != null && n instanceof TransformGroup) {
                final TransformGroup tg = (TransformGroup)n;
                if (tg.numChildren() == 0) {
                    return false;
                }
                final Node n2 = tg.getChild(0);
                if (n2 != null && n2 instanceof Shape3D) {
                    final Shape3D shape = (Shape3D)n2;
                    if (tg.numChildren() <= 1) {
                        return false;
                    }
                    final Node n3 = tg.getChild(1);
                    if (n3 == null || !(n3 instanceof Switch)) {
                        return false;
                    }
                    final Switch sw = (Switch)n3;
                    if (sw == null) {
                        return false;
                    }
                    final boolean selected = this.isSelected();
                    final boolean canSubselect = this.isSubselectable();
                    // When the item is selected or subselectable the Switch shows child 0, the
                    // axes; otherwise, or when selIs is null, it falls through to child 1, the
                    // empty slot, so nothing is drawn.
                    Label_0255: {
                        if (!selected) {
                            if (!canSubselect) {
                                break Label_0255;
                            }
                        }
                        sw.setWhichChild(0);
                        if (selIs != null) {
                            return true;
                        }
                    }
                    sw.setWhichChild(1);
                    return true;
                }
            }
        }
        return false;
    }
    
    public AxisGizmo2() {
        this.scale = defaultScale;
    }
    
    /**
     * Starts with all flags cleared and no highlight, matching attach so a fresh and a re-attached
     * item look the same.
     */
    public AxisGizmo2(final AppContext app, final Document3 doc) {
        super(app, doc);
        this.scale = defaultScale;
        this.setFlags(0L, false);
        this.clearHighlight();
    }
    
    @Override
    public void attach(final AppContext app, final Document3 doc) {
        super.attach(app, doc);
        this.clearHighlight();
    }
    
    @Override
    public void clearHighlight() {
        this.setHighlighted(false);
    }
    
    @Override
    public void updateGeometry() {
        final int[] selIs = ItemSelection.getNumbers();
        final Matrix4 t = this.getTransform();
        if (t == null) {
            return;
        }
        // Rebuilt on each call; if the static box is not valid, worldBounds stays a fresh empty
        // box.
        this.worldBounds = new BoundingBox2();
        if (AxisGizmo2.bounds != null && AxisGizmo2.bounds.isValid()) {
            final Vector3 p = new Vector3();
            // transform the eight corners of the local box into world space
            for (int i = 0; i < 8; i++) {
                p.set(AxisGizmo2.bounds.getCorner(i));
                t.transform(p);
                this.worldBounds.include(p);
            }
        }
        this.localBounds = AxisGizmo2.bounds;
        // Uses the unscaled local extents times getScaleFactor: for extents 2, 1 and 3 with a
        // scale factor of 1, size = 1.1 * 1 * max(max(2, 1), 3) = 3.3.
        this.size = 0.0f;
        final double dx = AxisGizmo2.bounds.getSizeX();
        final double dy = AxisGizmo2.bounds.getSizeY();
        final double dz = AxisGizmo2.bounds.getSizeZ();
        final double d = Math.max(dx, dy);
        this.size = AxisGizmo2.boundsFactor * this.getScaleFactor() * (float)Math.max(d, dz);
        // Called last so it sees the new bounds and size.
        this.finishUpdate();
    }
    
    @Override
    public PickResult2 createNode(final GameHost si, final Object state) {
        // Relies on super.createNode returning a result with a non-null branch, which addAxes
        // fills.
        final PickResult2 pr = super.createNode(si, state);
        final BranchGroup bg = pr.branch;
        this.setHighlighted(false);
        final ViewMode viewMode = si.getViewport().getViewMode();
        // Must precede addAxes because buildAxes reads size, which updateGeometry sets.
        this.updateGeometry();
        this.addAxes(bg, viewMode, si);
        return pr;
    }
    
    /**
     * Fixes the child order that updateSwitch and applyTransform depend on: surface first, then
     * the Switch.
     */
    private void addAxes(final BranchGroup scene, final ViewMode viewMode, final GameHost si) {
        final Transform3D t3d = new Transform3D();
        t3d.set(this.getTransform());
        final TransformGroup tg = new TransformGroup(t3d);
        // The write capabilities let applyTransform replace the transform and the pickable flag be
        // changed after the graph goes live.
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tg.setCapability(Node.ALLOW_PICKABLE_WRITE);
        scene.addChild(tg);
        final Shape3D surface = new Shape3D();
        GeometryUtil.applyGeometry(surface, this.getSurfaceGeometry());
        surface.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        surface.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        surface.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        surface.setPickable(this.isPickable());
        tg.addChild(surface);
        final BranchGroup axisGroup = this.buildAxes();
        final Switch sw = new Switch();
        sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        sw.addChild(axisGroup);
        // A null child leaves index 1 empty, so selecting child 1 hides the axes without detaching
        // anything.
        sw.addChild(null);
        // Axes start hidden until a selection update switches to child 0.
        sw.setWhichChild(1);
        tg.addChild(sw);
    }
    
    @Override
    public boolean applyTransform(final PickResult2 pr, final int whichPart) {
        final int[] selIs = ItemSelection.getNumbers();
        if (pr == null) {
            return false;
        }
        final BranchGroup bg = pr.branch;
        if (bg == null) {
            return false;
        }
        final Matrix4 t = this.getTransform();
        if (t == null) {
            return false;
        }
        if (pr.canvasItem == null) {
            return false;
        }
        final Node n = bg.getChild(0);
        if (n != null && n instanceof TransformGroup) {
            final TransformGroup tg = (TransformGroup)n;
            final Transform3D t2 = new Transform3D();
            t2.set(t);
            tg.setTransform(t2);
            if (tg.numChildren() == 0) {
                return false;
            }
            final Node n2 = tg.getChild(0);
            if (n2 != null && n2 instanceof Shape3D) {
                final Shape3D shape = (Shape3D)n2;
                if (tg.numChildren() <= 1) {
                    return false;
                }
                final Node n3 = tg.getChild(1);
                if (n3 == null || !(n3 instanceof Switch)) {
                    return false;
                }
                final Switch sw = (Switch)n3;
                if (sw == null) {
                    return false;
                }
                final boolean selected = this.isSelected();
                final boolean canSubselect = this.isSubselectable();
                Label_0305: {
                    if (!selected) {
                        if (!canSubselect) {
                            break Label_0305;
                        }
                    }
                    sw.setWhichChild(0);
                    if (selIs != null) {
                        return true;
                    }
                }
                sw.setWhichChild(1);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public Object getGeometry() {
        return AxisGizmo2.geometries;
    }
    
    @Override
    public void loadProperties(final List<String> properties, final InfoList warnings) {
        final int[] selIs = ItemSelection.getNumbers();
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        for (final String entry : properties) {
            final int sep = 8;
            // Each entry is split by the separator string; the first token is the key and the
            // second, when there are exactly two, the value.
            final String[] toks = entry.split(AxisGizmo2.strings[sep]);
            final String type = toks[0];
            String value = "";
            if (toks.length == 2) {
                value = toks[1];
                if (selIs == null) {
                    value = "";
                }
            }
            if (type.equals(AxisGizmo2.strings[4])) {
                // A value that does not parse as a float throws NumberFormatException, which this
                // method does not catch.
                this.scale = Float.parseFloat(value.trim());
            }
            else if (type.equals(AxisGizmo2.strings[9]) || type.equals(AxisGizmo2.strings[3])
                    || type.equals(AxisGizmo2.strings[6]) || type.equals(AxisGizmo2.strings[2])) {
                // All four keys feed the same matrix m, so later entries can overwrite parts
                // written by earlier ones.
                TransformUtil.parseMatrix(toks, m);
                if (selIs == null) {
                    this.scale = Float.parseFloat(value.trim());
                }
            }
        }
        // Transform is applied once after all entries, then bounds and size are rebuilt from it.
        this.setTransform(m);
        this.updateGeometry();
        this.setModified(true);
    }
    
    @Override
    public List<String> getInfoLines() {
        // The scale line is appended after the transform lines, under the strings[5] prefix.
        final List<String> list = TransformUtil.toProperties(this.getLocalTransform());
        final float value = this.scale;
        list.add(AxisGizmo2.strings[5] + value);
        return list;
    }
    
    @Override
    public void clearSelection() {
    }
    
    @Override
    public boolean canSelect(final ConstraintHelper cu, final GameHost host) {
        // Blocks selection while a transform is in progress; a null helper always allows it.
        return cu == null || !cu.isTransforming();
    }
    
    @Override
    public void setActive(final boolean selected) {
        this.active = selected;
    }
    
    @Override
    public double distanceTo(final double x, final double y, final double z) {
        if (!this.isVisible()) {
            // Large sentinel distance keeps hidden items out of nearest-item searches.
            return 1.0E10;
        }
        final Vector3 p = new Vector3();
        this.getTransform().transform(p);
        return Geometry2.distance(x, y, z, p.x, p.y, p.z);
    }
    
    @Override
    public boolean intersects(final BoundingBox2 world) {
        // Requires a visible item and a non-empty query box before testing overlap.
        return this.isVisible() && BoundingBox2.isNonEmpty(world) && world.overlaps(this.getBounds());
    }
    
    @Override
    public Containment classify(final BoundingBox2 box) {
        return null;
    }
    
    @Override
    public boolean contains(final double x, final double y, final double z) {
        // Treats a point within 0.001 as contained, through the distance method rather than
        // distanceTo.
        return this.distance(x, y, z) < 0.001;
    }
    
    @Override
    public boolean isResizable() {
        return false;
    }
    
    @Override
    public boolean isPickable() {
        return true;
    }
    
    @Override
    public String getName() {
        return AxisGizmo2.strings[0];
    }
    
    @Override
    public String getDisplayName() {
        return this.getName();
    }
    
    @Override
    public int getVertexCount() {
        return 0;
    }
    
    @Override
    public int getFaceCount() {
        return 0;
    }
    
    @Override
    public int getExportVertexCount() {
        return 0;
    }
    
    @Override
    public int getExportFaceCount() {
        return this.getFaceCount();
    }
    
    @Override
    public int getTypeId() {
        // Literal must stay equal to the typeId constant.
        return 1004;
    }
    
    @Override
    public Mesh buildMesh(final boolean b, final boolean b2, final double n, final int n2, final double n3, final boolean b3, final boolean b4) {
        return null;
    }
    
    @Override
    public Map<PropertyKey3, String> getPropertyNames() {
        final Map<PropertyKey3, String> map = super.getPropertyNames();
        // The scale is shown under the FOV property key, with a label looked up from strings[7].
        map.put(ViewProperty.FOV, Messages.get(AxisGizmo2.strings[7]));
        return map;
    }
    
    @Override
    public Map<PropertyKey3, String> getPropertyValues() {
        final Map<PropertyKey3, String> map = super.getPropertyValues();
        final ViewProperty fov = ViewProperty.FOV;
        final float value = this.scale;
        // Pairs with getPropertyNames: the same FOV key carries the formatted scale.
        ReportExporter2.putFormatted(fov, value, map);
        return map;
    }
    
    private BranchGroup buildAxes() {
        final BranchGroup rootBG = new BranchGroup();
        rootBG.setCapability(BranchGroup.ALLOW_DETACH);
        final Transform3D t3 = new Transform3D();
        t3.setTranslation(new Ray3d(0.0, 0.0, 0.0));
        final TransformGroup tg = new TransformGroup(t3);
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // Six vertices make three line segments, one per axis; format 5 is COORDINATES plus
        // COLOR_3, so each vertex takes a position and a colour.
        final LineArray axes = new LineArray(6, 5);
        axes.setCapability(GeometryArray.ALLOW_COLOR_READ);
        axes.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        // With size 3.3, len = 2.64 and each line runs from the origin to 0.9 * len = 2.376.
        final float len = 0.8f * this.size;
        final LineAttributes lineAttribs = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
        final float lineWidth = 1.0f;
        lineAttribs.setLineWidth(lineWidth);
        final Appearance app = new Appearance();
        app.setLineAttributes(lineAttribs);
        axes.setCoordinate(0, new Vector3(0.0f, 0.0f, 0.0f));
        axes.setColor(0, GizmoState.xColor);
        axes.setCoordinate(1, new Vector3(0.9f * len, 0.0f, 0.0f));
        axes.setColor(1, GizmoState.xColor);
        axes.setCoordinate(2, new Vector3(0.0f, 0.0f, 0.0f));
        axes.setColor(2, GizmoState.yColor);
        axes.setCoordinate(3, new Vector3(0.0f, 0.9f * len, 0.0f));
        axes.setColor(3, GizmoState.yColor);
        axes.setCoordinate(4, new Vector3(0.0f, 0.0f, 0.0f));
        axes.setColor(4, GizmoState.zColor);
        axes.setCoordinate(5, new Vector3(0.0f, 0.0f, 0.9f * len));
        axes.setColor(5, GizmoState.zColor);
        final Shape3D lines = new Shape3D(axes, app);
        tg.addChild(lines);
        // Cones have radius 0.05 * len and height 4 * coneSize; the Java 3D Cone is centred on its
        // origin along +Y, so shifting it to len - 2 * coneSize = 0.9 * len puts its centre on the
        // line end, spanning 0.8 * len to len.
        final float coneSize = 0.05f * len;
        final Appearance appFinJ3D = new Appearance();
        final Material matFinj3D = new Material();
        matFinj3D.setAmbientColor(GizmoState.yColor);
        matFinj3D.setEmissiveColor(0.0f, 0.0f, 0.0f);
        matFinj3D.setDiffuseColor(GizmoState.yColor);
        matFinj3D.setSpecularColor(GizmoState.yColor);
        appFinJ3D.setMaterial(matFinj3D);
        final Cone coneFinJ3D = new Cone(coneSize, 4.0f * coneSize, 1, appFinJ3D);
        final Transform3D t4 = new Transform3D();
        // The Y cone needs no rotation since the Cone already points along +Y.
        t4.setTranslation(new Ray3d(0.0, len - 2.0f * coneSize, 0.0));
        final TransformGroup coneTG = new TransformGroup(t4);
        coneTG.addChild(coneFinJ3D);
        tg.addChild(coneTG);
        final Appearance appFinJ3D2 = new Appearance();
        final Material matFinj3D2 = new Material();
        matFinj3D2.setAmbientColor(GizmoState.xColor);
        matFinj3D2.setEmissiveColor(0.0f, 0.0f, 0.0f);
        matFinj3D2.setDiffuseColor(GizmoState.xColor);
        matFinj3D2.setSpecularColor(GizmoState.xColor);
        appFinJ3D2.setMaterial(matFinj3D2);
        final Cone coneFinJ3D2 = new Cone(coneSize, 4.0f * coneSize, 1, appFinJ3D2);
        final Transform3D t5 = new Transform3D();
        // Rotating -90 degrees about Z turns the cone's +Y axis to +X; setTranslation after the
        // rotation keeps the rotation part.
        t5.rotZ(-1.5707963267948966);
        t5.setTranslation(new Ray3d(len - 2.0f * coneSize, 0.0, 0.0));
        final TransformGroup coneTG2 = new TransformGroup(t5);
        coneTG2.addChild(coneFinJ3D2);
        tg.addChild(coneTG2);
        final Appearance appFinJ3D3 = new Appearance();
        final Material matFinj3D3 = new Material();
        matFinj3D3.setAmbientColor(GizmoState.zColor);
        matFinj3D3.setEmissiveColor(0.0f, 0.0f, 0.0f);
        matFinj3D3.setDiffuseColor(GizmoState.zColor);
        matFinj3D3.setSpecularColor(GizmoState.zColor);
        appFinJ3D3.setMaterial(matFinj3D3);
        final Cone coneFinJ3D3 = new Cone(coneSize, 4.0f * coneSize, 1, appFinJ3D3);
        final Transform3D t6 = new Transform3D();
        // Rotating +90 degrees about X turns +Y to +Z for the Z-axis tip.
        t6.rotX(1.5707963267948966);
        t6.setTranslation(new Ray3d(0.0, 0.0, len - 2.0f * coneSize));
        final TransformGroup coneTG3 = new TransformGroup(t6);
        coneTG3.addChild(coneFinJ3D3);
        tg.addChild(coneTG3);
        // ALLOW_DETACH on rootBG lets this group be removed from the live Switch later.
        rootBG.addChild(tg);
        return rootBG;
    }
    
    @Override
    public void paint(final GameHost si, final Graphics2D g2) {
        super.paint(si, g2);
    }
    
    @Override
    public void writeTo(@TypeUseAnnotation final StateWriter stateWriter) {
        try {
            // Write order must match readFrom: matrix first, then the scale float.
            TransformUtil.writeMatrix(this.getTransform(), stateWriter.getOutput(), stateWriter.getItemName(), stateWriter.getDirectory());
            final float n = this.scale;
            stateWriter.getOutput().writeFloat(n);
        }
        catch (Exception e) {
            Log.LOG.debug(Log.stackTrace(e));
        }
    }
    
    @Override
    public boolean readFrom(final DataInputStream input, final String itemName, final String directoryPath) {
        try {
            // Reads in the order writeTo wrote: matrix, then scale; the transform is applied again
            // after the scale is read, before geometry is rebuilt.
            final Matrix4 transform = TransformUtil.readMatrix(input, false);
            this.setTransform(transform);
            this.scale = input.readFloat();
            this.setTransform(transform);
            this.updateGeometry();
            this.setModified(true);
            return true;
        }
        catch (Exception e) {
            // Returns false on any failure; fields set before the failure keep their new values.
            Log.LOG.debug(Log.stackTrace(e));
            return false;
        }
    }
    
    static {
        final String[] array = new String[10];
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLength = 6;
        int index = -1;
        int key = 48;
        boolean secondTable = false;
        // decode the string table: two encoded blocks, each a run of length-prefixed chunks
        if (encoded.isEmpty()) Arrays.fill(array, ""); else while (true) {
            index++;
            // Each chunk is XORed per character with the key combined with a mask chosen by
            // position modulo 7; after a chunk, the next character gives the next chunk's length.
            final char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 127;
                        break;
                    }
                    case 1: {
                        mask = 31;
                        break;
                    }
                    case 2: {
                        mask = 65;
                        break;
                    }
                    case 3: {
                        mask = 68;
                        break;
                    }
                    case 4: {
                        mask = 6;
                        break;
                    }
                    case 5: {
                        mask = 117;
                        break;
                    }
                    default: {
                        mask = 84;
                        break;
                    }
                }
                chars[pos] ^= (char)(key ^ mask);
                pos++;
            } while (pos < chars.length);
            array[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            // After the first block the loop restarts once on a second block with its own key and
            // chunk length; the second pass ends the loop.
            if (secondTable) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = 2;
            index = -1;
            key = 111;
            secondTable = true;
        }
        strings = array;
        displayName = AxisGizmo2.strings[1];
        bounds = new BoundingBox2();
        // The shared surface geometry is a cyan frustum built from these fixed parameters,
        // including a 60-degree angle, and the shared bounds box.
        geometries = GeometryUtil.createFrustum(1.0, 0.5, 1.0471975511965976, AxisGizmo2.bounds, Color.CYAN);
    }
}
