package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AppContextTest {

	private static JOptionPane findPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane pane) {
				return pane;
			}
			if (child instanceof Container inner) {
				JOptionPane pane = findPane(inner);
				if (pane != null) {
					return pane;
				}
			}
		}
		return null;
	}

	private static JOptionPane waitForPane(Object message) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog dialog && dialog.isShowing()) {
					JOptionPane pane = findPane(dialog.getContentPane());
					if (pane != null && message.equals(pane.getMessage())) {
						SessionFixture.settle(pane);
						return pane;
					}
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	void questionsAndMessagesReachTheUserAndTheAnswerComesBack() throws Exception {
		AppContext context = new AppContext();
		try {
			assertSame(context, AppContext.getCurrent());

			CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(
					() -> context.checkAnswer(new Messages("Question"), new Messages("Delete {0}?", "the scan"), LogLevel.QUESTION));
			JOptionPane pane = waitForPane("Delete the scan?");
			assertNotNull(pane);
			assertEquals(JOptionPane.QUESTION_MESSAGE, pane.getMessageType());
			JOptionPane question = pane;
			// on the event thread, after the dialog's own shown event (which resets the value)
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
			assertTrue(answer.get(10, TimeUnit.SECONDS));

			CompletableFuture<Void> shown = CompletableFuture.runAsync(
					() -> context.showMessage("Title", "Saved", LogLevel.WARNING, null));
			pane = waitForPane("Saved");
			assertNotNull(pane);
			assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
			JOptionPane notice = pane;
			SwingUtilities.invokeAndWait(() -> notice.setValue(JOptionPane.OK_OPTION));
			shown.get(10, TimeUnit.SECONDS);
		} finally {
			context.shutdown();
		}
	}
}
