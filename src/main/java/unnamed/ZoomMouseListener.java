/*
 * Global AWT listener that zooms a panel with Control plus the mouse wheel and clears the
 * selection on a click that involves no drag. A zoom scales the panel radius, updates its bounds,
 * queues a request on the panel's drag handler and consumes the wheel event. Press, drag and
 * release events share the dragging flag to tell a click from a drag.
 */
package unnamed;

import java.util.Arrays;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import geometry.MutablePoint3d;

class ZoomMouseListener implements AWTEventListener {

	private boolean dragging;
	final Sphere2 panel;

	/**
	 * inputInstance is kept only so it can be passed along with each zoom request.
	 */
	ZoomMouseListener(Sphere2 panel, Item inputInstance) {
		this.panel = panel;
		this.input = inputInstance;
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		int z[] = VoxelGrid.getSharedArray();
		if (event instanceof MouseWheelEvent wheelEvent) {
			// Only unit (line) scrolling with Control held zooms; block scrolls and plain wheel
			// turns are left unconsumed.
			if (wheelEvent.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				if (!wheelEvent.isControlDown()) {
					return;
				}
				// Negative units mean scrolling up and enlarge the radius by 10%, for example 100
				// to 110; zero or positive units shrink it to 90, so each event is one step
				// whatever its unit count.
				double newRadius = wheelEvent.getUnitsToScroll() < 0 ? panel.getRadius(false) * 1.1 : panel.getRadius(false) * 0.9;
				Log.LOG.error(ZoomMouseListener.messages[0] + panel.getRadius(false) + ZoomMouseListener.messages[1] + newRadius);
				this.panel.setRadius(newRadius, true);
				this.panel.updateBounds();
				// Bounds are updated first, so the queued request carries the new center and
				// radius, with a scale that clampScale derives from the radius.
				this.panel.dragHandler.enqueue(
						new MutablePoint3d(this.panel.getCenterPoint())
						, this.panel.getRadius(false)
						, PeriodicUpdater.clampScale(this.panel.getRadius(false))
						, Config.DRAG_TOLERANCE
						, this.panel.getDocument()
						, this.input
						, ConstraintHelper.getInstance().getConstraintFlags()
						, panel.constraintMap
						, true
				);
				wheelEvent.consume();
			}
		}
		// A wheel event is also a MouseEvent and reaches this switch, but its ID matches none of
		// the cases, so dragging is left unchanged.
		if (event instanceof MouseEvent) {
			switch (((MouseEvent) event).getID()) {
				// With the shared array null, a press clears the flag, a drag sets it and a move
				// does nothing; a release deselects only when no drag happened since the last
				// press, then resets the flag.
				case MouseEvent.MOUSE_PRESSED:
					this.dragging = false;
					if (z == null) {
						return;
					}
				case MouseEvent.MOUSE_MOVED:
					if (z == null) {
						return;
					}
				case MouseEvent.MOUSE_DRAGGED:
					this.dragging = true;
					if (z == null) {
						return;
					}
				case MouseEvent.MOUSE_RELEASED:
					//If no drag occurred, deselect the object.
					if (!this.dragging) {
						AppContext.getCurrent().setSelected(null);
						this.panel.refreshView(false);
					}
					this.dragging = false;
					break;
			}
		}
	}

	private final Item input;
	private static final String[] messages;

	static {
		// the message table is stored masked and unmasked once here
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 38;
		int pos = -1;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 2;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 42;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 112;
						break;
					default:
						mask = 1;
						break;
				}
				chars[index] = (char) (chars[index] ^ (13 ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		messages = decoded;
	}
}
