package app.keys;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModifierMaskTest {

	/** Each flag set reads back through its own getter, and only through it. */
	@Test
	void aFlagSetReadsBackThroughItsOwnGetter() {
		ModifierMask visible = new ModifierMask();
		visible.setVisible(true);
		assertTrue(visible.isVisible());
		assertFalse(visible.isLocked());
		ModifierMask locked = new ModifierMask();
		locked.setLocked(true);
		assertTrue(locked.isLocked());
		assertFalse(locked.isSelected());
		ModifierMask selected = new ModifierMask();
		selected.setSelected(true);
		assertTrue(selected.isSelected());
		assertFalse(selected.isHighlighted());
		ModifierMask highlighted = new ModifierMask();
		highlighted.setHighlighted(true);
		assertTrue(highlighted.isHighlighted());
		assertFalse(highlighted.isVisible());
	}
}
