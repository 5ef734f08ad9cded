package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The effects tab of the settings: its sliders set the image adjustments of the session. */
class EffectsPanelTest {

	@Test
	void slidersSetTheSessionsAdjustments(@TempDir Path home) throws Exception {
		new PathResolver(home);
		AppContext2 session = new AppContext2();
		SwingUtilities.invokeAndWait(() -> {
			EffectsPanel panel = new EffectsPanel(new ComponentHost(session, new JFrame()));
			JSlider brightness = (JSlider) SettingsDialog3Test.find(panel,
					c -> c instanceof JSlider s && s.getMinimum() == -100 && s.getMaximum() == 100);
			brightness.setValue(40);
			assertEquals(0.4f, session.getBrightness(), 1e-6);
			brightness.setValue(-25);
			assertEquals(-0.25f, session.getBrightness(), 1e-6);
		});
	}
}
