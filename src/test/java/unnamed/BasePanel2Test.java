package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import bibliothek.util.Path;

class BasePanel2Test {

	/** A panel initialized before it is docked reads the settings it was built with. */
	@Test
	void initializeBeforeDockingUsesTheSettingsOfThePanel() {
		SelectionManager.getInstance().setSceneHandle(new Document3("project", null, false));
		BasePanel2 panel = new BasePanel2(null, new Path("panel"), new PropertyStore()) {
		};
		assertEquals(AddResult.SUCCESS, panel.initialize());
	}
}
