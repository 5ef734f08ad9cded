package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Binds the value of a property to a {@link javax.swing.JComponent} that is returned by {@link #getComponent()}.
 * The content of the value component is provided by the children of this class.
 *
 * @param <T> The type of the value to store in this field.
 */
abstract class ValueBinding<T> implements Consumer<T>, Supplier<T>
{
	/**
	 * Set this flag with {@link #setBusy(boolean)} before updating the internal state of this component or the property
	 * storage. With this, it will be ensured that a property change triggered by an internal change will not trigger
	 * the change listener again which would be an infinite loop.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);
	protected JComponent component;
	protected JComponent valueComponent;

	public static final String primaryKey;
	public static final String secondaryKey;
	protected final MouseListener mouseListener = new PopupMenuMouseAdapter(this);

	protected boolean isBusy()
	{
		return busy.get();
	}

	protected void setBusy(boolean hasChanged)
	{
		busy.set(hasChanged);
	}

	public final Accessor getAccessor()
	{
		return context.getAccessor();
	}

	protected BooleanSource getContext()
	{
		return context;
	}

	protected ValueBinding(@TypeUseAnnotation BooleanSource context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException(messages[4]);
		}

		this.context = context;
	}

	/**
	 * Updates the visual state of the component and must be called after the value was modified for which the component
	 * is responsible for. This method updates the tooltip as well as enables or disables the component.
	 *
	 * @param value ignored.
	 */
	@Deprecated
	protected void refreshState(final TypedValue2 value)
	{
		final String toolTipText = getToolTipText();
		final JComponent component = getComponent();
		component.setToolTipText(CollectionUtil.isEmpty(toolTipText) ? null : toolTipText);
		final boolean isEnabled = getEnabledState() == AccessMode.ENABLED;
		getComponent().setEnabled(isEnabled);
	}

	/**
	 * Lazily initializes a new component for this instance.
	 *
	 * @return the current component.
	 *
	 * @see #component
	 */
	public JComponent getComponent()
	{
		if (component == null)
		{
			component = createComponent();
			VisibilityListener listener = new VisibilityListener(this);
			component.addAncestorListener(listener);
			component.addComponentListener(listener);
			refreshState(null);
		}

		return component;
	}

	/**
	 * Provides an instance of a fresh component that shall be used to render data. Every call to
	 * this method shall lead to the creation of a new instance.
	 *
	 * @return a new component with all listeners prepared.
	 */
	protected abstract JComponent createComponent();

	@SuppressWarnings("SameParameterValue")
	String formatIndex(int i)
	{
		return messages[8] + i;
	}

	/**
	 * Provides the behaviour that is to be executed on clicking. This method can be overridden
	 * in subclasses to provide alternative behaviour.
	 *
	 * @return a new behaviour, never <value>null</value>.
	 */
	protected ActionGroup createStrategy()
	{
		return new ActionGroup();
	}

	protected final PropertyType getMode()
	{
		return context.getType();
	}

	protected final PropertyKey3 getKey()
	{
		return context.getKey();
	}

	@TypeUseAnnotation
	protected final BooleanSource context;

	/**
	 * Provides the display name from the context, or the name of the key if the context provides none.
	 *
	 * @return the display name of this instance.
	 */
	protected @TypeUseAnnotation Messages getDefaultValue()
	{
		Messages defaultValue = getContext().getDisplayName();

		if (CollectionUtil.isNullOrEmpty(defaultValue, true))
		{
			defaultValue = new TextItem(getKey().name());
		}

		return defaultValue;
	}

	/**
	 * Retrieves the tooltip that is to be shown when hovering over the component.
	 *
	 * @return the description from the context, or a text derived from the key if the context provides none.
	 */
	protected String getToolTipText()
	{
		Messages description = getContext().getDescription();

		if (CollectionUtil.isNullOrEmpty(description, true))
		{
			String toolTipText = "";

			PropertyKey3 rawKey = getKey();

			if (rawKey instanceof Property)
			{
				Property key = (Property) rawKey;

				toolTipText = key.getMaxValue().toString();

				if (CollectionUtil.isEmpty(toolTipText))
				{
					Object value = context.getAccessor().get(key);

					if (value == null || value.toString().isEmpty())
					{
						return key.getName().toString();
					} else
					{
						toolTipText = context.getAccessor().get(key).toString();
					}
				}
			}

			if (CollectionUtil.isEmpty(toolTipText))
			{
				toolTipText = getKey().name();
			}

			return toolTipText;
		}

		return description.toString();
	}

	/**
	 * Shows the given value in the view.
	 *
	 * @param value the value with which the view is updated.
	 */
	protected abstract void apply(T value);

	/**
	 * Applies a value to the component. It must be called with an object of the same class as the return type of
	 * {@link #fetchValue()}.
	 *
	 * @param value the value to apply.
	 */
	@Override
	public final void accept(T value)
	{
		updateValue(value);
	}

	/**
	 * Applies a value to the component unless the binding is busy.
	 *
	 * @param value the value to apply.
	 */
	public final synchronized void updateValue(T value)
	{
		if (isBusy())
		{
			return;
		}

		try
		{
			setBusy(true);
			T t = transformValue(value);
			apply(t);
		} finally
		{
			setBusy(false);
		}
	}

	/**
	 * Obtains the value that represents the current component state.
	 *
	 * @return the value returned by {@link #fetchValue()}.
	 */
	@Override
	public final T get()
	{
		return fetchValue();
	}

	/**
	 * Fetches the value that represents the current state of this binding.
	 *
	 * @return the current value.
	 */
	protected abstract T fetchValue();

	public abstract T defaultValue();

	/**
	 * Fetches the raw value from the accessor.
	 *
	 * @return accessor data item
	 */
	protected final Object getRawValue()
	{
		Accessor accessor = getAccessor();
		return accessor.get(getKey());
	}

	T transformValue(T value)
	{
		return value;
	}

	Object toStoredValue(T value)
	{
		return value;
	}

	/**
	 * Resets the value to the default value as returned by {@link #defaultValue()}.
	 */
	protected final void resetToDefault()
	{
		T defaultValue = defaultValue();

		storeValue(defaultValue);
	}

	/**
	 * Sets the value directly as the value of the property. It sets the flag {@link #busy} that prevents a listener
	 * from receiving notifications while the value is stored in the accessor.
	 *
	 * @param value value to store.
	 */
	protected final synchronized void storeValue(T value)
	{
		String[] ctxStrings = ActionContext.getFlags();

		if (isBusy())
		{
			return;
		}

		try
		{
			setBusy(true);

			if (getMode().accepts(value))
			{
				PropertyKey3 key = getKey();
				Accessor accessor = getAccessor();
				Object obj = accessor.get(key);

				if (CollectionUtil.areEqual(obj, value))
				{
					return;
				}

				Object storedValue = toStoredValue(value);
				accessor.set(getKey(), storedValue, true);

				if (ctxStrings == null)
				{
					return;
				}
			}

			if (getMode() != PropertyType.HYPERPATH)
			{
				Log.LOG.error(messages[6] + context.getKey() + messages[10] + getMode() + messages[11] + value);
			}
		} catch (Exception | Error ex)
		{
			Log.LOG.error(Log.describe(ex, messages[2] + context.getKey() + messages[7]));
		} finally
		{
			setBusy(false);
		}
	}

	/**
	 * Computes the enabled state that is to be used for this component on update.
	 *
	 * @return the state the component is currently to be set to.
	 */
	protected AccessMode getEnabledState()
	{
		return context.getAccessMode();
	}

	/**
	 * Installs a mouse listener on the component passed in the parameter.
	 *
	 * @param container the container in which a mouse adapter is to be installed.
	 */
	protected void installMouseListener(Component container)
	{
		container.removeMouseListener(mouseListener);
		container.addMouseListener(mouseListener);
	}

	/**
	 * Collects the menu entries of the selected bindings and opens a menu with them.
	 *
	 * @param selection the bindings currently selected.
	 *
	 * @return <code>true</code> if a menu has been opened, <code>false</code> if there were no entries.
	 */
	protected final boolean performOnSelection(Selection selection)
	{
		Log.LOG.debug(messages[0]);

		String[] ctxStrings = ActionContext.getFlags();
		List<?> selectedItems = selection.getSelectedItems();
		List<MenuEntry> selectedDisplayableItems = new ArrayList<>();
		Iterator<?> iterator = selectedItems.iterator();
		boolean skipCheck = ctxStrings != null;

		while (skipCheck || iterator.hasNext())
		{
			skipCheck = false;
			List<MenuEntry> children = ((ValueBinding<?>) iterator.next()).getChildren();
			if (children != null)
			{
				selectedDisplayableItems.addAll(children);
			}
		}

		if (selectedDisplayableItems.isEmpty())
		{
			return false;
		} else
		{
			MenuEntry[] items = Displayable.toArray(selectedDisplayableItems);
			new ClickContext(selection.getComponent(), Displayable.of(java.util.Arrays.asList(items)), selection.getPoint()).openMenu();
			return true;
		}
	}

	public List<MenuEntry> getChildren()
	{
		return new ArrayList<>(0);
	}

	/**
	 * Copies the raw value of this binding, as found in the accessor, to the clipboard.
	 */
	protected void copyValue(int keyCode)
	{
		Object value = getAccessor().get(getKey());
		StringSelection selection = new StringSelection(String.format(messages[5], value));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	/**
	 * Stores the clipboard text in the underlying accessor and logs an error if that fails.
	 *
	 * @return <code>true</code> if the clipboard content has been stored.
	 */
	protected boolean pasteValue()
	{
		String obj = (String) ClipboardUtil.getClipboardData(DataFlavor.stringFlavor);
		boolean valueApplied = getAccessor().set(getKey(), obj, true);

		if (!valueApplied)
		{
			Log.LOG.error(messages[3]);
		}

		return valueApplied;
	}

	private void onChange(Observable observable, Object arg)
	{
		refreshState(null);
	}

	final Observer observer = this::onChange;

	private final static String[] messages;

	static
	{
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 9;
		int position = -1;
		int key = 126;
		boolean lastPart = false;

		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;

			do
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 53;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += partLength;

			if (position < dataLength)
			{
				partLength = data.charAt(position);
			} else if (lastPart)
			{
				break;
			} else
			{
				// the second block is decoded with another key
				data = "";
				dataLength = data.length();
				partLength = 23;
				position = -1;
				key = 35;
				lastPart = true;
			}
		}

		messages = decoded;
		secondaryKey = messages[1];
		primaryKey = messages[9];
	}
}
