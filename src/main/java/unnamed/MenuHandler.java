package unnamed;

/**
 * Keeps the tree of rows of a list shown in the project panel up to date: it listens to the list
 * and builds its rows again when it changes. The settings are those of the list's table.
 */
public class MenuHandler implements Listener {

	private final Observable2 source;
	private final PropertyStore settings;
	private SceneNode view;
	private int changeCount;

	public MenuHandler(Observable2 source, PropertyStore settings) {
		this.source = source;
		this.settings = settings;
		if (source != null) {
			source.addListener(this);
			view = source.createView(true);
		}
	}

	public Observable2 getSource() {
		return source;
	}

	public PropertyStore getSettings() {
		return settings;
	}

	/** The rows of the list as they were at its last change. */
	public SceneNode getView() {
		return view;
	}

	/** The number of changes of the list seen so far. */
	public int getChangeCount() {
		return changeCount;
	}

	@Override
	public Class<? extends Listener> getListenerType() {
		return MenuHandler.class;
	}

	@Override
	public void onEvent(PropertyHolder event) {
		refresh();
	}

	@Override
	public void onItemChange(PropertyHolder event) {
		refresh();
	}

	/** Builds the rows of the list again. */
	public void refresh() {
		changeCount++;
		if (source != null) {
			view = source.createView(true);
		}
	}
}
