package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ItemListDialogTest {

	static Item model(String name) {
		return (Item) Proxy.newProxyInstance(Item.class.getClassLoader(), new Class<?>[] { Item.class },
				(proxy, method, args) -> {
					if (method.isDefault()) {
						return InvocationHandler.invokeDefault(proxy, method, args);
					}
					switch (method.getName()) {
					case "getName":
					case "toString":
						return name;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return method.getReturnType() == boolean.class ? false : null;
					}
				});
	}

	@Test
	void theSessionsModelsAreListedAndADoubleClickMakesOneTheSelectionModel() throws Exception {
		new AppContext2();
		Item base = model("base");
		Item box = model("box");
		Item oldBase = AppContext3.getInstance().getBaseModel();
		AppContext3.getInstance().setBaseModel(base);
		AppContext3.getInstance().register(box);
		NamedEntity selection = SelectionManager.getInstance().getSelectionModel();
		Item before = selection.getValue();
		try {
			SwingUtilities.invokeAndWait(() -> {
				ItemListDialog dialog = new ItemListDialog(new JFrame(), "", false);
				assertEquals(base, dialog.list.getModel().getElementAt(0));
				assertEquals(box, dialog.list.getModel().getElementAt(dialog.list.getModel().getSize() - 1));
				dialog.list.setSelectedIndex(dialog.list.getModel().getSize() - 1);
				MouseEvent twice = new MouseEvent(dialog.list, MouseEvent.MOUSE_CLICKED, 0L, 0, 5, 5, 2, false);
				for (MouseListener l : dialog.list.getMouseListeners()) {
					l.mouseClicked(twice);
				}
				dialog.dispose();
			});
			assertSame(box, selection.getValue(), "the chosen model is applied");
		} finally {
			AppContext3.getInstance().close(box);
			AppContext3.getInstance().setBaseModel(oldBase);
			selection.assign(before);
		}
	}

	/** On a platform that reports the popup trigger on the press, a right-click selects the row under it for its menu. */
	@Test
	void aPopupTriggerOnThePressSelectsTheRowUnderThePointer() throws Exception {
		new AppContext2();
		Item box = model("box");
		AppContext3.getInstance().register(box);
		try {
			SwingUtilities.invokeAndWait(() -> {
				ItemListDialog dialog = new ItemListDialog(new JFrame(), "", false);
				int last = dialog.list.getModel().getSize() - 1;
				Point at = dialog.list.indexToLocation(last);
				MouseEvent press = new MouseEvent(dialog.list, MouseEvent.MOUSE_PRESSED, 0L, 0, at.x + 2, at.y + 2, 1, true,
						MouseEvent.BUTTON3);
				for (MouseListener l : dialog.list.getMouseListeners()) {
					l.mousePressed(press);
				}
				assertEquals(last, dialog.list.getSelectedIndex());
				dialog.dispose();
			});
		} finally {
			AppContext3.getInstance().close(box);
		}
	}
}
