package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

/** The document panel: its undo and redo buttons walk the stations shown, its search button selects the station. */
class DocumentPanelTest {

	@Test
	void undoRedoAndSearchButtonsActOnTheStationsOfTheDocument(@TempDir Path dir) throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		DocumentPanel[] panel = new DocumentPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new DocumentPanel(new AppContext5(), 1, "scan"));
		PanoramaView document = panel[0].getDocument();
		Attribute first = new Attribute(dir.resolve("station1"));
		Attribute second = new Attribute(dir.resolve("station2"));
		document.setLocator(first);
		document.setLocator(second);

		// the buttons in the order the panel adds them: save, search, help, undo, redo
		List<SimpleButtonAction> buttons = new ArrayList<>();
		DockActionSource source = panel[0].getLocalActionOffers();
		for (int i = 0; i < source.getDockActionCount(); i++) {
			DockAction action = source.getDockAction(i);
			if (action instanceof SimpleButtonAction button) {
				buttons.add(button);
			}
		}
		assertEquals(5, buttons.size());
		SimpleButtonAction search = buttons.get(1);
		SimpleButtonAction undo = buttons.get(3);
		SimpleButtonAction redo = buttons.get(4);

		SwingUtilities.invokeAndWait(() -> undo.action(panel[0]));
		assertSame(first, document.getLocator());
		SwingUtilities.invokeAndWait(() -> redo.action(panel[0]));
		assertSame(second, document.getLocator());

		SwingUtilities.invokeAndWait(() -> search.action(panel[0]));
		assertSame(second, ctx.getSelected());
	}

	/** On a touch screen the panel has no undo and redo buttons, and a change of the history passes them by. */
	@Test
	void aTouchScreenPanelWithoutHistoryButtonsTakesAHistoryChange() throws Exception {
		new AppContext2().initialize();
		Feature.TOUCH_SCREEN.setEnabled(true);
		try {
			DocumentPanel[] panel = new DocumentPanel[1];
			SwingUtilities.invokeAndWait(() -> panel[0] = new DocumentPanel(new AppContext5(), 1, "scan"));
			DataEvent change = new DataEvent(panel[0].getDocument(), EventType4.EVT_TYPE_HISTORY_CHANGE);
			SwingUtilities.invokeAndWait(() -> panel[0].onEvent(change));
		} finally {
			Feature.TOUCH_SCREEN.setEnabled(false);
		}
	}
}
