package unnamed;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;

/**
 * A mouse event in a view, as handed to the view's tools and widgets: where it happened (in the view and on
 * the screen), where the drag that it belongs to started, which buttons were down, what the pick under the
 * mouse found, and whether a receiver has handled it.
 */
public class ClickEvent {
	/** Receives the events queued for it. */
	public interface Handler {
		void dispatch(ClickEvent event);
	}

	/** What the pick under the mouse found. */
	public static class Hit {
		private final Object target;

		public Hit(Object target) {
			this.target = target;
		}

		public Object getTarget() {
			return target;
		}
	}

	public MouseEventType type;
	/** Location in the view. */
	public int x;
	public int y;
	/** Location in the view where the current drag started. */
	public int startX;
	public int startY;
	/** Location on the screen. */
	public int screenX;
	public int screenY;
	public int wheelRotation;
	public int clickCount;
	/** Whether the event belongs to a drag (the mouse moved with a button down). */
	public boolean isDrag;
	/** Whether positions picked with this event snap to the scene's geometry. */
	public boolean snapping;
	/** The view the event happened in. */
	public Viewport2 source;
	/** The receiver the event is queued for. */
	public Handler handler;
	/** What the pick under the mouse found; never null. */
	public Hit hit = new Hit(null);
	private int modifiers;
	private boolean handled;
	private boolean consumed;

	public ClickEvent() {
	}

	/** The event for an AWT mouse event in {@code source}. */
	public ClickEvent(MouseEvent event, Viewport2 source, Handler handler) {
		this.type = MouseEventType.from(event);
		this.x = event.getX();
		this.y = event.getY();
		this.startX = x;
		this.startY = y;
		this.screenX = event.getXOnScreen();
		this.screenY = event.getYOnScreen();
		this.clickCount = event.getClickCount();
		this.modifiers = event.getModifiersEx();
		this.isDrag = event.getID() == MouseEvent.MOUSE_DRAGGED;
		if (event instanceof MouseWheelEvent) {
			this.wheelRotation = ((MouseWheelEvent) event).getWheelRotation();
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED
				|| event.getID() == MouseEvent.MOUSE_CLICKED) {
			this.modifiers |= InputEvent.getMaskForButton(event.getButton() == MouseEvent.NOBUTTON ? 1 : event.getButton());
		}
		this.source = source;
		this.handler = handler;
	}

	/** Sets the location where the current drag started. */
	public void setStart(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	public Point getPoint() {
		return new Point(x, y);
	}

	public boolean isPrimaryButton() {
		return (modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0;
	}

	public boolean isSecondaryButton() {
		return (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
	}

	public boolean isTertiaryButton() {
		return (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0;
	}

	public boolean isShiftDown() {
		return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	public boolean isControlDown() {
		return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	/** The extended modifiers ({@link InputEvent#getModifiersEx()}) of the event. */
	public int getModifiers() {
		return modifiers;
	}

	public boolean isHandled() {
		return handled;
	}

	/** Marks the event handled or not; returns the mark. */
	public boolean setHandled(boolean handled) {
		this.handled = handled;
		return handled;
	}

	/** Marks the event handled. */
	public boolean handled() {
		handled = true;
		return true;
	}

	/** Whether a mouse button is held (the event is a press or a drag). */
	public boolean isActive() {
		return type == MouseEventType.MOUSE_PRESSED || type == MouseEventType.MOUSE_DRAGGED;
	}

	/** Whether filters must ignore the event: it was consumed. */
	public boolean isIgnored() {
		return consumed;
	}

	/** Whether the event must not be passed on any more. */
	public boolean isConsumed() {
		return consumed;
	}

	public void consume() {
		consumed = true;
	}

	/** Whether the buttons of the event are the same as the ones of the AWT mouse event. */
	public boolean matches(MouseEvent event) {
		return SwingUtilities.isLeftMouseButton(event) == isPrimaryButton()
				&& SwingUtilities.isRightMouseButton(event) == isSecondaryButton()
				&& SwingUtilities.isMiddleMouseButton(event) == isTertiaryButton();
	}
}
