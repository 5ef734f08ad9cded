package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The units tab of the settings: choosing a unit sets it on the quantity it stands for. */
class SettingsPanelTest {

	@Test
	void choosingAUnitSetsIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SettingsPanel panel = new SettingsPanel();
			List<JComboBox<?>> combos = new ArrayList<>();
			collect(panel, combos);
			// the locale first, then one per length item
			JComboBox<?> length = combos.get(1);
			Category4 item = Category2.LENGTH.getItems().iterator().next();
			Object before = item.getValue();
			int other = length.getSelectedIndex() == 0 ? 1 : 0;
			length.setSelectedIndex(other);
			assertSame(length.getItemAt(other), item.getValue());
			length.setSelectedItem(before);
			assertSame(before, item.getValue());
		});
	}

	private static void collect(Component root, List<JComboBox<?>> combos) {
		if (root instanceof JComboBox<?> combo) {
			combos.add(combo);
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				collect(child, combos);
			}
		}
	}
}
