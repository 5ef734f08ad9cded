package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;

/**
 * The modal wait of the JavaFX file dialogs: it runs its task on the JavaFX thread and gives back its result. It is
 * called on the event thread, as the program's buttons call it.
 */
class ModalTaskRunnerTest {

	@Test
	void theTaskRunsBehindAModalDialogOnThisScreen() throws Exception {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException started) {
			// the JavaFX platform runs already
		}
		Platform.setImplicitExit(false);
		ModalTaskRunner<String> runner = new ModalTaskRunner<>(null, () -> Platform.isFxApplicationThread() ? "chosen" : "");
		FutureTask<String> result = new FutureTask<>(() -> runner.awaitResult(10, TimeUnit.SECONDS));
		SwingUtilities.invokeAndWait(result);
		assertEquals("chosen", result.get());
	}
}
