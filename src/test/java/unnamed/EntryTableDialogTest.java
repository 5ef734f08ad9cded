package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import geometry.Matrix4;
import geometry.MutablePoint3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The keyframe table of an item of the 4D planning window, opened from the main window. */
class EntryTableDialogTest {

	/**
	 * The main window's entry opens the keyframe table on the selected item: with two keys taken from the
	 * item's pose, the item turned and moved between them, a key's check column ticks, and the table's insert
	 * button shows the timeline player, whose play moves the item from the first key's pose to the second's and
	 * whose stop puts it back at the first.
	 */
	@Test
	void theEntryOpensTheKeysOfTheSelectedItemAndPlaysThem(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame main = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			if (MainFrame6.getInstance() != null) {
				MainFrame6.getInstance().dispose(); // made by a test before: its shots would join the range played
			}
		});
		SessionFixture.clickEntry("MainFrame6");
		MainFrame6 planning = SessionFixture.await(MainFrame6.class);
		Sphere2 item = new Sphere2(main.getContext(), document);
		item.setCenter(new MutablePoint3d(1, 2, 3), null, false);
		document.getDataSet().getRoot().addChild(item);
		SelectionManager.getInstance().select(item);
		Matrix4 moved = new Matrix4(new float[] { 0.8660254f, -0.5f, 0, 2, 0.5f, 0.8660254f, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1 });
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
					item.setTransform(moved); // turned by 30 degrees and moved by 1 after the first key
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
			assertEquals(1f, item.getTransform().m03, 1e-4f, "the player starts at the first key");
			SwingUtilities.invokeAndWait(player.firstButton::doClick);
			boolean between = false;
			for (int i = 0; i < 250 && !states.contains(PlaybackState.PAUSE); i++) { // 1 s: 1 unit, 30 degrees
				Matrix4 now = item.getTransform();
				between |= now.m03 > 1.1f && now.m03 < 1.9f && now.m10 > 0.05f && now.m10 < 0.45f;
				Thread.sleep(20);
			}
			assertTrue(between, "the item turns and moves on its way");
			assertTrue(item.getTransform().epsilonEquals(moved, 1e-4f), "at the end of the range it is at the second key");
			SwingUtilities.invokeAndWait(SessionFixture.button(player, ClearOptionsAction.class)::doClick);
			assertEquals(PlaybackState.PLAY, states.get(0));
			assertEquals(PlaybackState.PAUSE, states.get(1));
			assertEquals(PlaybackState.STOP, states.get(2));
			assertEquals(1f, item.getTransform().m03, 1e-4f, "back at the first key on stop");
			assertEquals(0f, item.getTransform().m10, 1e-4f);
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

	/**
	 * With a key added and not applied, the entry on another item asks whether to leave the edits; cancelled, the
	 * table shows the keys of the other item.
	 */
	@Test
	void theEntryOnAnotherItemShowsItsKeysWhenLeavingTheEditsIsCancelled(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		Document3 document = SessionFixture.startSession(project);
		ApplicationFrame main = ApplicationFrame.getInstance();
		SessionFixture.clickEntry("MainFrame6");
		MainFrame6 planning = SessionFixture.await(MainFrame6.class);
		Sphere2 first = new Sphere2(main.getContext(), document);
		Sphere2 second = new Sphere2(main.getContext(), document);
		document.getDataSet().getRoot().addChild(first);
		document.getDataSet().getRoot().addChild(second);
		try {
			SelectionManager.getInstance().select(first);
			SessionFixture.clickEntry("EntryTableDialog");
			EntryTableDialog dialog = SessionFixture.await(EntryTableDialog.class);
			List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
			buttons.removeIf(b -> b.getActionListeners().length == 0); // insert, new row, apply
			SwingUtilities.invokeAndWait(buttons.get(1)::doClick); // a key not applied
			SelectionManager.getInstance().select(second);
			SessionFixture.clickEntry("EntryTableDialog");
			JDialog ask = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JOptionPane.class) != null);
			List<JButton> answers = SessionFixture.all(ask.getContentPane(), JButton.class);
			SwingUtilities.invokeAndWait(answers.get(answers.size() - 1)::doClick); // cancel, after OK
			for (int i = 0; i < 50 && dialog.currentEntry.getSource() != second; i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(() -> {
				assertSame(second, dialog.currentEntry.getSource());
				assertTrue(dialog.isShowing(), "the table shows the other item's keys");
			});
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
			SwingUtilities.invokeAndWait(() -> {
				EntryTableDialog.getInstance().dispose();
				planning.setVisible(false);
				main.dispose();
			});
		}
	}
}
