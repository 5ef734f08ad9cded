package unnamed;

/**
 * Keeps the rows of the debug list of a workspace up to date in the project panel.
 */
public class DebugHandler extends MenuHandler {

	public DebugHandler(DebugPanel panel, PropertyStore settings) {
		super(panel, settings);
	}
}
