package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Error details: the details part of the dialog is shown and hidden again with its second button. */
class DetailsDialogTest {

	@Test
	void theDetailsButtonShowsAndHidesTheDetails() throws Exception {
		DetailsDialog[] dialog = new DetailsDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new DetailsDialog("Import", "2 files failed", "a.e57\nb.e57", null));
		try {
			List<Component> all = new ArrayList<>();
			collect(dialog[0].getContentPane(), all);
			JScrollPane details = (JScrollPane) all.stream().filter(c -> c instanceof JScrollPane).findFirst().get();
			List<Component> buttons = all.stream().filter(c -> c.getClass() == JButton.class).toList();
			JButton toggle = (JButton) buttons.get(1);
			assertFalse(details.isVisible());
			SwingUtilities.invokeAndWait(toggle::doClick);
			assertTrue(details.isVisible());
			SwingUtilities.invokeAndWait(toggle::doClick);
			assertFalse(details.isVisible());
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
