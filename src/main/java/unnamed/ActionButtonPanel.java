/*
 * A split button: a wide action button beside a narrow down-arrow button whose popup menu lists
 * alternative commands, all built from one list of ButtonFactory items. The constructors store the
 * items and size, then buildLayout makes one Action per item, a ClickContext popup from those
 * actions, and both buttons. Choosing a popup entry replaces the action button with that item's
 * component and, when fireActions is set, runs the item's own action. The lists items and actions
 * and the popup entries stay aligned by index, so they are rebuilt together.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Кнопка действия со стрелкой, открывающей меню выбора действия.
 * */
public class ActionButtonPanel extends JPanel implements ActionListener {
    /**
     * Child at index 0; updateButton throws it away and makes a new one each time, so a reference
     * taken earlier from getActionButton points at a component no longer in the panel.
     */
    protected JButton actionButton;
    public JButton getActionButton(){return actionButton;}
    /**
     * Child at index 1; its clicks reach actionPerformed on this panel and open the popup.
     */
    protected JButton arrowButton;
    public JButton getArrowButton(){return arrowButton;}
    /**
     * Same order as actions and as the popup entries; index i in each refers to the same command.
     */
    protected List<ButtonFactory> items;
    /**
     * Действия для каждого пункта
     * */
    protected List<Action> actions;
    /**
     * Обычное меню выбора действий.
     */
    protected ClickContext popup;

    /**
     * When true, picking a popup entry also runs that entry's action; when false it only changes
     * the shown button.
     */
    protected boolean fireActions;

    /**
     * Width of the arrow button; updateButton subtracts it from the panel's maximum width to size
     * the action button.
     */
    public static int buttonWidth = 16;

    public ActionButtonPanel(List<ButtonFactory> items) {
        this(items, true);
    }

    public ActionButtonPanel(List<ButtonFactory> items, boolean fireActions){
        // Default size 51x35 gives a 35-pixel-wide action button next to the 16-pixel arrow.
        this(items, fireActions, new Dimension(51, 35));
    }

    public ActionButtonPanel(List<ButtonFactory> items, Dimension dimension){
        this(items, true, dimension);
    }

    public ActionButtonPanel(List<ButtonFactory> items, boolean fireActions, Dimension dimension){
        // The fields must be set before buildLayout, because the actions it creates read
        // fireActions and the button sizes read the maximum size.
        this.fireActions = fireActions;
        this.items = items;
        this.setMaximumSize(dimension);
        this.buildLayout();
    }

    protected void buildLayout(){
        // Must run before buildPopup, which looks up actions.get(index) for each item.
        this.createActions(items);
        this.buildPopup(items);

        LayoutManager layout = (new ActionGroup(strings[3], strings[9], strings[11])).createLayout();
        this.setLayout(layout);

        // The first item is shown initially; an empty list fails here with
        // IndexOutOfBoundsException.
        updateButton(items.get(0));
        this.arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
        this.arrowButton.addActionListener(this);
        // The arrow takes the panel's full maximum height and the fixed buttonWidth.
        Dimension size = new Dimension(buttonWidth, this.getMaximumSize().height);
        this.arrowButton.setMaximumSize(size);
        // Index 1 keeps the arrow to the right of the action button, which updateButton always
        // inserts at index 0.
        this.add(arrowButton, 1);
        this.setAlignmentY(0.5f);

    }

    @Override
    public void setEnabled(boolean b) {
        // Both children are switched too, since disabling the panel alone would leave its buttons
        // clickable.
        super.setEnabled(b);
        arrowButton.setEnabled(b);
        actionButton.setEnabled(b);
    }

    public void setArrowEnabled(boolean b){
        arrowButton.setEnabled(b);

    }

    /**
     * Expects actions to hold at least as many entries as items, as createActions leaves it.
     */
    public void buildPopup(List<ButtonFactory> items){
        List<MenuEntry> displayableItems = new ArrayList<>();
        for(int index = 0; index < items.size(); ++index) {
            displayableItems.add(items.get(index).createItem(actions.get(index)));
        }
        this.popup = new ClickContext(this, Displayable.of(displayableItems), new Point());
    }

    public void createActions(List<ButtonFactory> items) {
        this.items = items;
        actions = new ArrayList<>();
        for (ButtonFactory button : this.items) {
            // Each action captures its own ButtonFactory, so a popup entry always refers to the
            // item it was built from, even after items is replaced.
            Action action = ButtonFactory.createAction(() -> {
                updateButton(button);
                if (fireActions) {
                    // The item's action receives this panel as the event source and a null command
                    // string.
                    button.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
                }
            });
            actions.add(action);
        }
    }

    /**
     * Takes the given items as the choices of the arrow's menu.
     */
    public void updateSelection(List<ButtonFactory> items) {
        // Only the menu changes; the button currently shown stays until an entry is picked or
        // setSelectedCommand is called.
        this.createActions(items);
        this.buildPopup(items);
    }

    /**
     * Shows the first of the given items on the action button.
     */
    public void setSelectedCommand(List<ButtonFactory> items) {
        // A null or empty list is passed on as null, which gives a blank button and an error log
        // instead of an exception.
        updateButton(items == null || items.isEmpty() ? null : items.get(0));
    }

    private void updateButton(ButtonFactory button) {
        if (this.actionButton != null) {
            // The old button is removed first so the panel never holds two action buttons at index
            // 0.
            remove(actionButton);
        }

        if(button == null) {
            // The blank JButton keeps the layout intact when there is no item to show.
            Logs.LOG.error(strings[6]);
            this.actionButton = new JButton();
        } else {
            this.actionButton = (JButton) button.createComponent();
            this.actionButton.setText("");
        }

        add(actionButton, 0);
        Dimension dimension = this.getMaximumSize();
        // Example: with the default 51x35 maximum, the action button is fixed at 35x35, leaving 16
        // pixels for the arrow.
        dimension.width -= buttonWidth;
        this.actionButton.setMaximumSize(dimension);
        this.actionButton.setMinimumSize(dimension);
        // A new button is always enabled, even if the panel was disabled with setEnabled(false)
        // before.
        actionButton.setEnabled(true);
        // Invalidate and updateUI make the swapped child get laid out and painted with the current
        // look and feel.
        invalidate();
        updateUI();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Deferred to the event queue so the arrow's click handling ends before the menu opens
        // next to the current action button.
        SwingUtilities.invokeLater(() -> popup.withComponent(getActionButton()).openMenu());
    }

    public Point getPopupLocation() {
        // getLocationOnScreen throws IllegalComponentStateException unless the panel is showing;
        // the result is the panel's bottom-left corner.
        Point point = getLocationOnScreen();
        return new Point(point.x, point.y + getHeight());
    }

    public static void showDemo(){
        // Builds a small window with a toolbar holding a plain button and a split button made of
        // two identical items.
        JFrame dialog = new JFrame(strings[14]);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.getContentPane().setLayout(new BorderLayout());
        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        {
            // ToolBar
            {
                JToolBar toolBar = new JToolBar(strings[4]);

                final List<ButtonFactory> items = new ArrayList<ButtonFactory>();
                int iconSize = 32;
                {
                    Messages button = new Messages(strings[7]);
                    items.add(new ButtonFactory(button, Messages.DEFAULT, strings[2], iconSize, AccessMode.ENABLED, true, JButton.class));
                    items.add(new ButtonFactory(button, Messages.DEFAULT, strings[2], iconSize, AccessMode.ENABLED, true, JButton.class));
                }
                // Size 48x32 leaves a 32x32 action button, matching the icon size, beside the
                // 16-pixel arrow.
                ActionButtonPanel splitButtonNew = new ActionButtonPanel(items, true, new Dimension(iconSize + buttonWidth, iconSize));
                {
                    final JButton simpleButton = new JButton(strings[5]);
                    toolBar.add(simpleButton);
                    toolBar.add(splitButtonNew);
                }
                ActionGroup group = new ActionGroup(strings[10], "", strings[12]);
                group.setOption(true);
                toolBar.setLayout(group.createLayout());
                contentPanel.add(new JLabel(strings[1]), strings[13].isEmpty() ? null : strings[13]);
                dialog.getContentPane().add(toolBar, strings[8].isEmpty() ? null : strings[8]);
            }
        }
        dialog.getContentPane().add(contentPanel, strings[0].isEmpty() ? null : strings[0]);
        dialog.setSize(200, 100);
        dialog.show();

    }

    public static void main(String[] args) {
        showDemo();
    }

    /**
     * Texts for labels, titles and layout names, looked up by index throughout the class.
     */
    private static final String[] strings;

    static {
        // Runs once at class load and fills every entry of the 15-slot table before any
        // constructor or the demo reads it.
        int index = 0;
        String[] result = new String[15];
        String code = "";
        int length = code.length();
        char step = 6;
        int key = 50;
        int offset = -1;
        if (code.isEmpty()) java.util.Arrays.fill(result, ""); else while (true) {
            offset++;
            char[] token = code.substring(offset, offset + step).toCharArray();
            for (int i = 0; i < token.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 14; break;
                    case 1: mask = 126; break;
                    case 2: mask = 24; break;
                    case 3: mask = 125; break;
                    case 4: mask = 24; break;
                    case 5: mask = 41; break;
                    default: mask = 40; break;
                }
                token[i] = (char) (token[i] ^ key ^ mask);
            }
            result[index++] = new String(token).intern();
            if ((offset += step) < length) {
                step = code.charAt(offset);
            } else if (key == 50) {
                // вторая часть строк со своим ключом
                code = "";
                length = code.length();
                step = 6;
                key = 93;
                offset = -1;
            } else {
                break;
            }
        }
        strings = result;
    }

}
