package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import geometry.MutablePoint3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The keyframe table of an item of the 4D planning window, opened from the main window. */
class EntryTableDialogTest {

	/**
	 * The main window's entry opens the keyframe table on the selected item: with two keys taken from the
	 * item's pose, a key's check column ticks, and the table's insert button shows the timeline player,
	 * which plays and stops.
	 */
	@Test
	void theEntryOpensTheKeysOfTheSelectedItemAndPlaysThem(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame main = ApplicationFrame.getInstance();
		SessionFixture.clickEntry("MainFrame6");
		MainFrame6 planning = SessionFixture.await(MainFrame6.class);
		Sphere2 item = new Sphere2(main.getContext(), document);
		item.setCenter(new MutablePoint3d(1, 2, 3), null, false);
		document.getDataSet().getRoot().addChild(item);
		SelectionManager.getInstance().select(item);
		Timeline timeline = planning.getStatusMonitor();
		List<PlaybackState> states = new ArrayList<>();
		timeline.addListener(new PairVisitor() {
			public void link(PlaybackState current, PlaybackState next) {
				states.add(next);
			}

			public boolean isInRange(long from, long to) {
				return true;
			}

			public boolean isReady() {
				return true;
			}

			public void attach(PairVisitor sub) {
			}
		});
		try {
			SessionFixture.clickEntry("EntryTableDialog");
			EntryTableDialog dialog = SessionFixture.await(EntryTableDialog.class);
			JTable table = SessionFixture.find(dialog.getContentPane(), JTable.class);
			List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
			buttons.removeIf(b -> b.getActionListeners().length == 0); // insert, new row, apply
			SwingUtilities.invokeAndWait(() -> {
				buttons.get(1).doClick(); // a second key
				for (int row = 0; row < 2; row++) { // each key takes the item's pose from its menu
					table.setRowSelectionInterval(row, row);
					new ArrayList<>(new ClickContext(table, dialog, 5, 5).actions()).get(0).getAction().run();
				}
				table.setValueAt(true, 1, 2);
			});
			assertEquals(2, table.getRowCount());
			assertTrue(table.isCellEditable(1, 2), "the check column is edited in place");
			assertTrue(dialog.currentEntry.getItem(1).isClamped(), "the tick reaches the key");
			SwingUtilities.invokeAndWait(() -> {
				buttons.get(2).doClick(); // apply the keys
				buttons.get(0).doClick(); // and play them
			});
			TimerDialog player = SessionFixture.await(TimerDialog.class);
			SwingUtilities.invokeAndWait(player.firstButton::doClick);
			SwingUtilities.invokeAndWait(SessionFixture.button(player, ClearOptionsAction.class)::doClick);
			assertEquals(PlaybackState.PLAY, states.get(0));
			assertEquals(PlaybackState.STOP, states.get(states.size() - 1), "it may pause at the end of its range first");
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				timeline.getWindow().dispose();
				EntryTableDialog.getInstance().dispose();
				planning.setVisible(false);
				main.dispose();
			});
		}
	}
}
