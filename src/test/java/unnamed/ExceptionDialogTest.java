package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The details of an error: its log shown, and copied to the clipboard with the dialog's first button. */
class ExceptionDialogTest {

	@Test
	void showsTheLogAndCopiesItToTheClipboard() throws Exception {
		String log = "java.io.IOException: disk full\n\tat unnamed.Writer.write(Writer.java:12)";
		ExceptionDialog[] dialog = new ExceptionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ExceptionDialog(null, "Export", "scan.e57", log);
			dialog[0].setVisible(true);
		});
		try {
			List<Component> all = new ArrayList<>();
			collect(dialog[0].getContentPane(), all);
			assertTrue(all.stream().anyMatch(c -> c instanceof JTextArea t && t.getText().equals(log)));
			assertTrue(all.stream().anyMatch(c -> c instanceof JLabel l && l.getText().endsWith("scan.e57")));
			JButton copy = (JButton) all.stream().filter(c -> c.getClass() == JButton.class).findFirst().get();
			SwingUtilities.invokeAndWait(copy::doClick);
			assertEquals(log, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		} finally {
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	private static void collect(Container c, List<Component> out) {
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof Container cc) {
				collect(cc, out);
			}
		}
	}
}
