package unnamed;

import java.awt.event.MouseEvent;

/**
 * The kinds of mouse event a {@link ClickEvent} carries.
 */
public enum MouseEventType {
	MOUSE_PRESSED(MouseEvent.MOUSE_PRESSED),
	MOUSE_RELEASED(MouseEvent.MOUSE_RELEASED),
	MOUSE_CLICKED(MouseEvent.MOUSE_CLICKED),
	MOUSE_DOUBLE_CLICKED(MouseEvent.MOUSE_CLICKED),
	MOUSE_MOVED(MouseEvent.MOUSE_MOVED),
	MOUSE_DRAGGED(MouseEvent.MOUSE_DRAGGED),
	MOUSE_WHEEL_MOVED(MouseEvent.MOUSE_WHEEL);

	private final int awtId;

	MouseEventType(int awtId) {
		this.awtId = awtId;
	}

	/** The AWT event id of this kind. */
	public int getAwtId() {
		return awtId;
	}

	/** The kind of an AWT mouse event; a click counted twice or more is a double click. Null for other ids. */
	public static MouseEventType from(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_CLICKED && event.getClickCount() >= 2) {
			return MOUSE_DOUBLE_CLICKED;
		}
		for (MouseEventType type : values()) {
			if (type.awtId == event.getID()) {
				return type;
			}
		}
		return null;
	}
}
