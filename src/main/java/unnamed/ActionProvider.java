package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Builds the action entries of an item's property form: the rows of buttons and toggles that act on the item
 * (rename, remove, colour, lock, export, share...), each shown with the access mode it is given (a hidden one
 * is left out).
 */
public abstract class ActionProvider {
	/** The size of the action buttons. */
	protected int buttonSize = 32;
	/** The layout of the action entries. */
	protected ActionGroup actionContext = SwingUiHelper.createCaptionDefault();
	/** The entry shown first in a row of actions; none unless a provider sets one. */
	protected ComponentHost2 defaultAction;

	/**
	 * The main action entries: the listing, report, table and order entries of the item, each shown with its
	 * mode, and the pivot entries.
	 */
	public List<ComponentHost2> buildActions(Accessor accessor, AccessMode listing, AccessMode report,
			AccessMode table, AccessMode order) {
		List<ComponentHost2> result = new ArrayList<>();
		addOption(result, accessor, ActionType.LIST_ASSEMBLY, listing);
		addButton(result, accessor, ActionType.EXPORT, report);
		addOption(result, accessor, ActionType.PROPAGATE, table);
		addButton(result, accessor, ActionKey.PARENT, order);
		addPivotActions(accessor, result);
		return result;
	}

	/** The secondary action entries; none here. */
	public List<ComponentHost2> buildSecondaryActions(Accessor accessor) {
		return new ArrayList<>();
	}

	/** The action entries of the item's menu. */
	public abstract List<ComponentHost2> buildMenuActions(Accessor accessor);

	/** The toggle that locks the item. */
	public abstract BooleanOption buildLockToggle(Accessor accessor, AccessMode mode);

	/** The action entries shown for a hidden item. */
	public abstract List<ComponentHost2> buildHiddenActions(Accessor accessor);

	/** The default action entry. */
	public abstract ComponentHost2 getDefaultAction(AccessMode create, AccessMode order, Accessor accessor);

	/** Adds the entries of the item's pivots; none here. */
	protected void addPivotActions(Accessor accessor, List<ComponentHost2> result) {
	}

	/**
	 * The entries of all the actions on an item, each shown with its mode: rename, remove, colour, lock, print
	 * (the item's name shown in reports), export, share, and freeze (propagating the item's settings).
	 */
	protected List<ComponentHost2> buildAllActions(Accessor accessor, AccessMode rename, AccessMode remove,
			AccessMode colour, AccessMode lock, AccessMode print, AccessMode export, AccessMode share,
			AccessMode freeze) {
		List<ComponentHost2> result = new ArrayList<>();
		addOption(result, accessor, AttributeKey.NAME, rename);
		addButton(result, accessor, ActionKey.REMOVE, remove);
		addOption(result, accessor, PropertyKey.COLOR, colour);
		if (lock != AccessMode.HIDDEN) {
			result.add(buildLockToggle(accessor, lock));
		}
		addOption(result, accessor, ActionKey.SHOWNAME, print);
		addButton(result, accessor, ActionType.EXPORT, export);
		addButton(result, accessor, ActionType.SHARE, share);
		addOption(result, accessor, ActionType.PROPAGATE, freeze);
		return result;
	}

	private void addOption(List<ComponentHost2> result, Accessor accessor, PropertyKey3 key, AccessMode mode) {
		if (mode == AccessMode.HIDDEN) {
			return;
		}
		ButtonFactory toggle = new ButtonFactory(new Messages(key.name()), null, (String) null, buttonSize, mode, false,
				JToggleButton.class);
		result.add(new ButtonParameterWidget(new Messages(key.name()), key, accessor, toggle, actionContext));
	}

	private void addButton(List<ComponentHost2> result, Accessor accessor, PropertyKey3 key, AccessMode mode) {
		if (mode == AccessMode.HIDDEN) {
			return;
		}
		ButtonFactory button = new ButtonFactory(new Messages(key.name()), null, (String) null, buttonSize, mode, true,
				JButton.class);
		button.withAction(ButtonFactory.createAction(() -> accessor.setValue(key, null, true)));
		result.add(new ButtonParameterWidget(new Messages(key.name()), key, accessor, button, actionContext));
	}
}
