package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The export options dialog: OK and cancel give the caller its answer. */
class OptionsDialogTest {

	@Test
	void okAndCancelAnswerTheCaller() throws Exception {
		OptionsDialog[] dialog = new OptionsDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new OptionsDialog(null));
		assertEquals(JOptionPane.OK_OPTION, answer(dialog[0], true));
		assertTrue(dialog[0].isFirstRadioSelected(), "combined is the default");
		assertEquals(JOptionPane.CANCEL_OPTION, answer(dialog[0], false));
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	private static int answer(OptionsDialog dialog, boolean ok) throws Exception {
		CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> dialog.showDialog(null));
		SessionFixture.await(OptionsDialog.class);
		SwingUtilities.invokeAndWait(ok ? dialog.getRootPane().getDefaultButton()::doClick : dialog::cancel);
		return result.get(5, TimeUnit.SECONDS);
	}
}
