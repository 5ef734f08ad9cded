package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressPanelTest {

	@Test
	void theNoticesButtonShowsTheRowsOfTheTray(@TempDir Path project) throws Exception {
		SessionFixture.startSession(project);
		NotificationTray tray = NotificationTray.getInstance();
		// a job's progress row, made as the tray makes its entries
		Reporter row = tray.addFromFactory(ItemKind2.PROGRESSBAR, "job", 50f);
		SwingUtilities.invokeAndWait(tray.getButton()::doClick);
		try {
			JWindow notices = SessionFixture.await(JWindow.class, w -> SessionFixture.find(w, ProgressPanel.class) != null);
			Thread.sleep(300);
			Component shown = SessionFixture.find(notices, ProgressPanel.class).getParent();
			assertTrue(shown.getWidth() > notices.getWidth() / 2, "the row is shown across the list: " + shown.getWidth());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				tray.hidePopup();
				tray.dismissEntry(row);
				ApplicationFrame.getInstance().dispose();
			});
		}
	}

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
