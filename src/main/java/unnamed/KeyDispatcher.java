package unnamed;

import java.awt.Graphics2D;

/**
 * Simple drawable which mirrors the visibility and rendering of the active
 * selection.
 */
class KeyDispatcher implements Renderer2 {
	/** Owner context. */
	final AppContext owner;

	KeyDispatcher(AppContext owner) {
		this.owner = owner;
	}

	@Override
	public boolean isVisibleIn(Viewport2 view) {
		// Looks up the selection again on every call, so the result follows selection changes
		// without any re-registration.
		Item2 selection = SelectionManager.getSelection();
		if (selection instanceof Renderer2) {
			return ((Renderer2) selection).isVisibleIn(view);
		}
		// Reports invisible when nothing is selected or the selection cannot render.
		return false;
	}

	@Override
	public boolean render(Graphics2D g, ViewMode mode, Viewport2 view) {
		Item2 selection = SelectionManager.getSelection();
		if (selection instanceof Renderer2) {
			((Renderer2) selection).render(g, mode, view);
		}
		// Always returns false, even after the selection has been drawn.
		return false;
	}

}
