package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Tracks the focused component.
 */
public class FocusTracker implements FocusListener {
	private static final @TypeUseAnnotation FocusTracker instance = new FocusTracker();

	public static @TypeUseAnnotation FocusTracker getInstance() {
		return instance;
	}

	protected @TypeUseMarker Component focusedComponent = null;
	protected @TypeUseMarker Component pendingComponent = null;

	protected FocusTracker() {
	}

	@Override
	public void focusGained(FocusEvent e) {
		setFocused(CollectionUtil
				.castOrNull(e.getComponent(), Viewport2.class));
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	public @TypeUseMarker Component getFocused() {
		return focusedComponent;
	}

	public @TypeUseMarker Component getPending() {
		return pendingComponent;
	}

	public void setPending(@TypeUseAnnotation Component comp) {
		pendingComponent = comp;
	}

	public boolean clearPending(@TypeUseMarker Component comp) {
		if (pendingComponent != comp) {
			return false;
		}

		pendingComponent = null;
		return true;
	}

	public void setFocused(@TypeUseAnnotation Component comp) {
		if (getFocused() == comp) {
			return;
		}

		AppContext ctx = AppContext.getCurrent();

		if (ctx != null && getFocused() instanceof KeyFilter) {
			ctx
					.removeKeyFilter((KeyFilter) getFocused());
		}

		if (getFocused() instanceof Viewport2) {
			((Viewport2) getFocused())
					.resetKeyboardActions();
		}

		focusedComponent = comp;

		if (ctx != null && getFocused() instanceof KeyFilter) {
			ctx
					.addKeyFilter((KeyFilter) getFocused());
		}

		if (getFocused() instanceof Viewport2) {
			((Viewport2) getFocused())
					.resetKeyboardActions();
		}
	}

	public Viewport2 getFocusedOverlay() {
		return getFocused() instanceof Viewport2
				? (Viewport2) getFocused()
				: null;
	}
}
