package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;

import java.awt.Color;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * The pick focus of the session: the point the last pick focused on, its distance from the eye, and the
 * view the pick came from; it also builds the marker that shows the focus in the views.
 */
public class PickHandler {

	/** Radius of the focus marker, in world units. */
	private static final float MARKER_RADIUS = 0.05f;

	private Viewport2 viewport;
	private final MutablePoint3d focus = new MutablePoint3d();
	private boolean focusSet;
	private double distance = Double.NaN;

	public Viewport2 getViewport() {
		return viewport;
	}

	public void setViewport(Viewport2 viewport) {
		this.viewport = viewport;
	}

	/** Focuses on the point (given in the coordinates of {@code key} when given); null clears the focus. */
	public void setFocus(MutablePoint3d point, PathKey key) {
		if (point == null) {
			focusSet = false;
			return;
		}
		focus.set(key != null ? PathKey.toWorld(point, key) : point);
		focusSet = true;
		if (viewport != null) {
			viewport.getCanvas().setFocus(focus, null);
		}
	}

	/** The focus point, or null when there is none. */
	public MutablePoint3d getFocus() {
		return focusSet ? new MutablePoint3d(focus) : null;
	}

	public boolean hasFocus() {
		return focusSet;
	}

	/** Sets the distance of the focus from the eye. */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	/** Forgets the focus and its distance. */
	public void clear() {
		focusSet = false;
		distance = Double.NaN;
	}

	/** A small sphere of the given color at the point, placed by {@code transform} (when given). */
	public Node createMarker(Color color, Matrix4Double transform, MutablePoint3d point) {
		Material material = new Material();
		Color c = color != null ? color : Color.YELLOW;
		material.setDiffuseColor(new Color3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f));
		Appearance appearance = new Appearance();
		appearance.setMaterial(material);
		Point3d p = point != null ? new Point3d(point) : new Point3d();
		if (transform != null) {
			transform.transform(p);
		}
		Transform3D placement = new Transform3D();
		placement.setTranslation(new Vector3d(p));
		TransformGroup group = new TransformGroup(placement);
		group.addChild(new Sphere(MARKER_RADIUS, appearance));
		return group;
	}
}
