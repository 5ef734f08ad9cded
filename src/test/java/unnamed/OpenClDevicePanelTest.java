package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.benchmark.ClContext;

class OpenClDevicePanelTest {

	private static <T> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	@Test
	void listsTheDevicesWithTheOneInUseSelected() throws Exception {
		AppContext2 session = new AppContext2();
		try {
			SwingUtilities.invokeAndWait(() -> {
				OpenClDevicePanel panel = new OpenClDevicePanel();
				List<JComboBox> boxes = new ArrayList<>();
				collect(panel, JComboBox.class, boxes);
				JComboBox<?> devices = boxes.get(0);
				ClContext shared = ClContext.getInstance();
				assertEquals(shared.getDevices().size(), devices.getItemCount());
				assertEquals(shared.getDevice().getName(), devices.getSelectedItem());
				// picking the device in use again keeps it and refreshes the view
				devices.setSelectedIndex(devices.getSelectedIndex());
				assertEquals(shared.getDevice().getName(), devices.getSelectedItem());

				List<JButton> buttons = new ArrayList<>();
				collect((Container) panel.getComponent(1), JButton.class, buttons);
				assertEquals(4, buttons.size());
				for (JButton button : buttons) {
					assertFalse(button.isEnabled(), "without a licence the settings stay closed");
				}
			});
		} finally {
			session.shutdown();
		}
	}
}
