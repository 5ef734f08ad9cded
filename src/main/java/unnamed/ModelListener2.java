package unnamed;

import java.util.EventListener;

/**
 * Observer of an {@link ItemTree}: told when its tree was changed or released, and when an item
 * was added to it, changed or removed from it.
 */
public interface ModelListener2 extends EventListener {

	void treeChanged(SettingsPropertyHolder holder);

	void treeReleased(SettingsPropertyHolder holder);

	void itemAdded(SettingsPropertyHolder holder);

	void itemChanged(SettingsPropertyHolder holder);

	void itemRemoved(SettingsPropertyHolder holder);
}
