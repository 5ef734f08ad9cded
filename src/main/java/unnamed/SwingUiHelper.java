package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Taskbar;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A utility class providing helper methods for building Swing-based UI components.
 * It contains static factory methods and utilities for creating and styling
 * commonly used UI elements such as buttons, labels, borders, and layout constraints.
 */
public class SwingUiHelper {

    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 'E';
        int position = -1;
        int key = 15;
        boolean secondBlock = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '+';
            position = -1;
            key = 79;
            secondBlock = true;
        }
        strings = decoded;
    }

    private static final int borderWidth = 2;

    private static final Color titleColor = Color.GRAY;

    private static final Font titleFont = new Font(strings[4], Font.BOLD, 14);

    public static Border buttonBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);

    private static final Insets firstColumnInsets = new Insets(5, 0, 5, 5);

    private static final Insets otherColumnInsets = new Insets(5, 5, 5, 0);
    /**
     * Color used for indicating success state (e.g. green).
     */
    private static final Color successColor = Color.GREEN;

    /**
     * Color used for indicating warning state (e.g. orange/yellow).
     */
    private static final Color warningColor = new Color(220, 170, 0);

    /**
     * Color used for indicating error state (e.g. red).
     */
    private static final Color errorColor = Color.RED;

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private SwingUiHelper() {
    }

    /**
     * Sets the foreground color to be used in styled components.
     * @param foregroundColor 色
     */
    public static void setForegroundColor(Color foregroundColor) {
        SwingUiHelper.foregroundColor = foregroundColor;
    }
    private static Color foregroundColor;

    /**
     * Returns the primary UI color from the current look-and-feel.
     *
     * @return the primary UI color
     */
    public static Color getPrimaryColor() {
        return UIManager.getColor(strings[18]);
    }

    /**
     * Returns the secondary UI color from the current look-and-feel.
     *
     * @return the secondary UI color
     */
    public static Color getSecondaryColor() {
        return UIManager.getColor(strings[27]);
    }

    /**
     * Returns the accent color from the current look-and-feel.
     *
     * @return the accent color
     */
    public static Color getAccentColor() {
        return UIManager.getColor(strings[6]);
    }

    /**
     * Resets the foreground color to the primary UI color.
     */
    public static void resetForegroundColor() {
        foregroundColor = getPrimaryColor();
    }

    @TypeUseMarker
    public static Color deriveColor(Color base, Channel colorChannel, float lightMod, float darkMod) {
        if (base == null) return null; // no look-and-feel colour under the (hidden) key
        float r = base.getRed() / 255f, g = base.getGreen() / 255f, b = base.getBlue() / 255f;

        switch (colorChannel) {
            case RED:
                return new Color(
                        Math.min(r + lightMod, 1f),
                        Math.max(g - darkMod, 0),
                        Math.max(b - darkMod, 0)
                );
            case GREEN:
                return new Color(
                        Math.max(r - darkMod, 0),
                        Math.min(g + lightMod, 1f),
                        Math.max(b - darkMod, 0)
                );
            case BLUE:
                return new Color(
                        Math.max(r - darkMod, 0),
                        Math.max(g - darkMod, 0),
                        Math.min(b + lightMod, 1f)
                );
        }
        return null;
    }

    public static Color deriveColor(Color base, Channel colorChannel) {
        return deriveColor(base, colorChannel, 0.1f, 0.2f);
    }

    /**
     * Returns a blue-tinted derivative of the primary UI color.
     *
     * @return a blue-tinted color derived from the primary color
     */
    public static Color getBlueTintColor() {
        return deriveColor(getPrimaryColor(), Channel.BLUE, 0.9f, 0.4f);
    }

    /**
     * Calculates a contrasting color (black or white) to maximize readability
     * on the given background color.
     *
     * @param color 此色
     * @return a contrasting color (either black or white)
     */
    public static Color getContrastColor(Color color) {
        double y = (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000.0F;
        return y >= 128 ? Color.black : Color.white;
    }

    public static void applyForeground(JComponent field, int mode) {
        Color color;
        switch (mode) {
            case 1 -> color = successColor;
            case 2 -> color = warningColor;
            case 3 -> color = errorColor;
            default -> color = foregroundColor;
        }
        field.setForeground(color);
    }

    /** Same as {@link #createPrimaryCaption()}. */
    public static ActionGroup createCaptionOk() {
        return createPrimaryCaption();
    }

    /** Same as {@link #createSecondaryCaption()}. */
    public static ActionGroup createCaptionCancel() {
        return createSecondaryCaption();
    }

    /** Same as {@link #createFieldCaption()}. */
    public static ActionGroup createCaptionDefault() {
        return createFieldCaption();
    }

    /** Same as {@link #createAuxiliaryCaption()}. */
    public static ActionGroup createCaptionHelp() {
        return createAuxiliaryCaption();
    }

    public static ActionGroup createPrimaryCaption() {
        return new ActionGroup(strings[29], strings[9], strings[13]);
    }

    public static ActionGroup createSecondaryCaption() {
        return new ActionGroup(strings[26], strings[12], strings[2]);
    }

    /**
     * Creates the action group used by bound fields.
     *
     * @return an ActionGroup for bound fields
     */
    public static ActionGroup createFieldCaption() {
        return new ActionGroup(strings[16], strings[8], strings[23]);
    }

    public static ActionGroup createAuxiliaryCaption() {
        return new ActionGroup(strings[5], strings[0], strings[3]);
    }

    /**
     * Creates a copy of the bound field action group with a suffix appended.
     *
     * @return an ActionGroup with a suffix added to the field caption
     */
    public static ActionGroup createFieldCaptionWithSuffix() {
        return new ActionGroup(createFieldCaption()).withSuffix(strings[21]);
    }

    public static ActionGroup createExtendedCaption() {
        return new ActionGroup(strings[15], strings[19], strings[7]);
    }

    public static ActionGroup createSupplementaryCaption() {
        return new ActionGroup(strings[10], strings[1], strings[14]);
    }

    public static ActionGroup createLastCaption() {
        return new ActionGroup(strings[28], strings[11], strings[25]);
    }

    /**
     * Sets the editability (for text components) or enabled state (for others) of the specified component.
     * Labels are always enabled.
     *
     * @param component the component whose editability is being set
     * @param accessMode access mode (anything but ENABLED disables editing or enabling)
     */
    public static void setEditability(JComponent component, AccessMode accessMode) {
        if(component instanceof JLabel) {
            component.setEnabled(true);
        }
        else if(component instanceof JTextComponent) {
            component.setEnabled(true);
            ((JTextComponent) component).setEditable(accessMode == AccessMode.ENABLED);
        }
        else
            component.setEnabled(accessMode == AccessMode.ENABLED);

    }

    /**
     * Creates a read-only binder backed by a text area.
     * @return the created binder
     */
    public static ComponentBinder createTextAreaField() {
        return new ComponentBinder(Messages.DEFAULT, Messages.DEFAULT, AccessMode.READ_ONLY, JTextArea.class, null, true, null, strings[22]);
    }

    /**
     * Creates a new JButton with the specified text, icon, size, and tooltip.
     *
     * @param text the button text
     * @param iconName the icon name
     * @param i the icon size
     * @param tooltip the tooltip
     * @return the styled button
     */
    public static JButton createButton(String text, String iconName, int i, String tooltip) {
        return styleButton(text, iconName, i, tooltip, new JButton());
    }

    public static JToggleButton createToggleButton(String text, String iconName, int i, String tooltip) {
        return styleButton(text, iconName, i, tooltip, new JToggleButton());
    }

    public static <T extends AbstractButton> T styleButton(String text, String iconName, int i, String tooltip, T jb) {
        jb.setText(text);
        jb.setIcon(IconLoader.getSizedIcon(iconName, i));
        jb.setRolloverIcon(IconLoader.getSizedIcon(iconName, (int)(i * 1.2)));
        jb.setHorizontalAlignment(SwingConstants.CENTER);
        jb.setVerticalAlignment(SwingConstants.CENTER);
        jb.setToolTipText(tooltip);
        jb.setMargin(new Insets(0, 0, 0, 0));
        jb.setBorder(buttonBorder);
        jb.setFocusPainted(false);
        jb.setOpaque(true);
        jb.setContentAreaFilled(false);
        return jb;
    }

    public static boolean setTaskbarProgress(@TypeUseMarker Window window, @TypeUseMarker Float progress) {
        if(window == null || progress == null || !Taskbar.isTaskbarSupported())
            return false;
        Taskbar taskbar = Taskbar.getTaskbar();
        taskbar.setWindowProgressState(window, Taskbar.State.NORMAL);
        taskbar.setWindowProgressValue(window, progress.intValue());
        return true;
    }

    public static void addPathMouseListener(@TypeUseAnnotation Component component, @TypeUseAnnotation Component edit, @TypeUseAnnotation Path path) {
        edit.addMouseListener(new PathMouseListener(path, component));
    }

    public static GridBagConstraints createConstraints(int x, int y) {
        //Инициализация полей объекта GridBagConstraints

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = x == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = x == 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = x == 0 ? firstColumnInsets : otherColumnInsets;
        gbc.weightx = x == 0 ? 0.1 : 1.0;
        gbc.weighty = 1;

        return gbc;
    }

    public static GridBagConstraints createConstraints(int x, int y, int gridwidth, int gridheight) {
        //Инициализация полей объекта GridBagConstraints

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = x == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = x == 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = x == 0 ? firstColumnInsets : otherColumnInsets;
        gbc.weightx = x == 0 ? 0.1 : 1.0;
        gbc.weighty = 1;
        return gbc;
    }

    public static boolean hasFocusWithin(@TypeUseAnnotation Component parent) {
        Component focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        while (focusedComponent != null) {
            if (focusedComponent == parent) {
                return true; // Фокус находится внутри parent
            }
            focusedComponent = focusedComponent.getParent(); // Поднимаемся вверх по иерархии
        }

        return false; // Фокус не внутри parent
    }

    public static TitledBorder createTitledBorder(String title, Color titleColor, int borderWidth, Font titleFont) {
        return BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(titleColor, borderWidth),
                Messages2.formatTitle(title),
                TitledBorder.LEFT, TitledBorder.TOP, titleFont
        );
    }

    public static TitledBorder createTitledBorder(String title) {
        return createTitledBorder(title, titleColor, borderWidth, titleFont);
    }

    /**
     * Registers a ChangeListener to be notified when the document of the given text component changes.
     * A new DocumentChangeNotifier is created for each call.
     *
     * @param textComponent the text component to observe
     * @param listener the listener to notify
     */
    public static void addDocumentListener(JTextComponent textComponent, ChangeListener listener) {
        addDocumentListener(textComponent, listener, false);
    }

    /**
     * Registers a ChangeListener to be notified when the document of the given text component changes.
     * A new DocumentChangeNotifier is created for each call and moved along when the document is replaced.
     *
     * @param textComponent the text component to observe
     * @param listener the listener to notify
     * @param notifyImmediately passed on to the DocumentChangeNotifier
     */
    public static void addDocumentListener(JTextComponent textComponent, ChangeListener listener, boolean notifyImmediately) {
        Objects.requireNonNull(textComponent);
        Objects.requireNonNull(listener);

        DocumentChangeNotifier notifier = new DocumentChangeNotifier(listener, textComponent, notifyImmediately);

        textComponent.addPropertyChangeListener(strings[20], evt -> {
            Document oldDoc = (Document) evt.getOldValue();
            Document newDoc = (Document) evt.getNewValue();
            if (oldDoc != null) {
                oldDoc.removeDocumentListener(notifier);
            }
            if (newDoc != null) {
                newDoc.addDocumentListener(notifier);
            }
            notifier.changedUpdate(null);
        });

        Document doc = textComponent.getDocument();
        if (doc != null) {
            doc.addDocumentListener(notifier);
        }
    }

    public static Frame toFrame(Component component) {
        if (component == null) {
            throw new IllegalArgumentException(strings[30]);
        }
        if(component instanceof JFrame) {
            return (JFrame)component;
        }
        return toFrame(SwingUtilities.windowForComponent(component));
    }


    public static Window getWindow(Component component) {
        if (component == null) {
            return JOptionPane.getRootFrame();
        }
        if (component instanceof Window) {
            return (Window)component;
        }
        return getWindow(component.getParent());
    }

    public static BoundField createBoundField(PropertyType type, ListItem item, double value, String nominalCaption, Messages messages) {
        return createBoundField(type, item, value, nominalCaption, messages, true);
    }

    public static BoundField createBoundField(PropertyType type, ListItem item, double value, String nominalCaption, Messages messages, boolean editable) {
        ValueOption<Measure> property = new ValueOption<>(new Measure(item, value));
        NamedProperty namedProperty;
        if (editable) {
            namedProperty = Accessor.create(type, nominalCaption,
                    accessor -> accessor.getValue((ValueContext) null),
                    (accessor, newValue) -> accessor.setValue(null, newValue, true),
                    accessor -> AccessMode.ENABLED);
        }
        else {
            namedProperty =  Accessor.createReadOnly(type, nominalCaption, accessor -> accessor.getValue((ValueContext) null));
        }
        ActionGroup actionGroup = SwingUiHelper.createFieldCaption();
        return new BoundField(new ChartParameterWidget(messages, namedProperty, property, actionGroup));

    }

    public static Border createLabeledBorder(Color color, String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color), title);
    }

    public static void fireChangeEvent(EventListenerList eventListenerList, ChangeEvent changeEvent) {
        Object[] listeners = eventListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public static void setPopupMenuRecursive(Container component, JPopupMenu popupMenu) {
        for (Component component1 : component.getComponents()) {
            if (component1 instanceof JComponent) {
                ((JComponent)component1).setComponentPopupMenu(popupMenu);
            }
            if (component1 instanceof Container) {
                setPopupMenuRecursive((Container)component1, popupMenu);
            }
        }
    }

    public static void setEnabledRecursive(Container component, boolean isAllowed) {
        for (Component component1 : component.getComponents()) {
            if (component1 instanceof JComponent) {
                ((JComponent)component1).setEnabled(isAllowed);
            }
            if (component1 instanceof Container) {
                setEnabledRecursive((Container)component1, isAllowed);
            }
        }
    }

    public static void setEnabledSkippingNamed(Container component, boolean isAllowed) {
        for(Component component1 : component.getComponents()) {
            if(component1 instanceof JComponent) {
                String name = ((JComponent)component1).getName();
                if(name != null && name.equals(strings[24])) {
                    ((JComponent)component1).setEnabled(false);
                }
                else {
                    ((JComponent)component1).setEnabled(isAllowed);
                }
            }
            if (component1 instanceof Container) {
                setEnabledSkippingNamed((Container)component1, isAllowed);
            }
        }
    }

    public static void setEnabledSkippingTip(Container component, boolean isAllowed) {
        for(Component component1 : component.getComponents()) {
            if (component1 instanceof JComponent) {
                ((JComponent)component1).setEnabled(isAllowed);
            }
            if (component1 instanceof Container) {
                String tip = "";
                if(component1 instanceof JPanel) {
                    tip = ((JPanel)component1).getToolTipText();
                }
                if(tip != null && tip.equals(strings[17])) {
                    setEnabledRecursive((Container)component1, false);
                }
                else {
                    setEnabledRecursive((Container)component1, isAllowed);
                }
            }
        }
    }

    public static <T extends Component> void setEnabledFiltered(Container component, boolean isAllowed, Class<T> t) {
        for (Component component1 : component.getComponents()) {
            if(t != null && t.isInstance(component1)) {
                continue;
            }
            if (component1 instanceof JComponent) {
                ((JComponent)component1).setEnabled(isAllowed);
            }
            if (component1 instanceof Container) {
                setEnabledFiltered((Container)component1, isAllowed, t);
            }
        }
    }
}
