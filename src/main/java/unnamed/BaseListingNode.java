package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * The form of a listing node: one entry, the button that clears the view shown for the node (see
 * {@link SelectNullAction}); the shared {@link #pivot} key gives the button of a document's pivots.
 */
public abstract class BaseListingNode implements ItemComponentProvider {
	/** The key of the button that shows a document's pivots; enabled while the document has pivots. */
	public static final PredicatedProperty<Document2, ButtonFactory> pivot = Accessor.create(PropertyType.BUTTON, "",
			document -> new ButtonFactory(Messages.EMPTY, Messages.EMPTY, (String) null, 16,
					document.hasPivots() ? AccessMode.ENABLED : AccessMode.DISABLED, true, JButton.class),
			(document, factory) -> false, document -> document.hasPivots() ? AccessMode.ENABLED : AccessMode.DISABLED);

	@Override
	public List<ComponentHost2> getItems(Accessor accessor) {
		List<ComponentHost2> items = new ArrayList<>();
		items.add(createItem(AccessMode.ENABLED, AccessMode.ENABLED, accessor));
		return items;
	}

	/**
	 * The entry of the node: the button that clears the node's view, shown with {@code mode} ({@code access} is
	 * the access of the button itself).
	 */
	public ComponentHost2 createItem(AccessMode access, AccessMode mode, Accessor accessor) {
		if (mode == AccessMode.HIDDEN) {
			return ActionContext.hiddenItem;
		}
		ButtonFactory button = new ButtonFactory(Messages.EMPTY, Messages.EMPTY, (String) null, 16, access, true,
				JButton.class).withAction(new SelectNullAction(this, "", accessor));
		return new ButtonParameterWidget(Messages.EMPTY, ActionKey.PARENT, accessor, button, null);
	}

	@Override
	public String getName(Accessor accessor) {
		return accessor == null ? "" : accessor.getTitle();
	}
}
