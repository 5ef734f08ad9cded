/*
 * Wraps a single child item and places it in this wrapper's own coordinate frame. The wrapper's
 * matrix and the child's matrices are multiplied into two cached maps: contains, distance,
 * intersects and intersect push their inputs through the forward map, and getAxisTransform uses
 * the reverse one. update recomputes the child and derives local bounds, world bounds and a
 * bounding radius from the child's box. The child and the wrapper's matrix are stored both as text
 * lines and as a binary stream, and both loading paths finish with update and markDirty(true).
 * paint draws three dashed axis lines before the base painting.
 */
package unnamed;

import java.util.Arrays;

import annotations2.ClassRetainedMarker;

import geometry.MapScale;
import geometry.Matrix4;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import annotations2.NotNull;
import annotations2.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public abstract class ChildWrapper extends Item2 {
  /**
   * The wrapped item. When it is null the wrapper is empty: bounds, scene nodes and hits come back
   * null, contains returns false and distance returns infinity.
   */
  @Nullable
  protected Item2 child;
  /**
   * Cached product of this wrapper's matrix and the child's inverse matrix, rebuilt only by
   * updateTransforms and null without a child. The query methods read this field rather than
   * recomputing it, so it is stale until updateTransforms runs again.
   */
  protected MapScale transform;
  /**
   * Cached product of the child's matrix and this wrapper's inverse matrix, also rebuilt only by
   * updateTransforms. getAxisTransform reads it.
   */
  protected MapScale inverseTransform;
  /**
   * Set by update from localBounds and returned by getMaxExtent. It keeps its previous value
   * whenever the bounds are invalid or there is no valid child.
   */
  protected float boundingRadius;
  /**
   * Same string as texts[7], the last line getInfoLines writes for a child block.
   */
  public static final String blockEnd;
  /**
   * Same string as texts[1], the first line getInfoLines writes for a child block.
   */
  public static final String blockBegin;
  /**
   * Keys and markers used by the text and error paths. Entries 3 and 6 open and close a child
   * block, entries 2, 4, 5 and 8 are matrix row keys, entry 10 is the split pattern, and entries 0
   * and 13 prefix log messages.
   */
  private static final String[] texts;
  
  /**
   * When a subclass returns false, createBranchGroup still builds the transform group but adds no
   * shape under it.
   */
  protected boolean hasGeometry() {
    return true;
  }

  /**
   * The two matrices are handed to TransformUtil.multiply in the order shown, and that order
   * decides the direction of the resulting map.
   */
  private Matrix4Double computeTransform() {
    if (child == null) {
      return null;
    }
    return TransformUtil.multiply(new Matrix4Double[]{getMatrix(), child.getInverseMatrix()});
  }

  private Matrix4Double computeInverseTransform() {
    if (child == null) {
      return null;
    }
    return TransformUtil.multiply(new Matrix4Double[]{child.getMatrix(), getInverseMatrix()});
  }

  /**
   * Must run after the wrapper's or the child's matrix changes. Neither setChild, update,
   * loadProperties nor readFrom calls it, so the cached maps change only here.
   */
  protected void updateTransforms() {
    Matrix4Double localToChild = computeTransform();
    if (localToChild != null) {
      transform = new MapScale(localToChild);
    } else {
      transform = null;
    }
    Matrix4Double childToLocal = computeInverseTransform();
    if (childToLocal != null) {
      inverseTransform = new MapScale(childToLocal);
    } else {
      inverseTransform = null;
    }
  }

  protected ChildWrapper() {
  }

  protected ChildWrapper(@Deprecated @Nullable AppContext workspace,
                         @Deprecated @Nullable Document3 file3) {
    // Flags start cleared and the weight starts at 0.2, the same weight setChild gives to the
    // child.
    super(workspace, file3);
    setFlags(0L, false);
    setWeight(0.2f, false);
  }

  @Override
  public void updateChildren() {
    super.updateChildren();
    if (child != null) {
      // The base children are refreshed first, then the wrapped child.
      child.updateChildren();
    }
  }

  protected final void setChild(@Nullable Item2 item) {
    child = item;
    if (child != null) {
      child.setWeight(0.2f, false);
    }
    // The wrapper's matrix becomes a copy of the child's inverse matrix, or null when the item is
    // null. The cached maps are not refreshed here.
    setMatrix(child == null
        ? null
        : new Matrix4Double(child.getInverseMatrix()));
  }

  /**
   * Returns null when the row has no owner map. Otherwise it pairs the owner with a
   * single-precision copy of a freshly computed forward map; that map is non-null only when the
   * owner is a ChildWrapper that has a child.
   */
  public static javafx.util.Pair<Item2,Matrix4> childAndTransform(@NotNull AbstractFeature row) {
    Item2 parent = row.getOwnerMap();
    if (parent == null) {
      return null;
    }
    Matrix4 transform = null;
    if (parent instanceof ChildWrapper wrapper) {
      Matrix4Double localToChild = wrapper.computeTransform();
      transform = localToChild != null ? new Matrix4(localToChild) : null;
    }
    return new javafx.util.Pair<>(parent, transform);
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public BoundingBox2 getBounds() {
    // A wrapper with no child, or whose child itself has no valid child, reports no bounds at all.
    if (!hasValidChild()) {
      return null;
    }
    return super.getBounds();
  }

  @Override
  public boolean hasValidChild() {
    // Validity recurses through nested wrappers, because each level also asks its child.
    return child != null &&
        child.hasValidChild();
  }

  @Override
  public void update() {
    // The pending matrix is applied before anything else, so even a wrapper without a valid child
    // adopts it; such a wrapper then keeps its old bounds and radius.
    setMatrix(getPendingMatrix());
    Matrix4Double localToWorld = getPendingMatrix();
    if (!hasValidChild()) {
      return;
    }
    // New boxes are created on every call so that extents from an earlier update do not linger.
    localBounds = new BoundingBox2();
    worldBounds = new BoundingBox2();
    if (child != null) {
      // The child is prepared and updated before its box is read. World bounds are the local box
      // mapped by the pending matrix, or by null when that matrix is null.
      child.prepare();
      child.update();
      localBounds.set(child.getBoundingBox());
      Matrix4Double worldMatrix = localToWorld;
      worldBounds = localBounds.transform(worldMatrix == null ? null : new MapScale(worldMatrix));
    } else {
      MutablePoint3f origin = new MutablePoint3f(0f, 0f, 0f);
      localBounds.includePoint(origin);
      localToWorld.transform(origin);
      worldBounds.includePoint(origin);
    }
    // The radius is 1.1 times the scale factor times the longest side of the box. For example, a 2
    // by 4 by 3 box at scale factor 1 gives 1.1 × 4 = 4.4.
    if (BoundingBox2.isValid(localBounds)) {
      boundingRadius = 1.1f * getScaleFactor()
          * (float) Math.max(
          localBounds.getWidth(),
          Math.max(localBounds.getHeight(), localBounds.getDepth())
      );
    }
    refreshBounds();
  }

  @Override
  public void reload() {
    // A full update runs before the wrapper is flagged as changed.
    update();
    markDirty(true);
  }

  @Override
  public float getScale() {
    // An empty wrapper reports a scale of 1.
    return (child != null)
        ? child.getScale() : 1f;
  }

  @Override
  public BranchGroup createBranchGroup(GameHost ctx) {
    // Both a host and a child are required; otherwise no node is built.
    if (ctx == null || child == null) {
      return null;
    }
    Matrix4Double childToWorld = child.getWorldMatrix();
    Matrix4Double worldToParent = TransformUtil.invert(getWorldMatrix());
    // Multiplying the inverse of this wrapper's world matrix by the child's world matrix gives the
    // child's placement relative to the wrapper, and the transform group uses it.
    Matrix4Double childToParent = TransformUtil.multiply(new Matrix4Double[]{worldToParent, childToWorld});
    BranchGroup parentNode = new BranchGroup();
    TransformGroup localTransform =
        SceneNodes.createTransformGroupFrom(new Matrix4(childToParent), false);
    // The group carries this wrapper as its user data.
    localTransform.setUserData(this);
    parentNode.addChild(localTransform);
    if (hasGeometry()) {
      // createShape may return null, and then the group stays empty.
      Shape3D geom = createShape(child, ctx);
      if (geom != null) {
        localTransform.addChild(geom);
      }
    }
    return parentNode;
  }

  @Override
  public void paint(GameHost workspace, Graphics2D g2) {
    // Hovering raises the axis line width from 0.5 to 1.5.
    boolean hovered = updateHover(workspace.getViewport(), false, true);
    ConstraintHelper helper = ConstraintHelper.getInstance();
    boolean snapping = helper.snapEnabled;
    // Axes are drawn only when showsAxes allows, the helper is in default mode and localBounds is
    // valid. Each axis spans the full width, height or depth of the box, centered through
    // getCenterTransform.
    if (showsAxes() &&
        helper.mode == RenderMode.DEFAULT &&
        BoundingBox2.isValid(localBounds)) {
      MapScale toolTransform = getCenterTransform();
      MutablePoint3d toolEast = new MutablePoint3d(0.5 * localBounds.getWidth(), 0.0, 0.0);
      MutablePoint3d toolWest = new MutablePoint3d(-0.5 * localBounds.getWidth(), 0.0, 0.0);
      MutablePoint3d toolNorth = new MutablePoint3d(0.0, 0.5 * localBounds.getHeight(), 0.0);
      MutablePoint3d toolSouth = new MutablePoint3d(0.0, -0.5 * localBounds.getHeight(), 0.0);
      MutablePoint3d toolUp = new MutablePoint3d(0.0, 0.0, 0.5 * localBounds.getDepth());
      MutablePoint3d toolDown = new MutablePoint3d(0.0, 0.0, -0.5 * localBounds.getDepth());
      float[] dashPattern = new float[] {5.0f};
      float dashLength = 5.0f;
      float lineWeight = hovered ? 1.5f : 0.5f;
      // The fourth argument is the miter limit, and the array {5} gives equal 5-unit dashes and
      // gaps starting at phase 0.
      BasicStroke lineStyle = new BasicStroke(
          lineWeight,
          BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_MITER,
          dashLength,
          dashPattern,
          0f
      );
      Composite markerComp = null;
      // The red width axis, the green height axis and the blue depth axis are each skipped while
      // snapping is enabled.
      if (!snapping) {
        MutablePoint3d lineA = TransformUtil.transformPoint(toolTransform, toolWest);
        MutablePoint3d lineB = TransformUtil.transformPoint(toolTransform, toolEast);
        Painter.drawSegment(lineA.x, lineA.y, lineA.z, lineB.x, lineB.y, lineB.z,
            false, false, 0.0, true, true,
            Color.RED,
            Color.RED,
            null, lineStyle, null, markerComp, workspace, g2);
      }
      if (!snapping) {
        MutablePoint3d latA = TransformUtil.transformPoint(toolTransform, toolSouth);
        MutablePoint3d latB = TransformUtil.transformPoint(toolTransform, toolNorth);
        Painter.drawSegment(latA.x, latA.y, latA.z, latB.x, latB.y, latB.z,
            false, false, 0.0, true, true,
            Color.GREEN,
            Color.GREEN,
            null, lineStyle, null, markerComp, workspace, g2);
      }
      if (!snapping) {
        MutablePoint3d vertA = TransformUtil.transformPoint(toolTransform, toolDown);
        MutablePoint3d vertB = TransformUtil.transformPoint(toolTransform, toolUp);
        Painter.drawSegment(vertA.x, vertA.y, vertA.z, vertB.x, vertB.y, vertB.z,
            false, false, 0.0, true, true,
            Color.BLUE,
            Color.BLUE,
            null, lineStyle, null, markerComp, workspace, g2);
      }
    }
    // The base painting runs after the axes, so it draws over them.
    super.paint(workspace, g2);
  }

  @Override
  public void loadProperties(List<String> lines,
                               InfoList contextFactory) {
    // Parsing starts from an identity matrix with the child cleared. Each line is split by
    // texts[10] and dispatched on its first field.
    Matrix4 pendingMatrix = new Matrix4(TransformUtil.identity());
    child = null;
    boolean appendToChild = false;
    ArrayList<String> childLines = new ArrayList<>();
    for (String line : lines) {
      String[] parts = line.split(texts[10]);
      String key = parts[0];
      // Between the opening key texts[3] and the closing key texts[6], lines are gathered for the
      // child; on the closing key the gathered lines are parsed into a new child.
      if (key.equals(texts[3])) {
        appendToChild = true;
      } else if (key.equals(texts[6])) {
        appendToChild = false;
        child = NodeIO.readNode(childLines, nodeKind);
      } else if (key.equals(texts[5]) || key.equals(texts[4])
          || key.equals(texts[8]) || key.equals(texts[2])) {
        // Matrix rows inside a child block are skipped
        if (!appendToChild) {
          TransformUtil.applyValues(parts, pendingMatrix);
        }
      } else if (appendToChild) {
        // Lines outside a child block that match no key are dropped.
        childLines.add(line);
      }
    }
    // The collected matrix is applied only after every line has been read, and then bounds are
    // recomputed.
    setMatrix(new Matrix4Double(pendingMatrix));
    update();
    markDirty(true);
  }
  
  @Override
  public List<String> getInfoLines() {
    // The wrapper's inverse matrix comes first. With a child, a block framed by blockBegin and
    // blockEnd follows, holding the child's count line, a header line, the child's own lines and a
    // closing line.
    List<String> out = TransformUtil.toStringList(getInverseMatrix());
    if (child != null) {
      out.add(texts[1]);
      String count = String.valueOf(child.getChildCount());
      out.add(texts[11] + count);
      out.add(texts[12]);
      List<String> childLines = child.getInfoLines();
      if (childLines != null) {
        out.addAll(childLines);
      }
      out.add(texts[9]);
      out.add(texts[7]);
    }
    return out;
  }

  @Override
  public void writeTo(@NotNull StateWriter writer) {
    // The binary layout is the pending matrix, the line width as a float, a boolean saying whether
    // a child follows, and then the child's data through the same writer. readFrom reads these
    // back in the same order.
    try {
      DataOutputStream dos = writer.open();
      Matrix4Double matrix;
      boolean valid;
      try {
        matrix = getPendingMatrix();
        TransformUtil.writeMatrix(matrix, dos, writer.getFlags(), writer.getMode());
        float curWeight = getLineWidth();
        dos.writeFloat(curWeight);
        valid = child != null;
      } catch (Exception ex) {
        throw wrap(ex);
      }
      dos.writeBoolean(valid);
      if (child != null) {
        child.writeTo(writer);
      }
    } catch (Exception ex) {
      String error = Log.describe(ex);
      // Failures are logged with texts[0] as a prefix and not rethrown, so the caller is not told
      // that the write failed.
      Log.LOG.error(texts[0] + error);
    }
  }

  @Override
  public boolean readFrom(DataInputStream input,
                          String source,
                          String serializerId) {
    try {
      boolean hasChild;
      // A null matrix leaves the current matrix unchanged.
      Matrix4 read = TransformUtil.readMatrix(input, false);
      Matrix4Double matrix = read != null ? new Matrix4Double(read) : null;
      try {
        if (matrix != null) {
          setMatrix(matrix);
        }
      } catch (Exception ex) {
        throw wrap(ex);
      }
      try {
        float curWeight = input.readFloat();
        setLineWidth(curWeight, false);
        // The old child is dropped before the flag is read, so a stream without a child leaves the
        // wrapper empty.
        child = null;
        hasChild = input.readBoolean();
        if (hasChild) {
          Item2 inputChild = NodeIO.readNode(input, nodeKind,
              source,
              serializerId,
              null);
          setChild(inputChild);
          // A child read from the stream gets this wrapper's default distance.
          child.setDistance(getDefaultDistance(), false, false);
        }
      } catch (Exception ex) {
        throw wrap(ex);
      }
      update();
      markDirty(true);
      return true;
    } catch (Exception ex) {
      // On any failure this logs and returns false. Steps that already ran stay applied, such as a
      // new matrix, a new line width or a cleared child.
      String message = ex.toString();
      Log.LOG.error(texts[13] + message);
      String error = Log.describe(ex);
      Log.LOG.error(error);
      return false;
    }
  }

  /**
   * Resetting has no effect on a wrapper.
   */
  @Override
  public void reset() {
  }

  /**
   * Selection changes have no effect on a wrapper.
   */
  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean contains(double cx, double cy, double radius) {
    if (child == null) {
      return false;
    }
    // The three inputs are mapped as the x, y and z of a point with w = 1 through the cached
    // forward map, and the child tests the mapped point.
    double tx = TransformUtil.transformX(cx, cy, radius, 1.0, transform);
    double ty = TransformUtil.transformY(cx, cy, radius, 1.0, transform);
    double tz = TransformUtil.transformZ(cx, cy, radius, 1.0, transform);
    return child.contains(tx, ty, tz);
  }

  @Override
  public double distance(double cx, double cy, double radius) {
    if (child == null) {
      // Infinity sorts after any finite distance that other items report.
      return Double.POSITIVE_INFINITY;
    }
    double tx = TransformUtil.transformX(cx, cy, radius, 1.0, transform);
    double ty = TransformUtil.transformY(cx, cy, radius, 1.0, transform);
    double tz = TransformUtil.transformZ(cx, cy, radius, 1.0, transform);
    return child.distance(tx, ty, tz);
  }

  @Override
  public boolean intersects(BoundingBox2 box) {
    if (child == null ||
        !BoundingBox2.isValid(box)) {
      return false;
    }
    // Transform the query box into the child's space
    BoundingBox2 transformedBox = box.transform(transform);
    return child.intersects(transformedBox);
  }

  @Override
  public IntersectionResult intersect(MutablePoint3d origin, Vector3Double dir) {
    if (child == null) {
      return null;
    }
    // Copies are made so the caller's origin and direction stay unchanged. When the cached map is
    // null, the copies reach the child as given.
    MutablePoint3d start = new MutablePoint3d(origin);
    Vector3Double ray = new Vector3Double(dir);
    if (transform != null) {
      transform.transform(start);
      transform.transform(ray);
    }
    return child.intersect(start, ray);
  }

  @ClassRetainedMarker
  @Nullable
  public MapScale getAxisTransform() {
    if (child == null) {
      return null;
    }
    // Composes the child's pending matrix, the cached reverse map and the child's scale matrix, in
    // that order.
    return TransformUtil.compose(new Object[]{child.getPendingMatrix(),
        inverseTransform, child.getScaleMatrix()});
  }

  @Override
  public boolean hasChildContent() {
    return hasValidChild();
  }

  @Override
  public float getMaxExtent() {
    // This is the radius computed by the last update that had valid bounds.
    return boundingRadius;
  }

  // Decodes the string table
  static {
    // Fills the fourteen-entry table and then takes blockBegin and blockEnd from entries 1 and 7.
    // Every exit path assigns all three final fields.
    String[] strings = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '!';
    int offset = -1;
    if (packed.isEmpty()) { Arrays.fill(strings, ""); texts = strings; blockBegin = texts[1]; blockEnd = texts[7]; } else outer: while (true) {
      int key = 96;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 85;
              break;
            case 1:
              mask = 26;
              break;
            case 2:
              mask = 81;
              break;
            case 3:
              mask = 89;
              break;
            case 4:
              mask = 81;
              break;
            case 5:
              mask = 72;
              break;
            default:
              mask = 103;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            texts = strings;
            blockBegin = texts[1];
            blockEnd = texts[7];
            break outer;
          default:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue outer;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            offset = -1;
            break;
        }
        key = 57;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }

  private static Exception wrap(Exception ex) {
    // Returns its argument unchanged, so a rethrown exception reaches the outer catch as it was.
    return ex;
  }
}
