package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ChoiceDialogTest {

	static void collect(java.awt.Container c, List<JRadioButton> out) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JRadioButton) {
				out.add((JRadioButton) child);
			} else if (child instanceof java.awt.Container) {
				collect((java.awt.Container) child, out);
			}
		}
	}

	@Test
	void demoMainShowsTheChoicesAndEndsWhenTheDialogIsClosed() throws Exception {
		Thread main = new Thread(() -> ChoiceDialog.main(new String[0]));
		main.start();
		ChoiceDialog d = SessionFixture.await(ChoiceDialog.class); // the demo shows its dialog
		SwingUtilities.invokeAndWait(() -> {
			List<JRadioButton> buttons = new ArrayList<>();
			collect(d.getContentPane(), buttons);
			assertEquals(4, buttons.size());
			assertEquals(0, d.getSelectedIndex(), "the initial index is selected");
			buttons.get(2).doClick();
			assertEquals(2, d.getSelectedIndex());
		});
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		assertEquals(JOptionPane.CLOSED_OPTION, d.getOptionPane().getValue());
		main.join(5000);
		assertFalse(main.isAlive(), "closing the dialog ends the demo");
		assertFalse(d.isConfirmed());
	}

	@Test
	void keyFilterIsActiveWhileTheDialogIsShown() throws Exception {
		AppContext context = new AppContext();
		try {
			ChoiceDialog dialog = new ChoiceDialog(null, null, "Title", "Choose", new String[] { "a", "b" }, 0);
			Thread shown = new Thread(() -> dialog.setVisible(true));
			shown.start();
			for (int i = 0; i < 50 && !dialog.isShowing(); i++) {
				Thread.sleep(100);
			}
			assertTrue(dialog.isShowing());
			SessionFixture.settle(dialog);
			assertTrue(context.getKeyFilters().contains(dialog), "the shown dialog filters the keys");
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
			shown.join(5000);
			assertFalse(shown.isAlive());
			assertFalse(context.getKeyFilters().contains(dialog), "the hidden dialog no longer filters them");
			dialog.dispose();
		} finally {
			context.shutdown();
		}
	}
}
