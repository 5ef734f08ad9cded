package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AddFilesActionTest {

	/**
	 * With registries present, the planning window's add-files chooser approved with nothing chosen (as a
	 * ctrl+double-click that unselects the file it approves leaves it) adds no file and shows the window.
	 */
	@Test
	void approvingTheChooserWithNothingChosenAddsNoFile() throws Exception {
		Project5.setRegistries(new Registry2[0]);
		MainFrame6[] frame = new MainFrame6[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame6(new AppContext2(), new PropertyStore()));
		AtomicReference<Throwable> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		try {
			SwingUtilities.invokeLater(() -> {
				try {
					new AddFilesAction(frame[0], "", frame[0]).actionPerformed(null);
				} catch (Throwable t) {
					error.set(t);
				}
				done.countDown();
			});
			JFileChooser chooser = SessionFixture.find(MainFrame6Test.findDialog(JFileChooser.class), JFileChooser.class);
			SwingUtilities.invokeAndWait(chooser::approveSelection);
			assertTrue(done.await(5, TimeUnit.SECONDS));
			assertNull(error.get());
			assertTrue(frame[0].isVisible());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
