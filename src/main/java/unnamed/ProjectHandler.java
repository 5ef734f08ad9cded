package unnamed;

/**
 * Keeps the rows of the input list of a workspace up to date in the project panel.
 */
public class ProjectHandler extends MenuHandler {

	public ProjectHandler(Input input, PropertyStore settings) {
		super(input, settings);
	}
}
