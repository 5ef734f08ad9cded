package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class Flags2Test {

	/** A job that ends on the event thread before the dialog's queued show has run leaves no dialog shown. */
	@Test
	void hideOnTheEventThreadBeforeTheQueuedShowLeavesItHidden() throws Exception {
		Flags2 flags = new Flags2(null, Dialog.ModalityType.MODELESS, "", false, false, null);
		Thread worker = new Thread(flags::show);
		try {
			SwingUtilities.invokeAndWait(() -> {
				worker.start();
				// the worker has queued its show behind this task and waits for the hide
				while (worker.getState() != Thread.State.WAITING) {
					Thread.onSpinWait();
				}
				flags.hide();
			});
			worker.join(5000);
			SwingUtilities.invokeAndWait(() -> { });
			assertFalse(flags.isVisible());
		} finally {
			SwingUtilities.invokeAndWait(() -> flags.setVisible(false));
		}
	}
}
