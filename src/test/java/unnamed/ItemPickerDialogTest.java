package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ItemPickerDialogTest {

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

	static CameraKey key(Row2 shot, String name) {
		CameraKey key = new CameraKey(shot);
		key.setName(name);
		key.setNode((Category3) Proxy.newProxyInstance(Category3.class.getClassLoader(),
				new Class<?>[] { Category3.class }, (p, m, a) -> m.getName().equals("getName") ? "element " + name : null));
		shot.getKeys().add(key);
		return key;
	}

	@Test
	void theChosenEventOfTheShotIsListedAndLinkedOnOk() throws Exception {
		Row2 shot = new Row2("shot", "1", "", 0L, null);
		CameraKey edited = key(shot, "crane");
		key(shot, "wall");
		CameraKey slab = key(shot, "slab");
		SwingUtilities.invokeAndWait(() -> {
			ItemPickerDialog dialog = new ItemPickerDialog("", new Document5(new AppContext2()), edited);
			List<JComboBox> boxes = new ArrayList<>();
			collect(dialog.getContentPane(), JComboBox.class, boxes);
			JComboBox<?> choices = boxes.get(0);
			assertEquals(2, choices.getItemCount(), "the other events of the shot are offered");
			assertEquals("wall", choices.getItemAt(0));
			choices.setSelectedItem("slab");
			List<JButton> buttons = new ArrayList<>();
			collect(dialog.getContentPane(), JButton.class, buttons);
			buttons.removeIf(b -> b.getActionListeners().length == 0);
			// new, connect, ok, cancel
			buttons.get(1).doClick();
			List<JTable> tables = new ArrayList<>();
			collect(dialog.getContentPane(), JTable.class, tables);
			assertEquals(1, tables.get(0).getRowCount());
			assertEquals("slab", tables.get(0).getValueAt(0, 1));
			assertEquals("element slab", tables.get(0).getValueAt(0, 2));
			assertEquals(List.of(slab), dialog.getItems());
			buttons.get(2).doClick();
			assertFalse(dialog.isVisible());
			dialog.dispose();
		});
		assertEquals(List.of(slab), edited.getTargets());
		assertEquals(List.of(edited), slab.getSources());
	}
}
