package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void untranslatedKeysAreTheirOwnPatternExtraArgumentsAreAppended() {
		// the translation tables are hidden here, so every key is untranslated
		assertFalse(Messages.hasKey("{0} of {1}"));
		assertEquals("3 of 7", Messages.format("{0} of {1}", 3, 7));
		assertEquals("3 of 7 extra", Messages.format("{0} of {1}", 3, 7, "extra"));
		assertEquals("plain", Messages.format("plain"));
		assertEquals("4 files", new Messages("{0} files", 4).toString());
		assertEquals("", Messages.DEFAULT.toString());
	}
}
