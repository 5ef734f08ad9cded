package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CustomSliderUITest {

	@Test
	void demoMainShowsASliderDrawnByTheCustomUi() throws Exception {
		SwingUtilities.invokeAndWait(() -> CustomSliderUI.main(new String[0]));
		JFrame frame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof JFrame && w.isShowing()
					&& ((JFrame) w).getContentPane().getComponentCount() == 1
					&& ((JFrame) w).getContentPane().getComponent(0) instanceof JSlider) {
				frame = (JFrame) w;
			}
		}
		assertNotNull(frame, "the demo shows a slider");
		JSlider slider = (JSlider) frame.getContentPane().getComponent(0);
		assertTrue(slider.getUI() instanceof CustomSliderUI);
		assertEquals(50, slider.getValue());
		JFrame f = frame;
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage image = new BufferedImage(slider.getWidth(), slider.getHeight(), BufferedImage.TYPE_INT_ARGB);
			slider.paint(image.createGraphics());
			// the thumb is drawn over the transparent slider
			int x = slider.getWidth() / 2;
			boolean drawn = false;
			for (int y = 0; y < image.getHeight() && !drawn; y++) {
				drawn = (image.getRGB(x, y) >>> 24) != 0;
			}
			assertTrue(drawn);
			f.dispose();
		});
	}
}
