package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SessionFixture.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import filter.DemoFeature;

/** The rendering settings of a demo mode (SettingsDialog2), as the info button opens them. */
class SettingsDialog2Test {

	@Test
	void renderingSettingsTakeTheChosenKindAndCancelChangesNothing(@TempDir Path home) throws Exception {
		new PathResolver(home);
		// a message left showing by an earlier test of the run is not one of this dialog's
		List<Window> before = List.of(Window.getWindows());
		CompletableFuture<Boolean> applied = CompletableFuture.supplyAsync(
				() -> SettingsDialog2.showForMode(null, DemoFeature.DEMO_PATCH, false));
		// without an image layout in the workspace the dialog says so first
		JDialog message = await(JDialog.class, d -> !before.contains(d) && d.getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(() -> message.setVisible(false));
		SettingsDialog2 dialog = await(SettingsDialog2.class, d -> true);
		// the value fields start empty (their format is a hidden string): the user types the values
		CompletableFuture<Boolean> taken = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			List<JTextField> values = all(dialog, JTextField.class);
			values.get(0).setText("5");
			values.get(1).setText("0.5");
			all(dialog, JRadioButton.class).get(1).setSelected(true);
			taken.complete(dialog.applySettings());
		});
		JDialog question = await(JDialog.class, d -> !before.contains(d) && d != message && d.getContentPane().getComponent(0) instanceof JOptionPane);
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) question.getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION));
		assertTrue(taken.get(5, TimeUnit.SECONDS));
		assertEquals(1, dialog.getSettings().getKind());
		assertEquals(5f, dialog.getSettings().getThickness());
		assertEquals(0.5f, dialog.getSettings().getSpacing());
		SwingUtilities.invokeAndWait(() -> {
			List<JButton> buttons = all(dialog, JButton.class);
			buttons.get(buttons.size() - 1).doClick();
		});
		assertFalse(applied.get(5, TimeUnit.SECONDS), "cancel applies nothing");
	}

	private static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}
}
