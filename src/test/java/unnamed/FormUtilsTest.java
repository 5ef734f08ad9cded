package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class FormUtilsTest {

	@Test
	void aRowOfTheShortFormIsWrittenWithZeroValues() {
		CheckRow row = FormUtils.addCheckRow(new JPanel(), "", 1);
		CheckState state = new CheckState();
		FormUtils.writeCheckRow(row, state);
		assertTrue(state.checked);
		assertTrue(state.optionChecked);
		assertEquals(0f, state.value1);
		assertEquals(0f, state.value2);
		assertEquals(0f, state.value3);
	}
}
