package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class NumberInputDialogTest {

	static <T> void collect(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, out);
			}
		}
	}

	@Test
	void askIntegersReturnsTheValuesSetInTheDialog() throws Exception {
		AtomicReference<Integer[]> result = new AtomicReference<>();
		Thread asker = new Thread(() -> result.set(new NumberInputDialog("", true, "", null)
				.askIntegers(new String[] { "", "", "" }, new Integer[] { 2, 25 }, null, new Integer[] { 200, 50 })));
		asker.start();
		JDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull(dialog, "the question is shown");
		JDialog d = dialog;
		SessionFixture.settle(d);
		SwingUtilities.invokeAndWait(() -> {
			List<SliderSpinnerPanel> rows = new ArrayList<>();
			collect(d.getContentPane(), SliderSpinnerPanel.class, rows);
			assertEquals(3, rows.size());
			assertEquals(200, rows.get(0).getMaximum());
			assertEquals(50, rows.get(1).getMaximum());
			assertEquals(0, rows.get(2).getValue(), "a row without start value starts at its minimum");
			List<JSpinner> spinners = new ArrayList<>();
			collect(rows.get(0), JSpinner.class, spinners);
			spinners.get(0).setValue(150);
			List<JButton> buttons = new ArrayList<>();
			collect(d.getContentPane(), JButton.class, buttons);
			for (JButton b : buttons) {
				if (UIManager.getString("OptionPane.okButtonText").equals(b.getText())) {
					b.doClick();
				}
			}
		});
		asker.join(5000);
		assertArrayEquals(new Integer[] { 150, 25, 0 }, result.get());
	}
}
