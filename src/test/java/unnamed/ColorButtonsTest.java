package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorButtonsTest {

	@Test
	void createColorButtonWithoutSelectionModelMakesTheButton() {
		// the selection model is optional: without one the button is made and left unsynchronized
		assertNotNull(ColorButtons.createColorButton(null, null, null, Color.RED));
	}
}
