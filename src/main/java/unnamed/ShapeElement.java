/*
 * Models a layer shape that is either a rectangle, when the shape property read through
 * lookupStrings[68] equals SHAPE_TYPE_ALT, or a circle of CIRCLE_SEGMENTS vertices. rebuild
 * derives the 3D handle item, outline and boundingShape from referenceFrame, width, height and
 * depth. updateGeometry derives polygonFrame, lengthU, lengthV, polygon and tolerance from the
 * picked polygonPoints, and the drawing, distance, bounds and intersect methods read those cached
 * fields. The edit paths change polygonPoints and then call updateGeometry: handleClick, onDragged
 * through moveVertexSet, createDefaultShape and traceImageOutline. Measurements, clearance and the
 * combined texts pair this element with the sibling returned by ViewConfig.findSibling, ordered by
 * isFlipped.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.RuntimeRetainedMarker;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ShapeElement extends Layer {

    public static final int TYPE_ID = 3504;

    /**
     * updateGeometry multiplies the larger of lengthU and lengthV by this to set tolerance; sides
     * of 2.0 and 1.0 give 0.15 × 2.0 = 0.3.
     */
    private static final float SIZE_FACTOR = 0.15F;

    /**
     * Vertex count passed to MeshBuilder.circleVertices wherever a circular outline or polygon is
     * generated.
     */
    public static final int CIRCLE_SEGMENTS = 32;

    private static final String KEY_NAME;

    /**
     * Base property names that remapProperty keeps for flipped elements and drops for the others;
     * it tests only the keys, never the mapped values.
     */
    private static final Map<String, String> retainedKeys;

    /**
     * Maps a base property name to its replacement; remapProperty applies it to non-flipped
     * elements and drops these names for flipped ones.
     */
    private static final Map<String, String> renamedKeys;

    public static final String SHAPE_TYPE;
    /**
     * Compared against the shape property throughout the class to choose the rectangle path over
     * the circle path.
     */
    public static final String SHAPE_TYPE_ALT;

    /**
     * rebuild assigns a new list here rather than clearing it, so a list fetched earlier through
     * getOutline keeps the old points.
     */
    private List<MutablePoint3f> outline = new ArrayList<MutablePoint3f>();

    /**
     * Set to null at the start of updateGeometry and left null when the picked points are
     * unusable, so readers such as buildScene and buildMesh test for null.
     */
    private List<MutablePoint3f> polygon = new ArrayList<MutablePoint3f>();

    /**
     * Shape measured by distanceTo for rectangles when no valid customPolygon is available.
     */
    private Polygon2 boundingShape;

    /**
     * Measured side lengths for a rectangle, or the diameter twice for a circle; getSizeU and
     * getSizeV use them only while selectionValid is true.
     */
    private double lengthU, lengthV;

    /**
     * Cleared and recreated by rebuild; distanceTo, getBounds, buildScene and intersect skip it
     * while it is null.
     */
    private Item2 shape3D = null;

    /**
     * Name read from the properties at the last rebuild; getLabel falls back to it when there are
     * no aliases.
     */
    private String cachedName = null;

    /**
     * 145-entry table filled by the static initializer; property keys, message keys and shape-type
     * values are all read from it by index.
     */
    private static final String[] lookupStrings;

    @Override
    public List<MutablePoint3f> getOutline() {return outline;}

    @Override
    public List<MutablePoint3f> getPolygon() {return polygon;}

    public ShapeElement(){super();}

    public ShapeElement(AppContext appContext, Document3 document3){super(appContext, document3);}

    @Override
    public void attach(AppContext ctx, Document3 parent){

        super.attach(ctx, parent);
    }

    @Override
    public void rebuild(GroupedLog group){

        // Read before super.rebuild; when true, the rectangle branch stops at break built, and
        // when false, control falls through into the circle branch, which replaces shape3D,
        // outline and boundingShape.
        boolean override = ShapeBuilder.isDisabled();

        super.rebuild(group);

        // Returning here leaves shape3D as it was, because the reset below has not yet run.
        if(properties == null) return;

        MutablePoint3d a, b;

        shape3D = null;

        // Endpoints on the frame's z-axis from -depth up to the origin; with depth 0.2, a lies at
        // z = -0.2 and b at 0, and the circle item spans them with radius 0.5 × width.
        a = referenceFrame.pointAt(0.0, 0.0, -depth);
        b = referenceFrame.pointAt(0.0, 0.0, 0.0);

        built: {
            if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
                // The box item spans from (-width/2, -height/2, -depth) to (width/2, height/2, 0)
                // in referenceFrame, so the frame origin sits at the centre of its top face.
                shape3D = new DelegatingStateView(this, null, getCoordinateSystem(), this);
                ((ChangeResult)shape3D).configure(referenceFrame, -width / 2.0, -height / 2.0, -depth, width / 2.0, height / 2.0, 0.0);
                // Entries 0 and 1 stay false and entries 2 to 5 are set true before the array is
                // handed to configureFaces.
                boolean[] editable = new boolean[6];
                editable[2] = true; editable[3] = true; editable[4] = true; editable[5] = true;
                ((ChangeResult)shape3D).configureFaces(editable);
                shape3D.setVisible(true);

                outline = referenceFrame.cornerPoints(0.0, 0.0, 0.0, width, height);
                boundingShape = new RectanglePolygon(outline.get(0), outline.get(1), outline.get(2));
                if(override) break built;
            }

            shape3D = new DelegatingStateEditor(this, null, getCoordinateSystem(), this);
            ((Bound)shape3D).setEndpoints(a, b, 0.5 * width);
            // Both entries are left false.
            boolean[] solid = new boolean[2];
            ((Bound)shape3D).configureFaces(solid);
            shape3D.updateGeometry();
            shape3D.setVisible(true);

            // Arrays.asList returns a fixed-size list, so code that later receives this outline
            // cannot add or remove points from it.
            outline = Arrays.asList(MeshBuilder.circleVertices(referenceFrame, 0.5 * width, ShapeElement.CIRCLE_SEGMENTS));
            boundingShape = new GeoLayer(outline, false);
        }

        // Style, colour and category are applied only when an item was built.
        if(shape3D != null){shape3D.setStyle(lookupStrings[107], false);
        shape3D.setColor(Color.YELLOW, false, false);
        shape3D.setCategory(lookupStrings[96]);}

        String name = (String)properties.getValue(lookupStrings[15]);

        // The label is filled from the properties name only when none is set; cachedName below is
        // refreshed on every rebuild either way.
        if(getLabel() == null || getLabel() == ""){

            setLabel(name, false);
        }

        cachedName = name;
    }

    @Override
    public PropertyStore getMeasurements(){

        // Starts from the shape properties and adds two grid distances only when a sibling with a
        // frame 1 and this polygonFrame both exist.
        PropertyStore properties = new PropertyStore();
        addShapeProperties(properties, -1, getDefaultType(), referenceFrame, width, height, polygonFrame, getCoordinateSystem());

        Layer sibling = ViewConfig.findSibling(this);
        Frame2 base = (sibling != null) ? sibling.getFrame(1) : null;

        if(base != null && polygonFrame != null){

            MutablePoint3d p, q; Frame2 frame;

            // isFlipped swaps which origin is subtracted from which and whose referenceFrame is
            // used for local axes; Math.abs below makes the x and y results independent of the
            // subtraction order.
            p = (isFlipped()) ? polygonFrame.getOrigin() : base.getOrigin();
            q = (isFlipped()) ? base.getOrigin() : polygonFrame.getOrigin();
            frame = (isFlipped()) ? referenceFrame : sibling.referenceFrame;

            Vector3Double locus = Geometry2.difference((Tuple3Distance)p, (Tuple3Distance)q);
            locus = frame.toLocalDirection(locus.x, locus.y, locus.z);

            // A local offset of (3, -4, 1) stores gridX 3 and gridY 4; the z part is used by
            // getClearance instead.
            double gridX = Math.abs(locus.x);
            double gridY = Math.abs(locus.y);

            properties.put(NameKey.buildKey(lookupStrings[106], -1,
                    -1, false, false, false, false, false), gridX);

            properties.put(NameKey.buildKey(lookupStrings[125], -1,
                    -1, false, false, false, false, false), gridY);
        }

        return properties;
    }

    /** Offset between this frame and the sibling's along the z-axis, scaled and capped. */
    @Override
    public double getClearance(){

        // Each missing input yields 0.0 rather than an error.
        if(polygonFrame == null || referenceFrame == null) return 0.0;

        Layer sibling = ViewConfig.findSibling(this);
        if(sibling == null) return 0.0;

        Frame2 base = (sibling != null) ? sibling.getFrame(1) : null;
        if(base == null) return 0.0;

        Vector3Double locus; double clearance;

        MutablePoint3d p = (isFlipped()) ? polygonFrame.getOrigin() : base.getOrigin();
        MutablePoint3d q = (isFlipped()) ? base.getOrigin() : polygonFrame.getOrigin();
        Frame2 frame = (isFlipped()) ? referenceFrame : sibling.referenceFrame;

        locus = Geometry2.difference((Tuple3Distance)p, (Tuple3Distance)q);

        // Only the local z offset counts; with clearance 0.5 and tiltLimit 2 the product is 1.0,
        // and a tiltDefault of 0.8 caps the result at 0.8.
        clearance = Math.abs(frame.toLocalDirection(locus.x, locus.y, locus.z).z);

        return Math.min(ViewConfig.tiltLimit * clearance, ViewConfig.tiltDefault);
    }

    @Override
    public boolean canSelect(ConstraintHelper helper, GameHost host){

        // Locked elements refuse selection, and any unlocked one accepts it.
        if(isLocked()) return false;

        return true;
    }

    @Override
    public boolean handleClick(ConstraintHelper helper, GameHost host, ClickEvent clickEvent, int x, int y, MutablePoint3d point, boolean allowDrag, Attribute attribute){

        // Builds a pick box between the press position (clickEvent.startX, startY) and the current
        // cursor, then tries pickFrame against it; success marks the element dirty, notifies
        // listeners and recomputes geometry.
        boolean solid = false, override = ShapeBuilder.isDisabled(); MutablePoint3d a, b; ViewBounds viewBox;

        JointFrameBuilder builder = new JointFrameBuilder(host);
        int mode = builder.valueA;
        // Uses the builder's frame when it has a model, otherwise polygonFrame from the last
        // updateGeometry.
        Frame2 frame = (builder.hasModel()) ? builder.buildFrame(this) : polygonFrame;

        viewBox = new ViewBounds(host,
            new MutablePoint2d(x, y),
            new MutablePoint2d(clickEvent.startX, clickEvent.startY), getCoordinateSystem());

        a = viewBox.getUpperBound();
        b = viewBox.getLowerBound();

        picked: {
            // In mode 2 a rectangle is first picked without dragging; when override is false
            // control continues below, where later pickFrame calls overwrite solid.
            if(mode == 2){

                if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
                    solid = pickFrame(helper, frame, a, b, false);
                }
                if(override) break picked;
            }

            if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){

                // For rectangles the drag flag comes from the helper's current frame, and when
                // override is false a second pick with the four-argument overload decides the
                // result.
                solid = pickFrame(helper, frame, a, b, (helper.getFrame() != null && helper.getFrame().isDrag));
                if(!override) solid = pickFrame(helper, frame, a, b);
            }else solid = pickFrame(helper, frame, a, b);
        }

        if(solid)
        {markDirty();
        notifyChanged();
        updateGeometry();}

        return solid;
    }

    @Override
    public RenderMode[] getHandles(GameHost host){

        // Rectangles keep the inherited handles; circles offer only translation.
        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)) return super.getHandles(host);
        return SceneElement.TRANSLATE_MODES;
    }

    @Override
    public void updateGeometry() {
        super.updateGeometry();

        // Unlike most methods here, this reads isEnabled; when true a rectangle's polygon is
        // replaced by a generated circle below.
        boolean override = ShapeBuilder.isEnabled();

        // Cleared first so that every early return leaves both polygonFrame and polygon null.
        polygonFrame = null; polygon = null;

        if(polygonPoints == null || !selectionValid) return;

        Vector3Double normal = Polygons.computeNormal(polygonPoints);
        Vector3Double axisU, axisV;
        MutablePoint3f origin;
        Vector3Float u, v;

        // Rectangle branch: needs exactly four points; for (0,0), (4,0), (4,2), (0,2) it gives
        // lengthU 4, lengthV 2 and origin (2,1) at the midpoint of the p0–p2 diagonal.
        if(readString(lookupStrings[57]).equals(lookupStrings[28])){
            if(polygonPoints.size() != 4) return;

            lengthU = Geometry2.distance(polygonPoints.get(0), polygonPoints.get(1));
            lengthV = Geometry2.distance(polygonPoints.get(1), polygonPoints.get(2));

            origin = Geometry2.midpoint(polygonPoints.get(0), polygonPoints.get(2));

            u = Geometry2.crossFloat(polygonPoints.get(0), polygonPoints.get(1));
            v = Geometry2.crossFloat(polygonPoints.get(1), polygonPoints.get(2));

            // The edge vectors are projected onto the plane of the polygon normal and normalised,
            // giving in-plane axes.
            axisU = Geometry2.projectOnto(u, normal, false); axisU.normalize();
            axisV = Geometry2.projectOnto(v, normal, false); axisV.normalize();
        }else{
            // Circle branch: three points are the minimum that fix a circumcircle.
            if(polygonPoints.size() <= 2) return;

            origin = new MutablePoint3f(
                GeometryUtil2.circumcenter3d(polygonPoints.get(0), polygonPoints.get(1), polygonPoints.get(2)));

            // Diameter is twice the distance from the circumcenter to the first point; points on a
            // circle of radius 1.5 give lengthU = lengthV = 3.
            lengthU = 2.0 * Geometry2.distance(origin, polygonPoints.get(0));
            lengthV = lengthU;

            // Axes follow referenceFrame's x and y, flattened onto the picked plane, so the circle
            // keeps the element's orientation.
            axisU = Geometry2.projectOnto(referenceFrame.getAxisX(), normal, false); axisU.normalize();
            axisV = Geometry2.projectOnto(referenceFrame.getAxisY(), normal, false); axisV.normalize();
        }

        polygonFrame = new Frame2(); polygonFrame.setOrigin((Tuple3f)origin);
        polygonFrame.setAxes(axisU, axisV, false, false);

        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
            // A rectangle shares the polygonPoints list itself, so in-place vertex edits show up
            // in polygon without another copy.
            polygon = polygonPoints;
            if(override)
                polygon = Arrays.asList(MeshBuilder.circleVertices(polygonFrame, getSizeU() / 2.0, ShapeElement.CIRCLE_SEGMENTS));
        }else{
            // selectionValid is true here, so getSizeU returns lengthU and the generated circle
            // matches the measured diameter.
            polygon = Arrays.asList(MeshBuilder.circleVertices(polygonFrame, getSizeU() / 2.0, ShapeElement.CIRCLE_SEGMENTS));
        }

        double max = Math.max(lengthU, lengthV);
        tolerance = ShapeElement.SIZE_FACTOR * (float)max;

        // Runs last because bounds depend on the polygon set above.
        updateBounds();
    }

    @Override
    public Item2 getShape3D(){return shape3D;}

    @Override
    public void buildScene(BranchGroup branchGroup, GameHost host, PickResult2 pick) {

        // When the builder has a model and override is true, only the polygon-with-outline is
        // drawn and the method returns after appendScene.
        boolean override = ShapeBuilder.isDisabled();

        int style = getStyleIndex(true);
        String name = resolveLabel(host.getCanvasId());

        JointFrameBuilder builder = new JointFrameBuilder(host);

        boolean active = isFocused();
        boolean selected = isPreview();

        String type;
        Appearance appearance;

        if(builder.hasModel()){

            ShapeBuilder.addPolygonWithOutline(branchGroup, getPolygon(), getOutline(), referenceFrame, host,
                ViewConfig.useCache, false, false, true, isPickable(), "", true, active, selected, style, getColor(), -1);
            if(override) {appendScene(branchGroup, host); return;}
        }

        // Style 1, style 0 and any other style select three different appearance keys.
        type = (style == 1) ? lookupStrings[133] :
            (style == 0) ? lookupStrings[89] : lookupStrings[95];

        // The unselected appearance for that key supplies the colour used for the outline and for
        // the polygon fill.
        Color restricted = AppearanceFactory.toColor(
            GameHost.resolveAppearance(Colors.UNSELECTED, false, type, null, host));

        if(ViewConfig.useCache && shape3D != null){
            BranchGroup branch = shape3D.createBranchGroup(host);

            if(branch != null) branchGroup.addChild(branch);

            GroupFactory.buildGroup(branchGroup, getOutline(), restricted,
                lookupStrings[41], true, false, 0.0F, false, host, active, selected, false, name);

            // Arrow length is 0.3 of the smaller extent; extents 2 and 1 give 0.3.
            double length = 0.3 * Math.min(getExtentX(), getExtentY());
            ShapeBuilder.addArrowHead(branchGroup, host, referenceFrame, length,
                1, lookupStrings[27], getColor(), active, selected, name);
        }

        // The fill needs a valid selection and at least three polygon vertices.
        if(selectionValid && getPolygon() != null && getPolygon().size() >= 3){

            Colors state = Colors.UNSELECTED;
            highlight: {
                // With override false a hovered element shows the hovered state even when it is
                // selected; with override true the selected state stops the check.
                if(isSelected()){state = Colors.SELECTED;
                    if(override) break highlight;}

                if(isHovered()) state = Colors.HOVERED;
            }

            appearance = GameHost.resolveAppearance(state, type, name, false, null, getColor(), host, false);
            Appearance2.applyColor(appearance, restricted);

            // This local variable shadows the field, so the field keeps the handle item.
            Shape3D shape3D = MeshBuilder.buildShape3D(getPolygon(), 0.0, 0.0, 0.0, true, restricted, 0.0F, appearance, false);

            if(shape3D != null) branchGroup.addChild(shape3D);
        }

        // Reached on every path except the early return above, which calls appendScene itself.
        appendScene(branchGroup, host);
    }

    @Override
    public void paint(GameHost host, Graphics2D graphics) {

        // Base painting comes first, vertex markers next, and super.paint runs last.
        paintBase(host, graphics);
        int size; Composite compose;

        boolean override = ShapeBuilder.isDisabled();

        Color fillColor = GameHost.resolveColor(Colors.SELECTED_VERTEX, "", getColor(), null, host);

        List<MutablePoint3d> points = toWorldPoints(polygonPoints);

        // Markers need at least one world point, a reference frame and more than one vertex, and
        // are drawn only with a model present or while selected.
        if(!CollectionUtil.isEmpty(points) && referenceFrame != null && getVertexCount() > 1){

            if(new JointFrameBuilder(host).hasModel() || isSelected()){

                for(int i = 0; (i == 0 && !override) || i < points.size(); i++){

                    // The active vertex is drawn at 12 pixels with the fifth-alpha composite; the
                    // others are drawn at 6 pixels with the half-alpha composite.
                    size = (i != getActiveIndex()) ? 6 : 12;

                    compose = (i != getActiveIndex()) ? AppearanceFactory.halfAlphaComposite :
                        AppearanceFactory.fifthAlphaComposite;

                    Painter.drawVertex(points.get(i), size, host, graphics,
                        getColor(), fillColor, true, true, compose, false);
                }
            }
        }

        super.paint(host, graphics);
    }

    @Override
    public List<String> getInfoLines() {return super.getInfoLines();}

    @Override
    public void loadProperties(List<String> never, InfoList normally) {
        // rebuild must precede updateGeometry so the item and outline exist before polygon data is
        // derived; refreshView follows once both are current.
        super.loadProperties(never, normally);
        rebuild(null);
        updateGeometry();
        refreshView();
    }

    @Override
    public int getTypeId(){

        return ShapeElement.TYPE_ID;
    }

    @Override
    public double distanceTo(double x, double y, double z){

        boolean override = ShapeBuilder.isDisabled();

        // Distances are measured in the picked frame once a selection is valid, otherwise in the
        // reference frame.
        Frame2 frame = (selectionValid) ? polygonFrame : referenceFrame;
        double d = Double.POSITIVE_INFINITY;
        double r;

        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
            // Rectangles use the surface distance of customPolygon or boundingShape; with override
            // false that is replaced by the distance to a circle of radius getSizeU()/2 in frame
            // coordinates.
            Polygon2 shape = (selectionValid && customPolygon != null) ? customPolygon : boundingShape;

            if(shape != null && shape.isValid()){

                d = shape.distanceToSurface(x, y, z);

                if(!override){
                    r = GeometryUtil2.distanceToCircle(frame.projectU(x, y, z),
                        frame.projectV(x, y, z), 0.0, 0.0, getSizeU() / 2.0);

                    d = Math.abs(r);
                }
            }
        }else{
            r = GeometryUtil2.distanceToCircle(frame.projectU(x, y, z),
                frame.projectV(x, y, z), 0.0, 0.0, getSizeU() / 2.0);
            d = Math.abs(r);
        }

        // The item's own distance wins when its magnitude is smaller, and its sign is kept; with
        // no usable shape and no item the result stays positive infinity.
        if(shape3D != null){

            r = shape3D.distanceTo(x, y, z);
            if(Math.abs(r) < Math.abs(d)) d = r;
        }

        return d;
    }

    @Override
    public BoundingBox2 getBounds(){

        // Starts empty and grows with the item bounds and the polygon path, so with neither
        // present an empty box is returned.
        BoundingBox2 bounds = new BoundingBox2();

        if(shape3D != null) bounds.include(shape3D.getBounds());

        List<MutablePoint3f> polygon = getPolygon();

        if(!CollectionUtil.isEmpty(polygon)){

            bounds.include(PolylineMath.buildPath(polygon));
        }

        return bounds;
    }

    @Override
    public List<MutablePoint3d> toPoints(MutablePoint3d point3d) {return null;}

    @Override
    public String getLabel() {
        // The first alias takes precedence, then the name cached by rebuild, then an empty string.
        return CollectionUtil.isEmpty(aliases) ? (cachedName != null) ? cachedName : "" : aliases.get(0);
    }

    @Override
    public int getDefaultOrder() {

        // Seven keys are tried in a fixed order and the first priority other than 1 is returned;
        // if the first key gives 1 and the second gives 3, the result is 3, and 1 is the fallback.
        int priority = priorityOf(NameKey.qualify(lookupStrings[48]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[102]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[114]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[101]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[42]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[123]));
        if(priority != 1) return priority;

        priority = priorityOf(NameKey.qualify(lookupStrings[88]));
        if(priority != 1) return priority;

        return 1;
    }

    @Override
    public String getSummary(){return super.getSummary();}

    @Override
    @Deprecated
    public String getShapeType(){

        // A match on lookupStrings[94] overrides the shape property; the shape property then
        // matches the two type constants ignoring case and returns the constant's own spelling,
        // otherwise the default type.
        String property = readString(lookupStrings[94]);
        if(property != null && lookupStrings[35].equalsIgnoreCase(property)) return lookupStrings[67];

        property = readString(lookupStrings[68]);
        if(lookupStrings[99].equalsIgnoreCase(property)) return lookupStrings[99];
        if(lookupStrings[119].equalsIgnoreCase(property)) return lookupStrings[119];

        return getDefaultType();
    }

    @Override
    public Date getStartTime(){

        // For a built element exactly one of getStartTime and getEndTime returns the current time,
        // chosen by isFlipped; unbuilt elements get null from both.
        return (isBuilt() && isFlipped()) ? new Date() : null;
    }

    @Override
    public Date getEndTime(){

        return (isBuilt() && !isFlipped()) ? new Date() : null;
    }

    public boolean isFlipped(){

        // The identifier suffix decides this; many methods use it to swap the order of this
        // element and its sibling.
        return getIdentifier().endsWith(lookupStrings[14]);
    }

    @Override
    protected NameKey remapProperty(NameKey wp){

        // Renamed names become a new key for non-flipped elements and are dropped for flipped
        // ones; retained names are kept only for flipped ones; all other keys pass through
        // unchanged.
        if(wp == null) return null;

        boolean flipped;
        String s;
        NameKey result;

        flipped = isFlipped();

        s = renamedKeys.get(wp.baseName);

        if(s != null){
            // String.replace swaps every occurrence of baseName inside rawName, not just the
            // first.
            result = (flipped) ? null : new NameKey(wp.rawName.replace(wp.baseName, s));

        }else if(retainedKeys.containsKey(wp.baseName)){
            result = (flipped) ? wp : null;}

        else result = wp;

        if(result == null) return null;

        return result;
    }

    @Override
    public String getCombinedTitle(){

        Layer sibling = ViewConfig.findSibling(this);

        // Flipped elements put their own title first; the two titles are joined with
        // lookupStrings[105].
        return joinValues(getTitle(), (sibling != null) ?
            sibling.getTitle() : null, isFlipped(), lookupStrings[105]);
    }

    @Override
    public String getCombinedDescription(){

        boolean flipped, override;
        String a, b;

        // Order matches joinValues: a flipped element's own description comes first.
        flipped = isFlipped();
        Layer sibling = ViewConfig.findSibling(this);
        override = ShapeBuilder.isEnabled();

        if(flipped){
            a = getDescription();
            b = (sibling != null) ? sibling.getDescription() : null;

        }else{
            a = (sibling != null) ? sibling.getDescription() : null;
            b = getDescription();
        }

        // null only when both are null, and "" when both are exactly empty.
        if(a == null && b == null) return null;
        if("".equals(a) && "".equals(b)) return "";

        a = (!CollectionUtil.isBlank(a)) ? a : "";

        // Two non-blank parts are joined with a newline, but when override is true the result is
        // only the second part; a blank second part leaves the first.
        if(!CollectionUtil.isBlank(b)){

            if(!CollectionUtil.isBlank(a)){
                a = a + "\n" + b;
                if(!override) return a;
            }
            a = b;
        }

        return a;
    }

    @Override
    public String getCombinedComment(){

        Layer sibling = ViewConfig.findSibling(this);

        // Same ordering as the title, joined with no separator.
        return joinValues(getComment(), (sibling != null) ?
            sibling.getComment() : null, isFlipped(), "");
    }

    /**
     * e comes first and is the own value a when flipped; a = "X", b = "Y", flipped false gives "Y"
     * + middle + "X", with blank parts replaced by "".
     */
    private static String joinValues(String a, String b, boolean flipped, String middle){String e, f;

        e = (flipped) ? a : b;
        f = (flipped) ? b : a;

        if(e == null && f == null) return null;
        if("".equals(e) && "".equals(f)) return "";
        if(CollectionUtil.isBlank(e)) e = "";
        if(CollectionUtil.isBlank(f)) f = "";

        return e + middle + f;
    }

    @Override
    @RuntimeRetainedMarker
    public String getKindName(){return lookupStrings[13];}

    @Override
    @RuntimeRetainedMarker
    public String getTypeLabel() {

        // Maps the shape type to a message key, with lookupStrings[33] for any unrecognised type,
        // and returns the localized message.
        String type = getShapeType();
        String key;

        if(type.equals(lookupStrings[3])) key = lookupStrings[141];
        else if(type.equals(lookupStrings[138])) key = lookupStrings[77];
        else if(type.equals(SHAPE_TYPE_ALT)) key = lookupStrings[29];
        else key = lookupStrings[33];

        return Messages.getMessage(key);
    }

    @Override
    public PropertyStore configureProperties(String path, PropertyStore properties){

        // Without a reference frame nothing is configured and null is returned before the
        // superclass runs.
        if(referenceFrame == null) return null;

        properties = super.configureProperties(path, properties);

        // The store returned by the superclass must hold a MapTile under this key, since it is
        // cast and then dereferenced.
        MapTile map = (MapTile)properties.getValue(lookupStrings[45]);

        map.alignPending = true;

        // Output goes to a folder named after this element's serial number under the application
        // data directory.
        Path outputPath = Paths.get(Application.getInstance().getDataDirectory(), Long.toString(getSerial()));
        map.file = outputPath;

        map.baseName = lookupStrings[131];

        map.root = outputPath;
        Frame2 frame = new Frame2(referenceFrame);
        // The origin moves to z = -0.5 × depth, midway between the item's endpoints from rebuild;
        // a depth of 0.4 puts it at -0.2.
        frame.setOrigin((Tuple3d)referenceFrame.pointAt(0.0, 0.0, -0.5 * depth));

        map.setBounds(frame);
        map.prepare(frame, getCoordinateSystem());

        map.setSpanX(ViewConfig.thresholdA);
        map.setSpanY(ViewConfig.thresholdB);
        map.setSlopeX(ViewConfig.thresholdC);
        map.setSlopeY(ViewConfig.thresholdD);
        map.smoothing = true;
        // Flattening follows ViewConfig.showBorder only for axis-locked elements, and is off
        // otherwise.
        map.flatten = (isAxisLocked()) ? ViewConfig.showBorder : false;
        map.sampling = ViewConfig.passes;

        map.density = ViewConfig.ambientLevelD;
        map.iterations = ViewConfig.sampleCountD;

        map.mode = 2;

        return properties;
    }

    @Override
    public boolean createDefaultShape(){

        Frame2 frame;
        double r;

        boolean override = ShapeBuilder.isEnabled();

        // Needs both the reference frame and a working frame, and returns false without changes
        // otherwise.
        if(referenceFrame == null) return false;

        if((frame = getWorkingFrame()) == null) return false;

        created: {
            // Rectangles start from the width × height corners; unless ShapeBuilder.isEnabled() is
            // true the block stops there, and otherwise the circle seed below replaces them.
            if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
                polygonPoints = frame.cornerPoints(0.0, 0.0, 0.0, width, height);
                if(!override) break created;
            }

            // Three points at 0, 2π/3 and 4π/3 on radius width/2 define the circle for
            // updateGeometry's circumcenter; width 2 gives (1,0), (-0.5,0.866) and (-0.5,-0.866)
            // in the frame.
            r = 0.5 * width;
            polygonPoints = new ArrayList<MutablePoint3f>();

            double angle = 0.0;
            polygonPoints.add(new MutablePoint3f(frame.pointAt(r * Math.cos(angle),
                r * Math.sin(angle), 0.0)));

            angle = 2.0943951023931953;
            polygonPoints.add(new MutablePoint3f(frame.pointAt(r * Math.cos(angle),
                r * Math.sin(angle), 0.0)));

            angle = 4.1887902047863905;
            polygonPoints.add(new MutablePoint3f(frame.pointAt(r * Math.cos(angle),
                r * Math.sin(angle), 0.0)));
        }

        // selectionValid and updateGeometry must come first, because traceImageOutline returns
        // false while polygonFrame is null.
        selectionValid = true;
        updateGeometry();
        traceImageOutline();

        // Recomputed again whether or not tracing succeeded, and the method reports true in both
        // cases.
        updateGeometry();
        lastMode = activeMode;
        selectionValid = true;
        markChanged(true);

        return true;
    }

    @Override
    public boolean traceImageOutline(){

        ImageInfo imageInfo;
        Frame2 frame;
        List points;
        MutablePoint3d q;
        double step, w;
        BufferedImage image;
        PlaneEstimate estimate;
        List<MutablePoint3f> result;

        boolean override = ShapeBuilder.isDisabled();

        // Each missing prerequisite returns false with polygonPoints unchanged: a built element,
        // polygonFrame, image info and the image of tile 0.
        if(!isBuilt()) return false;

        if(polygonFrame == null) return false;

        if((imageInfo = getImageInfo()) == null) return false;
        frame = getWorkingFrame();

        if((image = getTile(0).getImage()) == null) return false;
        int width = image.getWidth();
        // World units per pixel; a world width of 2.0 over 400 pixels gives 0.005.
        step = imageInfo.worldWidth / width;

        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT)){
            // The search area is the nominal size widened by rollScale on each side: width +
            // 2·rollScale by height + 2·rollScale for rectangles, and radius width/2 + rollScale
            // for circles.
            points = ShapeFilter.filter(image, step, frame, ViewConfig.turnStep,
                null, new MutablePoint2d(this.width + 2.0 * ViewConfig.rollScale, this.height + 2.0 * ViewConfig.rollScale), null);
        }else{
            w = 0.5 * this.width + ViewConfig.rollScale;
            points = ShapeFilter.filter(image, step, frame, ViewConfig.turnStep, null, w, 0.0);
        }

        if(CollectionUtil.isEmpty(points)) return false;

        estimate = PlaneEstimate.fromPoints(points, Config.defaultTolerance, true);

        // The fitted plane is rejected when its error exceeds 1e-5 or it has no normal.
        if(estimate.error > 1e-05 || estimate.normal == null) return false;

        result = new ArrayList<MutablePoint3f>();

        Iterator<MutablePoint3f> iter = polygonPoints.iterator();
        for(boolean first = true; (first && !override) || iter.hasNext(); first = false){

            // Each vertex is moved along the plane normal onto the fitted plane; one failed
            // intersection aborts the method before polygonPoints is replaced.
            q = Geometry2.intersectPlane(estimate.center, estimate.normal, iter.next(), estimate.normal);
            if(q == null) return false;

            result.add(new MutablePoint3f(q));
        }

        polygonPoints = result;

        updateGeometry();
        lastMode = activeMode;
        selectionValid = true;
        markChanged(true);

        notifyChanged();

        return true;
    }

    @Override
    public int findNearest(int x, int y, GameHost host, MutablePoint3d cursor, double threshold){

        // Returns -1 when there are no vertices; otherwise the hit index is searched among the
        // world-space points.
        if(CollectionUtil.isEmpty(polygonPoints)) return -1;

        return IndexHit.find(x, y, toWorldPoints(polygonPoints), null, host, threshold);
    }

    @Override
    public PropertyStore snapshot() {

        boolean override = ShapeBuilder.isDisabled();

        PropertyStore properties = super.snapshot();
        // Stores a separate list of new points, so later element replacement in polygonPoints by
        // moveVertexSet does not change the snapshot.
        List<MutablePoint3f> vertices = new ArrayList<MutablePoint3f>(this.polygonPoints.size());

        Iterator<MutablePoint3f> iter = this.polygonPoints.iterator();
        for(boolean first = true; (first && !override) || iter.hasNext(); first = false){

            vertices.add(new MutablePoint3f(iter.next()));
        }

        properties.put(lookupStrings[144], vertices);
        PickTracker highlighter = getHighlighter();

        // The highlighted vertex index is stored only when a highlighter exists.
        if(highlighter != null)
            properties.put(lookupStrings[121], indexOfVertex(highlighter.getSceneVertex()));

        return properties;
    }

    @Override
    public void onDragged(StateReader reader, Matrix4Double matrix){

        int vertex; ClickEvent clickEvent; boolean all;
        List<MutablePoint3f> vertices;

        if(matrix == null || reader == null) return;
        // Starting vertices come from the reader and the result is written into polygonPoints, so
        // each drag applies the matrix to the saved positions instead of compounding earlier
        // moves.
        if((vertices = (ArrayList<MutablePoint3f>)reader.get(lookupStrings[64])) == null) return;

        vertex = reader.getInt(lookupStrings[49], -1);
        clickEvent = reader.getClick();

        // Without a click event, or when the click is not a drag, all vertices move; otherwise
        // only the vertex read from lookupStrings[49] moves, with -1 meaning none.
        all = (clickEvent == null) ? true : !clickEvent.isDrag;

        if(reader.getSelectionObject() == null) return;

        if(moveVertexSet(vertices, matrix, vertex, -1, all, null, this.polygonPoints)){

        notifyChanged();
        updateGeometry();
        markDirty();}
    }

    private static boolean moveVertexSet(List<MutablePoint3f> points, Matrix4Double m,
        int vertex, int edge, boolean all, Topology topology, List<MutablePoint3f> result){

        int active;
        boolean hasSelection;
        List<Integer> indices;
        MutablePoint3d p;
        boolean override = ShapeBuilder.isDisabled();

        // At least one output is required; topology receives double points and result receives
        // float copies at the same indices.
        if(topology == null && result == null) return false;

        hasSelection = !(vertex == -1 && edge == -1);
        indices = new ArrayList<Integer>();

        collected: {
            // With override true, only the first matching group is collected, whether that is all
            // indices, the vertex or the edge; with override false every matching group is
            // appended, so an index can appear twice.
            if(all || !hasSelection){

                for(int j = 0; (j == 0 && !override) || j < points.size(); j++){

                    indices.add(j);
                }
                if(override) break collected;
            }

            if(vertex != -1){

                indices.add(vertex);
                if(override) break collected;
            }

            if(edge != -1){

                indices.add(edge);
                // An edge moves its start vertex and the next one, wrapping around; edge 3 of 4
                // points gives indices 3 and 0.
                indices.add((edge + 1) % points.size());
            }
        }

        if(CollectionUtil.isEmpty(indices)) return false;

        Iterator<Integer> iter = indices.iterator();
        for(boolean first = true; (first && !override) || iter.hasNext(); first = false){

            active = iter.next();
            // Each index transforms the unchanged source point from points, so a repeated index
            // writes the same value again.
            p = CoordinateSystemUtil.transformVectorByMatrix(new MutablePoint3d(points.get(active)), m);

            if(topology != null) topology.set(active, p);

            if(result != null) result.set(active, new MutablePoint3f(p));
        }

        return true;
    }

    @Override
    public boolean readFrom(DataInputStream stream, String name, String path) {

        // The superclass result is ignored; the return value reports only whether the rebuild
        // sequence below threw.
        super.readFrom(stream, name, path);

        if(name == null) name = lookupStrings[78];

        name.trim().toLowerCase();

        try{rebuild(null);
        updateGeometry();
        refreshView();

        return true;}
        catch(Exception ex){Log.LOG.debug(Log.stackTrace(ex));}

        return false;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyNames() {

        // Adds display names for all 14 ShapeField entries on top of the inherited map.
        Map<PropertyKey3, String> map = super.getPropertyNames();

        map.put(ShapeField.CENTER_X, lookupStrings[113]);
        map.put(ShapeField.CENTER_Y, lookupStrings[1]);
        map.put(ShapeField.CENTER_Z, lookupStrings[93]);

        map.put(ShapeField.LENGTH_U, lookupStrings[71]);
        map.put(ShapeField.LENGTH_V, lookupStrings[26]);

        map.put(ShapeField.DIR_X_X, lookupStrings[76]);
        map.put(ShapeField.DIR_X_Y, lookupStrings[87]);
        map.put(ShapeField.DIR_X_Z, lookupStrings[120]);

        map.put(ShapeField.DIR_Y_X, lookupStrings[8]);
        map.put(ShapeField.DIR_Y_Y, lookupStrings[43]);
        map.put(ShapeField.DIR_Y_Z, lookupStrings[38]);

        map.put(ShapeField.DIR_Z_X, lookupStrings[127]);
        map.put(ShapeField.DIR_Z_Y, lookupStrings[4]);
        map.put(ShapeField.DIR_Z_Z, lookupStrings[11]);

        return map;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyValues() {

        Map<PropertyKey3, String> map = super.getPropertyValues();

        Frame2 frame = getFrame(1);

        // Without frame 1 the inherited values are returned unchanged.
        if(frame == null) return map;

        MutablePoint3d origin; Vector3Float x, y, z; Vector3Double v, w, n;

        // The origin and the three frame axes are resolved against the coordinate system and the
        // current selection model before formatting.
        origin = PathKey.resolve(frame.getOffset().getPoint(), getCoordinateSystem(), SelectionManager.getInstance().getSelectionModel());

        x = frame.getXAxis();
        y = frame.getYAxis();
        z = frame.getZAxis();

        v = PathKey.resolve(x.toDouble(), getCoordinateSystem(), SelectionManager.getInstance().getSelectionModel());
        w = PathKey.resolve(y.toDouble(), getCoordinateSystem(), SelectionManager.getInstance().getSelectionModel());
        n = PathKey.resolve(z.toDouble(), getCoordinateSystem(), SelectionManager.getInstance().getSelectionModel());

        ReportExporter2.putFormatted(CenterKey.CENTER_X, origin.x, map);
        ReportExporter2.putFormatted(CenterKey.CENTER_Y, origin.y, map);
        ReportExporter2.putFormatted(CenterKey.CENTER_Z, origin.z, map);

        // Uses the raw fields from the last updateGeometry, not getSizeU and getSizeV, so the
        // values do not fall back to width and height.
        ReportExporter2.putFormatted(ShapeField.LENGTH_U, lengthU, map);
        ReportExporter2.putFormatted(ShapeField.LENGTH_V, lengthV, map);

        ReportExporter2.putFormatted(ShapeField.DIR_X_X, v.x, map);
        ReportExporter2.putFormatted(ShapeField.DIR_X_Y, v.y, map);
        ReportExporter2.putFormatted(ShapeField.DIR_X_Z, v.z, map);

        ReportExporter2.putFormatted(ShapeField.DIR_Y_X, w.x, map);
        ReportExporter2.putFormatted(ShapeField.DIR_Y_Y, w.y, map);
        ReportExporter2.putFormatted(ShapeField.DIR_Y_Z, w.z, map);

        ReportExporter2.putFormatted(ShapeField.DIR_Z_X, n.x, map);
        ReportExporter2.putFormatted(ShapeField.DIR_Z_Y, n.y, map);
        ReportExporter2.putFormatted(ShapeField.DIR_Z_Z, n.z, map);

        return map;
    }

    @Override
    public Stream<PropertyKey3> getPropertyKeys(){

        // The inherited keys come first, followed by every ShapeField value.
        return Stream.concat(super.getPropertyKeys(), Stream.of(ShapeField.values()));
    }

    @Override
    public Object getValue(PropertyKey3 property) {

        // A key that is not a ShapeField is answered by the superclass.
        ShapeField key = property.asType(ShapeField.class);
        if(key == null) return super.getValue(property);

        // every ShapeField ends up in the error below
        switch(key){
        case CENTER_X: case CENTER_Y: case CENTER_Z:
        case LENGTH_U: case LENGTH_V:
        case DIR_X_X: case DIR_X_Y: case DIR_X_Z:
        case DIR_Y_X: case DIR_Y_Y: case DIR_Y_Z:
        case DIR_Z_X: case DIR_Z_Y: case DIR_Z_Z:
        default: break;
        }

        Log.LOG.error(lookupStrings[118]
            + getClass().getSimpleName() + lookupStrings[66] + property + "");

        return null;
    }

    @Override
    public boolean setValue(PropertyKey3 property, Object input, boolean compatibility) {

        // A key that is not a ShapeField is stored by the superclass.
        ShapeField key = property.asType(ShapeField.class);
        if(key == null) return super.setValue(property, input, compatibility);

        // every ShapeField ends up in the error below
        switch(key){
        case CENTER_X: case CENTER_Y: case CENTER_Z:
        case LENGTH_U: case LENGTH_V:
        case DIR_X_X: case DIR_X_Y: case DIR_X_Z:
        case DIR_Y_X: case DIR_Y_Y: case DIR_Y_Z:
        case DIR_Z_X: case DIR_Z_Y: case DIR_Z_Z:
        default: break;
        }

        Log.LOG.error(lookupStrings[60]
            + getClass().getSimpleName() + lookupStrings[86] + property + "");

        return false;
    }

    @Override
    public Mesh buildMesh(boolean stop, boolean countersunk, double order, int type, double mesh, boolean pane, boolean e){

        // All arguments are ignored; the mesh follows the polygon, or the outline when
        // updateGeometry left polygon null.
        return GeometryUtil.createShapeFrom((getPolygon() != null) ? getPolygon() : getOutline(), null);
    }

    public Mesh getSurfaceShape(){

        // Frame 0 is used once built and the default frame before that; rectangles use width U and
        // height V, and circles use radius U/2.
        Frame2 frame = (isBuilt()) ? getFrame(0) : getDefaultFrame();

        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT))
            return GeometryUtil.createShape(frame, getSizeU(), getSizeV());

        return GeometryUtil.createShape(frame, getSizeU() / 2.0);
    }

    public Mesh getConnectedShape(){

        Layer sibling = ViewConfig.findSibling(this);
        // Returns null unless the sibling is another ShapeElement.
        if(!(sibling instanceof ShapeElement)) return null;

        ShapeElement other = (ShapeElement)sibling;

        Frame2 a = new Frame2((polygonFrame != null) ? polygonFrame : referenceFrame);
        Frame2 b = new Frame2((other.polygonFrame != null) ? other.polygonFrame : other.referenceFrame);

        // The sibling's frame is flipped before the shape is built between the two frames.
        b.flip();

        // Rectangle versus circle is decided by this element's shape property alone, and that
        // choice also applies to the sibling's dimensions.
        if(readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT))
            return GeometryUtil.createShape(a, getSizeU(), getSizeV(),
                b, other.getSizeU(), other.getSizeV(), false);

        return GeometryUtil.createShape(a, getSizeU() / 2.0, b, other.getSizeU() / 2.0, false);
    }

    /**
     * With no valid selection the nominal width and height are reported; with one, the measured
     * lengths, such as 3.0 for a picked circle of radius 1.5.
     */
    public double getSizeU(){return (selectionValid) ? lengthU : width;}
    public double getSizeV(){return (selectionValid) ? lengthV : height;}

    @Override
    public List<Pair<String, String>> getInfoPairs(String tab){

        Layer sibling = ViewConfig.findSibling(this);
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

        pairs.add(new Pair<String, String>(lookupStrings[34], getDisplayName()));

        String shapeKey = lookupStrings[68];
        pairs.add(new Pair<String, String>(shapeKey, readString(shapeKey)));

        String editKey = lookupStrings[6];
        pairs.add(new Pair<String, String>(editKey, readString(editKey)));

        boolean override = ShapeBuilder.isEnabled();
        pairs.add(new Pair<String, String>(lookupStrings[23], getCombinedDescription()));
        boolean edge = readString(lookupStrings[68]).equals(SHAPE_TYPE_ALT);

        // Dimensions are truncated to thousandths and concatenated without separators; width 0.5,
        // height 0.3 and depth 0.02 give "50030020" for a rectangle and "20500" for a circle.
        int d = (int)(1000.0 * depth);
        int w = (int)(1000.0 * width);

        String s;

        if(edge){

            s = w + "" + (int)(1000.0 * height) + "" + d;

        }else s = d + "" + w;

        pairs.add(new Pair<String, String>(lookupStrings[61], s));

        String x = localize(lookupStrings[110]);

        // && binds tighter than ||, so the value is blanked either for an invalid selection on the
        // main tab or for an unbuilt sibling on tab lookupStrings[74].
        if(!selectionValid && tab.equals("") || sibling != null && !sibling.isBuilt()
            && tab.equals(lookupStrings[74])) x = "";

        pairs.add(new Pair<String, String>(lookupStrings[115], x));

        // The main tab adds its own pairs and returns, except that a rectangle with override true
        // continues into the sibling pairs; tab lookupStrings[50] jumps to the permission section;
        // tab lookupStrings[17] adds the sibling pairs; any other tab returns at once.
        combined: {
            if(tab.equals("")){
                pairs.add(new Pair<String, String>(lookupStrings[52], getTitle()));
                pairs.add(new Pair<String, String>(lookupStrings[73], localize(lookupStrings[108])));
                pairs.add(new Pair<String, String>(lookupStrings[22], localize(lookupStrings[90])));
                pairs.add(new Pair<String, String>(lookupStrings[9], localize(lookupStrings[70])));
                pairs.add(new Pair<String, String>(lookupStrings[111], localize(lookupStrings[79])));
                pairs.add(new Pair<String, String>(lookupStrings[124], localize(lookupStrings[37])));
                pairs.add(new Pair<String, String>(lookupStrings[32], localize(lookupStrings[83])));

                if(!edge) return pairs;

                pairs.add(new Pair<String, String>(lookupStrings[84], localize(lookupStrings[128])));
                if(!override) return pairs;

            }else if(tab.equals(lookupStrings[50])){

                break combined;

            }else if(!tab.equals(lookupStrings[17])){

                return pairs;
            }

            // With no sibling each sibling value is an empty string, so the keys still appear.
            pairs.add(new Pair<String, String>(lookupStrings[134], (sibling != null) ? sibling.getTitle() : ""));

            pairs.add(new Pair<String, String>(lookupStrings[36], (sibling != null) ? sibling.localize(lookupStrings[132]) : ""));
            pairs.add(new Pair<String, String>(lookupStrings[85], (sibling != null) ? sibling.localize(lookupStrings[136]) : ""));
            pairs.add(new Pair<String, String>(lookupStrings[30], (sibling != null) ? sibling.localize(lookupStrings[116]) : ""));
            pairs.add(new Pair<String, String>(lookupStrings[100], (sibling != null) ? sibling.localize(lookupStrings[117]) : ""));
            pairs.add(new Pair<String, String>(lookupStrings[24], (sibling != null) ? sibling.localize(lookupStrings[59]) : ""));
            pairs.add(new Pair<String, String>(lookupStrings[126], (sibling != null) ? sibling.localize(lookupStrings[53]) : ""));

            if(!edge) return pairs;

            pairs.add(new Pair<String, String>(lookupStrings[112], (sibling != null) ? sibling.localize(lookupStrings[129]) : ""));
            if(!override) return pairs;
        }

        // Reached by tab lookupStrings[50] or by a rectangle with override true; adds the combined
        // title and up to two localized entries, depending on which permissions ViewConfig grants.
        if((ViewConfig.isAllowedFor(lookupStrings[40], this)) ||
            (ViewConfig.isAllowedFor(lookupStrings[135], this))){

            pairs.add(new Pair<String, String>(lookupStrings[134], getCombinedTitle()));

            if(ViewConfig.isAllowedFor(lookupStrings[40], this))
                pairs.add(new Pair<String, String>(lookupStrings[104], localize(lookupStrings[20])));

            if(ViewConfig.isAllowedFor(lookupStrings[135], this))
                pairs.add(new Pair<String, String>(lookupStrings[98], localize(lookupStrings[62])));
        }

        return pairs;
    }

    @Override
    public IntersectionResult intersect(MutablePoint3d viewVector, Vector3Double point) {

        IntersectionResult intersection = null;

        // Returns null when the element is not selectable or has no item; otherwise the item's own
        // result.
        if(!(isSelectable())) return null;
        if(shape3D != null) intersection = shape3D.intersect(viewVector, point);

        return intersection;
    }

    // Decodes the string table used by this class.
    static{
        String[] strings = new String[145];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 3;
        int offset = -1;
        int seed = 74;
        boolean secondPart = false;

        // Each chunk's length is read from the character that follows the previous chunk; when the
        // first pass ends, offset, chunk length and seed are reset for a second pass, and the loop
        // stops when that pass ends.
        if (data.isEmpty()) Arrays.fill(strings, ""); else while(true){
            offset++;
            char[] array = data.substring(offset, offset + chunkLength).toCharArray();

            int position = 0;
            do{
                int key;
                switch(position % 7){
                case 0: key = 74; break;
                case 1: key = 42; break;
                case 2: key = 17; break;
                case 3: key = 89; break;
                case 4: key = 14; break;
                case 5: key = 26; break;
                default: key = 101; break;
                }
                array[position] = (char)(array[position] ^ (seed ^ key));
                position++;
            }while(position < array.length);

            strings[index++] = new String(array).intern();

            if((offset += chunkLength) < dataLength){
                chunkLength = data.charAt(offset);
                continue;
            }

            if(secondPart) break;

            data = "";
            dataLength = "".length();
            chunkLength = 4;
            offset = -1;
            seed = 61;
            secondPart = true;
        }

        // The named constants and both key maps are read from fixed indices, so changing the order
        // of table entries changes every lookup in the class.
        lookupStrings = strings;
        KEY_NAME = lookupStrings[10];
        SHAPE_TYPE_ALT = lookupStrings[119];
        SHAPE_TYPE = lookupStrings[99];

        // Ten entries; remapProperty consults only their keys.
        retainedKeys = new HashMap<String, String>();

        retainedKeys.put(lookupStrings[103], lookupStrings[63]);
        retainedKeys.put(lookupStrings[97], lookupStrings[69]);
        retainedKeys.put(lookupStrings[55], lookupStrings[122]);
        retainedKeys.put(lookupStrings[25], lookupStrings[65]);
        retainedKeys.put(lookupStrings[12], lookupStrings[142]);
        retainedKeys.put(lookupStrings[80], lookupStrings[143]);
        retainedKeys.put(lookupStrings[137], lookupStrings[51]);
        retainedKeys.put(lookupStrings[75], lookupStrings[21]);
        retainedKeys.put(lookupStrings[19], lookupStrings[72]);
        retainedKeys.put(lookupStrings[7], lookupStrings[16]);

        // Ten entries, each mapping an old base name to the name remapProperty substitutes.
        renamedKeys = new HashMap<String, String>();

        renamedKeys.put(lookupStrings[39], lookupStrings[82]);
        renamedKeys.put(lookupStrings[140], lookupStrings[44]);
        renamedKeys.put(lookupStrings[58], lookupStrings[18]);
        renamedKeys.put(lookupStrings[47], lookupStrings[139]);
        renamedKeys.put(lookupStrings[109], lookupStrings[2]);
        renamedKeys.put(lookupStrings[91], lookupStrings[0]);
        renamedKeys.put(lookupStrings[92], lookupStrings[81]);
        renamedKeys.put(lookupStrings[130], lookupStrings[31]);
        renamedKeys.put(lookupStrings[46], lookupStrings[54]);
        renamedKeys.put(lookupStrings[5], lookupStrings[56]);
    }
}
