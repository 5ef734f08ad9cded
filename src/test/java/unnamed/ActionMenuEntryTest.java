package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ActionMenuEntryTest {

	/** An entry that runs an action is no separator; one without an action is. */
	@Test
	void onlyAnEntryWithoutAnActionIsASeparator() {
		assertFalse(new LabeledItem(new Messages("confirm"), () -> {
		}).isSeparator());
		assertTrue(new LabeledItem(new Messages("title"), (Runnable) null).isSeparator());
	}
}
