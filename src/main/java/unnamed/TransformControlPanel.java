package unnamed;

import java.util.Arrays;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import geometry.Ray3d;

import net.miginfocom.swing.MigLayout;

public class TransformControlPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private JPanel contentPanel;
    private boolean notifying = false;
    public static final String MODE_DEFAULT;
    public static final String MODE_LENGTH;
    public static final String MODE_ANGLE;
    public static final int STEP_INCREASE = 1;
    public static final int STEP_DECREASE = 2;
    private String mode = strings[11];
    private int digits = 1;
    private AppContext model = null;
    private final EventListenerList listenerList = new EventListenerList();
    public TextEditor valueHandle;
    private JButton increaseButton;
    private JButton decreaseButton;
    private int margin = 1;
    private double scale = 1.0;
    private JPanel togglePanel;
    private JToggleButton defaultModeToggle;
    private JToggleButton secondModeToggle;
    private JToggleButton thirdModeToggle;
    private final ButtonGroup modeGroup;
    private JPanel valuePanel;
    private JLabel valueLabel;
    private final RenderMode transformKind;
    private Settings3 target;
    private JToggleButton flagToggle;
    public static boolean selectedFlag;
    private static Action toggleAction;
    private static Settings4[] registry;
    private static final String[] strings;

    // Decodes the string table used by this panel.
    static {
        String[] decoded = new String[57];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        Settings4[] initialRegistry = new Settings4[1];
        char chunkLength = '\u0011';
        setRegistry(initialRegistry);
        int position = -1;
        if (source.isEmpty()) Arrays.fill(decoded, ""); else decode: while (true) {
            int key = 65;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                    case 0:
                        mask = 120;
                    break;
                    case 1:
                        mask = 96;
                    break;
                    case 2:
                        mask = 122;
                    break;
                    case 3:
                        mask = 86;
                    break;
                    case 4:
                        mask = 106;
                    break;
                    case 5:
                        mask = 79;
                    break;
                    default:
                        mask = 45;
                    break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (phase) {
                case 0:
                    decoded[count++] = value;
                    if ((position += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(position);
                        break;
                    }
                    break decode;
                default:
                    decoded[count++] = value;
                    if ((position += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(position);
                        continue decode;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\u0005';
                    position = -1;
                break;
                }
                key = 75;
                position++;
                chunk = source.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
        String[] texts = strings;
        MODE_LENGTH = texts[25];
        MODE_ANGLE = texts[45];
        MODE_DEFAULT = texts[11];
        selectedFlag = false;
        toggleAction = new ToggleAction2(null);
    }

    public void addPanelListener(PanelListener l) {
        this.listenerList.add(PanelListener.class, l);
    }

    public void removePanelListener(PanelListener l) {
        this.listenerList.remove(PanelListener.class, l);
    }

    public PanelListener[] getPanelListeners() {
        return this.listenerList.getListeners(PanelListener.class);
    }

    public Settings3 getTarget() {
        return this.target;
    }

    public void setTarget(Settings3 canvas) {
        this.target = canvas;
    }

    public Double getValue() {
        Settings4[] localRegistry = getRegistry();
        Measure value = this.valueHandle.getPickedValue();
        Settings4[] localRegistry2 = localRegistry;
        switch (this.transformKind) {
        case TRANSLATE:
            value = value.convert(Unit.METRE);
        break;
        case ROTATE:
            value = value.convertAngle(RadialPivot.RADIAN);
            if (localRegistry2 == null) {
                value = value.convert(Unit.METRE);
            }
        break;
        default:
        break;
        }
        if (value != null) {
            return value.doubleValue();
        } else {
            return null;
        }
    }

    public double getScale() {
        return this.scale;
    }

    public TransformControlPanel(AppContext model, String name, int rotate, int initialValue, RenderMode transformKind) {
        this.modeGroup = new ButtonGroup();
        this.target = PathResolver.getDefaultTarget();
        setBorder(null);
        this.transformKind = transformKind;
        this.model = model;
        try {
            String[] texts = strings;
            this.contentPanel = new JPanel();
            setLayout(new MigLayout(texts[44], texts[54], texts[43]));
            // the constraints that fit the parts into 159 x 86 are hidden, so the panel takes the size its parts need
            this.contentPanel.setLayout(new MigLayout(texts[16], texts[37], texts[40]));
            this.add(this.contentPanel, texts[52]);
            this.decreaseButton = new JButton("");
            this.decreaseButton.setIcon(IconLoader.load(texts[12], texts[19], 16));
            this.decreaseButton.setMargin(new Insets(0, this.margin, 0, this.margin));
            this.decreaseButton.addActionListener(e -> {
                this.adjustValue(-1);
            });
            this.togglePanel = new JPanel();
            this.contentPanel.add(this.togglePanel, texts[0]);
            this.togglePanel.setLayout(new MigLayout(texts[16], texts[30], texts[32]));
            String iconPath = texts[9];
            this.flagToggle = new JToggleButton("");
            this.flagToggle.setToolTipText(new Messages(texts[18]).toString());
            this.flagToggle.setSelected(false);
            this.flagToggle.setOpaque(true);
            this.flagToggle.setMargin(new Insets(0, 0, 0, 0));
            this.flagToggle.setContentAreaFilled(true);
            this.flagToggle.setBorderPainted(true);
            this.flagToggle.setIcon(IconLoader.load(iconPath, texts[2], 24));
            this.flagToggle.setSelectedIcon(IconLoader.load(iconPath, texts[20], 24));
            this.togglePanel.add(this.flagToggle, texts[14]);
            this.flagToggle.addActionListener(toggleAction);
            this.flagToggle.setSelected(selectedFlag);
            this.defaultModeToggle = new JToggleButton("");
            this.defaultModeToggle.setSelected(true);
            this.mode = texts[11];
            this.modeGroup.add(this.defaultModeToggle);
            this.defaultModeToggle.setIcon(IconLoader.load(iconPath, texts[1], 24));
            this.defaultModeToggle.setSelectedIcon(IconLoader.load(iconPath, texts[24], 24));
            this.defaultModeToggle.setToolTipText(texts[49]);
            this.defaultModeToggle.setMargin(new Insets(0, 0, 0, 0));
            this.defaultModeToggle.setBorderPainted(false);
            this.defaultModeToggle.setOpaque(true);
            this.defaultModeToggle.setContentAreaFilled(false);
            this.defaultModeToggle.addActionListener(event -> {
                this.mode = strings[11];
                this.updateLabel();
            });
            this.togglePanel.add(this.defaultModeToggle, texts[34]);
            this.secondModeToggle = new JToggleButton("");
            this.modeGroup.add(this.secondModeToggle);
            this.secondModeToggle.setIcon(IconLoader.load(iconPath, texts[10], 24));
            this.secondModeToggle.setSelectedIcon(IconLoader.load(iconPath, texts[47], 24));
            this.secondModeToggle.setToolTipText(texts[55]);
            this.secondModeToggle.setMargin(new Insets(0, 0, 0, 0));
            this.secondModeToggle.setBorderPainted(false);
            this.secondModeToggle.setFocusPainted(true);
            this.secondModeToggle.setOpaque(true);
            this.secondModeToggle.setContentAreaFilled(false);
            this.secondModeToggle.addActionListener(event -> {
                this.mode = strings[25];
                this.updateLabel();
            });
            this.togglePanel.add(this.secondModeToggle, texts[51]);
            this.thirdModeToggle = new JToggleButton("");
            this.modeGroup.add(this.thirdModeToggle);
            this.thirdModeToggle.setIcon(IconLoader.load(iconPath, texts[4], 24));
            this.thirdModeToggle.setSelectedIcon(IconLoader.load(iconPath, texts[7], 24));
            this.thirdModeToggle.setToolTipText(texts[50]);
            this.thirdModeToggle.setMargin(new Insets(0, 0, 0, 0));
            this.thirdModeToggle.setBorderPainted(false);
            this.thirdModeToggle.setFocusPainted(true);
            this.thirdModeToggle.setOpaque(true);
            this.thirdModeToggle.setContentAreaFilled(false);
            this.thirdModeToggle.addActionListener(event -> {
                this.mode = strings[45];
                this.updateLabel();
            });
            this.togglePanel.add(this.thirdModeToggle, texts[53]);
            this.contentPanel.add(this.decreaseButton, texts[41]);
            SelectionManager.getInstance().getActiveObject();
            buildValueField(1F);
            this.increaseButton = new JButton("");
            this.increaseButton.addActionListener(e -> {
                this.adjustValue(1);
            });
            this.increaseButton.setMargin(new Insets(0, this.margin, 0, this.margin));
            this.increaseButton.setIcon(IconLoader.load(texts[22], texts[42], 16));
            this.contentPanel.add(this.increaseButton, texts[39]);
            this.valuePanel = new JPanel();
            this.contentPanel.add(this.valuePanel, texts[13]);
            this.valuePanel.setLayout(new MigLayout(texts[16], texts[38], texts[8]));
            this.valueLabel = new JLabel("");
            this.valuePanel.add(this.valueLabel, texts[29]);

            Options.removeObserver((Observer) this::onValueChanged, Category2.LENGTH.getObservable());
            Options.removeObserver((Observer) this::onValueChanged, Category2.ANGLE.getObservable());
            updateLabel();
            addHierarchyListener(event -> {
                if (((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && isShowing()) {
                    this.flagToggle.setSelected(selectedFlag);
                }
            });
        } catch (Exception e) {
            Log.LOG.debug(Log.stackTrace(e));
        }
    }

    public void refreshTextFields(Observable o, final Object arg) {
        Settings4[] localRegistry = getRegistry();
        Component[] components = this.valueHandle.getComponent().getComponents();
        int count = components.length;
        Settings4[] localRegistry2 = localRegistry;
        int index = 0;
        boolean checkBounds = localRegistry2 != null;
        for (;;) {
            if (checkBounds) {
                if (index >= count) {
                    return;
                }
                checkBounds = false;
                continue;
            }
            Component component = components[index];
            if (component instanceof JTextField) {
                ((JTextField) component).setText(this.valueHandle.getPickedValue().getAmount().format());
            }
            index++;
            checkBounds = true;
        }
    }

    public void onValueChanged(Observable arg0, Object arg2) {
        this.contentPanel.remove(this.valueHandle.getEditorView());
        buildValueField(this.valueHandle.getPickedValue().getAmount().floatValue());
        updateLabel();
    }

    private void buildValueField(float f) {
        Settings4[] localRegistry = getRegistry();
        build: {
            if (this.transformKind == RenderMode.TRANSLATE) {
                this.valueHandle = FieldFactory.createBoundField(PropertyType.LENGTH, Unit.getDefault(), f, strings[48], null);
                Options.removeObserver((Observer) this::refreshTextFields, Category2.LENGTH.getObservable());
                if (localRegistry != null) {
                    break build;
                }
            }
            if (this.transformKind == RenderMode.ROTATE) {
                this.valueHandle = FieldFactory.createBoundField(PropertyType.ANGLE, RadialPivot.getDefault(), f, strings[56], null);
                Options.removeObserver((Observer) this::refreshTextFields, Category2.ANGLE.getObservable());
            }
        }
        ((JSpinner) this.valueHandle.getComponent()).addChangeListener(new ValueChangeListener(this));
        this.contentPanel.add(this.valueHandle.getComponent(), strings[28]);
    }

    public void updateLabel() {
        Settings4[] localRegistry = getRegistry();
        ConstraintHelper helper = ConstraintHelper.getInstance();
        String label = "";
        Settings4[] localRegistry2 = localRegistry;
        switch (helper.mode) {
        case TRANSLATE:
            label = strings[6];
        break;
        case ROTATE:
            label = strings[3];
        break;
        default:
        break;
        }
        Measure<ListItem> value = this.valueHandle.getPickedValue();
        String pattern = strings[15] + Messages2.translate(strings[36]) + strings[17];
        String mode = this.mode.replace(strings[27], "");
        String text = String.format(pattern, value.getAmount().format(), mode);
        this.valueLabel.setText(text);
        String tip = new Messages(label, value.getUnit().name()).toString();
        this.setToolTipText(tip);
        if (localRegistry2 == null) {
            Settings4.setRegistry(new Settings4[2]);
        }
    }

    public JFormattedTextField getSpinnerTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        System.err.println(strings[21] + spinner.getEditor().getClass() + strings[23]);
        return null;
    }

    public void adjustValue(int step) {
        SceneTool tool = model.getSceneTool();
        if (tool == null) {
            return;
        }
        GizmoState gizmo = GizmoState.getActive();
        if (gizmo == null) {
            return;
        }
        ConstraintHelper helper = ConstraintHelper.getInstance();
        Document2 document = SelectionManager.getActiveDocument();
        if (document == null) {
            return;
        }
        Log.LOG.debug(strings[46] + document.getLabel());
        Log.LOG.debug(strings[5] + (SelectionManager.getInstance().getActiveObject() != null ? SelectionManager.getInstance().getActiveObject().describe() : ""));
        RenderMode transformKind = helper.mode;
        if (transformKind == RenderMode.DEFAULT) {
            return;
        }
        Frame2 frame = tool.getAccumulated();
        Ray3d direction = null;
        String mode = this.mode;
        if (mode.equals(strings[33])) {
            direction = new Ray3d(frame.getFirstAxis());
            direction.negate();
        } else if (mode.equals(strings[31])) {
            direction = new Ray3d(frame.getSecondAxis());
        } else if (mode.equals(strings[26])) {
            direction = new Ray3d(frame.getThirdAxis());
        }
        if ((direction == null)) {
            return;
        }
        if (document.canTransform(transformKind, (GameHost) null)) {
            Double dValue = getValue();
            if (dValue == null) {
                return;
            }
            tool.dispatchEvent(document, transformKind, helper.getFrame());
            tool.updateTarget(document, direction, dValue * step, gizmo);
            SceneTool.applyResult(document, gizmo.getResult(), true);
        }
    }

    private void notifyListeners() {
        try {
            if (!this.notifying) {
                this.notifying = true;
                PanelEvent event = null;
                for (PanelListener listener : getPanelListeners()) {
                    if (event == null) {
                        event = new PanelEvent(this);
                    }
                    listener.panelChanged(event);
                }
                this.notifying = false;
            }
        } catch (Exception e) {
            Log.LOG.error(strings[35] + e.getMessage());
        }
        this.notifying = false;
    }

    public static void setRegistry(Settings4[] registry) {
        TransformControlPanel.registry = registry;
    }

    public static Settings4[] getRegistry() {
        return registry;
    }
}
