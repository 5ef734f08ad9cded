package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TimerDialogTest {

	@Test
	void demoMainOpensThePlayerAndPlayDrivesItsTimeline() throws Exception {
		TimerDialog.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {});
		TimerDialog dialog = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof TimerDialog && w.isShowing()) {
				dialog = (TimerDialog) w;
			}
		}
		assertNotNull(dialog, "the demo shows a TimerDialog");
		assertNotNull(dialog.controller, "the window is driven by a timeline");
		assertSame(dialog, dialog.controller.getWindow());

		List<PlaybackState> states = new ArrayList<>();
		int[] ticks = new int[1];
		dialog.controller.addListener(new PairVisitor() {
			public void link(PlaybackState current, PlaybackState next) {
				states.add(next);
			}

			public boolean isInRange(long from, long to) {
				ticks[0]++;
				return true;
			}

			public boolean isReady() {
				return true;
			}

			public void attach(PairVisitor sub) {
			}
		});
		TimerDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> d.firstButton.doClick());
		assertTrue(d.firstButton.isSelected());
		assertFalse(d.secondButton.isSelected());
		assertTrue(states.contains(PlaybackState.PLAY), "play is passed to the timeline's listeners: " + states);
		for (int i = 0; i < 100 && ticks[0] == 0; i++) { // a tick each second, none when it comes under a second after the last
			Thread.sleep(100);
		}
		assertTrue(ticks[0] > 0, "the playing timeline tells its listeners the time");
		SwingUtilities.invokeAndWait(() -> d.secondButton.doClick());
		assertTrue(d.secondButton.isSelected());
		assertEquals(PlaybackState.PAUSE, states.get(states.size() - 1));
		SwingUtilities.invokeAndWait(d::dispose);
	}
}
