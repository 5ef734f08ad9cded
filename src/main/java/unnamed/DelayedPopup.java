/*
 * Shows the popup only after a delay: show records the anchor and a point shifted 5 pixels right
 * and down, then passes showTask to PickDispatcher.updateTimedTask with a 500,000,000 ns delay,
 * and hiding removes that task.
 */
package unnamed;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class DelayedPopup extends ActionPopupMenu {
	
	private static final int DELAY_NANOS = 500_000_000;
	
	private static final int OFFSET = 5;
	
	private int x;
	
	private int y;
	
	private Component anchor;
	
	/**
	 * Reads anchor, x and y when it runs, so the latest show call wins. super.show reaches the
	 * inherited show rather than this override, which would only reschedule the task.
	 */
	private final Runnable showTask = () -> SwingUtilities.invokeLater(() -> super.show(anchor, x, y));
	
	public DelayedPopup() {
		super();
		setFocusable(false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			PickDispatcher.removeTimedTask(showTask);
		}
		super.setVisible(visible);
	}
	
	@Override
	public void show(Component anchor, int xRel, int yRel) {
		this.x = xRel + OFFSET;
		this.y = yRel + OFFSET;
		this.anchor = anchor;
		PickDispatcher.updateTimedTask(showTask, DELAY_NANOS, 0L);
	}
}
