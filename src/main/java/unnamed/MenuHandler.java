package unnamed;

/**
 * The tree table of a list shown in the project panel: it shows the rows of the list and listens
 * to the list, building its rows again when it changes. The settings are those of the list's table.
 */
public class MenuHandler extends DraggableTreeTable implements Listener {

	private static final long serialVersionUID = 1L;

	private final PropertyStore settings;
	private int changeCount;

	public MenuHandler(Observable2 source, PropertyStore settings) {
		super(source, settings, settings, null);
		this.settings = settings;
		if (source != null) {
			source.addListener(this);
		}
	}

	public Observable2 getSource() {
		return database;
	}

	public PropertyStore getSettings() {
		return settings;
	}

	/** The rows of the list: its tree, built afresh. */
	@Override
	protected SceneNode createRootNode() {
		return database.getRootNode(true);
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
		reload();
	}
}
