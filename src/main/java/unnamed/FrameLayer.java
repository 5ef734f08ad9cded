/*
 * Implements a layer holding an editable frame (polygonFrame) measured against a reference frame
 * (referenceFrame). rebuild places primaryMesh at the anchor, and updateGeometry samples both
 * frames into outline point lists and places secondaryMesh at the frame position. renderState,
 * picking, distance and bounds queries all read those meshes and lists. Any change to
 * polygonFrame, whether from dragging, transforming, surface alignment or loading, ends in
 * clearCache and updateGeometry so the meshes and outlines follow it. The frame is stored as a
 * flag followed by a matrix in the binary stream, and as a keyed text line in the info-line form.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;
import annotations2.TypeUseAnnotation;

import app.image.FilterType;

import geometry.MapScale;
import geometry.MutablePoint2d;
import geometry.Matrix4;
import geometry.Point3;
import geometry.Ray3d;
import geometry.Tuple3Distance;
import geometry.Vector3;
import geometry.Vector3Base;
import geometry.Vector3Float;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Tuple3d;

public class FrameLayer extends Layer
{
   /**
    * Type code that getTypeId returns for every instance.
    */
   public static final int TYPE_ID = 3503;

   /**
    * Number of outline samples passed to MeshBuilder.sampleOutline for both frames.
    */
   public static final int SAMPLES = 32;

   /**
    * Serves as both the sampling tolerance for the outlines and the radius of both sphere markers.
    */
   public static final double TOLERANCE = .05;

   /**
    * Marker at the layer anchor, created in rebuild only when source geometry exists, so it can
    * stay null.
    */
   private Sphere2 primaryMesh;
   /**
    * Marker at the frame position, created on the first updateGeometry that has a frame and reused
    * after that; reset clears it.
    */
   private Sphere2 secondaryMesh;

   /**
    * Outline of polygonFrame, drawn as the polyline while selected; reset sets it to null.
    */
   private List<Vector3> primaryPoints = new ArrayList();

   /**
    * Outline of referenceFrame, drawn as point markers whenever the outline is shown.
    */
   private List<Vector3> secondaryPoints = new ArrayList();

   /**
    * Lookup table filled once by the static initializer; every label and key in this class is read
    * from it by fixed index.
    */
   private static final String[] strings;

/**
 * Returns the live list, not a copy; after updateGeometry it comes from Arrays.asList and is
 * fixed-size.
 */
@Override
public List<Vector3> getSecondaryPoints() {
return this.secondaryPoints;
}
/**
 * Can return null between reset and the next updateGeometry that has a frame.
 */
@Override
public List<Vector3> getPrimaryPoints() {
return this.primaryPoints;
}

   /**
    * Starts at revision 1; resetFromSource copies the revision into savedRevision.
    */
   public FrameLayer()
   {
      this.revision = 1;
   }

   public FrameLayer(AppContext appCtx, Document3 document)
   {
      super(appCtx, document);
      this.revision = 1;
   }

   @Override
   public int getTypeId()
   {
      return TYPE_ID;
   }

   @Override
   @RuntimeRetainedMarker
   public String getTypeName()
   {
      return strings[49];
   }

   @Override
   @RuntimeRetainedMarker
   public String getDescription()
   {
      return Messages.format(strings[24], new Object[0]);
   }

   /**
    * Expects the store returned by super to hold a MapTile under strings[35]; the cast and the
    * setters run on it without a check. flatten is set from ViewConfig.showLabels only for
    * labelled layers and is false otherwise.
    */
   @Override
   public PropertyStore addDefaultAttributes(String ns, PropertyStore attrs)
   {
      PropertyStore store = super.addDefaultAttributes(ns, attrs);
      MapTile tile = (MapTile)store.getValue(strings[35]);
      tile.setSlopeX(ViewConfig.ratioB);
      tile.setSlopeY(ViewConfig.ratioC);
      tile.setSpanX(ViewConfig.spreadD);
      tile.setSpanY(ViewConfig.spreadE);
      tile.minSize = 0.0D;
      tile.alignPending = false;
      tile.clipped = true;
      tile.mode = 3;
      tile.projection = FilterType.STANDARD;
      tile.flatten = this.isLabelled() ? ViewConfig.showLabels : false;
      tile.sampling = ViewConfig.segments;
      tile.density = ViewConfig.ambientLevelC;
      tile.iterations = ViewConfig.sampleCountC;
      return store;
   }

   /**
    * Does nothing more when no properties exist. An unnamed layer takes the namespace value as its
    * name. The anchor sphere is rebuilt only when source geometry is present, so otherwise
    * primaryMesh keeps its previous value.
    */
   @Override
   public void rebuild(GroupedLog log)
   {
      super.rebuild(log);

      if (this.properties == null)
         return;
      String ns = (String)this.properties.getValue(strings[26]);

      if (this.getName() == null || this.getName().isEmpty())
         this.setName(ns, false);

      if (this.getSourceGeometry() == null)
         return;
      this.primaryMesh = new Sphere2(null, this.getDocument());
      this.primaryMesh.setRadius(TOLERANCE, false);
      this.primaryMesh.setCenter(this.getAnchor(), false);
      this.primaryMesh.setOpacity(0.5F, false);
      this.primaryMesh.rebuild();
   }

   @Override
   public PropertyStore getMeasurements()
   {
      PropertyStore store = new PropertyStore();

      // The -1 index and the current frames and size are handed to writeFrameAttributes, which
      // fills the new store.
      this.writeFrameAttributes(store, -1, this.getIdentifier(), this.referenceFrame, this.width, this.height, this.polygonFrame, this.getDocument());

      return store;
   }

   /**
    * Drags the frame origin within a plane. Both polygonFrame and a helper store are required, and
    * false is returned without any change if either is missing or either pick ray misses the
    * plane.
    */
   @Override
   public boolean pickPoint(ConstraintHelper ch, GameHost camera, ClickEvent e, int layerRank, int layerDepth, Point3 rayOrigin, boolean shiftDown, Attribute bindings)
   {
      boolean pickCaptured = false;

      if (this.polygonFrame == null)
         return pickCaptured;
      PropertyStore inferenceStore = ch != null ? ch.getStore() : null;

      if (inferenceStore == null)
         return pickCaptured;
      JointFrameBuilder builder = new JointFrameBuilder(camera);
      // When no model is available, the plane comes from the frame cached in the helper store
      // under strings[38], the same key that snapshot writes.
      Frame2 inferredFrame = builder.hasModel() ? builder.buildFrame(this) : (Frame2)inferenceStore.getValue(strings[38]);

      // With no cached frame, a frame built from polygonFrame is stored so later picks in the same
      // drag reuse one plane.
      if (inferredFrame == null)
      {
         inferredFrame = new Frame2(this.polygonFrame);
         inferenceStore.put(strings[38], inferredFrame);
      }
      // The bounds are built from the rank/depth pair and the click position, and they supply the
      // lower and upper pick rays.
      ViewBounds viewSelector = new ViewBounds(camera, new MutablePoint2d(layerRank, layerDepth), new MutablePoint2d(e.x, e.y), this.getDocument());
      Point3 upperPickRay = viewSelector.getUpperBound();
      Point3 lowerPickRay = viewSelector.getLowerBound();
      Point3 corner1 = Geometry2.intersectPlane(inferredFrame.getOrigin(), inferredFrame.getNormal(), lowerPickRay, viewSelector.lowerBox);

      if (corner1 == null)
         return pickCaptured;
      Point3 corner2 = Geometry2.intersectPlane(inferredFrame.getOrigin(), inferredFrame.getNormal(), upperPickRay, viewSelector.upperBox);

      if (corner2 == null)
         return pickCaptured;
      // The new origin is corner2 translated by the difference between corner2 and corner1; only
      // the origin is set and the axes are not touched.
      this.polygonFrame.setOrigin((Tuple3d)Geometry2.translate((Vector3Base)corner2, (Tuple3Distance)Geometry2.difference((Vector3Base)corner2, (Vector3Base)corner1)));
      pickCaptured = true;

      // Listeners are notified first, then the cache is cleared so updateGeometry resamples from
      // the moved frame instead of stale data.
      if (pickCaptured)
      {
         this.notifyChanged();
         this.clearCache();
         this.updateGeometry();
      }
      return pickCaptured;
   }

   /**
    * Resamples both outlines and moves the position marker. With no reference frame nothing is
    * resampled; with no polygonFrame only the reference outline is refreshed and primaryPoints and
    * the marker keep their old state.
    */
   @Override
   public void updateGeometry()
   {
      super.updateGeometry();

      if (this.referenceFrame == null)
         return;
      this.secondaryPoints = Arrays.asList(MeshBuilder.sampleOutline(this.referenceFrame, TOLERANCE, SAMPLES));

      if (this.polygonFrame == null)
         return;
      // The selection polygon is reduced to the single frame position, and selectionValid marks it
      // as current.
      this.polygonPoints = new ArrayList();
      this.polygonPoints.add(this.polygonFrame.getPosition());
      this.selectionValid = true;
      this.primaryPoints = Arrays.asList(MeshBuilder.sampleOutline(this.polygonFrame, TOLERANCE, SAMPLES));

      if (this.secondaryMesh == null)
      {
         this.secondaryMesh = new Sphere2(null, this.getDocument());
      }
      this.secondaryMesh.setRadius(TOLERANCE, false);

      this.secondaryMesh.setCenter((Vector3Base)this.polygonFrame.getPosition(), false);
      this.secondaryMesh.setOpacity(0.5F, false);
      this.secondaryMesh.rebuild();
      // The pick tolerance is 10% larger than the bigger of width and height; for width 2 and
      // height 3 it is 1.1 * 3 = 3.3.
      this.tolerance = 1.1F * (float)Math.max(this.width, this.height);

      // Runs last so the bounds see the meshes updated above.
      updateBounds();
   }

   @Override
   public void addToScene(BranchGroup parent, GameHost camera, SceneContext selection)
   {
      // ViewConfig.showBaseFrame turns the outline and arrow pass on or off; selection is honoured
      // and no style hint is skipped.
      this.renderState(parent, camera, ViewConfig.showBaseFrame, true, true, true, false, false, true);
      this.addDecorations(parent, camera);
   }

   /**
    * Adds this layer's shapes to parent and reports whether any were added. Nothing is drawn
    * without referenceFrame. When polygonFrame is set, it needs secondaryMesh from updateGeometry;
    * when it is not and the outline is drawn, it needs primaryMesh from rebuild.
    */
   private boolean renderState(BranchGroup parent, GameHost camera, boolean drawOutline, boolean drawArrows, boolean isFirstLayer, boolean isSplitGroup, boolean ignoreSelection, boolean skipStyleHint, boolean useSurfaceSelected)
   {
      boolean compact = ShapeBuilder.isDisabled();
      boolean selected = ignoreSelection ? false : this.isSelected();
      boolean highlighted = ignoreSelection ? false : this.isHovered();
      // The style hint is empty when hints are skipped or there is no camera.
      String styleHintKey = skipStyleHint || camera == null ? "" : this.getStyleHint(camera.getView());

      if (this.referenceFrame == null)
         return false;
      boolean addedGeometry = false;
      // Colour precedence is unselected, then selected, then hovered. A selected and hovered layer
      // gets HOVERED normally but keeps SELECTED in compact mode.
      Colors primaryColor = Colors.UNSELECTED;

      if (selected)
      {
         primaryColor = Colors.SELECTED;
      }

      // in compact mode a selected layer keeps its selection colour while hovered
      if (highlighted && !(selected && compact))
      {
         primaryColor = Colors.HOVERED;
      }
      String dataKey = this.strings[18];

      // Outline mode 1 swaps in a different style key for the polyline and sphere appearance.
      if (this.getOutlineMode(true) == 1)
         dataKey = this.strings[50];
      // The polyline colour always comes from the UNSELECTED style, so selection changes only the
      // line width and sphere appearance, not this colour.
      Color baseColor = AppearanceFactory.toColor(GameHost.lookupStyle(Colors.UNSELECTED, false, dataKey, null, camera));

      if (this.polygonFrame != null)
      {
         // While selected, the frame outline is drawn as a polyline, and in non-compact mode the
         // position sphere is added too. The sphere is added only if the polyline shape was
         // created.
         if (selected)
         {
            LineAttributes linesAttr = GameHost.createAppearance(primaryColor, dataKey, styleHintKey, false, null, this.getLayerColor(), camera, false).getLineAttributes();
            // Falls back to a width of 3 when the appearance has no line attributes.
            float lineWidth = linesAttr != null ? linesAttr.getLineWidth() : 3.0F;
            Shape3D shape = GroupFactory.createPolyline(this.primaryPoints, true, this.getLocalTransform(), 0.0F, AppearanceFactory.toVectorExact(baseColor), lineWidth, 0);

            if (shape != null)
            {
               // Java 3D lets geometry be read after the shape is live only if this capability is
               // set before it is added.
               shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
               parent.addChild(shape);
               addedGeometry = true;

               if (!compact)
               {
                  Appearance a = GameHost.createAppearance(primaryColor, dataKey, styleHintKey, false, null, this.getLayerColor(), camera, useSurfaceSelected);
                  parent.addChild(GeometryUtil.buildShape(this.secondaryMesh.getVertices(), secondaryMesh.getIndices(false), a, this.getLocalTransform(), null));
                  addedGeometry = true;
               }
            }
         }
         else
         {
            Appearance a = GameHost.createAppearance(primaryColor, dataKey, styleHintKey, false, null, this.getLayerColor(), camera, useSurfaceSelected);
            parent.addChild(GeometryUtil.buildShape(this.secondaryMesh.getVertices(), secondaryMesh.getIndices(false), a, this.getLocalTransform(), null));
            addedGeometry = true;
         }
      }

      if (drawOutline)
      {
         if (drawArrows)
            ShapeBuilder.addArrowHead(parent, camera, this.referenceFrame, .03d, 1, this.strings[19], this.getLayerColor(), selected, highlighted, styleHintKey);

         // Without an edited frame, the anchor sphere stands in for it.
         if (this.polygonFrame == null)
         {
            Appearance a = GameHost.createAppearance(primaryColor, this.strings[16], styleHintKey, false, null, this.getLayerColor(), camera, useSurfaceSelected);
            parent.addChild(GeometryUtil.buildShape(this.primaryMesh.getVertices(), primaryMesh.getIndices(false), a, this.getLocalTransform(), null));
         }
         String secondaryDataKey = strings[58];
         boolean isTransparent = false;

         // Selected or hovered layers use the alternate marker key and transparent markers.
         if (selected || highlighted)
         {
            secondaryDataKey = strings[11];
            isTransparent = true;
         }
         // The reference outline points are always drawn as markers in this pass, so the method
         // reports geometry whenever the outline is enabled.
         GroupFactory.addPointMarkers(parent, this.secondaryPoints, this.getLayerColor(), secondaryDataKey, true, true, 0.0F, isTransparent, camera, selected, highlighted, false, styleHintKey);
         addedGeometry = true;
      }
      return addedGeometry;
   }

   @Override
   public void paint(GameHost camera, Graphics2D g2d)
   {
      // Painted in three stages: background, then the optional marker, then foreground on top.
      paintBackground(camera, g2d);
      ConstraintHelper ch = ConstraintHelper.getInstance();
      Color fillColorSelected = GameHost.resolveColor(Colors.SELECTED_VERTEX, "", this.getLayerColor(), null, camera);
      Color fillColor = Color.DARK_GRAY;
      Color underColor = GameHost.resolveColor(Colors.UNSELECTED, "", this.getLayerColor(), null, camera);
      JointFrameBuilder jointBuilder = new JointFrameBuilder(camera);
      boolean isUnderLayer = this.isActiveIn(camera.getView(), false, true);
      boolean hasModel = jointBuilder.hasModel();
      // The resolved under colour is replaced by white. Only a layer active in the camera's view
      // gets its layer colour and the selected-vertex fill; the others get white over dark gray.
      underColor = Color.WHITE;

      if (isUnderLayer)
      {
         underColor = this.getLayerColor();
         fillColor = fillColorSelected;
      }

      // The marker is skipped while snapping is enabled. Display mode 0 uses decal 12 and any
      // other mode uses 6.
      if (!ch.snapEnabled)
      {
         int decalMode = this.getDisplayMode() == 0 ? 12 : 6;
         Painter.paintMarker(this.getMarkerPosition(), decalMode, camera, g2d, underColor, fillColor, true, true, AppearanceFactory.fifthAlphaComposite);
      }
      this.paintForeground(camera, g2d);
   }

   @Override
   public List<String> getInfoLines()
   {
      List infoLines = super.getInfoLines();

      if (this.polygonFrame != null)
      {
         String frameText = this.polygonFrame.format();
         // The frame is written as prefix strings[25] followed by its formatted text.
         infoLines.add(strings[25] + frameText);
      }
      return infoLines;
   }

   /**
    * Reads keyed lines after super has read its own. Only the key strings[44] is recognised, and
    * it replaces polygonFrame with one parsed from the value. Other keys are ignored.
    */
   @Override
   public void loadProperties(List<String> infoLines, InfoList report)
   {
      boolean usePacked = ShapeBuilder.isEnabled();
      super.loadProperties(infoLines, report);

      Iterator lineIterator = infoLines.iterator();
      // with the flag set the first line is read without a hasNext check
      boolean skipCheck = usePacked;

      while (skipCheck || lineIterator.hasNext())
      {
         skipCheck = false;
         String pack = (String)lineIterator.next();
         // A line that splits into anything other than exactly two fields gets an empty value, and
         // with the packed flag every value is forced to empty.
         String[] fields = pack.split(strings[40]);
         String key = fields[0];
         String value;

         if (fields.length == 2)
         {
            value = fields[1];

            if (usePacked)
               value = "";
         }
         else
         {
            value = "";
         }

         String str1;
         // A Java string switch compiled to its hashCode-then-equals form; the equals check guards
         // against hash collisions.
         switch ((str1 = key).hashCode())
         {
         case 1513131974:
            if (str1.equals(this.strings[44]))
            {
               this.polygonFrame = new Frame2();
               this.polygonFrame.parse(value.trim());
            }
            break;
         }
      }
      // Rebuild, geometry update and view refresh run in the same order as in readFrom, so the
      // loaded frame is drawn.
      this.rebuild((GroupedLog)null);
      this.updateGeometry();
      this.refreshView();
   }

   /**
    * Returns the mesh distance with the smallest absolute value, keeping its sign, or positive
    * infinity when neither mesh exists. For example, -0.2 and 0.1 give 0.1.
    */
   @Override
   public double distanceTo(double x, double y, double z)
   {
      double minDist = Double.POSITIVE_INFINITY;

      if (this.primaryMesh != null)
      {
         double distance = this.primaryMesh.distanceTo(x, y, z);

         if (Math.abs(distance) < Math.abs(minDist))
            minDist = distance;
      }

      if (this.secondaryMesh != null)
      {
         double distance = this.secondaryMesh.distanceTo(x, y, z);

         if (Math.abs(distance) < Math.abs(minDist))
            minDist = distance;
      }
      return minDist;
   }

   /**
    * Unions the bounds of whichever meshes exist and have valid boxes; with none, the result is a
    * fresh BoundingBox2.
    */
   @Override
   public BoundingBox2 getBounds()
   {
      BoundingBox2 bounds = new BoundingBox2();

      if (this.primaryMesh != null)
      {
         BoundingBox2 primaryBounds = this.primaryMesh.getBounds();

         if (BoundingBox2.isValid(primaryBounds))
            bounds.union(primaryBounds);
      }

      if (this.secondaryMesh != null)
      {
         BoundingBox2 secondaryBounds = this.secondaryMesh.getBounds();

         if (BoundingBox2.isValid(secondaryBounds))
            bounds.union(secondaryBounds);
      }
      return bounds;
   }

   /**
    * Prefers the position marker and falls back to the anchor marker; null when neither exists.
    */
   @Override
   public List<Point3> findNearby(Point3 center)
   {
      if (this.secondaryMesh != null)
         return this.secondaryMesh.findNearby(center);

      if (this.primaryMesh != null)
         return this.primaryMesh.findNearby(center);
      return null;
   }

   /**
    * Checks seven attributes in a fixed order and returns the first state that is not 1, or 1 if
    * all are 1. For example, states 1, 1, 0 return 0 at the third check.
    */
   @Override
   public int getRank()
   {
      int runtimeId = this.getAttributeState(NameKey.qualify(this.strings[20]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[22]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[5]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[10]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[17]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[1]));

      if (runtimeId != 1)
         return runtimeId;
      runtimeId = this.getAttributeState(NameKey.qualify(this.strings[15]));

      if (runtimeId != 1)
         return runtimeId;
      return 1;
   }

   /**
    * Takes the source frame when properties exist and the reference frame otherwise, and returns
    * false if that is null. On success it marks the layer modified and records the current
    * revision as saved.
    */
   @Override
   public boolean resetFromSource()
   {
      Frame2 source = null;
      if (this.properties != null)
         source = this.getSourceFrame();
      else
         source = this.referenceFrame;

      if (source == null)
         return false;
      this.polygonFrame = new Frame2(source);
      this.selectionValid = true;
      this.updateGeometry();
      this.savedRevision = this.revision;
      this.setModified(true);
      return true;
   }

   /**
    * The frame origin is the single handle: 0 if its world position lies within radius on screen,
    * otherwise -1. Without a frame or document the result is -1.
    */
   @Override
   public int getHitIndex(int x, int y, GameHost camera, Point3 pickRay, double radius)
   {
      if (this.polygonFrame == null || this.getDocument() == null)
         return -1;
      Point3 origin = new Point3(this.polygonFrame.getOrigin());
      // Converts the origin to world coordinates before it is measured on screen.
      this.getDocument().toWorld(origin, false);

      if (IndexHit.screenDistance(x, y, origin.x, origin.y, origin.z, camera, radius) == Double.POSITIVE_INFINITY)
      {
         return -1;
      }
      return 0;
   }

   @Override
   public PropertyStore snapshot()
   {
      PropertyStore store = super.snapshot();
      Frame2 frameCopy = new Frame2(this.polygonFrame);
      // Stored under strings[38], the key pickPoint reads its cached plane frame from.
      store.put(this.strings[38], frameCopy);
      return store;
   }

   /**
    * Places the origin at the recorded previous origin transformed by relativeScale. Because the
    * start is the recorded frame and not the current one, applying the same scale again gives the
    * same result instead of compounding. The axes are left as they are.
    */
   @Override
   public void applyTransform(StateReader record, MapScale relativeScale)
   {
      if (relativeScale == null || record == null)
         return;
      if (this.polygonFrame == null)
         return;
      // The frame recorded before the change is read from key strings[28]; without it nothing
      // moves.
      Frame2 previousFrame = (Frame2)record.get(this.strings[28]);

      if (previousFrame == null)
         return;
      boolean didMove = false;

      if (record.getSource() == null)
         return;
      this.polygonFrame.setOrigin((Tuple3d)CoordinateSystemUtil.transformVectorByMatrix(previousFrame.getOrigin(), relativeScale));
      didMove = true;

      if (didMove)
      {
         this.clearCache();
         this.updateGeometry();
         this.notifyChanged();
      }
   }

   /**
    * Writes a presence flag and then, only if it is true, the frame matrix; readFrom reads the
    * same two items in this order. A write error is logged and not rethrown, so the output can end
    * part-way.
    */
   @Override
   public void writeTo(@TypeUseAnnotation() StateWriter writer)
   {
      super.writeTo(writer);

      try
      {
         DataOutputStream writer2 = writer.getOutput();
         boolean writeFrame = this.polygonFrame != null;
         writer2.writeBoolean(writeFrame);

         if (writeFrame)
         {
            TransformUtil.writeMatrix(this.polygonFrame.toMatrix(), writer2, null, null);
         }
      }
      catch (Exception e)
      {
         Log.LOG.error(Log.stackTrace(e));
      }
   }

   /**
    * Reads the flag and optional matrix written by writeTo. If the flag is false, polygonFrame
    * keeps its current value. Any exception is logged at debug level and gives false before the
    * rebuild runs.
    */
   @Override
   public boolean readFrom(DataInputStream reader, String sid, String originalUID)
   {
      super.readFrom(reader, sid, originalUID);
      (sid != null ? sid : this.strings[32]).trim().toLowerCase();

      try
      {
         boolean readFrame = reader.readBoolean();

         if (readFrame)
         {
            Matrix4 mat4 = TransformUtil.read(reader, false);
            this.polygonFrame = new Frame2(mat4);
         }
         this.rebuild((GroupedLog)null);
         this.updateGeometry();
         this.refreshView();
         return true;
      }
      catch (Exception e)
      {
         Log.LOG.debug(Log.stackTrace(e));
         return false;
      }
   }

   /**
    * Returns a new vector each call, or null without a frame.
    */
   @Override
   public Vector3 getPosition()
   {
      if (this.polygonFrame != null)
         return new Vector3(this.polygonFrame.getPosition());
      return null;
   }

   /**
    * Adds labels for the twelve frame properties: the origin's three coordinates and the three
    * components of each axis.
    */
   @Override
   public Map<PropertyKey3, String> getPropertyNames()
   {
      Map labels = super.getPropertyNames();
      labels.put(CenterKey.CENTER_X, this.strings[57]);
      labels.put(CenterKey.CENTER_Y, this.strings[59]);
      labels.put(CenterKey.CENTER_Z, this.strings[37]);
      labels.put(DirectionKey.DIR_X_X, this.strings[42]);
      labels.put(DirectionKey.DIR_X_Y, this.strings[55]);
      labels.put(DirectionKey.DIR_X_Z, this.strings[8]);
      labels.put(DirectionKey.DIR_Y_X, this.strings[43]);
      labels.put(DirectionKey.DIR_Y_Y, this.strings[21]);
      labels.put(DirectionKey.DIR_Y_Z, this.strings[56]);
      labels.put(DirectionKey.DIR_Z_X, this.strings[39]);
      labels.put(DirectionKey.DIR_Z_Y, this.strings[13]);
      labels.put(DirectionKey.DIR_Z_Z, this.strings[34]);
      return labels;
   }

   /**
    * Reports the origin and the three axes in local coordinates, using the document and the
    * current selection model. The X, Y and Z axes fill DIR_X_*, DIR_Y_* and DIR_Z_* in turn.
    */
   @Override
   public Map<PropertyKey3, String> getPropertyValues()
   {
      Map def = super.getPropertyValues();

      if (this.polygonFrame != null)
      {
         Vector3 origin = new Vector3(this.polygonFrame.getPosition());
         Document3 doc = this.getDocument();
         NamedEntity viewMatrix = SelectionManager.getInstance().getSelectionModel();
         Point3 localOrigin = PathKey.toLocalPoint(origin.toPoint(), doc, viewMatrix);
         Vector3Float pendingFrame = this.polygonFrame.getXAxis();
         Vector3Float liveFrame = this.polygonFrame.getYAxis();
         Vector3Float anchorFrame = this.polygonFrame.getZAxis();
         Ray3d localPendingFrame = PathKey.toLocalDirection(pendingFrame.toDirection(), doc, viewMatrix);
         Ray3d localLiveFrame = PathKey.toLocalDirection(liveFrame.toDirection(), doc, viewMatrix);
         Ray3d localAnchorFrame = PathKey.toLocalDirection(anchorFrame.toDirection(), doc, viewMatrix);
         ReportExporter2.putFormatted(CenterKey.CENTER_X, localOrigin.x, def);
         ReportExporter2.putFormatted(CenterKey.CENTER_Y, localOrigin.y, def);
         ReportExporter2.putFormatted(CenterKey.CENTER_Z, localOrigin.z, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_X_X, localPendingFrame.x, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_X_Y, localPendingFrame.y, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_X_Z, localPendingFrame.z, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Y_X, localLiveFrame.x, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Y_Y, localLiveFrame.y, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Y_Z, localLiveFrame.z, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Z_X, localAnchorFrame.x, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Z_Y, localAnchorFrame.y, def);
         ReportExporter2.putFormatted(DirectionKey.DIR_Z_Z, localAnchorFrame.z, def);
      }
      return def;
   }

   /**
    * Fits a plane to the scene geometry around the frame origin. It accepts the fit only when the
    * normal exists and the error is below 0.01, and it returns false without any change otherwise.
    */
   @Override
   public boolean alignToSurface()
   {
      if (!this.isAlignable())
         return false;
      if (this.polygonFrame == null)
         return false;
      boolean aligned = false;
      boolean sampleAdjacent = true;
      PlaneEstimate result = PlaneEstimate.fromSceneGeometry(this.polygonFrame.getOrigin(), this.getDocument(), 0.1D, AppContext3.getSceneNodes(), 2, null, false, 0, sampleAdjacent, true);

      if (result != null && result.normal != null && result.error < 0.01D)
      {
         // The normal is replaced first, so the offset below is measured along the new normal.
         this.polygonFrame = this.polygonFrame.withOriginAndNormal(this.polygonFrame.getOrigin(), result.normal);
         double offset = this.polygonFrame.signedDistance(result.center);
         // Moves the origin along the new local z axis by the signed distance to the fitted
         // center, so the frame plane passes through it; an offset of 0.3 moves the origin to
         // local (0, 0, 0.3).
         this.polygonFrame.setOrigin((Tuple3d)this.polygonFrame.localToWorld(0.0D, 0.0D, offset));
         aligned = true;
      }

      if (!aligned)
         return false;
      this.clearCache();
      this.updateGeometry();
      return true;
   }

   @Override
   public Stream<PropertyKey3> getPropertyKeys()
   {
      // Appends every MatrixKey to the inherited keys.
      return Stream.concat(super.getPropertyKeys(), Stream.of(MatrixKey.values()));
   }

   @Override
   public Object getValue(PropertyKey3 key)
   {
      // Keys that are not direction keys are passed to super; a direction key is not resolved
      // here, so an error is logged and null returned.
      DirectionKey dk = key.asType(DirectionKey.class);

      if (dk == null)
         return super.getValue(key);
      switch (dk)
      {
      default:
         break;
      }
      Log.LOG.error(this.strings[51] + this.getClass().getSimpleName() + this.strings[23] + key + "");

      return null;
   }

   @Override
   public boolean setValue(PropertyKey3 key, Object value, boolean skipGeometryUpdate)
   {
      // As in getValue, only keys that are not direction keys reach super; a direction key logs an
      // error and returns false.
      DirectionKey dk = key.asType(DirectionKey.class);

      if (dk == null)
         return super.setValue(key, value, skipGeometryUpdate);
      switch (dk)
      {
      default:
         break;
      }
      Log.LOG.error(this.strings[45] + this.getClass().getSimpleName() + this.strings[54] + key + "");

      return false;
   }

   /**
    * Builds display pairs: the title, two attribute texts (empty when absent), creation and
    * modification info, and eight formatted attributes in a fixed order.
    */
   @Override
   public List<Pair<String, String>> getInfoPairs(String keys)
   {
      boolean compact = ShapeBuilder.isDisabled();
      List pairs = new ArrayList();
      pairs.add(new Pair(this.strings[3], this.getLayerTitle()));
      List directions = new ArrayList();
      directions.add(this.strings[46]);
      directions.add(this.strings[52]);
      Iterator keyIterator = directions.iterator();
      // without the flag the first entry is read without a hasNext check
      boolean skipCheck = !compact;

      while (skipCheck || keyIterator.hasNext())
      {
         skipCheck = false;
         String key = (String)keyIterator.next();
         String value = getAttributeText(key);
         pairs.add(new Pair(key, value != null ? value : ""));
      }

      pairs.add(new Pair(this.strings[12], this.getCreationInfo()));
      pairs.add(new Pair(this.strings[36], this.getModificationInfo()));
      pairs.add(new Pair(this.strings[6], formatAttribute(this.strings[4])));
      pairs.add(new Pair(this.strings[29], formatAttribute(this.strings[0])));
      pairs.add(new Pair(this.strings[41], formatAttribute(this.strings[53])));
      pairs.add(new Pair(this.strings[30], formatAttribute(this.strings[31])));
      pairs.add(new Pair(this.strings[7], formatAttribute(this.strings[14])));
      pairs.add(new Pair(this.strings[9], formatAttribute(this.strings[27])));
      pairs.add(new Pair(this.strings[48], formatAttribute(this.strings[2])));
      pairs.add(new Pair(this.strings[33], formatAttribute(this.strings[47])));
      return pairs;
   }

   /**
    * Returns the hit on either mesh nearest to the pick point, or null when the layer is not
    * pickable or neither mesh is hit.
    */
   @Override
   public IntersectionResult pickNearest(Point3 pick, Ray3d ray)
   {
      if (!this.isPickable())
         return null;
      IntersectionResult best = null;

      if (this.primaryMesh != null)
      {
         IntersectionResult hit = this.primaryMesh.intersect(pick, ray);
         if (hit != null && (
            best == null ||
            Geometry2.distance((Vector3Base)pick, (Vector3Base)hit.getPoint()) < Geometry2.distance((Vector3Base)pick, (Vector3Base)best.getPoint())))
            best = hit;
      }

      if (this.secondaryMesh != null)
      {
         IntersectionResult hit = this.secondaryMesh.intersect(pick, ray);
         if (hit != null && (
            best == null ||
            Geometry2.distance((Vector3Base)pick, (Vector3Base)hit.getPoint()) < Geometry2.distance((Vector3Base)pick, (Vector3Base)best.getPoint())))
            best = hit;
      }
      return best;
   }

   /**
    * Clears the position marker, the frame outline and the frame before super runs. primaryMesh
    * and secondaryPoints are kept until the next rebuild or updateGeometry.
    */
   @Override
   public void reset(boolean alter)
   {
      this.secondaryMesh = null;
      this.primaryPoints = null;
      this.polygonFrame = null;
      super.reset(alter);
   }

   // decodes the string table
   static { String[] decodedStrings = new String[60];
      // Each chunk is read from position i with a length taken from the previous separator char.
      // The next separator is the char right after the chunk, which is why i is advanced before
      // each read.
      int count = 0;
      String in = "";
      int length = ""
         .length();
      char separator = '\r';
      int i = -1;
      int scheme = -1;
      int limit = 60;

      if (in.isEmpty()) Arrays.fill(decodedStrings, ""); else while (true)
      {
         i++;
         char[] chars = in.substring(i, i + separator).toCharArray();
         int x = 0;
         // chunks of at most one character are decoded before the length check
         boolean decodeFirst = chars.length <= 1;

         while (decodeFirst || x < chars.length)
         {
            decodeFirst = false;
            int mask;

            // The key for each char depends on its position modulo 7 combined with the current
            // limit.
            switch (x % 7)
            {
            case 0:
               mask = 116;
               break;
            case 1:
               mask = 83;
               break;
            case 2:
               mask = 4;
               break;
            case 3:
               mask = 99;
               break;
            case 4:
               mask = 14;
               break;
            case 5:
               mask = 98;
               break;
            default:
               mask = 115;
               break;
            }
            chars[x] = ((char)(chars[x] ^ (limit ^ mask)));
            x++;
         }
         // Chunks fill the table in order, so each index matches one decoded chunk.
         decodedStrings[(count++)] = new String(chars).intern();
         i += separator;

         if (i < length)
         {
            separator = in.charAt(i);
            continue;
         }

         // A second pass runs over another input with its own starting length and limit. After
         // that pass, scheme 0 ends the loop.
         if (scheme == 0)
            break;
         in = ""; length = ""
            .length(); separator = '\017'; i = -1;
         scheme = 0;
         limit = 107;
      }
      // Published only after decoding finishes, so every method sees the complete table.
      strings = decodedStrings;
   }
}
