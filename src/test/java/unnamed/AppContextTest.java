package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AppContextTest {

	/** The pane of the showing dialog that asks or tells the message, once its show has settled. */
	private static JOptionPane waitForPane(Object message) throws InterruptedException {
		return SessionFixture.find(SessionFixture.await(JDialog.class, dialog -> {
			JOptionPane pane = SessionFixture.find(dialog, JOptionPane.class);
			return pane != null && message.equals(pane.getMessage());
		}), JOptionPane.class);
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
