package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The dialogs of the context menu of a route (an {@link Account}): its properties, renaming it, removing,
 * exporting and deleting it.
 */
public final class DialogActions {
	private DialogActions() {
	}

	/** Shows the route's name and its waypoints. */
	public static void showPropertiesDialog(Document5 controller, Account account) {
		if (account == null) {
			return;
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(account.getName()), BorderLayout.NORTH);
		List<String> entries = new ArrayList<>();
		for (Account2 entry : account.getEntries()) {
			entries.add(String.valueOf(entry));
		}
		panel.add(new JScrollPane(new JList<>(entries.toArray(new String[0]))), BorderLayout.CENTER);
		Component parent = controller != null ? controller.getFrame() : null;
		JOptionPane.showMessageDialog(parent, panel, account.getName(), JOptionPane.PLAIN_MESSAGE);
	}

	/** Asks for a new name of the route and saves it. */
	public static void showEditDialog(MainFrame6 frame, Account account) {
		if (account == null) {
			return;
		}
		Object name = JOptionPane.showInputDialog(frame, null, account.getName(), JOptionPane.PLAIN_MESSAGE, null,
				null, account.getName());
		if (name != null && !name.toString().trim().isEmpty()) {
			account.setName(name.toString().trim());
			account.save();
		}
	}

	/** Removes the route from the project. */
	public static void removeItem(Document5 controller, Account account) {
		if (controller != null && account != null) {
			controller.getAccounts().remove(account);
		}
	}

	/** Writes the route's waypoints, one per line, to a file the user chooses. */
	public static void exportToFile(MainFrame6 frame, Account account) {
		if (account == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		List<String> lines = new ArrayList<>();
		lines.add(account.getName());
		for (Account2 entry : account.getEntries()) {
			lines.add(String.valueOf(entry));
		}
		try {
			Files.write(chooser.getSelectedFile().toPath(), lines, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			Log.LOG.error(e);
			JOptionPane.showMessageDialog(frame, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Removes the route from the frame's project after the user confirmed it. */
	public static void deleteWithConfirm(MainFrame6 frame, Account account) {
		if (account == null || frame == null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(frame, account.getName(), null, JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			removeItem(frame.getController(), account);
		}
	}
}
