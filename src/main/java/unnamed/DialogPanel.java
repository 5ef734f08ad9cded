package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class DialogPanel implements Accessor {
    private JDialog dialog;
    private JComponent content;
    private Box buttonBox;
    ActionListener escapeListener = this::onEscape;
    private final ListenerList observers = new ListenerList();
    private final static String[] labels;

    public DialogPanel() {
    }

    public boolean isModal() {
        return true;
    }

    public void show(Window parent) {
        this.content =
                ConfigUtil.createPanel(this.getFields());
        String[] table = FileEntry4.getStringTable();
        this.buttonBox = Box.createHorizontalBox();
        this.dialog = new JDialog(parent, this.getTitle(), this.getModalityType());
        this.dialog.setLayout(new BorderLayout());
        this.dialog.setLocationRelativeTo(parent);
        this.dialog.setDefaultCloseOperation(this.getButtonType().getCloseOperation());
        this.dialog.add(this.content, labels[7].isEmpty() ? BorderLayout.CENTER : labels[7]);
        this.dialog.add(this.buttonBox, labels[2].isEmpty() ? BorderLayout.SOUTH : labels[2]);
        this.dialog.setMinimumSize(this.getMinimumSize());
        this.registerEscapeKey();
        this.refreshContent();
        this.dialog.pack();
        this.dialog.setVisible(true);
        if (table != null) {
            Settings4.reset(new Settings4[]{null});
        }
    }

    public void registerEscapeKey() {
        this.dialog.getRootPane().registerKeyboardAction(this.escapeListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected Dimension getMinimumSize() {
        return new Dimension(500, 1);
    }

    protected void refreshButtons() {
        String[] table = FileEntry4.getStringTable();
        this.buttonBox.removeAll();
        switch (this.getButtonType()) {
            case NONE:
            case NONE_CLOSE:
                if (table == null) {
                    break;
                }
            case OK:
            case OK_CLOSE:
                this.buttonBox.add(this.createYesButton());
                if (table == null) {
                    break;
                }
            case VALIDATE_CANCEL:
                this.buttonBox.add(this.createOkButton());
                this.buttonBox.add(this.createSecondaryButton());
                if (table == null) {
                    break;
                }
            case YES_NO:
            case YES_NO_CANCEL:
                this.buttonBox.add(this.createCancelButton());
                this.buttonBox.add(this.createNoButton());
        }

    }

    protected JButton createSecondaryButton() {
        return this.createButton(labels[0], this.createCancelAction(),
                null, this.isOkEnabled());
    }

    protected JButton createYesButton() {
        return this.createButton(labels[3], this.createCancelAction(),
                null, this.isOkEnabled());
    }

    protected JButton createNoButton() {
        return this.createButton(labels[1], this.createCancelAction(),
                null, this.isOkEnabled());
    }

    protected abstract boolean isOkEnabled();

    protected JButton createOkButton() {
        return this.createButton(labels[6], this.createOkAction(), null);
    }

    protected JButton createCancelButton() {
        return this.createButton(labels[8], this.createOkAction(), null);
    }

    protected JButton createButton(String labelKey, Action a, String tooltipKey) {
        return this.createButton(labelKey, a, tooltipKey, true);
    }

    protected JButton createButton(String labelKey,
                                   Action a, String tooltipKey, boolean enabled) {
        Messages label = this.createLabel(labelKey);
        Messages tooltip = this.createTooltip(tooltipKey);
        JButton button = ButtonFactory.create(label, tooltip, a);
        button.setEnabled(enabled);
        return button;
    }

    protected Messages createLabel(String labelKey) {

        return new Messages(labels[9] + labelKey);
    }

    protected Messages createTooltip(String tooltipKey) {
        return tooltipKey != null && Messages.isSet(tooltipKey) ?
                new Messages(tooltipKey) : null;
    }

    @Override
    public boolean onEvent(PropertyKey3 key, Object oldValue,
                        boolean propertyChanged) {
        boolean success = Accessor.super.onEvent(key, oldValue,
                propertyChanged);
        this.notifyObservers(key, oldValue);
        SwingUtilities.invokeLater(this::refreshContent);
        return success;
    }

    protected void refreshContent() {
        if (this.dialog != null) {
            this.dialog.remove(this.content);
            this.dialog.remove(this.buttonBox);
            this.refreshButtons();
            this.dialog.add(this.content, labels[4].isEmpty() ? BorderLayout.CENTER : labels[4]);
            this.dialog.add(this.buttonBox, labels[5].isEmpty() ? BorderLayout.SOUTH : labels[5]);
            this.dialog.validate();
            this.dialog.repaint(10L);
        }
    }

    protected abstract ButtonType getButtonType();

    protected Dialog.ModalityType getModalityType() {
        return this.isModal() ? Dialog.ModalityType.APPLICATION_MODAL :
                Dialog.ModalityType.MODELESS;
    }

    public String getTitle() {
        return new Messages(this.getTitleKey(), this.getTitleArgs()).toString();
    }

    protected Object[] getTitleArgs() {
        return new Object[0];
    }

    protected abstract String getTitleKey();

    protected ComponentHost2[] getFields() {
        List codes = this.keys().collect(java.util.stream.Collectors.toList());
        PropertyKey3[] keys = new PropertyKey3[codes.size()];
        keys = (PropertyKey3[]) codes.toArray(keys);
        return PropertyType.fieldsFor(keys, this);
    }

    public void onShow() {
    }

    private void onOk() {
        this.onInit();
        this.dispose();
    }

    protected void onInit() {
    }

    private void onCancel() {
        String[] table = FileEntry4.getStringTable();
        if (this.isValid()) {
            this.dispose();
            if (table == null) {
                return;
            }
        }

        this.shake();
    }

    private void shake() {
        Point basePoint = this.dialog.getLocationOnScreen();
        int offsetY = 10;
        String[] table = FileEntry4.getStringTable();
        int offsetX = 10;
        Point rightPoint = new Point(basePoint.x + offsetX, basePoint.y + offsetY);
        Point leftPoint = new Point(basePoint.x - offsetX, basePoint.y - offsetY);
        int count = 0;

        for (boolean firstStep = table != null; firstStep || count < 5;
             ++count) {
            firstStep = false;
            this.dialog.setLocation(rightPoint);
            this.dialog.setLocation(leftPoint);

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.dialog.setLocation(basePoint);
    }

    protected abstract boolean isValid();

    protected void dispose() {
        if (this.dialog != null) {
            this.dialog.setVisible(false);
        }

        this.dialog = null;
    }

    private Action createOkAction() {
        return ButtonFactory.createAction(this::onOk);
    }

    private Action createCancelAction() {
        return ButtonFactory.createAction(this::onCancel);
    }

    @Override
    public void addObserver(PropertyKey3 key, Observer observer) {
        this.observers.add(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey3 key, Observer observer) {
        this.observers.remove(key, observer);
    }

    @Override
    public void notifyObservers(PropertyKey3 key, Object value) {
        this.observers.fire(key, value);
    }

    private void onEscape(ActionEvent event) {
        this.onOk();
    }

    static {
        // Decodes the label table: each chunk is XOR-ed with a key and a 7-step mask.
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 90;
        boolean lastPart = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 13;
            lastPart = true;
        }
        labels = decoded;
    }
}
