package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The BaseFrame program (its own main).
 */
class BaseFrameTest {

	@Test
	void mainShowsTheFrameWithItsParts() throws Exception {
		BaseFrame.main(new String[0]);
		BaseFrame frame = SessionFixture.await(BaseFrame.class);
		assertNotNull(SessionFixture.find(frame.getContentPane(), JPanel.class), "the frame's content panel");
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
