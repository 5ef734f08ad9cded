/*
 * An abstract tree node that adds a set of ActionKey properties to the Settings4 property model.
 * setValue, getValue, getText and getState each look up the key's ordinal in a lazily built table
 * to get a case number from 1 to 7, and answer per case; keys that are not ActionKeys go to the
 * superclass. Path building, ancestor walks and connect all climb through getParent. The Document3
 * held in context supplies the finder, store and data set, and each of these is null when no
 * context is set. A static shared-children array, set for all nodes at once, decides whether
 * setValue fires change events.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

@Deprecated
public abstract class AbstractTreeNode extends Settings4
{

	@TypeUseMarker
	protected Document3 context;
	/**
	 * Cached table from ActionKey ordinal to case number. It is volatile so a fully built array is
	 * seen by other threads. A slot left unset reads 0, which matches no case in any switch.
	 */
	private static volatile int[] switchMap;

	protected AbstractTreeNode()
	{}
	protected AbstractTreeNode(final @TypeUseMarker Document3 context)
	{
		this.context =context;
	}

	/**
	 * Superclass settings are copied first, then the same Document3 reference is shared with the
	 * source node.
	 */
	protected void copyFrom(AbstractTreeNode policy) {
		super.copySettings(policy);
		this.context = policy.context;
	}

	@Override
	public Stream<PropertyKey3> getPropertyKeys()
	{
		// Superclass keys come first, then every ActionKey constant in declaration order.
		return Stream.concat(super.getPropertyKeys(), Stream.of(ActionKey.values()));
	}

	@Override
	public boolean setValue(PropertyKey3 property, Object edit, boolean autoCommit)
	{
		// Read once up front. When it is non-null, cases 5 and 7 still act but fire no change
		// event.
		Settings4[] sharedChildren = getSharedChildren();
		ActionKey actionKey= property.asType(ActionKey.class);
		if(actionKey == null)
			return super.setValue(property, edit, autoCommit);
		Object old = getValue(property);
		// Cases: 1 PATH_NAME, 2 PATH_TYPE and 3 PARENT change nothing but report success; 4
		// LOCALIZE and 6 FOLLOW_LINK report failure.
		switch(getSwitchMap()[actionKey.ordinal()]) {
			case 1: case 2:
			case 3:
				return true;
			case 4:
			case 6:
				return false;
			case 5:
				// An edit that is not a Boolean is rejected for SHOWNAME and the selection is left
				// untouched.
				if((edit instanceof Boolean)) {
					setSelected(((Boolean)edit).booleanValue(), autoCommit);
					if(sharedChildren != null) {
						return false;
					} else {
						fireChanged(property, old);
						return true;
					}
				} else {
					return false;
				}
			// REMOVE always triggers the global refresh. With shared children set it breaks out
			// and ends at the error log below, returning false.
			case 7:
				AppContext.getInstance().refresh();
				if(sharedChildren != null) {
					break;
				} else {
					fireChanged(property, old);
					return true;
				}
		}
		String message = messages[11] + getClass().getSimpleName() + messages[1] + property + "";
		Log.LOG.error(message);
		return false;
	}

	@Override
	public Object getValue(PropertyKey3 property) {
		ActionKey actionKey = property.asType(ActionKey.class);
		if (actionKey == null)
			return super.getValue(property);
		// For example, PATH_NAME maps to 1 and returns the NAME texts from the root down to this
		// node.
		switch (getSwitchMap()[actionKey.ordinal()]) {
			case 1:
				return getPath(AttributeKey.NAME);
			case 2:
				return buildPathList();
			case 3:
				return getParent();
			case 4:
				return null;
			case 5:
				return isSelected();
			case 6:
			case 7:
				return null;
			default:
				String message = messages[11] + getClass().getSimpleName() + messages[0] + property + "";
				Log.LOG.error(message);
				return null;
		}
	}

	@Override
	public String getText(PropertyKey3 property) {
		ActionKey actionKey = property.asType(ActionKey.class);
		if (actionKey == null)
			return super.getText(property);
		// Only SHOWNAME has a text form, "true" or "false"; any other action key logs an error and
		// yields null.
		switch (getSwitchMap()[actionKey.ordinal()]) {
			case 5:
				return Objects.toString(Boolean.valueOf(isSelected()));
			default:
				String message = messages[9] + getClass().getSimpleName() + messages[2] + property + "";
				Log.LOG.error(message);
				return null;
		}
	}

	@Override
	public AccessMode getState(PropertyKey3 key, Object value) {
		ActionKey actionKey = key.asType(ActionKey.class);
		if (actionKey == null)
			return super.getState(key, value);
		// LOCALIZE, SHOWNAME and FOLLOW_LINK are always enabled, REMOVE is disabled on read-only
		// nodes, and PATH_NAME, PATH_TYPE and PARENT use the default state.
		switch (getSwitchMap()[actionKey.ordinal()]) {
			case 4:
				return AccessMode.ENABLED;
			case 5:
				return AccessMode.ENABLED;
			case 6:
				return AccessMode.ENABLED;
			case 7:
				return isReadOnly()?AccessMode.DISABLED:AccessMode.ENABLED;
			default:
				return getDefaultState();
		}
	}

	/**
	 * Returns null if this node is not a folder; otherwise climbs while the parent is also a
	 * folder and returns the last folder reached. Example: folder A inside folder B inside
	 * non-folder C, called on A, returns B.
	 */
	public AbstractTreeNode findEditableAncestor()
	{
		boolean enterLoop = getSharedChildren() != null;

		// climbs while the parent is a folder too
		for (AbstractTreeNode ui = this; enterLoop || ui != null; enterLoop = false)
		{
			if (!ui.isFolder())
				return null;

			AbstractTreeNode parent = ui.getParent();
			if (parent == null || !parent.isFolder())
				return ui;
			ui = parent;
		}
		return null;
	}

	/**
	 * Returns the first node on the way up whose parent is not a folder, or which Item3 counts as
	 * top level. Reaching a node with no parent, including this node itself, gives null.
	 */
	public AbstractTreeNode findLastEditable()
	{
		AbstractTreeNode item = this;
		// climbs through folder parents until a top-level item is reached
		while(true)
		{
			AbstractTreeNode parentUI = item.getParent();
			if( parentUI == null)
				return null;
			if ( !parentUI.isFolder() || Item3.isTopLevel(item))
				return item;
			item = parentUI;
		}
	}

	public abstract AbstractTreeNode getParent();

	public abstract boolean acceptsChild(AbstractTreeNode child);

	public boolean isFolder()
	{ return false; }

	public boolean hasEditableAncestor()
	{ return findEditableAncestor() != null; }

	public Finder getPolicy()

	{ return context != null ? context.getFinder() : null; }

	public DelegatingEntry getStore()

	{ return context != null ? context.getStore() : null; }

	public DataSet getSession()

	{ return context != null ? context.getDataSet() : null; }

	public Document3 getOwner()

	{ return context; }

	public String getLabel()
	{ return isReadOnly()?messages[8]:messages[13]; }

	public abstract boolean isSelected();
	public abstract void setSelected(boolean selected, boolean select);
	protected abstract boolean isLocked();

	/**
	 *
	 * @return true if connection established
	 *
	 */
	public boolean connect(AbstractTreeNode account)
	{
		// A parent that refuses this node is only logged and does not stop the connection; only
		// the target's refusal makes it fail.
		if (account == null)
			return false;

		AbstractTreeNode parent = getParent();
		AbstractTreeNode child = account;

		if (parent != null && !parent.canAccept(this))
		{
			String message = messages[10] + getDisplayName() + messages[7] + parent.getDisplayName();
			Log.LOG.error(message);
		}
		if (!child.canConnectTo(this))
		{
			String message = messages[5] + getDisplayName() + messages[3] + child.getDisplayName();
			Log.LOG.error(message);
			// The parent is asked again here, but its answer is not used.
			if (parent != null)
				parent.canConnectTo(this);
			return false;
		}

		// On success both this node and the document's finder, if any, are marked modified.
		setModified(true);
		Finder policy = getPolicy();
		if (policy != null)
			policy.setModified(true);
		return true;
	}

	protected abstract boolean canConnectTo(AbstractTreeNode to);

	protected abstract boolean canAccept(AbstractTreeNode to);

	/**
	 * Recurses to the root first, so the list runs from the root down. For example, root text "a"
	 * with child "b" gives ["a","b"]. A new list is created at the root so each level can append
	 * to it. A null key logs an error and gives an empty list.
	 */
	public @TypeUseAnnotation List<String> getPath(PropertyKey3 key) {
		if (key == null) {
			Log.LOG.error(messages[6]);
			return new ArrayList<>();
		} else {
			String text = getText(key);
			List<String> path = getParent() == null ? new ArrayList<>() : getParent().getPath(key);
			path.add(text);
			return path;
		}
	}
	/**
	 * The path key is resolved through RuleManager on every call; if none is found, an error is
	 * logged and an empty list is returned.
	 */
	private List<String> buildPathList() {
		PropertyKey3 pathKey = RuleManager.getInstance()
				.findItem(messages[12], this);
		if(pathKey == null) {
			Log.LOG.error(messages[4]);
			return new ArrayList<>();
		} else {
			return getPath(pathKey);
		}
	}

	@Override
	public boolean accept(ItemGroup t) {
		return acceptWith(t, this);
	}

	/**
	 * Returns the cached table if present. Otherwise it builds one sized to ActionKey.values(),
	 * setting each constant in its own try so that a constant missing at run time leaves its slot
	 * at 0 without failing the others. Two threads calling at once may each build a table; the
	 * contents are identical and the last write wins.
	 */
	static int[] getSwitchMap() {
		try {
			int[] cached = switchMap;
			if (cached != null) {
				return cached;
			}
		} catch (NoSuchFieldError error) {
			throw toError(error);
		}

		int[] map = new int[ActionKey.values().length];

		try {
			map[ActionKey.FOLLOW_LINK.ordinal()] = 6;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.LOCALIZE.ordinal()] = 4;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.PARENT.ordinal()] = 3;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.PATH_NAME.ordinal()] = 1;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.PATH_TYPE.ordinal()] = 2;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.REMOVE.ordinal()] = 7;
		} catch (NoSuchFieldError error) {
			;
		}

		try {
			map[ActionKey.SHOWNAME.ordinal()] = 5;
		} catch (NoSuchFieldError error) {
			;
		}

		switchMap = map;
		return map;
	}

	/**
	 * A single array for all nodes, not per instance; setValue reads it on every call.
	 */
	static private Settings4[] sharedChildren;

	static public void setSharedChildren(Settings4[] sharedChildren) {
		AbstractTreeNode.sharedChildren = sharedChildren;
	}

	static public Settings4[] getSharedChildren() { return sharedChildren; }

	private static NoSuchFieldError toError(NoSuchFieldError error) {
		return error;
	}

	/**
	 * Filled once in the static block. Its entries serve as log prefixes, separators and the two
	 * labels.
	 */
	private static final String[] messages;


	static {
		final String[] values = new String[14];
		int i  = 0;
		String val = "";
		int mul = val.length();
		int base = 10;
		// The static block also starts every node with no shared children.
		setSharedChildren(null);
		int key = 80;
		boolean lastPart = false;
		int value = -1;
		// decodes the packed message table, chunk by chunk
		if (val.isEmpty()) Arrays.fill(values, ""); else
		while (true) {
			value++;
			char[] chars = val.substring(value, value + base).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] ^= key ^ (index % 7 == 0 ? 66 : index % 7 == 1 ? 62 : index % 7 == 2 ? 38 : index % 7 == 3 ? 58 : index % 7 == 4 ? 105 : index % 7 == 5 ? 95 : 117);
			values[i++] = new String(chars).intern();
			if ((value += base) < mul) {
				base = val.charAt(value);
				continue;
			}
			if (lastPart)
				break;
			// the table continues in a second packed string
			lastPart = true;
			val = "";
			mul = val.length();
			base = 4;
			key = 45;
			value = -1;
		}

		messages = values;
	}
}
