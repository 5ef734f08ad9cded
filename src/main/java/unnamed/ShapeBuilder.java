/*
 * Static helpers for a Java 3D scene: they compare two pairs of frames and store angle and offset
 * measurements in a PropertyStore, add outline, fill, base and arrow-head shapes to a BranchGroup
 * with an appearance picked by selection state, and build, fit and transform four-corner quads.
 * The drawing methods read the static enabled flag at entry; it decides whether hover outranks
 * selection and whether selected faces also get their regular shape. Keys and shape names come
 * from the strings table, which the static initializer fills once before any method runs.
 * createQuad and createFrameFromQuad are inverses, and the fitting methods rebuild both a frame
 * and its quad list in place.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ShapeBuilder
{
  /**
   * Process-wide switch shared by every caller. When true, hovering overrides the selected state,
   * and a selected face is drawn twice: once as a selection line and once as its regular shape.
   */
  private static boolean enabled = false;
  /**
   * Twenty-entry table of map keys and shape names, indexed by position; the same index always
   * means the same key, so reordering entries changes which metric or style each call uses.
   */
  private static final String[] strings;

  public static void setEnabled(boolean value)
  {
    enabled = value;
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Plain negation of isEnabled, kept so call sites can read either way.
   */
  public static boolean isDisabled()
  {
    return isEnabled() ? false : true;
  }

  /**
   * Returns null as soon as any frame or the document is null, or either SpanPair lacks a valid
   * start or is incomplete, so callers get either all six metrics or none.
   */
  public static PropertyStore computeAngleMetrics(Frame2 startFrameA, Frame2 startFrameB, Frame2 secondFrameA, Frame2 secondFrameB, double thicknessA, double heightA, double thicknessB, double heightB, Document3 doc)
  {
    if (startFrameA == null)
      return null;
    if (startFrameB == null)
      return null;
    if (secondFrameA == null)
      return null;
    if (secondFrameB == null)
      return null;
    if (doc == null)
      return null;
    SpanPair spanA = new SpanPair(startFrameA, secondFrameA, thicknessA, doc);
    if ((!spanA.startValid) || (!spanA.complete))
      return null;
    SpanPair spanB = new SpanPair(startFrameB, secondFrameB, thicknessB, doc);
    if ((!spanB.startValid) || (!spanB.complete))
      return null;
    PropertyStore metrics = new PropertyStore();
    Vector3Double endProjectionA = spanA.endProjection;
    Vector3Double secondStartProjectionA = spanA.secondStartProjection;
    Vector3Double secondStartProjectionB = spanB.secondStartProjection;
    MutablePoint3d secondStartB = spanB.secondStart;
    // If B's projected direction points against A's, a negated copy is used, so the dot product is
    // never negative and the angle below measures lines rather than directions; the copy leaves
    // spanB's own vector untouched.
    if (Geometry2.dot((Vector3Base) secondStartProjectionB, (Vector3Base) secondStartProjectionA) < 0.0D)
    {
      secondStartProjectionB = new Vector3Double(secondStartProjectionB);
      secondStartProjectionB.negate();
    }
    // Math.acos returns NaN when the dot product falls outside [-1, 1], so the stored angle is
    // only meaningful for unit-length projections.
    double d1 = Math.acos(Geometry2.dot((Vector3Base) secondStartProjectionA, (Vector3Base) secondStartProjectionB));
    metrics.put(NameKey.buildKey(
      strings[1], -1, -1, false, false, false, false, false), 
      Double.valueOf(d1));
    // Largest distance of B's lower and upper points from A's second plane, each shifted by half
    // of A's thickness. Example: distances -0.2 and 0.1 with thicknessA 0.4 give |0.0| and |0.3|,
    // so 0.3 is stored.
    double d2 = Math.max(
      Math.abs(spanA.
      secondPlane.
      signedDistance((Tuple3Distance) spanB.lowerPoint) + 
      0.5D * thicknessA), 
      Math.abs(spanA.
      secondPlane.
      signedDistance((Tuple3Distance) spanB.upperPoint) + 
      0.5D * thicknessA));

    metrics.put(NameKey.buildKey(
      strings[7], -1, -1, false, false, false, false, false), 
      Double.valueOf(d2));
    MutablePoint3d start_a = spanA.startPoint;

    MutablePoint3d upper_a = spanA.upperPoint;
    MutablePoint3d lower_a = spanA.lowerPoint;
    MutablePoint3d start_b = spanB.startPoint;
    MutablePoint3d upper_b = spanB.upperPoint;
    MutablePoint3d lower_b = spanB.lowerPoint;
    MutablePoint3d start_a2nd = spanA.secondStart;
    MutablePoint3d upper_a_2nd = spanA.upperSecondPoint;

    MutablePoint3d lower_a_2nd = spanA.lowerSecondPoint;
    MutablePoint3d start_b2nd = spanB.secondStart;
    MutablePoint3d upper_b_2nd = spanB.upperSecondPoint;

    MutablePoint3d lower_b_2nd = spanB.lowerSecondPoint;
    Frame2 startPlaneA = spanA.startPlane;

    // Gaps between A and B are measured as plane coordinates in A's start plane, at the start
    // frames here and at the second frames in the next statement.
    double d3 = Math.abs(
      startPlaneA.planeCoordinate(start_a) - 
      startPlaneA.planeCoordinate(start_b));
    double d4 = Math.abs(
      startPlaneA.planeCoordinate(start_a2nd) - 
      startPlaneA.planeCoordinate(start_b2nd));

    // Stores how much the gap changes from the start frames to the second frames. Example: a start
    // gap of 2.0 and a second gap of 2.5 store 0.5; a shrinking gap gives a negative value.
    metrics.put(NameKey.buildKey(
      strings[5], -1, -1, false, false, false, false, false), 
      Double.valueOf(d4 - d3));

    double d5 = Math.abs(
      startPlaneA.planeCoordinate(upper_a) - 
      startPlaneA.planeCoordinate(upper_b));

    double d6 = Math.abs(
      startPlaneA.planeCoordinate(upper_a_2nd) - 
      startPlaneA.planeCoordinate(upper_b_2nd));

    metrics.put(NameKey.buildKey(
      strings[18], -1, -1, false, false, false, false, false), 
      Double.valueOf(d6 - d5));
    double d7 = Math.abs(
      startPlaneA.planeCoordinate(lower_a) - 
      startPlaneA.planeCoordinate(lower_b));
    double d8 = Math.abs(
      startPlaneA.planeCoordinate(lower_a_2nd) - 
      startPlaneA.planeCoordinate(lower_b_2nd));

    metrics.put(NameKey.buildKey(
      strings[16], -1, -1, false, false, false, false, false), 
      Double.valueOf(d8 - d7));
    Vector3Double secondNormalA = spanA.secondPlaneNormal;
    Vector3Double secondNormalB = spanB.secondPlaneNormal;
    // Sum of both second-plane normals, normalized, used as a shared reference direction for the
    // cross products below.
    Vector3Double meanNormal = new Vector3Double(
      secondNormalA.x + secondNormalB.x, 
      secondNormalA.y + secondNormalB.y, 
      secondNormalA.z + secondNormalB.z);
    meanNormal.normalize();
    MutablePoint3d secondStartA = spanA.secondStart;

    MutablePoint3d upperSecondA = spanA.upperSecondPoint;
    MutablePoint3d lowerSecondA = spanA.lowerSecondPoint;
    // The cross products treat the points as vectors from the world origin, so these values depend
    // on where the geometry sits, not only on its shape.
    Vector3Double lowerCross = Geometry2.cross((Tuple3Distance) spanA.lowerSecondPoint, (Tuple3Distance) spanB.lowerSecondPoint);
    Vector3Double upperCross = Geometry2.cross((Tuple3Distance) spanA.upperSecondPoint, (Tuple3Distance) spanB.upperSecondPoint);
    double d9 = Geometry2.dot((Vector3Base) lowerCross, (Vector3Base) meanNormal);
    double d10 = Geometry2.dot((Vector3Base) upperCross, (Vector3Base) meanNormal);
    // Keeps whichever of the lower or upper cross product has the larger component along the mean
    // normal, ignoring its sign.
    double d11 = Math.max(Math.abs(d9), Math.abs(d10));
    metrics.put(NameKey.buildKey(
      strings[4], -1, -1, false, false, false, false, false), 
      Double.valueOf(d11));
    return metrics;
  }

  /**
   * Draws the face outline, the selected or regular face, a fill, then the base outline and
   * optional arrow, and returns true if any of these were added. frame must be non-null, otherwise
   * nothing is drawn; paramString1 must be non-null when selected is true, because its hash is
   * taken.
   */
  public static boolean addFaceGeometry(BranchGroup group, Frame2 frame, Frame2 faceFrame, double width, double height, double paramDouble3, double faceWidth, double faceHeight, double altFaceHeight, GameHost host, boolean drawBase, boolean drawArrow, boolean drawFaceOutline, boolean drawFill, boolean pickable, String style, boolean visible, boolean selected, boolean highlighted, int levels, Color color, int pattern, String paramString1, int arrowDirection)
  {
    boolean mode = isEnabled();

    if (frame == null)
      return false;
    boolean drawn = false;
    Colors state = Colors.UNSELECTED;
    // When enabled, a highlighted shape ends up HOVERED even if selected; when disabled, selection
    // wins and the highlight check is skipped.
    stateSelection:
    {
      if (selected)
      {
        state = Colors.SELECTED;
        if (!mode)
          break stateSelection;
      }
      if (highlighted)
        state = Colors.HOVERED;
    }
    String name = strings[3];
    // A single level switches to another style name, which is used for every appearance lookup
    // below.
    if (levels == 1)
      name = strings[0];
    // The base outline is built up front even when drawBase is false, because it is only tested at
    // the end.
    List basePoints = frame.outline(0.0D, 0.0D, 0.0D, width, height);
    Color unselectedColor = AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, name, null, host));
    if (faceFrame != null)
    {
      List facePoints = faceFrame.outline(0.0D, 0.0D, 0.0D, faceWidth, faceHeight);
      if (drawFaceOutline)
      {
        GroupFactory.addOutline(group, facePoints, color, pattern, name, pickable, true, host, selected, highlighted, false, style);

        drawn = true;
      }
      faceDrawing:
      {
        if (selected)
        {
          // String switch: the hash check only narrows the case, and equals decides the match.
          switch (paramString1.hashCode())
          {
          case 2507666:
            if (!paramString1.equals(strings[6]))
              break;
            // For this style a zero altFaceHeight skips all selected drawing, including the
            // regular shape further down, because control jumps out of faceDrawing.
            if (altFaceHeight != 0.0D)
            {
              List altFacePoints = faceFrame.outline(0.0D, 0.0D, 0.0D, faceWidth, altFaceHeight);

              Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, false);

              LineAttributes lineAttributes = appearance.getLineAttributes();
              // Uses the line width from the state's appearance, or 3.0 when that appearance has
              // no line attributes.
              float lineWidth = lineAttributes != null ? lineAttributes.getLineWidth() : 3.0F;
              Shape3D shape = 
                GroupFactory.createShape(altFacePoints, true, 
                pickable, 0.0F, 
                AppearanceFactory.toVectorExact(unselectedColor), lineWidth, 1);

              if (shape != null)
                group.addChild(shape);
              drawn = true;
              // When enabled, after the alternate outline control falls through to the selected
              // outline and then the regular face, so all three are added.
              if (mode)
                break;
            }
            break faceDrawing;
          default:
            break;
          }
          Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, false);

          LineAttributes lineAttributes = appearance.getLineAttributes();
          float lineWidth = lineAttributes != null ? lineAttributes.getLineWidth() : 3.0F;

          Shape3D shape = GroupFactory.createShape(facePoints, true, pickable, 0.0F, 
            AppearanceFactory.toVectorExact(unselectedColor), lineWidth, 0);

          // If createShape returns null, the regular face shape is skipped as well, since control
          // leaves faceDrawing.
          if (shape == null)
            break faceDrawing;
          shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

          group.addChild(shape);
          drawn = true;
          // With the flag off, a selected face gets only its selection line; the regular shape
          // below is reached only when not selected or when enabled.
          if (!mode)
            break faceDrawing;
        }
        Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, visible);

        GeometryArray geometry = GeometryUtil.buildGeometry(facePoints);
        Shape3D shape = new Shape3D();
        // ALLOW_GEOMETRY_READ must be set before the shape is live so its geometry can still be
        // read afterwards, for example for picking.
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

        shape.setPickable(pickable);
        shape.setAppearance(appearance);
        shape.setGeometry(geometry);
        group.addChild(shape);
        drawn = true;
      }
      if (drawFill)
      {
        addPolygon(group, facePoints, state, name, false, true, true, style, color, host);

        drawn = true;
      }
    }
    // At least three base points are needed to form a closed outline; fewer skip the base, the
    // arrow and the base outline together.
    if ((drawBase) && (basePoints != null) && (basePoints.size() >= 3))
    {
      if (drawArrow)
      {
        // Arrow length is 0.3 times the mean of width and height. Example: width 2 and height 1
        // give 0.3 × 1.5 = 0.45.
        addArrowHead(group, host, frame, 0.3D * (width + height) / 2.0D, arrowDirection, 
          strings[10], 
          color, selected, highlighted, style);
      }

      // The base is filled only when there is no face frame, so a drawn face is not covered by a
      // second surface.
      if (faceFrame == null)
      {
        Appearance appearance = GameHost.getAppearance(state, strings[8], style, false, null, color, host, visible);

        GeometryArray geometry = GeometryUtil.buildGeometry(basePoints);
        Shape3D shape = new Shape3D();
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

        shape.setPickable(pickable);
        shape.setAppearance(appearance);
        shape.setGeometry(geometry);

        group.addChild(shape);
      }
      String outlineName = strings[11];
      boolean transparent = false;
      // Selected or highlighted bases use another outline name and are drawn transparent.
      if ((selected) || (highlighted))
      {
        outlineName = strings[15];
        transparent = true;
      }
      GroupFactory.addStyledOutline(group, basePoints, color, outlineName, true, true, 0.0F, transparent, host, selected, highlighted, false, style);

      drawn = true;
    }
    return drawn;
  }

  /**
   * Returns false only for an empty point list; it still returns true when MeshBuilder returns
   * null and no shape is added.
   */
  public static boolean addPolygon(BranchGroup group, List<MutablePoint3f> points, Colors state, String name, boolean stateColored, boolean twoSided, boolean pickable, String style, Color color, GameHost host)
  {
    if (CollectionUtil.isEmpty(points))
      return false;

    Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, false);

    // stateColored picks the selection color for the given state; otherwise the fill uses the
    // style's unselected color whatever the state.
    Shape3D shape = MeshBuilder.buildShape(points, 0.0D, 0.0D, 0.0D, twoSided, 
      stateColored ? 
      GameHost.getSelectionColor(state, name, color, appearance, host) : 
      AppearanceFactory.toVectorExact(AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, name, null, host))), 
      0.0F, appearance, pickable);

    if (shape != null)
      group.addChild(shape);
    return true;
  }

  /**
   * Same drawing order as addFaceGeometry, but the caller supplies the face and base point lists.
   * Each face appearance is recolored with the unselected style color, and the arrow length comes
   * from the base points.
   */
  public static boolean addPolygonWithOutline(BranchGroup group, List<MutablePoint3f> facePoints, List<MutablePoint3f> basePoints, Frame2 frame, GameHost host, boolean drawBase, boolean drawArrow, boolean drawFaceOutline, boolean drawFill, boolean pickable, String style, boolean visible, boolean selected, boolean highlighted, int levels, Color color, int pattern)
  {
    boolean mode = isEnabled();
    boolean drawn = false;
    Colors state = Colors.UNSELECTED;
    stateSelection:
    {
      if (selected)
      {
        state = Colors.SELECTED;
        if (!mode)
          break stateSelection;
      }
      if (highlighted)
        state = Colors.HOVERED;
    }
    String name = strings[14];
    if (levels == 1)
      name = strings[17];
    Color unselectedColor = AppearanceFactory.toColor(GameHost.getStateValue(Colors.UNSELECTED, false, name, null, host));
    // A null facePoints skips all face drawing; drawn can then become true only through the base
    // branch.
    if (facePoints != null)
    {
      if (drawFaceOutline)
      {
        GroupFactory.addOutline(group, facePoints, color, pattern, name, pickable, true, host, selected, highlighted, false, style);

        drawn = true;
      }
      faceDrawing:
      {
        if (selected)
        {
          Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, false);

          // Overrides the appearance color with the style's unselected color, so the line keeps
          // that color whatever the state.
          Appearance2.applyColor(appearance, unselectedColor);
          LineAttributes lineAttributes = appearance.getLineAttributes();
          float lineWidth = lineAttributes != null ? lineAttributes.getLineWidth() : 3.0F;

          Shape3D shape = GroupFactory.createShape(facePoints, true, 
            pickable, 0.0F, 
            AppearanceFactory.toVectorExact(unselectedColor), lineWidth, 0);

          if (shape == null)
            break faceDrawing;
          shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

          group.addChild(shape);
          drawn = true;
          if (!mode)
            break faceDrawing;
        }
        Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, visible);

        Appearance2.applyColor(appearance, unselectedColor);
        GeometryArray geometry = GeometryUtil.buildGeometry(facePoints);
        Shape3D shape = new Shape3D();
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

        shape.setPickable(pickable);
        shape.setAppearance(appearance);
        shape.setGeometry(geometry);
        group.addChild(shape);
        drawn = true;
      }

      if (drawFill)
      {
        Appearance appearance = GameHost.getAppearance(state, name, style, false, null, color, host, false);

        Appearance2.applyColor(appearance, unselectedColor);

        Shape3D shape = MeshBuilder.buildColoredShape(facePoints, 0.0D, 0.0D, 0.0D, true, unselectedColor, 0.0F, 
          appearance, pickable);

        if (shape != null)
          group.addChild(shape);
        drawn = true;
      }

    }

    if ((drawBase) && (basePoints != null) && (basePoints.size() >= 3))
    {
      // The arrow also needs a frame, because its size and placement come from that frame.
      if ((drawArrow) && (frame != null))
      {
        // Measures the base in the frame's local coordinates, so the arrow scales with the base's
        // own width and height. Example: local extents 4 by 2 give 0.3 × 3 = 0.9.
        BoundingBox3 bounds = new BoundingBox3();
        Iterator pointIterator = basePoints.iterator();
        while (pointIterator.hasNext())
        {
          MutablePoint3f point = (MutablePoint3f) pointIterator.next();
          bounds.extend(frame.toLocal(point));
        }

        // The direction is fixed at 1, so the arrow always points along the frame's positive Z
        // axis.
        addArrowHead(group, host, frame, 0.3D * (bounds.getWidth() + bounds.getHeight()) / 2.0D, 1, strings[11], 
          color, selected, highlighted, style);
      }

      if (facePoints == null)
      {
        Appearance appearance = GameHost.getAppearance(state, strings[9], style, false, null, color, host, visible);

        GeometryArray geometry = GeometryUtil.buildGeometry(basePoints);
        Shape3D shape = new Shape3D();
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

        shape.setPickable(pickable);
        shape.setAppearance(appearance);
        shape.setGeometry(geometry);

        group.addChild(shape);
      }
      String outlineName = strings[11];
      boolean transparent = false;
      if ((selected) || (highlighted))
      {
        outlineName = strings[12];
        transparent = true;
      }
      GroupFactory.addStyledOutline(group, basePoints, color, outlineName, true, pickable, 0.0F, transparent, host, selected, highlighted, false, style);

      drawn = true;
    }
    return drawn;
  }

  /**
   * Looks up key first, then the same key with a fixed prefix; null means neither is present.
   * store must be non-null, and a stored value that is not a String throws ClassCastException.
   */
  public static String lookupString(PropertyStore store, String key)
  {
    String value = (String)store.getValue(key);

    if (value == null)
      value = (String)store.getValue(strings[13] + key);
    return value;
  }

  /**
   * Draws a shaft from the frame origin along the frame's Z axis, then a cone at the far end.
   * direction scales the length, so -1 points the arrow backwards.
   */
  public static void addArrowHead(BranchGroup group, GameHost host, Frame2 frame, double length, int direction, String name, Color color, boolean selected, boolean highlighted, String style)
  {
    try
    {
      if (frame == null)
        return;
      try
      {
        MutablePoint3f origin = frame.getOriginF();

        MutablePoint3f tip = 
          Geometry2.offsetAlongNormal(origin, frame.getAxisZ(), direction * length);

        GroupFactory.addLine(group, origin, tip, color, name, 
          false, 0.0F, false, host, selected, highlighted, false, style);

        // Cone radius is 5% of the length and its height four times that. Example: length 0.45
        // gives radius 0.0225 and height 0.09.
        float radius = 0.05F * (float)length;
        Appearance appearance = new Appearance();
        Material material = new Material();

        material.setDiffuseColor(GameHost.getSelectionColor(Colors.UNSELECTED, name, color, null, host));

        appearance.setMaterial(material);
        Cone cone = new Cone(radius, 4.0F * radius, 1, appearance);
        Transform3D transform = new Transform3D();
        // Java 3D's Cone points along its local Y axis; the frame axes are passed in X, Z, Y
        // order, with the arrow tip as origin.
        transform.set(TransformUtil.buildFrameTransform((Tuple3Distance) tip, (Vector3Base) frame.getAxisX(), (Vector3Base) frame.getAxisZ(), (Vector3Base) frame.getAxisY()));
        TransformGroup transformGroup = new TransformGroup(transform);
        transformGroup.addChild(cone);
        group.addChild(transformGroup);

      }
      catch (Exception e)
      {
        // Failures while building the arrow are logged with the host document's name, or with an
        // empty name when there is no document, and are not rethrown; host must be non-null here.
        String docName = "";
        if ((host.getDocument() != null) && (host.getDocument().getName() != null))
          docName = host.getDocument().getName();

        Log.LOG.error(
          strings[19] + docName + 
          strings[2]);
      }
    }
    catch (RuntimeException ex)
    {
      // Catches only runtime exceptions raised outside the inner try, such as from the logging
      // code, and rethrows the same object unchanged.
      throw (RuntimeException) passThrough(ex);
    }
  }

  /**
   * Builds four corners counterclockwise in the frame's XY plane, widening the width by offset on
   * each side and extending only the top edge by offset. Example: width 2, height 1, offset 0.1
   * give (-1.1,-0.5), (1.1,-0.5), (1.1,0.6), (-1.1,0.6). With a null frame the local coordinates
   * are returned as is.
   */
  public static List<MutablePoint3f> createQuad(Frame2 frame, double width, double height, double offset)
  {
    double paddedWidth = width + 2.0D * offset;
    ArrayList quad = new ArrayList();
    MutablePoint3d corner = new MutablePoint3d(-0.5D * paddedWidth, -0.5D * height, 0.0D);
    MutablePoint3f point = null;
    if (frame != null)
      point = new MutablePoint3f(frame.toWorld(corner));
    else {
      point = new MutablePoint3f(corner);
    }
    quad.add(point);
    corner = new MutablePoint3d(0.5D * paddedWidth, -0.5D * height, 0.0D);
    point = null;
    if (frame != null)
      point = new MutablePoint3f(frame.toWorld(corner));
    else {
      point = new MutablePoint3f(corner);
    }
    quad.add(point);
    corner = new MutablePoint3d(0.5D * paddedWidth, 0.5D * height + offset, 0.0D);
    point = null;
    if (frame != null)
      point = new MutablePoint3f(frame.toWorld(corner));
    else {
      point = new MutablePoint3f(corner);
    }
    quad.add(point);
    corner = new MutablePoint3d(-0.5D * paddedWidth, 0.5D * height + offset, 0.0D);
    point = null;
    if (frame != null)
      point = new MutablePoint3f(frame.toWorld(corner));
    else {
      point = new MutablePoint3f(corner);
    }
    quad.add(point);
    return quad;
  }

  /**
   * Inverse of createQuad: it needs at least four points and returns null for three or fewer.
   */
  public static Frame2 createFrameFromQuad(@TypeUseAnnotation List<MutablePoint3f> quad, double offset)
  {
    Frame2 frame = null;
    if (quad.size() <= 3)
      return null;
    MutablePoint3f first = getFirst(quad);
    MutablePoint3f second = getSecond(quad);
    MutablePoint3f third = getThird(quad);
    MutablePoint3f fourth = getFourth(quad);

    // The X axis follows the first edge and the Y axis the second, matching the corner order
    // createQuad produces.
    Vector3Float xAxis = Geometry2.normalFromPoints(first, second);

    Vector3Float yAxis = Geometry2.normalFromPoints(second, third);

    frame = new Frame2();
    frame.setAxes(xAxis, yAxis, true, true);
    // The midpoint of the first and third corners lies offset/2 above the origin used by
    // createQuad, so moving back along Y recovers it. Example: midpoint of (-1.1,-0.5) and
    // (1.1,0.6) is (0,0.05); minus 0.05 gives (0,0).
    frame.setOriginFloat((Tuple3f) Geometry2.offsetAlongNormal(Geometry2.midpoint(first, third), yAxis, -0.5D * offset));
    return frame;
  }

  public static MutablePoint3f getFirst(@TypeUseAnnotation List<MutablePoint3f> quad)
  {
    return quad.get(0);
  }

  public static MutablePoint3f getSecond(@TypeUseAnnotation List<MutablePoint3f> quad)
  {
    return quad.get(1);
  }

  public static MutablePoint3f getThird(@TypeUseAnnotation List<MutablePoint3f> quad)
  {
    return quad.get(2);
  }

  public static MutablePoint3f getFourth(@TypeUseAnnotation List<MutablePoint3f> quad)
  {
    return quad.get(3);
  }

  /**
   * Samples boundary points from the mask, fits a plane, and re-fits the quad onto that plane
   * along the image normal. On success quadFrame and the quad list are both overwritten; on a
   * failed plane fit it returns false and leaves both untouched.
   */
  public static boolean fitQuadFromImage(BufferedImage mask, double pixelSize, Frame2 imageFrame, double maxDistance, Frame2 quadFrame, List<MutablePoint3f> quad, double width, double height, double offset, MutablePoint2d min, MutablePoint2d max)
  {
    List boundary = ShapeFilter.sampleBoundary(mask, pixelSize, imageFrame, maxDistance, quadFrame, min, max);

    Frame2 plane = planeFromPoints(boundary, imageFrame, quadFrame);
    if (plane == null)
      return false;
    Frame2 fitted = computeQuadFrame(plane.getNormal(), 
      plane.getOrigin(), imageFrame.getNormal(), 
      quad, width, height, offset);

    quadFrame.setFrom(fitted);
    return true;
  }

  /**
   * Returns null when the plane fit error exceeds 1e-5. Otherwise it keeps the quad's current
   * origin but moves it along the image frame's Z until its local Z matches the fitted center, and
   * uses the fitted normal.
   */
  private static Frame2 planeFromPoints(@TypeUseAnnotation List<MutablePoint3d> points, Frame2 imageFrame, Frame2 quadFrame)
  {
    int iterations = Config.PLANE_ITERATIONS;
    boolean degenerate = true;
    PlaneEstimate estimate = PlaneEstimate.fromPoints(points, iterations, degenerate);

    if (estimate.error > 1.0E-005D)
      return null;
    double centerZ = imageFrame.localZ(estimate.center);
    MutablePoint3d origin = quadFrame.getOrigin();
    double originZ = imageFrame.localZ(origin);
    // Example: fitted center at local Z 3.2 and quad origin at 3.0 give a shift of 0.2 along the
    // image frame's Z axis only, so the origin keeps its in-image position.
    Vector3Double localShift = new Vector3Double(0.0D, 0.0D, centerZ - originZ);

    Vector3Double shift = imageFrame.rotateVector(localShift.x, localShift.y, localShift.z);

    Frame2 plane = new Frame2();
    MutablePoint3d anchor = origin;
    plane.setOrigin((Tuple3d) Geometry2.offsetPoint((Tuple3Distance) anchor, (Vector3Base) shift));
    plane.setNormal((Vector3Base) estimate.normal, true);
    return plane;
  }

  /**
   * Same as fitQuadFromImage, but the boundary samples are filtered by the accept predicate
   * instead of distance and bounds limits.
   */
  public static boolean fitQuadFromImagePredicate(BufferedImage mask, double pixelSize, Frame2 imageFrame, Frame2 quadFrame, List<MutablePoint3f> quad, double width, double height, double offset, @TypeUseAnnotation Predicate<MutablePoint3d> accept)
  {
    List boundary = ShapeFilter.sampleBoundary(mask, pixelSize, imageFrame, accept);

    Frame2 plane = planeFromPoints(boundary, imageFrame, quadFrame);
    if (plane == null)
      return false;
    Frame2 fitted = computeQuadFrame(plane.getNormal(), 
      plane.getOrigin(), imageFrame.getNormal(), 
      quad, width, height, offset);

    quadFrame.setFrom(fitted);
    return true;
  }

  /**
   * Projects the first three quad corners onto the plane along direction, takes the axes from the
   * projected edges, and puts the origin at the plane origin. It then regenerates the corners with
   * createQuad. The list needs at least four entries, otherwise get(3) throws.
   */
  public static Frame2 computeQuadFrame(Vector3Double planeNormal, MutablePoint3d planeOrigin, Vector3Double direction, @TypeUseAnnotation List<MutablePoint3f> quad, double width, double height, double offset)
  {
    MutablePoint3f first = getFirst(quad);
    MutablePoint3f second = getSecond(quad);
    MutablePoint3f third = getThird(quad);
    MutablePoint3f fourth = getFourth(quad);

    MutablePoint3d projectedFirst = Geometry2.projectPoint(planeOrigin, planeNormal, first, direction);
    MutablePoint3d projectedSecond = Geometry2.projectPoint(planeOrigin, planeNormal, second, direction);
    MutablePoint3d projectedThird = Geometry2.projectPoint(planeOrigin, planeNormal, third, direction);
    MutablePoint3d projectedFourth = Geometry2.projectPoint(planeOrigin, planeNormal, fourth, direction);

    Vector3Double xAxis = Geometry2.vectorBetween(projectedFirst, projectedSecond);
    Vector3Double yAxis = Geometry2.vectorBetween(projectedSecond, projectedThird);
    Frame2 frame = new Frame2();
    frame.setAxes(xAxis, yAxis, true, true);
    MutablePoint3d origin = planeOrigin;

    frame.setOrigin((Tuple3d) origin);
    List corners = createQuad(frame, width, height, offset);

    // Replaces the contents of the caller's list in place, so anyone holding this list sees the
    // new corners.
    quad.clear();
    quad.addAll(corners);
    return frame;
  }

  /**
   * Returns null for a null matrix or an empty list, and otherwise a new list of the same length.
   */
  public static List<MutablePoint3f> transformPoints(@TypeUseAnnotation List<MutablePoint3f> points, Matrix4Double matrix)
  {
    if ((matrix == null) || (CollectionUtil.isEmpty(points)))
      return null;
    ArrayList result = new ArrayList();
    for (int i = 0; i < points.size(); i++)
    {
      MutablePoint3f point = points.get(i);
      // The matrix is applied to a new point built from each input point, not to the input point
      // itself.
      MutablePoint3f transformed = new MutablePoint3f(point);
      matrix.transform(transformed);
      result.add(transformed);
    }
    return result;
  }

  /**
   * Returns its argument unchanged; used only to rethrow in addArrowHead.
   */
  private static Exception passThrough(Exception e)
  {
    return e;
  }

  // decodes the string table
  static
  {
    // Runs once when the class loads, before strings is read, and also sets the enabled flag to
    // false.
    String[] decoded = new String[20];
    int count = 0;
    setEnabled(false);
    String encoded = "";
    int encodedLength = "".length();
    // The first chunk length is 20; position starts at -1, so the first increment lands on index
    // 0.
    char partLength = '\u0014';
    int position = -1;
    int key = 36;
    boolean secondPass = false;
    if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // Each character is XORed with key XOR a mask that cycles through seven values by index
        // within the chunk.
        switch (index % 7)
        {
        case 0:
          mask = 105;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 57;
          break;
        case 4:
          mask = 60;
          break;
        case 5:
          mask = 42;
          break;
        default:
          mask = 10;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // After a chunk, the next character gives the next chunk's length; the loop's own increment
      // then skips past that length character.
      if ((position += partLength) < encodedLength)
      {
        partLength = encoded.charAt(position);
        continue;
      }
      // When the first text is used up, a second pass runs with a new key and a first chunk length
      // of 16, and decoding stops after it.
      if (secondPass)
        break;
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0010';
      position = -1;
      key = 72;
      secondPass = true;
    }
    strings = decoded;
  }
}
