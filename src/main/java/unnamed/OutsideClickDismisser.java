/*
 * A popup menu that, as an AWT event listener, hides itself on any key event while showing and on
 * a mouse click outside its own screen bounds. When the anchor button is showing, clicks on the
 * anchor also keep it open.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * The purpose of this class is to monitor MouseEvents that might justify
 * hiding it.
 */
@SuppressWarnings("serial")
class OutsideClickDismisser extends JPopupMenu implements AWTEventListener {

	private static final long serialVersionUID = 1L;

	public OutsideClickDismisser(Host2 owner, PopupColumnControlButton anchor) {
		this.owner = owner;
		this.anchor = anchor;
	}

	private final PopupColumnControlButton anchor;

	/**
	 * Left empty so menu selection changes never hide this popup; hiding is decided only in
	 * eventDispatched.
	 */
	@Override
	public void menuSelectionChanged(boolean selected) {
	}

	final Host2 owner;

	/** {@inheritDoc} */
	@Override
	public void eventDispatched(AWTEvent e) {

		Settings4[] settings = ItemCache.snapshot();

		// Treat keypresses like clicks...
		if (e instanceof KeyEvent) {
			if (isShowing()) {
				setVisible(false);
				if (settings != null)
					return;
			}
		}

		// Only completed clicks count; presses, drags and moves are ignored.
		if (e.getID() != MouseEvent.MOUSE_CLICKED)
			return;

		if (!isShowing())
			return;

		MouseEvent p = (MouseEvent) e;
		Point screenPoint = p.getLocationOnScreen();

		Rectangle r = getBounds();
		r.setLocation(this.getLocationOnScreen());

		// Screen bounds are used for both rectangles so they compare with the event's screen
		// point.
		if (this.anchor.isShowing()) {
			Rectangle outer = this.anchor.getBounds();
			outer.setLocation(this.anchor.getLocationOnScreen());

			if (r.contains(screenPoint) || outer.contains(screenPoint)) {
				return;
			}
			setVisible(false);
			if (settings != null)
				return;
		}
		if (!r.contains(screenPoint)) {
			setVisible(false);
		}
	}
}
