package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class AbstractMenuEntryTest {

	/** An entry disabled, as a node's menu disables what the user may not do, makes a disabled menu item. */
	@Test
	void aDisabledEntryMakesADisabledMenuItem() {
		MenuEntry entry = new LabeledItem(new Messages("run"), () -> {
		}).setEnabled(false);
		assertFalse(entry.createMenuItem().isEnabled());
	}
}
