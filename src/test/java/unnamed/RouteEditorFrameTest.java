package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RouteEditorFrameTest {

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
	void aNewRouteGetsTheAddedWaypointAndIsSavedToTheProjectOnOk() throws Exception {
		Document5 project = new Document5(new AppContext2());
		int before = project.getRoutes().size();
		RouteEditorFrame[] frame = new RouteEditorFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			// as the planning window's "edit routes" action opens it
			frame[0] = new RouteEditorFrame(project, null);
			frame[0].setVisible(true);
			frame[0].pack();
			List<JTextField> fields = new ArrayList<>();
			collect(frame[0].getContentPane(), JTextField.class, fields);
			// name; position x, y, z; angle; direction x, y, z; duration; description
			String[] input = { "route A", "1", "2", "3", "90", "0", "0", "1", "2", "first stop" };
			for (int i = 0; i < input.length; i++) {
				fields.get(i).setText(input[i]);
			}
			List<JButton> buttons = new ArrayList<>();
			collect(frame[0].getContentPane(), JButton.class, buttons);
			buttons.removeIf(b -> b.getActionListeners().length == 0); // arrows of the combo boxes and scroll bars
			buttons.get(0).doClick(); // add the waypoint
			List<JTable> tables = new ArrayList<>();
			collect(frame[0].getContentPane(), JTable.class, tables);
			assertEquals(1, tables.get(0).getRowCount());
			assertEquals("", fields.get(1).getText(), "the input fields are cleared for the next waypoint");
			buttons.get(1).doClick(); // ok
		});
		assertFalse(frame[0].isVisible());
		assertEquals(before + 1, project.getRoutes().size());
		Account route = project.getRoutes().get(project.getRoutes().size() - 1);
		assertEquals("route A", route.getName());
		assertEquals(1, route.getEntries().size());
		Account2 waypoint = route.getEntries().get(0);
		assertEquals(Math.PI / 2, waypoint.getAngle(), 1e-6);
		assertEquals(2000L, waypoint.getDuration());
		assertEquals("first stop", waypoint.getNote());
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}
}
