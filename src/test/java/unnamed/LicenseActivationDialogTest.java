package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SessionFixture.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.license4j.HardwareID;

/**
 * The activation dialog with a licence of the online licensing service (a key the test makes); the service's stand-in
 * refuses everything, so nothing here may activate.
 */
class LicenseActivationDialogTest {

	static {
		// the dialog opens the request file with the desktop (AWT): let AWT load the GTK 3 that JavaFX uses, so that
		// JavaFX can still start in this JVM afterwards (set it too in the run command)
		System.setProperty("jdk.gtk.version", "3");
	}

	@Test
	void dialogRefusesKeyAndFileAndWritesTheOfflineRequest(@TempDir Path home) throws Exception {
		PathResolver paths = new PathResolver(home);
		Environment licence = new Environment(paths, "TEST-MADE-KEY");
		paths.setEnvironment(licence);
		LicenseActivationDialog[] dialog = new LicenseActivationDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new LicenseActivationDialog(null, paths);
			dialog[0].refresh();
		});
		String machine = HardwareID.getHardwareIDFromHostName();
		assertNotNull(find(dialog[0], c -> c instanceof JTextField f && machine.equals(f.getText())), "this machine's id");

		// a key typed into the key dialog is refused with a message
		SwingUtilities.invokeLater(dialog[0].enterKeyButton::doClick);
		ConnectionKeyDialog keys = await(ConnectionKeyDialog.class);
		SwingUtilities.invokeLater(() -> {
			keys.keyField.setText("ANOTHER-KEY");
			keys.keyField.postActionEvent();
		});
		closeMessage();

		// offline: the request file in the licence folder holds the key and this machine's id; the report dialog shows
		Method offline = LicenseActivationDialog.class.getDeclaredMethod("openOfflineDialog");
		offline.setAccessible(true);
		SwingUtilities.invokeLater(() -> invoke(offline, dialog[0]));
		ReportDialog report = await(ReportDialog.class);
		// contact support: the licence's description is copied for the support request
		SwingUtilities.invokeAndWait(() -> {
			((JButton) find(report, JButton.class::isInstance)).doClick();
			report.setVisible(false);
		});
		assertEquals(licence.getReportText(false),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Path request;
		try (var files = Files.list(paths.getLicenseDirectory())) {
			request = files.filter(f -> f.toString().endsWith(".activation")).findFirst().orElseThrow();
		}
		String text = new String(Base64.getDecoder().decode(Files.readString(request)), StandardCharsets.UTF_8);
		assertTrue(text.contains(machine) && text.contains("TEST-MADE-KEY"), text);

		// a chosen licence file is refused with a message
		Path file = Files.writeString(home.resolve("chosen.lic"), "not a licence");
		Method choose = LicenseActivationDialog.class.getDeclaredMethod("chooseLicenseFile");
		choose.setAccessible(true);
		SwingUtilities.invokeLater(() -> invoke(choose, dialog[0]));
		JDialog chooserWindow = await(JDialog.class, d -> find(d, JFileChooser.class::isInstance) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = (JFileChooser) find(chooserWindow, JFileChooser.class::isInstance);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		closeMessage();

		// deactivation lets the key go
		assertEquals("TEST-MADE-KEY", licence.getLicenseKeyString());
		new DeactivationTask(dialog[0]).execute();
		for (int i = 0; i < 50 && !licence.getLicenseKeyString().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("", licence.getLicenseKeyString());
		assertFalse(licence.isValid());
		assertFalse(licence.isActivated());
		SwingUtilities.invokeAndWait(() -> dialog[0].setVisible(false));
	}

	@Test
	void dialogOpenedWithoutLicenceShowsTheHardwareIdAndAsksForAKey(@TempDir Path home) throws Exception {
		PathResolver paths = new PathResolver(home);
		paths.register(new Environment(paths, ProductType.MYSURVEYAPPLICATION));
		SwingUtilities.invokeLater(() -> SurveyLauncher.runInWindow(null, paths));
		// not activated: key entry opens as the dialog shows; the user closes it
		ConnectionKeyDialog keys = await(ConnectionKeyDialog.class);
		SwingUtilities.invokeAndWait(() -> keys.dispatchEvent(new WindowEvent(keys, WindowEvent.WINDOW_CLOSING)));
		LicenseActivationDialog dialog = await(LicenseActivationDialog.class);
		String machine = HardwareID.getHardwareIDFromHostName();
		assertNotNull(find(dialog, c -> c instanceof JTextField f && machine.equals(f.getText())), "this machine's id");
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
	}

	private static void invoke(Method method, Object target) {
		try {
			method.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void closeMessage() throws Exception {
		JDialog message = await(JDialog.class, d -> d.getContentPane().getComponentCount() > 0
				&& d.getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(() -> message.setVisible(false));
	}

	private static Component find(Component root, Predicate<Component> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				Component found = find(child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
