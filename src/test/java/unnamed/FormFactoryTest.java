package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FormFactoryTest {

	/** The slider of a slider row made with a value stands at that value. */
	@Test
	void theSliderWithAValueStandsAtIt() throws Exception {
		JSlider slider = FlyWalkView3DTest.onEdt(() -> {
			JPanel panel = FormFactory.createSliderPanelWithValue(new PropertyStore(), "opacity", "", 30);
			return SessionFixture.find(panel, JSlider.class);
		});
		assertEquals(30, slider.getValue());
	}
}
