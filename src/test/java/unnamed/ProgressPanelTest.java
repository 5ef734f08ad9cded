package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProgressPanelTest {

	@Test
	void startAdvanceCancelAndHide() {
		ProgressPanel panel = new ProgressPanel();
		ProgressPanel.startTask(panel, "fitting", 10);
		assertTrue(panel.getProgressBar().isVisible());
		assertTrue(panel.getButton().isVisible());
		assertEquals("fitting", panel.getLabel().getText());
		ProgressPanel.advanceBy(panel, 15);
		assertEquals(25, ProgressPanel.progressOf(panel), 0);
		assertEquals(25, panel.getProgressBar().getValue());

		// the cancel button only raises the flag the job polls
		assertFalse(ProgressPanel.isActive(panel));
		panel.getButton().doClick();
		assertTrue(ProgressPanel.isActive(panel));
		assertTrue(ProgressPanel.isCanceled(panel));
		// a new task starts uncancelled
		ProgressPanel.startTask(panel, "next", 0);
		assertFalse(ProgressPanel.isActive(panel));

		ProgressPanel.hideProgress(panel);
		assertFalse(panel.getProgressBar().isVisible());
		assertFalse(panel.getButton().isVisible());
		panel.onDone(false);
		assertEquals(100, panel.getProgressBar().getValue());

		// without a panel nothing happens and nothing is cancelled
		ProgressPanel.startTask(null, "none", 1);
		assertFalse(ProgressPanel.isActive(null));
		assertEquals(0, ProgressPanel.progressOf(null), 0);
	}
}
