/*
 * Builds the Swing action widgets (buttons, toggles, option groups) that the inherited
 * ActionProvider framework shows for an accessor, adding item-specific entries only when the
 * accessor is an Item3. The primary, secondary, menu and hidden lists each start from a superclass
 * or base builder result and then append nodes such as an export/share pair, a list-assembly
 * column group, a lock toggle and a pivot section. Captions are read by index from the static
 * labels array, which the static initializer fills before any builder can run. Two static
 * AtomicBooleans are handed to the pivot and list-assembly group nodes as their collapsed flags,
 * so every node of a kind shares one flag.
 */
package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class ItemActionProvider extends ActionProvider
{
	static ResourceLocator locator;

	private static AtomicBoolean sectionEnabled;
	private static AtomicBoolean listEnabled;

	/**
	 * Button property built in the static block; its factory, its enabled-state function and its
	 * read-only choice all depend on isFixed of the item.
	 */
	private static final PredicatedProperty<Item3, ButtonFactory> lockAction;

	/**
	 * Twenty entries, indexed directly by the builders; any index outside 0..19 throws.
	 */
	private static final String[] labels;

	/**
	 * For an Item3 the superclass list gets one extra ActionGroupNode holding an export button and
	 * a share button; any other accessor gets the superclass list back unchanged, and the mode
	 * arguments are only forwarded to super.
	 */
	@Override
	public List<ComponentHost2> buildActions(final Accessor accessor, final AccessMode listing,
			final AccessMode report, final AccessMode table, final AccessMode order)
	{
		final List<ComponentHost2> result = super.buildActions(accessor, listing, report, table, order);

		if (!(accessor instanceof Item3))
		{
			return result;
		}

		ActionGroup group;

		final ActionGroup context = null;

		group = SwingUiHelper.createCaptionHelp();

		final Item3 obj = (Item3) accessor;

		final ReleaseAction action = new ReleaseAction(this, "", obj);

		final Messages caption = new Messages(labels[19]);
		final Messages tip = Messages.EMPTY;

		// Export button is 32 units and always enabled; the ReleaseAction bound to this provider
		// and item is what it runs.
		final ButtonFactory button = new ButtonFactory(caption, tip, (String) null, (String) null, 32,
				AccessMode.ENABLED, Boolean.TRUE, JButton.class, (Cursor) null, (String) null, (Action) action);

		final Messages caption2 = new Messages(labels[18]);
		final ButtonFactory share = buildSharingButton(obj);

		final ActionGroupNode node;

		// Index 0 with the caption-help group; context stays null for both widgets.
		node = new ActionGroupNode(null, 0, group, defaultAction, new ButtonParameterWidget(caption, ActionType.EXPORT,
				accessor, button, context), new ButtonParameterWidget(caption2, ActionType.SHARE, accessor, share, context));

		result.add(node);

		return result;
	}

	/**
	 * Unlike buildActions, a non-Item3 accessor gets an empty list here, not the superclass
	 * entries.
	 */
	@Override
	public List<ComponentHost2> buildSecondaryActions(final Accessor accessor)
	{
		final List<ComponentHost2> result = new ArrayList<>();

		if (!(accessor instanceof Item3))
		{
			return result;
		}

		result.addAll(super.buildSecondaryActions(accessor));

		final Item3 document = (Item3) accessor;

		addListAssemblyAction(accessor, result, document);
		return result;
	}

	/**
	 * Adds nothing unless the document has a list assembly; the group node shares the static
	 * listEnabled flag.
	 */
	private void addListAssemblyAction(final Accessor accessor, final List<ComponentHost2> result,
			final Item3 document)
	{
		if (!document.hasListAssembly())
		{
			return;
		}

		final ActionGroup actions;

		actions = new ActionGroup();

		final List<PropertyKey3> list = collectColumns(document);

		final Messages caption = new Messages(labels[8]);

		GroupParameterWidget<PropertyKey3> widget;

		widget = new GroupParameterWidget<>(caption, ActionType.LIST_ASSEMBLY, accessor, list, actions);

		final ActionGroupNode node = new ActionGroupNode(caption, widget);
		result.add(node.setCollapsedFlag(listEnabled));
	}

	/**
	 * Order is fixed: name, diameter and length first, then each property from Property.all whose
	 * exposure is not HIDE, then any sub-list columns from the rule manager; duplicates are not
	 * filtered.
	 */
	static List<PropertyKey3> collectColumns(final Item3 document)
	{
		final List<PropertyKey3> list;
		list = new ArrayList<>(Arrays.asList(AttributeKey.NAME, ColumnKey.DIAMETER, ColumnKey.LENGTH));

		Property.all().forEach(x ->
		{
			if (x.getExposure() != Visibility.HIDE)
			{
				list.add(x);
			}
		});
		addSubListColumns(document, list);
		return list;
	}

	/**
	 * Returns false without touching the list when the item is null or the rule manager is
	 * disabled; otherwise returns whatever applyTo reports.
	 */
	private static boolean addSubListColumns(final Item3 item, final List<PropertyKey3> list)
	{
		final RuleManager manager = RuleManager.getInstance();

		if ((item == null) || !manager.isEnabled())
		{
			return false;
		}

		final Consumer<BranchNode> consumer = x ->
		{
			// Each visited node is cast to WrappedNode, so applyTo must only pass that type.
			final WrappedNode wrapped = (WrappedNode) x;

			if (wrapped.getHandle() != EventType3.SUBLIST_COLUMN)
			{
				return;
			}
			final List<Value> children = wrapped.getChildren();

			// A sub-list column rule with no children is logged as an error and skipped rather
			// than failing the whole pass.
			if (CollectionUtil.isEmpty(children))
			{
				Log.LOG.error(labels[12] + item.getName());
				return;
			}

			final Value first = children.get(0);

			// Only the first child's name is used for the lookup; a name that resolves to no
			// property is skipped silently.
			final PropertyKey3 property = manager.findItem(first.getName(), item);

			if (property == null)
			{
				return;
			}
			list.add(property);

			Log.LOG.debug(labels[0] + property.name());
		};

		// Logging only; the depth does not change what gets collected.
		if (manager.getDepth() > 1)
		{
			Log.LOG.debug(labels[1] + item.getName());
		}
		return manager.applyTo(consumer, item);
	}

	/**
	 * Enabled only when the document is shareable; the tip carries the Sharing feature label only
	 * when it is not, and the button runs a RemoveItemAction at size 15.
	 */
	public static ButtonFactory buildSharingButton(final Item3 document)
	{
		String path;

		path = document.isShareable() ? "" : Feature.Sharing.getLabel();
		final Messages caption = new Messages(null, path);

		final RemoveItemAction action = new RemoveItemAction("", document);

		final AccessMode mode = document.isShareable() ? AccessMode.ENABLED
				: AccessMode.DISABLED;
		final Messages caption2 = new Messages(labels[17]);
		final ButtonFactory button = new ButtonFactory(caption2, caption, labels[14], 15, mode,
				Boolean.TRUE, JButton.class);
		button.withAction(action);
		return button;
	}

	/**
	 * A null document is logged and ignored; any exception while creating or showing the dialog is
	 * logged with its stack trace and not rethrown.
	 */
	public static void openDialog(final Document2 document)
	{
		try
		{
			if (document == null)
			{
				Log.LOG.error(labels[15]);
				return;
			}
		} catch (final Exception ex)
		{
			throw sneakyThrow(unwrapException(ex));
		}
		Log.LOG.info(labels[2] + document.getDisplayName() + "");

		DetailsDialog2 dialog = null;

		try
		{
			dialog = new DetailsDialog2(AppContext2.current().getDialogOwner(), document);
			dialog.setVisible(true);
		} catch (final Exception ee)
		{
			Log.LOG.error(labels[13] + Log.stackTrace(ee));
		}
	}

	/**
	 * Freeze is enabled only for an Item3 that is neither locked nor frozen, disabled for a locked
	 * or frozen one, and read-only for other accessors; colour, lock and export are disabled while
	 * any AppContext is active.
	 */
	@Override
	public List<ComponentHost2> buildMenuActions(final Accessor accessor)
	{
		AccessMode mode = AccessMode.READ_ONLY;

		if (accessor instanceof Item3)
		{
			Item3 obj=null;

			obj = (Item3) accessor;
			mode = !obj.isLocked() && !obj.isFrozen() ? AccessMode.ENABLED : AccessMode.DISABLED;
		}
		final AccessMode modes = AccessMode.ENABLED;
		final AccessMode rename = modes;
		final AccessMode colour = AppContext.any(AppContext::isActive) ? AccessMode.DISABLED : modes;
		final AccessMode lock = AppContext.any(AppContext::isActive) ? AccessMode.DISABLED : modes;
		final AccessMode remove = modes;
		final AccessMode export = AppContext.any(AppContext::isActive) ? AccessMode.DISABLED : modes;
		final AccessMode print = modes;
		final AccessMode freeze = mode;
		final List<ComponentHost2> actions = buildAllActions(accessor, rename, remove, colour, lock, print, export,
				modes, freeze);

		// With debug flags on, a boolean option on the ID attribute is appended after the regular
		// actions.
		if (DebugFlags.isEnabled())
		{
			final Messages caption = new Messages(labels[4]);
			final BooleanOption option = new BooleanOption(caption, AttributeKey.ID, accessor,
					SwingUiHelper.createCaptionDefault());

			actions.add(option);
		}
		return actions;
	}

	@Override
	public BooleanOption buildLockToggle(final Accessor accessor, final AccessMode mode)
	{
		return createLockButton(accessor, mode);
	}

	/**
	 * Toggle button with two option labels; an Item3 gets a caption chosen by its locked state,
	 * any other accessor an empty one, and the null action leaves behaviour to the widget.
	 */
	public BooleanOption createLockButton(final Accessor accessor, final AccessMode mode)
	{
		Messages name;
		Action action;
		List buttons;

		action = null;

		buttons = ButtonFactory.toOptions(labels[7], labels[5]);
		name = Messages.EMPTY;

		if (accessor instanceof Item3)
		{
			Item3 element = null;

			element = (Item3) accessor;
			name = element.isLocked() ? new Messages(labels[6]) : new Messages(labels[11]);
		}
		final Messages caption = Messages.EMPTY;
		final String icon = null;
		final String tip = null;
		final ButtonFactory button = new ButtonFactory(caption, name, icon, buttons, buttonSize, mode,
				Boolean.FALSE, JToggleButton.class, null, tip, action);
		return new ButtonParameterWidget(name, ActionType.LOCK, accessor, button, actionContext);
	}

	/**
	 * Listing is hidden and table enabled; a frozen Item3 makes report and order read-only, and
	 * the call goes through this class's buildActions, so the export/share node is added too.
	 */
	@Override
	public List<ComponentHost2> buildHiddenActions(final Accessor accessor)
	{
		final AccessMode mode = accessor instanceof Item3 && ((Item3) accessor).isFrozen()
				? AccessMode.READ_ONLY
				: AccessMode.ENABLED;
		return buildActions(accessor, AccessMode.HIDDEN, mode, AccessMode.ENABLED, mode);
	}

	/**
	 * Ignores all arguments and returns the inherited default action.
	 */
	@Override
	public ComponentHost2 getDefaultAction(final AccessMode create, final AccessMode order, final Accessor accessor)
	{
		return defaultAction;
	}

	public ItemActionProvider()
	{}

	/**
	 * Requires a Document2 accessor; the pivot group (when pivots exist) comes first, then the
	 * lock action, then the superclass entries.
	 */
	@Override
	protected void addPivotActions(final Accessor accessor, final List<ComponentHost2> result)
	{
		final Document2 document = (Document2) accessor;

		if (document.hasPivots())
		{
			final ComponentHost2[] options = new ComponentHost2[2];
			final Messages caption3 = new Messages(labels[10]);
			options[0] = new BooleanOption(caption3, ActionType.PIVOTS_DRAWN, accessor);
			options[1] = new ButtonParameterWidget(Messages.EMPTY, BaseListingNode.pivot, document,
					BaseListingNode.pivot.getValue(document), null);

			final Messages caption2 = new Messages(labels[9]);
			final ActionGroupNode node = new ActionGroupNode(caption2, 0, options);
			result.add(node.setCollapsedFlag(sectionEnabled));
		}
		addLockAction(accessor, result);

		super.addPivotActions(accessor, result);
	}

	@SuppressWarnings("null")
	private void addLockAction(final Accessor accessor, final List<ComponentHost2> result)
	{
		if (!(accessor instanceof Item3))
		{
			return;
		}
		final Messages caption;
		final Item3 item = (Item3) accessor;
		final ActionGroup context = null;
		caption = null;
		final ButtonFactory button = lockAction.getValue(item);
		final ButtonParameterWidget widget = new ButtonParameterWidget(caption, lockAction, accessor, button, context);
		result.add(widget);
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Exception unwrapException(final Exception ex)
	{
		return ex;
	}

	/**
	 * The unchecked cast to T lets a checked exception leave without a throws clause; it never
	 * returns, and the return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static
	{
		// the labels are stored as two packed parts; every chunk is prefixed by its length
		// and each character is masked with the part key and a rotating salt
		final String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '$';
		int position = -1;
		int key = 52;
		boolean lastPart = false;

		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			// A chunk starts one past the length character, so position is advanced before
			// slicing.
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do
			{
				final int salt;
				switch (index % 7)
				{
					case 0:
						salt = 120;
						break;
					case 1:
						salt = 5;
						break;
					case 2:
						salt = 37;
						break;
					case 3:
						salt = 97;
						break;
					case 4:
						salt = 17;
						break;
					case 5:
						salt = 35;
						break;
					default:
						salt = 111;
						break;
				}
				// Each character is XORed with the part key combined with a salt that cycles
				// through seven values by index mod 7.
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			// Position now sits on the next length character; while it is inside the part, that
			// character gives the next chunk length.
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first part runs out, the loop restarts on the second part with its own key
			// and first length; running out of the second part ends decoding.
			if (lastPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001f';
			position = -1;
			key = 97;
			lastPart = true;
		}
		labels = decoded;

		sectionEnabled = new AtomicBoolean(true);

		listEnabled = new AtomicBoolean(true);

		// Built after labels is assigned because the property name and button caption read from
		// it.
		lockAction = Accessor
				.of(PropertyType.BUTTON, labels[16],
						x -> new ButtonFactory(new Messages(labels[3]), (Messages) null, (String) null, 32,
								x.isFixed() ? AccessMode.READ_ONLY : AccessMode.ENABLED,
								Boolean.TRUE, JButton.class),
						(x, listener) ->
						{
							// Clicking sends a hover through the selection manager and reports the
							// event as handled.
							SelectionManager.getInstance().sendHover();
							return true;
						},
						x -> x.isFixed() ? AccessMode.DISABLED : AccessMode.ENABLED);
	}

}
