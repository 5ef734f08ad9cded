/*
 * Models an editable clip quad that sits on a reference frame and surrounds itself with an
 * eight-point outline. rebuild derives the base quad and outline from referenceFrame, width,
 * height and margin. Selection, clicks, auto-fit, image fitting and loading replace polygonPoints,
 * and each of these paths ends in updateGeometry. updateGeometry builds polygonFrame from those
 * points, the cached outline, the inset mask and the pick tolerance. Picking, bounds,
 * classification, painting and shape export read the cached outline when it exists and the base
 * outline otherwise, so rebuild must run before updateGeometry.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;
import geometry.Vector3Double;

import annotations2.RuntimeRetainedMarker;
import annotations2.TypeUseAnnotation;

import app.image.FilterType;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;

public class ClipShape extends Layer {

    /**
     * Type number reported by getTypeId.
     */
    public static final int TYPE_ID = 3505;

    /**
     * Fraction of the largest local extent of polygonPoints that updateGeometry stores as the pick
     * tolerance.
     */
    private static final float RELATIVE_TOLERANCE = 0.15f;
    /**
     * Offset passed to every quad, frame and outline builder in this class; getMeasurements also
     * adds it to the height.
     */
    private static final double OFFSET_STEP = 0.04;

    /**
     * Quad built by rebuild in the reference frame; paint pairs each vertex with the entry at the
     * same index, and autoFit needs exactly four entries.
     */
    private List<MutablePoint3f> innerPoints = null;
    /**
     * Outline built by rebuild in the reference frame; it is used whenever the cached outline is
     * missing.
     */
    private List<MutablePoint3f> basePoints = null;

    /**
     * Polygon over basePoints, used for distance and classification when no cached outline exists.
     */
    private Polygon2 baseField;
    protected List<Integer> baseIndices = null;
    /**
     * Outline built by updateGeometry in polygonFrame; it is reset to null at the start of every
     * updateGeometry call and stays null when there are too few points.
     */
    private List<MutablePoint3f> cachedPoints = null;
    private Polygon2 cachedField;
    protected List<Integer> cachedIndices = null;
    /**
     * Name read from the properties during the last rebuild; getName falls back to it when there
     * are no aliases.
     */
    private String cachedName = null;
    /**
     * Polygon over the inset outline; fillFromImage uses it as its point filter and refuses to run
     * while it is null.
     */
    private Polygon2 maskField;

    /**
     * Text looked up by index for property keys, labels and log messages; the static block below
     * fills it once, with 62 entries.
     */
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int seed = 70;
        boolean lastBlock = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0012';
            position = -1;
            seed = 65;
            lastBlock = true;
        }
        strings = decoded;
    }

    public ClipShape() {
        // default constructor
    }

    public ClipShape(AppContext ctx, Document3 doc) {
        super(ctx, doc);
    }

    @Override
    public void rebuild(GroupedLog results) {
        super.rebuild(results);

        // Without properties or a reference frame there is nothing to derive, so the earlier
        // outline is left in place.
        if (properties == null || referenceFrame == null) {
            return;
        }

        String name = (String) properties.getValue(strings[53]);
        // The stored name is adopted only when the current name is empty; at this point getName
        // still sees the previous cachedName or the aliases.
        if (getName() == null || getName().isEmpty()) {
            setName(name, false);
        }
        cachedName = name;

        // inner quad and its outline in the reference frame
        innerPoints = ShapeBuilder.createQuad(referenceFrame, width, height, OFFSET_STEP);
        basePoints = computeOutline(referenceFrame, width, height, OFFSET_STEP, margin, false);
        baseField = new GeoLayer(basePoints, false);
        // Triangle indices are kept with the polygon so classify can test ranges against the same
        // triangulation.
        baseIndices = baseField.triangulate(true);
    }

    @Override
    public String getLabel() {
        return getTypeName();
    }

    public ShapeItem createShape() {
        // The cached outline wins over the base outline; a polygon needs at least three points,
        // and null is returned otherwise.
        List<MutablePoint3f> points = cachedPoints != null ? cachedPoints : basePoints;
        if (!CollectionUtil.isEmpty(points) && points.size() >= 3) {
            ShapeAssembler assembler = new ShapeAssembler(null);
            assembler.parts = Arrays.asList(new PolygonPart[]{new PolygonPart(points)});
            return assembler.build(true, null, null, true, false);
        }
        return null;
    }

    /** Builds the eight-point outline around the quad; with {@code inset} the outline is pulled in for the mask. */
    private static List<MutablePoint3f> computeOutline(Frame2 frame, double width, double height, double offset,
                                                       double margin, boolean inset) {
        Normal3 axisX = Geometry2.unitX();
        Normal3 axisY = Geometry2.unitY();
        List<MutablePoint3f> quad = ShapeBuilder.createQuad(null, width, height, offset);
        MutablePoint3f first = ShapeBuilder.getFirst(quad);
        MutablePoint3f second = ShapeBuilder.getSecond(quad);
        MutablePoint3f third = ShapeBuilder.getThird(quad);
        MutablePoint3f fourth = ShapeBuilder.getFourth(quad);
        double shift = 0.3 * margin;
        // The corners are moved in place, so the shifted positions feed the offsets and
        // intersections below.
        if (inset) {
            first.y = (float) (first.y + 0.2 * height);
            second.y = (float) (second.y + 0.2 * height);
            fourth.y = (float) (fourth.y + shift);
            third.y = (float) (third.y + shift);
            first.x = (float) (first.x - shift);
            second.x = (float) (second.x + shift);
            fourth.x = (float) (fourth.x - shift);
            third.x = (float) (third.x + shift);
        }
        double extent = inset ? margin - 2.0 * shift : margin;
        MutablePoint3f firstOut = Geometry2.offsetAlong(first, axisX, -extent);
        MutablePoint3f secondOut = Geometry2.offsetAlong(second, axisX, extent);
        MutablePoint3f fourthOut = Geometry2.offsetAlong(fourth, axisY, extent);
        MutablePoint3d leftHit = Geometry2.intersectLines(firstOut, axisY, fourthOut, axisX, false);
        if (leftHit == null) {
            return null;
        }
        MutablePoint3f leftCorner = new MutablePoint3f(leftHit);
        MutablePoint3d rightHit = Geometry2.intersectLines(secondOut, axisY, fourthOut, axisX, false);
        MutablePoint3f rightCorner = new MutablePoint3f(rightHit);
        List<MutablePoint3f> outline = new ArrayList<>();
        outline.add(frame != null ? frame.toWorld(first) : first);
        outline.add(frame != null ? frame.toWorld(firstOut) : firstOut);
        outline.add(frame != null ? frame.toWorld(leftCorner) : leftCorner);
        outline.add(frame != null ? frame.toWorld(rightCorner) : rightCorner);
        outline.add(frame != null ? frame.toWorld(secondOut) : secondOut);
        outline.add(frame != null ? frame.toWorld(second) : second);
        outline.add(frame != null ? frame.toWorld(third) : third);
        outline.add(frame != null ? frame.toWorld(fourth) : fourth);
        return outline;
    }

    @Override
    public PropertyStore getMeasurements() {
        // The shared properties are filled first; the two offsets below are added only when a
        // polygon frame exists.
        PropertyStore kw = new PropertyStore();

        int renderKey = getRenderKey();
        Document3 doc = getDocument();
        fillProperties(kw, -1, renderKey, referenceFrame, width, height, polygonFrame, doc);

        if (polygonFrame != null) {
            // For a height of 1.0 this is 1.04, the same amount the quad builders pad by.
            double newHeight = height + OFFSET_STEP;
            Vector3Double offset = polygonFrame.toLocalDirection(width, 0.0, 0.0);
            Vector3Double delta = polygonFrame.toLocalDirection(0.0, newHeight, 0.0);

            // Each width or height direction is expressed in polygonFrame local terms and then
            // measured as a signed distance against the reference frame. The result gives the
            // clip's offset relative to the reference plane.
            double ox = referenceFrame.signedDistance(offset.x, offset.y, offset.z);
            double oy = referenceFrame.signedDistance(delta.x, delta.y, delta.z);

            kw.put(NameKey.buildKey(strings[44], -1, -1, false, false, false, false, false), ox);
            kw.put(NameKey.buildKey(strings[60], -1, -1, false, false, false, false, false), oy);
        }
        return kw;
    }

    @Override
    public void setSelection(Frame2 hit, double hitOffset, double hitTolerance) {
        if (referenceFrame == null || hit == null) {
            return;
        }

        // The new frame is built from the hit, and it is flipped when its normal points away from
        // the reference normal. This keeps the quad on the same side as the reference frame.
        Frame2 aligned = new Frame2(hit);
        Normal3 currentNormal = referenceFrame.getZAxis();
        Normal3 alignedNormal = aligned.getZAxis();
        if (Geometry2.dot(currentNormal, alignedNormal) < 0) {
            aligned.flip();
        }

        // update point list
        polygonPoints = ShapeBuilder.createQuad(aligned, hitOffset, hitTolerance, OFFSET_STEP);

        updateGeometry();
        // lastMode is synced and the selection is marked valid only after updateGeometry has
        // rebuilt the cached outline, which getBounds then prefers.
        lastMode = activeMode;
        selectionValid = true;
        setDirty(true);
    }

    @Override
    public List<MutablePoint3f> getBasePoints() {
        return basePoints;
    }

    @Override
    public List<MutablePoint3f> getCachedPoints() {
        return cachedPoints;
    }

    @Override
    public boolean canSelect(ConstraintHelper cache, GameHost model) {
        return !isLocked();
    }

    @Override
    public boolean handleClick(ConstraintHelper cache, GameHost context, ClickEvent event,
                               int pickX, int pickY, MutablePoint3d worldPoint,
                               boolean add, Attribute attr) {

        boolean changed = false;

        // valueB selects the drag mode below, and hasModel decides whether a fresh frame is built
        // or the current polygonFrame is reused.
        JointFrameBuilder builder = new JointFrameBuilder(context);
        boolean mode = ShapeBuilder.isEnabled();
        int modeIndex = builder.valueB;

        // compute frame
        Frame2 frame = builder.hasModel() ? builder.buildFrame(this) : polygonFrame;

        ViewBounds bounds = new ViewBounds(context,
                new MutablePoint2d(pickX, pickY),
                new MutablePoint2d(event.screenX, event.screenY),
                getDocument());
        MutablePoint3d start = bounds.getUpperBound();
        MutablePoint3d end = bounds.getLowerBound();

        // Without a constraint store no drag can be applied, so the click reports no change.
        if ((cache != null ? cache.getStore() : null) == null) {
            return changed;
        }
        switch (modeIndex) {
            // In mode 2 an unsnapped drag is applied first; when the builder flag is on, a second
            // drag that follows the frame's snapping setting replaces the result.
            case 2:
                changed = applyDrag(cache, frame, start, end, false);
                if (mode) {
                    changed = applyDrag(cache, frame, start, end, cache.getFrame() != null && cache.getFrame().snapping);
                }
                break;
            default:
                changed = applyDrag(cache, frame, start, end, cache.getFrame() != null && cache.getFrame().snapping);
                break;
        }

        // Listeners are notified before the view and geometry are refreshed, and only when a drag
        // moved something.
        if (changed) {
            notifyChanged();
            refreshView();
            updateGeometry();
        }

        return changed;
    }

    @Override
    public void updateGeometry() {
        super.updateGeometry();

        // Every derived value is cleared first, so an early return leaves no stale cached outline,
        // mask or frame behind.
        polygonFrame = null;

        boolean mode = ShapeBuilder.isEnabled();

        cachedPoints = null;
        cachedField = null;
        cachedIndices = null;
        maskField = null;

        // At least four points are needed to define the quad frame.
        if (polygonPoints == null || polygonPoints.size() <= 3) {
            return;
        }
        polygonFrame = ShapeBuilder.createFrameFromQuad(polygonPoints, OFFSET_STEP);
        if (referenceFrame == null) {
            rebuild(null);
        }
        Normal3 refNormal = referenceFrame.getZAxis();
        Normal3 frameNormal = polygonFrame.getZAxis();
        // The frame is flipped when it faces away from the reference normal, so local Z of both
        // frames agrees in sign.
        if (Geometry2.dot(refNormal, frameNormal) < 0) {
            polygonFrame.flip();
        }

        // The bounds of polygonPoints are measured in polygonFrame local coordinates, and only the
        // pick tolerance uses them. The outlines below are still sized from width, height and
        // margin.
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        Iterator<MutablePoint3f> iterator = polygonPoints.iterator();
        // with the flag set, the first pass runs before the bounds check
        boolean skipCheck = mode;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            MutablePoint3f local = polygonFrame.toLocal(iterator.next());
            if (local.x < minX) {
                minX = local.x;
            }
            if (local.y < minY) {
                minY = local.y;
            }
            if (local.z < minZ) {
                minZ = local.z;
            }
            if (local.x > maxX) {
                maxX = local.x;
            }
            if (local.y > maxY) {
                maxY = local.y;
            }
            if (local.z > maxZ) {
                maxZ = local.z;
            }
        }

        // The outer outline and the inset mask are both built in the current polygonFrame, so
        // picking, bounds and image fitting follow the moved quad.
        cachedPoints = computeOutline(polygonFrame, width, height, OFFSET_STEP, margin, false);
        cachedField = new GeoLayer(cachedPoints, false);
        cachedIndices = baseField.triangulate(true);

        List<MutablePoint3f> innerPoints = computeOutline(polygonFrame, width, height, OFFSET_STEP, margin, true);
        maskField = new GeoLayer(innerPoints, false);

        double sizeX = maxX - minX;
        double sizeY = maxY - minY;
        double sizeZ = maxZ - minZ;
        // The tolerance follows the largest extent on any axis: with extents of 2, 1 and 0 it
        // becomes 0.15 × 2 = 0.3.
        double maxSize = Math.max(sizeY, sizeZ);
        maxSize = Math.max(sizeX, maxSize);
        tolerance = RELATIVE_TOLERANCE * (float) maxSize;

        updateBounds();
    }

    @Override
    public void drawOverlayGroup(BranchGroup group, GameHost model, PickResult2 overlay) {
        int levels = getGridLevels(true);
        boolean squares = isSolid();
        boolean fill = hasFill();

        // The cached outline and the base outline are both passed, and the builder is given the
        // reference frame, grid levels, solid and fill flags and the base color.
        ShapeBuilder.addPolygonWithOutline(group, getCachedPoints(), getBasePoints(), referenceFrame, model,
                ViewConfig.useCache, false, false, true, isPickable(), "", true, squares, fill,
                levels, getBaseColor(), -1);
        addOverlay(group, model);
    }

    @Override
    public void paint(GameHost model, Graphics2D g2) {
        boolean mode = ShapeBuilder.isEnabled();

        SelectionManager sel = SelectionManager.getInstance();

        Color selectColor = GameHost.resolveColor(Colors.SELECTED_VERTEX, "", getBaseColor(), null, model);

        Composite composite;

        ConstraintHelper constraints = ConstraintHelper.getInstance();

        boolean alwaysDraw = true;
        // unless the flag is set, each loop runs its first pass before the bounds check
        boolean skipCheck;

        // Vertices are copied to double precision once and reused by every drawing loop below.
        List<MutablePoint3d> mutable = toMutablePoints(polygonPoints);
        drawBase(model, g2);
        if (!CollectionUtil.isEmpty(mutable) && referenceFrame != null) {
            JointFrameBuilder frameBuilder = new JointFrameBuilder(model);
            int constraint = frameBuilder.valueB;
            // Each branch with a frame model draws its overlay and returns, except the default
            // case when the flag is off, which falls through to the grid drawing.
            if (frameBuilder.hasModel()) {

                skipCheck = !mode;
                for (int i = 0; skipCheck || i < mutable.size(); i++) {
                    skipCheck = false;
                    // The highlighted vertex is drawn at twice the size, 12 instead of 6, and with
                    // a different alpha composite.
                    int size = i == getHighlightIndex() ? 12 : 6;
                    composite = i == getHighlightIndex() ? AppearanceFactory.fifthAlphaComposite : AppearanceFactory.halfAlphaComposite;

                    Painter.drawPoint(mutable.get(i), size, model, g2, getBaseColor(), selectColor, true, alwaysDraw, composite);

                }

                switch (constraint) {
                    case 1:
                        if (!constraints.snapEnabled) {
                            skipCheck = !mode;
                            for (int i = 0; skipCheck || i < mutable.size(); i++) {
                                skipCheck = false;
                                // With four points, index 3 connects to (3 + 1) % 4 = 0 and closes
                                // the quad. With any other count the last vertex gets no segment,
                                // so the outline stays open.
                                if (i < mutable.size() - 1 || mutable.size() == 4) {
                                    Painter.drawSegment(mutable.get(i), mutable.get((i + 1) % polygonPoints.size()), 0.01, Color.white, model, g2);
                                }
                            }
                            if (getSelectedIndex() != -1) {
                                Painter.drawItem(getItemAt(getSelectedIndex()), null, sel.getSelectionModel(), colorFor(Colors.SELECTED), model, g2);
                            }
                            // Each vertex is dropped onto the reference plane by zeroing its local
                            // Z, then joined in cyan to the inner quad point at the same index.
                            if (referenceFrame != null && ViewConfig.useCache) {
                                // connect each vertex, dropped onto the reference plane, to its inner point
                                skipCheck = !mode;
                                for (int i = 0; skipCheck || i < polygonPoints.size(); i++) {
                                    skipCheck = false;
                                    MutablePoint3f point = polygonPoints.get(i);
                                    MutablePoint3f inner = innerPoints.get(i);
                                    MutablePoint3f local = referenceFrame.toLocal(point);
                                    MutablePoint3f projected = referenceFrame.toWorldPoint3f(local.x, local.y, 0.0F);
                                    drawLine(new MutablePoint3f(projected), inner, referenceFrame, model, g2, Color.cyan);
                                }
                                // The midpoint of the diagonal from vertex 0 to vertex 2 is
                                // projected onto the plane in the same way and linked to the
                                // matching inner midpoint.
                                if (innerPoints != null && selectionValid && polygonPoints.size() > 2) {
                                    MutablePoint3f center = Geometry2.midpoint(polygonPoints.get(0), polygonPoints.get(2));
                                    MutablePoint3f innerCenter = Geometry2.midpoint(innerPoints.get(0), innerPoints.get(2));
                                    MutablePoint3d localCenter = referenceFrame.toLocal(new MutablePoint3d(center));
                                    MutablePoint3d projectedCenter = referenceFrame.fromLocal(localCenter.x, localCenter.y, 0.0);
                                    drawLine(new MutablePoint3f(projectedCenter), innerCenter, referenceFrame, model, g2, Color.cyan);
                                }
                            }
                        }
                        drawOverlay(model, g2);
                        return;

                    case 2:
                        // The guide box draws four edges along the reference frame's local Z, one
                        // at each corner of the box's X and Y extents.
                        if (!constraints.snapEnabled && referenceFrame != null && ViewConfig.useCache) {
                            // draw guidebox
                            BoundingBox2 box = BoundingBox2.computeFrom(polygonFrame, referenceFrame, width, height);
                            if (BoundingBox2.isValidBox(box)) {
                                double minX = box.getMin().x;
                                double minY = box.getMin().y;
                                double minZ = box.getMin().z;
                                double maxX = box.getMax().x;
                                double maxY = box.getMax().y;
                                double maxZ = box.getMax().z;
                                Color edgeColor = Color.cyan;

                                MutablePoint3d corner = referenceFrame.fromLocal(minX, minY, minZ);
                                MutablePoint3d cornerX = referenceFrame.fromLocal(minX, minY, maxZ);
                                drawLine(new MutablePoint3f(corner), new MutablePoint3f(cornerX), referenceFrame, model, g2, edgeColor);

                                corner = referenceFrame.fromLocal(minX, maxY, minZ);
                                cornerX = referenceFrame.fromLocal(minX, maxY, maxZ);
                                drawLine(new MutablePoint3f(corner), new MutablePoint3f(cornerX), referenceFrame, model, g2, edgeColor);

                                corner = referenceFrame.fromLocal(maxX, maxY, minZ);
                                cornerX = referenceFrame.fromLocal(maxX, maxY, maxZ);
                                drawLine(new MutablePoint3f(corner), new MutablePoint3f(cornerX), referenceFrame, model, g2, edgeColor);

                                corner = referenceFrame.fromLocal(maxX, minY, minZ);
                                cornerX = referenceFrame.fromLocal(maxX, minY, maxZ);
                                drawLine(new MutablePoint3f(corner), new MutablePoint3f(cornerX), referenceFrame, model, g2, edgeColor);
                            }
                        }
                        drawOverlay(model, g2);
                        return;

                    default:
                        if (mode) {
                            drawOverlay(model, g2);
                            return;
                        }
                        break;
                }
            }

            // Grid drawing needs a grid and more than one step; it draws vertices, and edges with
            // the same closing rule as above unless snapping is on.
            boolean gridded = (hasGrid() && getStepCount() > 1);

            if (gridded) {

                skipCheck = !mode;
                for (int i = 0; skipCheck || i < mutable.size(); i++) {
                    skipCheck = false;
                    int size = i == getHighlightIndex() ? 12 : 6;
                    composite = i == getHighlightIndex() ? AppearanceFactory.fifthAlphaComposite : AppearanceFactory.halfAlphaComposite;
                    Painter.drawPoint(mutable.get(i), size, model, g2, getBaseColor(), selectColor, true, alwaysDraw, composite);
                    if (!constraints.snapEnabled && (i < mutable.size() - 1 || mutable.size() == 4)) {
                        Painter.drawSegment(mutable.get(i), mutable.get((i + 1) % polygonPoints.size()), 0.01, Color.white, model, g2);
                    }

                }
                if (!constraints.snapEnabled && getSelectedIndex() != -1) {
                    Painter.drawItem(getItemAt(getSelectedIndex()), null, sel.getSelectionModel(), colorFor(Colors.SELECTED), model, g2);
                }
            }

            drawOverlay(model, g2);
        } else {
            drawOverlay(model, g2);
        }
    }

    @Override
    public List<String> getInfoLines() {
        return super.getInfoLines();
    }

    @Override
    public void loadProperties(List<String> start, InfoList ref) {
        super.loadProperties(start, ref);

        // rebuild must come before updateGeometry, because updateGeometry reads referenceFrame,
        // width, height and margin.
        rebuild(null);
        updateGeometry();
        refreshLabels();
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        // The cached polygon is preferred; with no polygon the distance is positive infinity, so
        // any finite distance compares smaller.
        Polygon2 target = (cachedField != null) ? cachedField : baseField;
        return (target != null) ? target.distanceToSurface(x, y, z) : Double.POSITIVE_INFINITY;
    }

    @Override
    public BoundingBox2 getBounds() {
        // The cached outline is used only after a selection has been made valid; otherwise bounds
        // come from the base outline.
        if (selectionValid && !CollectionUtil.isEmpty(cachedPoints)) {
            return PolylineMath.buildPath(cachedPoints);
        } else {
            return PolylineMath.buildPath(basePoints);
        }
    }

    @Override
    public List<MutablePoint3d> toPoints(MutablePoint3d orig) {
        boolean mode = ShapeBuilder.isEnabled();

        // The cached outline is preferred, and null is returned when neither outline has points.
        List<MutablePoint3f> source = !CollectionUtil.isEmpty(cachedPoints) ? cachedPoints : basePoints;
        if (CollectionUtil.isEmpty(source)) {
            return null;
        }

        List<MutablePoint3d> output = new ArrayList<>();

        Iterator<MutablePoint3f> iterator = source.iterator();
        // unless the flag is set, the first pass runs before the bounds check
        boolean skipCheck = !mode;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            output.add(new MutablePoint3d(iterator.next()));
        }

        return output;
    }

    @Override
    public boolean intersects(BoundingBox2 range) {
        Containment result = classify(range);
        return (result == Containment.INCLUDED || result == Containment.PARTIALLY);
    }

    @Override
    public Containment classify(BoundingBox2 range) {
        boolean mode = ShapeBuilder.isEnabled();

        Polygon2 handler;
        List<Integer> indices;
        // A cached polygon is used only when the builder flag is on; otherwise the base polygon
        // and its indices are tested.
        if (this.cachedField != null) {
            handler = this.cachedField;
            indices = this.cachedIndices;
            if (!mode) {
                handler = baseField;
                indices = baseIndices;
            }
        } else {
            handler = baseField;
            indices = baseIndices;
        }

        if (handler != null && handler.isValid()) {
            Containment result = range.classifyAgainst(handler, indices, null);
            // Any hit, whether fully or partly inside, is reported as PARTIALLY, and everything
            // else, including an invalid polygon, is EXCLUDED.
            if (result != Containment.INCLUDED && result != Containment.PARTIALLY) {
                return Containment.EXCLUDED;
            }
            return Containment.PARTIALLY;
        }

        return Containment.EXCLUDED;
    }

    @Override
    public String getName() {
        // The first alias wins, then the name from the last rebuild, and an empty name when
        // neither exists.
        return CollectionUtil.isEmpty(aliases) ? ((cachedName != null) ? cachedName : "") : aliases.get(0);
    }

    @Override
    public int getPriority() {
        // Six keys are checked in a fixed order, and the first priority other than 1 is returned;
        // 1 is the default when none differs.
        int priority = priorityFor(NameKey.qualify(strings[17]));
        if (priority != 1) {
            return priority;
        }
        priority = priorityFor(NameKey.qualify(strings[37]));
        if (priority != 1) {
            return priority;
        }
        priority = priorityFor(NameKey.qualify(strings[28]));
        if (priority != 1) {
            return priority;
        }
        priority = priorityFor(NameKey.qualify(strings[55]));
        if (priority != 1) {
            return priority;
        }
        priority = priorityFor(NameKey.qualify(strings[38]));
        if (priority != 1) {
            return priority;
        }
        priority = priorityFor(NameKey.qualify(strings[1]));
        if (priority != 1) {
            return priority;
        }
        return 1;
    }

    @Override
    @RuntimeRetainedMarker
    public String getTypeName() {
        return strings[48];
    }

    @Override
    @RuntimeRetainedMarker
    public String getDescription() {
        return Messages.format(strings[22], new Object[]{});
    }

    @Override
    public PropertyStore applyConfig(String name, PropertyStore kw) {
        kw = super.applyConfig(name, kw);

        // The tile stored under this key is cast and reset to the view defaults, with clipping on,
        // mode 3 and standard projection.
        MapTile tile = (MapTile) kw.getValue(strings[36]);
        tile.setSlopeX(ViewConfig.defaultSlopeX);
        tile.setSlopeY(ViewConfig.defaultSlopeY);
        tile.setSpanX(ViewConfig.defaultSpanX);
        tile.setSpanY(ViewConfig.defaultSpanY);
        tile.minSize = 0.0;
        tile.alignPending = true;
        tile.clipped = true;
        tile.mode = 3;
        tile.projection = FilterType.STANDARD;
        // Flattening follows the axes setting only while flattening is enabled for this layer.
        tile.flatten = (isFlattenEnabled() ? ViewConfig.showAxes : false);

        tile.sampling = ViewConfig.quality;
        tile.density = ViewConfig.defaultDensity;
        tile.iterations = ViewConfig.defaultIterations;
        return kw;
    }

    @Override
    public boolean autoFit() {
        // Fitting needs exactly four inner points and a clip frame; false is returned without
        // changes otherwise.
        if (innerPoints.size() != 4) {
            return false;
        }

        Frame2 frame = getClipFrame();
        if (frame == null) {
            return false;
        }

        // A new frame is built from the clip frame and flipped when needed to face the same side
        // as the reference normal.
        frame = new Frame2(frame);
        Normal3 actual = referenceFrame.getZAxis();
        Normal3 homing = frame.getZAxis();
        if (Geometry2.dot(actual, homing) < 0) {
            frame.flip();
        }

        // The fitted width and height replace the quad, and selectionValid is set before
        // updateGeometry runs.
        polygonPoints = ShapeBuilder.createQuad(frame, getFitWidth(), getFitHeight(), OFFSET_STEP);

        selectionValid = true;
        updateGeometry();
        lastMode = activeMode;
        setDirty(true);
        return true;
    }

    @Override
    public int findNearest(int x, int y, GameHost gc, MutablePoint3d point3d, double v) {
        // -1 means no vertex is available to pick.
        return CollectionUtil.isEmpty(polygonPoints) ? -1 : IndexHit.findNearest(x, y, toMutablePoints(polygonPoints), null, true, gc, v);
    }

    @Override
    public int findNearestOnLine(int x, int y, GameHost gc, MutablePoint3d point3d, double v) {
        return CollectionUtil.isEmpty(polygonPoints) ? -1 : IndexHit.findFirst(x, y, toMutablePoints(polygonPoints), null, gc, v);
    }

    @Override
    public PropertyStore snapshot() {
        boolean mode = ShapeBuilder.isEnabled();

        PropertyStore store = super.snapshot();
        if (polygonPoints == null) {
            return store;
        }

        // Each vertex is copied into a new point before being stored, so later edits to the
        // vertices do not change the snapshot.
        List<MutablePoint3f> out = new ArrayList<>();
        // with the flag set, the first pass runs before the bounds check
        boolean skipCheck = mode;
        for (int i = 0; skipCheck || i < polygonPoints.size(); i++) {
            skipCheck = false;
            out.add(new MutablePoint3f(getVertexAt(i)));
        }

        store.put(strings[33], out);
        return store;
    }

    @Override
    public void loadFrom(StateReader resolver, Matrix4Double mat) {

        // The stored points are transformed by the given matrix; when that yields null the current
        // points are kept and nothing is refreshed.
        List<MutablePoint3f> point1Points = (List<MutablePoint3f>) resolver.readValue(strings[46]);
        List<MutablePoint3f> path = ShapeBuilder.transformPoints(point1Points, mat);
        if (path == null) {
            return;
        }
        polygonPoints = path;
        refreshView();
        updateGeometry();
        notifyChanged();
    }

    @Override
    public void writeTo(@TypeUseAnnotation StateWriter writer) {
        super.writeTo(writer);

    }

    @Override
    public boolean readFrom(DataInputStream in, String service, String device) {
        return super.readFrom(in, service, device);
    }

    @Override
    public Map<PropertyKey3, String> getPropertyNames() {
        Map<PropertyKey3, String> map = super.getPropertyNames();

        // The centre and axis entries are filled from frame 1 in getPropertyValues, and width,
        // depth and height from the layer's size fields.
        map.put(CenterField.CENTER_X, strings[6]);
        map.put(CenterField.CENTER_Y, strings[31]);
        map.put(CenterField.CENTER_Z, strings[35]);

        map.put(ShapeField.DIR_X_X, strings[15]);
        map.put(ShapeField.DIR_X_Y, strings[58]);
        map.put(ShapeField.DIR_X_Z, strings[8]);
        map.put(ShapeField.DIR_Y_X, strings[24]);
        map.put(ShapeField.DIR_Y_Y, strings[18]);
        map.put(ShapeField.DIR_Y_Z, strings[50]);
        map.put(ShapeField.DIR_Z_X, strings[42]);
        map.put(ShapeField.DIR_Z_Y, strings[49]);
        map.put(ShapeField.DIR_Z_Z, strings[54]);

        map.put(ShapeField.WIDTH, strings[61]);
        map.put(ShapeField.DEPTH, strings[20]);
        map.put(ShapeField.HEIGHT, strings[25]);
        return map;
    }

    @Override
    public Map<PropertyKey3, String> getPropertyValues() {
        Map<PropertyKey3, String> map = super.getPropertyValues();

        // Without frame 1 only the inherited values are returned.
        Frame2 relative = getFrameAt(1);
        if (relative == null) {
            return map;
        }
        MutablePoint3f rawOrigin = relative.getOriginF();
        Document3 doc = getDocument();

        SelectionManager sel = SelectionManager.getInstance();
        NamedEntity selected = sel.getSelectionModel();

        // The origin and each axis are resolved against the document and the current selection
        // before being formatted.
        MutablePoint3d origin = PathKey.resolve(rawOrigin.toPoint3f(), doc, selected);

        Normal3 rawAxisX = relative.getXAxis();
        Normal3 rawAxisY = relative.getYAxis();
        Normal3 rawAxisZ = relative.getZAxis();
        Vector3Double axisX = PathKey.resolveDirection(rawAxisX.toVector3d(), doc, selected);
        Vector3Double axisY = PathKey.resolveDirection(rawAxisY.toVector3d(), doc, selected);
        Vector3Double axisZ = PathKey.resolveDirection(rawAxisZ.toVector3d(), doc, selected);

        PropertyText.putFormatted(CenterField.CENTER_X, origin.x, map);
        PropertyText.putFormatted(CenterField.CENTER_Y, origin.y, map);
        PropertyText.putFormatted(CenterField.CENTER_Z, origin.z, map);
        PropertyText.putFormatted(ShapeField.DIR_X_X, axisX.x, map);
        PropertyText.putFormatted(ShapeField.DIR_X_Y, axisX.y, map);
        PropertyText.putFormatted(ShapeField.DIR_X_Z, axisX.z, map);
        PropertyText.putFormatted(ShapeField.DIR_Y_X, axisY.x, map);
        PropertyText.putFormatted(ShapeField.DIR_Y_Y, axisY.y, map);
        PropertyText.putFormatted(ShapeField.DIR_Y_Z, axisY.z, map);
        PropertyText.putFormatted(ShapeField.DIR_Z_X, axisZ.x, map);
        PropertyText.putFormatted(ShapeField.DIR_Z_Y, axisZ.y, map);
        PropertyText.putFormatted(ShapeField.DIR_Z_Z, axisZ.z, map);
        PropertyText.putFormatted(ShapeField.WIDTH, width, map);
        PropertyText.putFormatted(ShapeField.HEIGHT, height, map);
        PropertyText.putFormatted(ShapeField.DEPTH, depth, map);

        return map;
    }

    @Override
    public Stream<PropertyKey3> getPropertyKeys() {
        // Every ShapeField constant is appended after the inherited keys.
        return Stream.concat(super.getPropertyKeys(), Stream.of(ShapeField.values()));
    }

    @Override
    public Object getValue(PropertyKey3 key) {
        // Keys that are not ShapeField go to the superclass. Every ShapeField key reaches the
        // default branch, which logs an error and returns null.
        ShapeField field = key.asType(ShapeField.class);
        if (field == null) {
            return super.getValue(key);
        }

        switch (field) {
            default:
                Log.LOG.error(strings[12] + getClass().getSimpleName() + strings[26] + key + "");
                return null;
        }

    }

    @Override
    public boolean setValue(PropertyKey3 key, Object value, boolean lock) {
        // As in getValue, keys that are not ShapeField are delegated. Every ShapeField key is
        // logged as an error and rejected with false.
        ShapeField field = key.asType(ShapeField.class);
        if (field == null) {
            return super.setValue(key, value, lock);
        }

        switch (field) {
            default:
                Log.LOG.error(strings[47] + getClass().getSimpleName() + strings[5] + key + "");
                return false;
        }
    }

    @Override
    public List<Pair<String, String>> getInfoPairs(String s) {
        List<Pair<String, String>> list = new ArrayList<>();

        list.add(new Pair<>(strings[56], getSourceName()));
        boolean mode = ShapeBuilder.isEnabled();
        List<String> order = new ArrayList<>();
        order.add(strings[10]);
        order.add(strings[21]);

        // Two values are listed in a fixed order, and a missing value is shown as an empty entry.
        Iterator<String> iterator = order.iterator();
        // unless the flag is set, the first pass runs before the bounds check
        boolean skipCheck = !mode;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            String key = iterator.next();
            String value = getFormattedValue(key);
            list.add(new Pair<>(key, (value != null) ? value : ""));
        }

        list.add(new Pair<>(strings[9], getAxisLabel()));
        list.add(new Pair<>(strings[2], getPlaneLabel()));

        String dimension = (int) (1000 * width) + "" + (int) (1000 * height);
        list.add(new Pair<>(strings[13], dimension));

        list.add(new Pair<>(strings[29], lookupValue(strings[52])));
        list.add(new Pair<>(strings[30], lookupValue(strings[57])));
        list.add(new Pair<>(strings[0], lookupValue(strings[14])));
        list.add(new Pair<>(strings[39], lookupValue(strings[59])));
        list.add(new Pair<>(strings[23], lookupValue(strings[34])));

        list.add(new Pair<>(strings[16], lookupValue(strings[32])));

        list.add(new Pair<>(strings[19], lookupValue(strings[11])));
        // Each of the last three entries is listed only when the view configuration allows it for
        // this layer.
        if (ViewConfig.isAllowedFor(strings[7], this)) {
            list.add(new Pair<>(strings[45], lookupValue(strings[4])));
        }
        if (ViewConfig.isAllowedFor(strings[27], this)) {
            list.add(new Pair<>(strings[41], lookupValue(strings[51])));
        }
        if (ViewConfig.isAllowedFor(strings[43], this)) {
            list.add(new Pair<>(strings[3], lookupValue(strings[40])));
        }
        return list;
    }

    @Override
    public boolean fillFromImage() {
        // Each precondition returns false without changing anything: readiness, a polygon frame,
        // the mask, image info and a loaded image.
        if (!isReady()) {
            return false;
        }
        if (polygonFrame == null) {
            return false;
        }

        if (maskField == null) {
            return false;
        }

        ImageInfo info = getImageInfo();
        if (info == null) {
            return false;
        }
        Frame2 frame = getClipFrame();
        BufferedImage image = getSource(0).getImage();
        if (image == null) {
            return false;
        }
        int pixelWidth = image.getWidth();
        // The scale spreads the info's pixel size over the image width: a pixelSize of 2.0 on a
        // 1000-pixel image gives 0.002.
        double scale = info.pixelSize / pixelWidth;

        Frame2 surface = maskField.getSurface();

        // A point is accepted only when it lies within turnStep of the mask surface and inside the
        // projection of the inset outline.
        Predicate<MutablePoint3d> filter = point -> {
            if (Math.abs(surface.signedDistanceTo(point)) > ViewConfig.turnStep) {
                return false;
            }
            return maskField.isInsideProjection(point.x, point.y, point.z);
        };

        // When the fit fails, the points and flags are left as they were; on success the same
        // update sequence as setSelection runs, followed by a view refresh.
        if (!ShapeBuilder.fitQuadFromImagePredicate(image, scale, frame, polygonFrame, polygonPoints, width, height, OFFSET_STEP, filter)) {
            return false;
        }

        updateGeometry();
        lastMode = activeMode;
        selectionValid = true;
        setDirty(true);

        refreshView();
        return true;
    }
}
