package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keys held down in the application, followed from the key events of the focus manager.
 */
public final class PressedKeys {

	private static final Set<Integer> pressed = ConcurrentHashMap.newKeySet();

	static {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				pressed.add(e.getKeyCode());
			} else if (e.getID() == KeyEvent.KEY_RELEASED) {
				pressed.remove(e.getKeyCode());
			}
			return false;
		});
	}

	private PressedKeys() {
	}

	/** Whether one of the given keys is held down. */
	public static boolean hasAnyOf(Integer... codes) {
		if (codes == null) {
			return false;
		}
		for (Integer code : codes) {
			if (code != null && pressed.contains(code)) {
				return true;
			}
		}
		return false;
	}

	/** Forgets the keys held (when the application loses the focus). */
	public static void clear() {
		pressed.clear();
	}
}
