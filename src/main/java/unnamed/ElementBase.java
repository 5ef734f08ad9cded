package unnamed;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

/**
 * A piece of a scene element (a handle, a marker...) shown in the views: it builds one branch group per
 * view it is shown in, moves it when the edition of its element changes, and may draw over the views.
 */
public abstract class ElementBase {

	/** Key of the current transform in the data of the edition events. */
	protected static final String matrixKey = ElementBase.class.getName();

	protected final SceneElement owner;
	/** The branch groups built for the views. */
	protected final Map<Viewport2, BranchGroup> branches = new HashMap<>();

	protected ElementBase(SceneElement owner) {
		this.owner = owner;
	}

	public SceneElement getOwner() {
		return owner;
	}

	/** The branch group of this element for the view, built once per view (null when not shown in it). */
	public BranchGroup getBranchGroup(Viewport2 viewport) {
		if (viewport == null) {
			return null;
		}
		BranchGroup group = branches.get(viewport);
		if (group == null) {
			group = createBranchGroup(viewport);
			if (group != null) {
				branches.put(viewport, group);
			}
		}
		return group;
	}

	/** Forgets the branch group built for the view. */
	public void release(Viewport2 viewport) {
		BranchGroup group = branches.remove(viewport);
		if (group != null && group.isLive()) {
			group.detach();
		}
	}

	/** Applies an edition event to the branch groups. */
	public void handle(InputEvent2 event) {
		if (event != null) {
			updateTransform(event);
		}
	}

	/** Builds the branch group of this element for the view, or null when it is not shown there. */
	protected abstract BranchGroup createBranchGroup(Viewport2 viewport);

	/** Moves the branch groups for an edition event. */
	protected abstract void updateTransform(InputEvent2 event);

	/** Draws over the view; true when something was drawn. */
	public abstract boolean drawOverlay(Graphics2D g2d, ViewMode mode, Viewport2 viewport);
}
