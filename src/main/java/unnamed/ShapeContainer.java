/*
 * Holds a scene-graph subtree whose single transform node moves two child groups together: one for
 * point groups and one for their label overlays. Capabilities on this node let children be read,
 * added and replaced, and bounds read and written, after it is part of a live scene. Callers add
 * and remove content through attachChildren and detachChildren, read the point-group user data
 * back with getShapes, and reposition everything at once with setTransform.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Matrix4Double;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class ShapeContainer extends BranchGroup
{
  private TransformGroup transformGroup;
  private BranchGroup shapeGroup;
  private BranchGroup overlayGroup;

  public ShapeContainer()
  {
    setPickable(false);
    setCapability(BranchGroup.ALLOW_DETACH);
    setCapability(Group.ALLOW_CHILDREN_READ);
    setCapability(Group.ALLOW_CHILDREN_WRITE);
    setCapability(Group.ALLOW_CHILDREN_EXTEND);
    setCapability(Node.ALLOW_BOUNDS_READ);
    setCapability(Node.ALLOW_BOUNDS_WRITE);
    setUserData("");

    this.transformGroup = SceneNodes.createTransformGroup("", false);
    this.transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    addChild(this.transformGroup);

    this.shapeGroup = SceneNodes.createBranchGroup("", false);
    this.transformGroup.addChild(this.shapeGroup);

    this.overlayGroup = SceneNodes.createBranchGroup("", false);
    this.transformGroup.addChild(this.overlayGroup);
  }

  public void setTransform(Matrix4Double transform)
  {
    // A null argument leaves the fresh Transform3D as the identity, which resets any earlier
    // transform.
    Transform3D transform3D = new Transform3D();
    if (transform != null) {
      transform3D.set(transform);
    }

    this.transformGroup.setTransform(transform3D);
  }

  public void setTransform(Matrix4 matrix)
  {
    Transform3D transform3D = new Transform3D();
    if (matrix != null) {
      transform3D.set(matrix);
    }

    this.transformGroup.setTransform(transform3D);
  }

  /**
   * Only PointGroup children are collected; each one's user data is cast to SpatialTile, so any
   * other user data type raises ClassCastException, and a null user data is added as null.
   */
  public List<SpatialTile> getShapes()
  {
    SpatialTile userData = null;
    Node node = null;
    int i = 0;

    List shapes = new ArrayList();

    for (i = 0; i < this.shapeGroup.numChildren(); i++)
    {
      node = this.shapeGroup.getChild(i);
      if ((node instanceof PointGroup))
      {
        userData = (SpatialTile)((PointGroup)node).getUserData();
        shapes.add(userData);
      }
    }
    return shapes;
  }

  /**
   * Either argument may be null, and that group is then skipped.
   */
  public void attachChildren(PointGroup shapeGroup, BranchGroup labelGroup)
  {
    if (shapeGroup != null) {
      this.shapeGroup.addChild(shapeGroup);
    }
    if (labelGroup != null) {
      this.overlayGroup.addChild(labelGroup);
    }
  }

  /**
   * Each given node is detached directly from whatever parent it has, not checked against this
   * container's groups first.
   */
  public void detachChildren(PointGroup shapeGroup, BranchGroup labelGroup)
  {
    if (shapeGroup != null) {
      shapeGroup.detach();
    }
    if (labelGroup != null)
      labelGroup.detach();
  }
}
