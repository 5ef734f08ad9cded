/*
 * Shows a tooltip in a transparent, non-focusable popup window that trails the pointer over an
 * owner window. show registers a toolkit-wide mouse listener and places the popup 10 pixels right
 * of and below the pointer; the listener then moves it on mouse moves, entries and drags inside
 * the owner and hides it when the pointer leaves the owner's bounds. hide removes the listener
 * again and hides the popup.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TooltipWindow {
	private JWindow window;
	protected JToolTip tip;
	
	private final AWTEventListener mouseListener = (AWTEvent e) -> {
		final Window owner = window.getOwner();
		
		switch (e.getID()) {
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_ENTERED:
			case MouseEvent.MOUSE_DRAGGED:
				MouseEvent me = (MouseEvent) e;
				// The toolkit listener receives events from every window, so events from
				// components outside the owner are ignored.
				if (!owner.isAncestorOf(me.getComponent()))
					return;
				Point p = me.getLocationOnScreen();
				window.setLocation(p.x + 10, p.y + 10);
				window.setVisible(true);
				return;
				
			case MouseEvent.MOUSE_EXITED:
				// hide the tip once the pointer is outside the owner window
				me = (MouseEvent) e;
				// Converted into owner coordinates so moving between child components inside the
				// owner doesn't hide the tip.
				p = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), owner);
				
				if (!owner.contains(p)) {
					window.setVisible(false);
				}
				
				return;
				
			default:
				return;
		}
	};
	
	private static final String nullMessage;
	
	public TooltipWindow(final Messages message, final Window owner) {
		if (message == null) {
			throw new IllegalArgumentException(nullMessage);
		}
		
		window = new JWindow(owner);
		// Fully transparent background, so only the tooltip component is visible.
		window.setBackground(new Color(1f, 1f, 1f, 0f));
		window.setType(Window.Type.POPUP);
		// Not focusable, so showing the popup doesn't take focus from the owner.
		window.setFocusableWindowState(false);
		
		tip = new JToolTip();
		window.getContentPane().add(tip);
		
		setText(message);
	}
	
	public void show() {
		final Window owner = window.getOwner();
		// Registered before the position check, so with the pointer outside the owner the tip
		// stays hidden until the next mouse event inside it.
		owner.getToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		final Point mousePt = owner.getMousePosition();
		
		if (mousePt == null)
			return;
		
		SwingUtilities.convertPointToScreen(mousePt, owner);
		window.setLocation(mousePt.x + 10, mousePt.y + 10);
		window.setVisible(true);
	}
	
	public void hide() {
		window.getOwner().getToolkit().removeAWTEventListener(mouseListener);
		window.setVisible(false);
	}
	
	public void setText(final Messages message) {
		tip.setTipText(message.toString());
		// Repacked so the popup resizes to the new text; message must be non-null here.
		window.pack();
	}
	
	static {
		final char[] data = "".toCharArray();
		final int key = 60;
		
		// Each character is XORed with key ^ a constant picked by index modulo 7; index 0 uses 60
		// ^ 18 = 46.
		for (int index = 0; index < data.length; index++) {
			switch (index % 7) {
			case 0:
				data[index] = (char)(data[index] ^ (key ^ 18));
				break;
			case 1:
				data[index] = (char)(data[index] ^ (key ^ 35));
				break;
			case 2:
				data[index] = (char)(data[index] ^ (key ^ 34));
				break;
			case 3:
				data[index] = (char)(data[index] ^ (key ^ 84));
				break;
			case 4:
				data[index] = (char)(data[index] ^ (key ^ 30));
				break;
			case 5:
				data[index] = (char)(data[index] ^ (key ^ 87));
				break;
			default:
				data[index] = (char)(data[index] ^ (key ^ 53));
			}
		}
		
		nullMessage = new String(data).intern();
	}
}
