package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Makes the buttons of tool bars and forms.
 * <p>
 * The static methods build a button at once from its caption, its icon names (normal, rollover, pressed,
 * selected), its text, action command, action, tooltip and icon size. An instance is the model of a button
 * that is built later (and rebuilt when the model changes): label, tooltip, icons, size, access, whether it
 * shows its icon only, the button class and its action.
 */
public class ButtonFactory {
	/** Size of the icons of a model made without size. */
	private static final int DEFAULT_ICON_SIZE = 16;

	public Messages label;
	public Messages tooltip;
	/** The icon name and the folder it is found in. */
	public String icon;
	public String iconFolder;
	/** The icon names of the button's states: normal, rollover, pressed, selected. */
	public final Collection<?> items;
	/** The icon size; 0 or less for a button without icon. */
	public Integer count;
	public int size;
	public AccessMode access;
	/** Whether the button shows its icon only (its text then is its tooltip). */
	public boolean iconOnly;
	public final Class<? extends JComponent> type;
	public String text;
	public Messages message;
	/** The mouse cursor over the button; null for the default one. */
	public Cursor cursor;
	public Action action;
	public ComponentBinder<?> binder;

	/** A model without action: its button does nothing when pressed. */
	public ButtonFactory(Messages label, Messages tooltip, String icon, int size, AccessMode access, boolean iconOnly,
			Class<? extends JComponent> type) {
		this(label, tooltip, icon, null, Collections.emptyList(), size, access, iconOnly, type, null, null,
				createAction(() -> { }));
	}

	/** A model without action: its button does nothing when pressed. */
	public ButtonFactory(Messages label, Messages tooltip, List<?> items, int size, AccessMode access,
			boolean iconOnly, Class<? extends JComponent> type) {
		this(label, tooltip, null, null, items, size, access, iconOnly, type, null, null, createAction(() -> { }));
	}

	public ButtonFactory(Messages label, Messages tooltip, String icon, String iconFolder, int size,
			AccessMode access, boolean iconOnly, Class<? extends JComponent> type, Cursor cursor, String tooltipText,
			Action action) {
		this(label, tooltip, icon, iconFolder, Collections.emptyList(), size, access, iconOnly, type, cursor,
				tooltipText, action);
	}

	public ButtonFactory(Messages label, Messages tooltip, String icon, List<?> items, int size, AccessMode access,
			boolean iconOnly, Class<? extends JComponent> type, Cursor cursor, String tooltipText, Action action) {
		this(label, tooltip, icon, null, items, size, access, iconOnly, type, cursor, tooltipText, action);
	}

	public ButtonFactory(Messages label, Messages tooltip, String icon, List<?> items, int size, AccessMode access,
			boolean iconOnly, Class<? extends JComponent> type, Cursor cursor, String tooltipText,
			ComponentBinder<?> binder) {
		this(label, tooltip, icon, null, items, size, access, iconOnly, type, cursor, tooltipText, (Action) null);
		this.binder = binder;
	}

	private ButtonFactory(Messages label, Messages tooltip, String icon, String iconFolder, Collection<?> items,
			int size, AccessMode access, boolean iconOnly, Class<? extends JComponent> type, Cursor cursor,
			String tooltipText, Action action) {
		this.label = label;
		this.tooltip = tooltipText != null ? new TextItem(tooltipText) : tooltip;
		this.icon = icon;
		this.iconFolder = iconFolder;
		this.items = items == null ? Collections.emptyList() : items;
		this.size = size;
		this.count = size;
		this.access = access == null ? AccessMode.ENABLED : access;
		this.iconOnly = iconOnly;
		this.type = type == null ? JButton.class : type;
		this.cursor = cursor;
		this.action = action;
	}

	// ---------------------------------------------------------------- model

	/** Sets the folder the icons are found in. */
	public ButtonFactory iconPath(String folder) {
		this.iconFolder = folder;
		return this;
	}

	public ButtonFactory withAction(Action newAction) {
		this.action = newAction;
		return this;
	}

	public ButtonFactory action(Action newAction) {
		return withAction(newAction);
	}

	public ButtonFactory size(int newSize) {
		this.size = newSize;
		this.count = newSize;
		return this;
	}

	public ButtonFactory text(String newText) {
		this.text = newText;
		return this;
	}

	public ButtonFactory tooltip(Messages newTooltip) {
		this.tooltip = newTooltip;
		return this;
	}

	public ButtonFactory message(Messages newMessage) {
		this.message = newMessage;
		return this;
	}

	public Action getAction() {
		return action;
	}

	/** A new button made after this model. */
	public AbstractButton createButton() {
		AbstractButton button = instantiate();
		attach(button);
		return button;
	}

	/** Same as {@link #createButton()}. */
	public JComponent createComponent() {
		return createButton();
	}

	/** Same as {@link #createButton()}. */
	public AbstractButton build() {
		return createButton();
	}

	/** Applies this model (text, icons, tooltip, access, action) to {@code button}. */
	public void attach(AbstractButton button) {
		if (button == null) {
			return;
		}
		if (action != null) {
			button.setAction(action);
		}
		String caption = caption();
		List<Icon> icons = loadStateIcons();
		if (!icons.isEmpty()) {
			applyIcons(button, icons);
		}
		if (iconOnly && !icons.isEmpty()) {
			button.setText("");
		}
		else {
			button.setText(caption);
		}
		String tip = tooltipText();
		button.setToolTipText(tip.isEmpty() ? (iconOnly && !caption.isEmpty() ? caption : null) : tip);
		button.setEnabled(access == AccessMode.ENABLED);
		button.setVisible(access != AccessMode.HIDDEN);
		if (cursor != null) {
			button.setCursor(cursor);
		}
	}

	/** A menu entry that shows this model's caption and icon and runs {@code entryAction}. */
	public MenuEntry createItem(Action entryAction) {
		List<Icon> icons = loadStateIcons();
		Runnable run = () -> entryAction.actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text == null ? "" : text));
		Messages caption = new TextItem(caption());
		return icons.isEmpty() ? new LabeledItem(caption, run) : new LabeledItem(caption, false, icons.get(0), run);
	}

	private String caption() {
		StringBuilder b = new StringBuilder();
		if (label != null) {
			b.append(label.toString());
		}
		if (message != null) {
			b.append(message.toString());
		}
		if (text != null) {
			b.append(text);
		}
		return b.toString();
	}

	private String tooltipText() {
		return tooltip == null ? "" : tooltip.toString();
	}

	private List<Icon> loadStateIcons() {
		int iconSize = size > 0 ? size : DEFAULT_ICON_SIZE;
		List<Icon> icons = new ArrayList<>();
		if (!items.isEmpty()) {
			for (Object item : items) {
				icons.add(toIcon(iconFolder, item, iconSize));
			}
		}
		else if (icon != null && !icon.isEmpty() || iconFolder != null && !iconFolder.isEmpty()) {
			icons.add(IconLoader.load(iconFolder, icon, iconSize));
		}
		return icons;
	}

	@SuppressWarnings("unchecked")
	private AbstractButton instantiate() {
		Class<? extends JComponent> buttonType = AbstractButton.class.isAssignableFrom(type) ? type : JButton.class;
		try {
			return ((Class<? extends AbstractButton>) buttonType).getDeclaredConstructor().newInstance();
		}
		catch (InstantiationException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException e) {
			Log.LOG.error(e);
			return new JButton();
		}
	}

	// ---------------------------------------------------------------- buttons made at once

	/** A button with the given caption, icons (names of the states' icons), text, command, action and tooltip. */
	public static JButton createButton(Messages caption, List<?> icons, String text, String command,
			ActionListener action, Messages tooltip, int size) {
		return configure(new JButton(), caption, icons, text, command, action, tooltip, size);
	}

	/** Same as {@link #createButton(Messages, List, String, String, ActionListener, Messages, int)}. */
	public static JButton create(Messages caption, List<?> icons, String text, String command, ActionListener action,
			Messages tooltip, int size) {
		return createButton(caption, icons, text, command, action, tooltip, size);
	}

	/** A button with the given caption, tooltip and action. */
	public static JButton create(Messages caption, Messages tooltip, Action action) {
		JButton button = new JButton(action);
		button.setText(caption == null ? "" : caption.toString());
		button.setToolTipText(tooltip == null || tooltip.toString().isEmpty() ? null : tooltip.toString());
		return button;
	}

	/**
	 * A button with the given caption, icons of its states (normal, rollover, pressed, selected), text, command,
	 * action and tooltip.
	 */
	public static JButton createButton(Messages caption, String icon, String rolloverIcon, String pressedIcon,
			String selectedIcon, String text, String command, ActionListener action, Messages tooltip, int size) {
		return configure(new JButton(), caption, Arrays.asList(icon, rolloverIcon, pressedIcon, selectedIcon), text,
				command, action, tooltip, size);
	}

	public static JToggleButton createToggleButton(Messages caption, List<?> icons, String text, String command,
			ActionListener action, Messages tooltip, int size) {
		return configure(new JToggleButton(), caption, icons, text, command, action, tooltip, size);
	}

	/** A toggle button with the given caption, icons of its states, text, command, action and tooltip. */
	public static JToggleButton createToggleButton(Messages caption, String icon, String rolloverIcon,
			String pressedIcon, String selectedIcon, String text, String command, ActionListener action,
			Messages tooltip, int size) {
		return configure(new JToggleButton(), caption, Arrays.asList(icon, rolloverIcon, pressedIcon, selectedIcon),
				text, command, action, tooltip, size);
	}

	/**
	 * A toggle button whose icons (the normal one, then the selected one) are named in {@code folder}, starting
	 * selected or not.
	 */
	public static JToggleButton createToggleButton(Messages caption, List<?> icons, String folder, Messages tooltip,
			int size, boolean selected) {
		JToggleButton button = configure(new JToggleButton(), caption, null, null, null, null, tooltip, size);
		if (icons != null && !icons.isEmpty()) {
			button.setIcon(toIcon(folder, icons.get(0), size));
			if (icons.size() > 1) {
				button.setSelectedIcon(toIcon(folder, icons.get(1), size));
			}
		}
		button.setSelected(selected);
		return button;
	}

	/** Same as {@link #createToggleButton}. */
	public static JToggleButton createToggle(Messages caption, List<?> icons, String text, String command,
			ActionListener action, Messages tooltip, int size) {
		return createToggleButton(caption, icons, text, command, action, tooltip, size);
	}

	/** A radio button of {@code group} (when given). */
	public static JRadioButton createRadioButton(Messages caption, List<?> icons, ButtonGroup group, String command,
			ActionListener action, Messages tooltip, int size) {
		JRadioButton button = configure(new JRadioButton(), caption, icons, null, command, action, tooltip, size);
		if (group != null) {
			group.add(button);
		}
		return button;
	}

	/** A radio button with the given caption, icons of its states, text, command, action and tooltip. */
	public static JRadioButton createRadioButton(Messages caption, String icon, String rolloverIcon,
			String pressedIcon, String selectedIcon, String text, String command, ActionListener action,
			Messages tooltip, int size) {
		return configure(new JRadioButton(), caption, Arrays.asList(icon, rolloverIcon, pressedIcon, selectedIcon),
				text, command, action, tooltip, size);
	}

	private static <B extends AbstractButton> B configure(B button, Messages caption, List<?> icons, String text,
			String command, ActionListener action, Messages tooltip, int size) {
		if (action instanceof Action) {
			button.setAction((Action) action);
		}
		else if (action != null) {
			button.addActionListener(action);
		}
		StringBuilder label = new StringBuilder();
		if (caption != null) {
			label.append(caption.toString());
		}
		if (text != null) {
			label.append(text);
		}
		List<Icon> loaded = new ArrayList<>();
		if (icons != null) {
			for (Object name : icons) {
				loaded.add(toIcon(null, name, size));
			}
		}
		if (!loaded.isEmpty()) {
			applyIcons(button, loaded);
			button.setText(label.toString());
			int edge = size + 8;
			button.setMargin(new Insets(2, 2, 2, 2));
			if (label.length() == 0) {
				button.setPreferredSize(new Dimension(edge, edge));
			}
		}
		else {
			button.setText(label.toString());
		}
		if (command != null) {
			button.setActionCommand(command);
		}
		String tip = tooltip == null ? "" : tooltip.toString();
		button.setToolTipText(tip.isEmpty() ? null : tip);
		button.setFocusable(false);
		return button;
	}

	private static void applyIcons(AbstractButton button, List<Icon> icons) {
		button.setIcon(icons.get(0));
		if (icons.size() > 1 && icons.get(1) != null) {
			button.setRolloverIcon(icons.get(1));
			button.setRolloverEnabled(true);
		}
		if (icons.size() > 2 && icons.get(2) != null) {
			button.setPressedIcon(icons.get(2));
		}
		if (icons.size() > 3 && icons.get(3) != null) {
			button.setSelectedIcon(icons.get(3));
		}
	}

	/** The icon for an entry of an icon list: an icon, the small icon of an action, or an icon name. */
	private static Icon toIcon(String folder, Object entry, int size) {
		if (entry instanceof Icon) {
			return (Icon) entry;
		}
		if (entry instanceof Action) {
			Object small = ((Action) entry).getValue(Action.SMALL_ICON);
			if (small instanceof Icon) {
				return (Icon) small;
			}
			Object large = ((Action) entry).getValue(Action.LARGE_ICON_KEY);
			if (large instanceof Icon) {
				return (Icon) large;
			}
			return IconLoader.load(folder, null, size);
		}
		return IconLoader.load(folder, entry == null ? null : entry.toString(), size);
	}

	// ---------------------------------------------------------------- lists of icon names

	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		return listOf(items);
	}

	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return listOf(items);
	}

	public static List<String> createList(String... names) {
		return listOf(names);
	}

	public static List<String> icons(String... names) {
		return listOf(names);
	}

	public static List<String> createLabels(String... names) {
		return listOf(names);
	}

	public static List<String> createLabel(String... names) {
		return listOf(names);
	}

	public static List<String> createNames(String... names) {
		return listOf(names);
	}

	public static List<String> iconPaths(String... names) {
		return listOf(names);
	}

	public static List<String> imageNames(String... names) {
		return listOf(names);
	}

	public static List<String> toOptions(String... names) {
		return listOf(names);
	}

	/** The icons of the given names, loaded at their own size. */
	public static List<Icon> loadIcons(String... names) {
		List<Icon> icons = new ArrayList<>();
		for (String name : names) {
			icons.add(IconLoader.load("", name, 0));
		}
		return icons;
	}

	/** The icons of a button and of its selected state. */
	public static List<Icon> loadIconPair(String icon, String selectedIcon) {
		Icon normal = IconLoader.load("", icon, 0);
		return listOf(normal, normal, normal, IconLoader.load("", selectedIcon, 0));
	}

	// ---------------------------------------------------------------- actions

	/** An action that runs {@code task}. */
	public static Action createAction(Runnable task) {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				task.run();
			}
		};
	}

	/** Same as {@link #createAction(Runnable)}. */
	public static Action actionOf(Runnable task) {
		return createAction(task);
	}

	/** A listener that runs {@code task}. */
	public static ActionListener toListener(Runnable task) {
		return e -> task.run();
	}
}
