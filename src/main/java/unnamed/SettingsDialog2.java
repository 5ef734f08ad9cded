/*
 * A modal Swing dialog that edits a BrushStyle for one DemoFeature mode. The constructor builds
 * each row into a MigLayout, loads that mode's stored style from AppConfig, and fills the widgets
 * from it. On OK, applySettings copies the radios, text fields and sliders back into the style,
 * checks the two numbers and asks for confirmation. storeSettings then hands the style to the
 * Workspace and refreshes the viewport, and the dialog hides with result 0. The static showForMode
 * opens the dialog, blocks until it closes and applies the style on success. All labels, layout
 * constraints and formats come from an 84-entry string table built once in the static initializer.
 */
package unnamed;

import filter.BrushStyle;
import filter.DemoFeature;
import filter.Workspace;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.Logger;

public class SettingsDialog2
extends JDialog {
    private static final long serialVersionUID = 1;
    /**
     * The style being edited. It stays null until loadSettings runs at the end of the constructor,
     * so the color listener and applySettings depend on that call having happened.
     */
    private BrushStyle settings = null;
    private JColorChooser colorChooser;
    private JButton colorButton;
    private JButton altColorButton;
    /**
     * Selects which color the shared chooser listener writes: 0 means the fill color of the
     * colorButton, and 1 means the stroke color of the altColorButton.
     */
    private int colorTarget;
    private final ButtonGroup modeGroup = new ButtonGroup();
    /**
     * Dialog outcome read by showAndGetResult. It stays 2 unless OK succeeds and sets it to 0, so
     * Cancel or closing the window both report 2.
     */
    private int result = 2;
    /**
     * Replaced by the constructor argument. It decides which sliders are enabled, which info is
     * shown and what a fresh BrushStyle defaults to.
     */
    private DemoFeature mode = DemoFeature.VIRTUAL;
    private JSlider intensitySlider;
    private JRadioButton noneRadio;
    private JRadioButton customRadio;
    private JRadioButton presetRadio;
    private JRadioButton autoRadio;
    private JTextField valueField;
    private JLabel valueLabel;
    private JTextField ratioField;
    private JLabel ratioLabel;
    private RangeSlider offsetSlider;
    private RangeSlider scaleSlider;
    private RangeSlider rangeSlider;
    private JSlider levelSlider;
    private JTextArea infoArea;
    private JLabel intensityLabel;
    /**
     * 0 means unlocked and all editing is allowed, 1 disables OK, and 2 disables Cancel (see
     * updateEnabledState and the Cancel handler).
     */
    private int lockState = 0;
    private JButton okButton;
    private JButton cancelButton;
    private JButton resetButton;
    private String okLabel;
    private String cancelLabel;
    /**
     * Cached Workspace singleton, used for the layout info, the match counts and the auto-apply
     * flag.
     */
    private Workspace patchManager;
    /**
     * Fixed-index table of texts and layout constraints. It is filled by the static initializer
     * before any instance exists.
     */
    private static final String[] stringTable;

    public SettingsDialog2(Window window, DemoFeature demoFeature) {
        // APPLICATION_MODAL makes setVisible(true) in showAndGetResult block until the dialog
        // hides. The title is the mode's display name followed by a table message.
        super(window, demoFeature.getDisplayName() + Messages.get(stringTable[52], new Object[0]), Dialog.ModalityType.APPLICATION_MODAL);
        String[] stringArray = stringTable;
        this.mode = demoFeature;
        this.patchManager = Workspace.getInstance();
        this.okLabel = Messages.get(stringArray[42], new Object[0]);
        this.cancelLabel = Messages.get(stringArray[80], new Object[0]);
        this.colorChooser = new JColorChooser();
        // An empty preview panel replaces the chooser's default preview in both color dialogs
        // built from this shared chooser.
        this.colorChooser.setPreviewPanel(new JPanel());
        this.getContentPane().setLayout(new MigLayout("", stringArray[8], stringArray[67]));
        // Rows are added in this order because MigLayout places components in the order they are
        // added, using each one's constraint string.
        this.buildInfoArea();
        this.buildIntensityRow();
        this.buildValueRow();
        this.buildModeRadios();
        this.buildColorRow();
        this.buildScaleRow();
        this.buildRangeRow();
        this.buildLevelRow();
        this.buildOffsetRow();
        this.buildButtonRow();
        // pack must come before setLocationRelativeTo so the dialog's final size is known when it
        // is positioned over the parent window.
        this.pack();
        this.setLocationRelativeTo(window);
        // Loading comes after every widget exists, because loadSettings writes into all of them.
        // Edits go to the new BrushStyle built from the mode's stored style.
        this.loadSettings(new BrushStyle(AppConfig.getInstance().getStyle(this.mode)));
        // Runs after loadSettings, so when describeLayout returns text it replaces the match count
        // that updateSizeInfo just wrote to infoArea.
        this.updateInfo();
        this.updateEnabledState();
    }

    private void buildIntensityRow() {
        String[] stringArray = stringTable;
        String string = Messages.get(stringArray[19], new Object[0]);
        this.intensityLabel = new JLabel(Messages.get(stringArray[35], new Object[0]) + "");
        this.getContentPane().add(this.intensityLabel, stringArray[13]);
        this.intensityLabel.setToolTipText(string);
        // The range is 1 to 128. The setValue(0) below is clamped by the slider model to 1 until
        // loadSettings sets the real value.
        this.intensitySlider = new JSlider(1, 128);
        this.intensitySlider.setToolTipText(string);
        this.intensitySlider.setValue(0);
        this.getContentPane().add(this.intensitySlider, stringArray[56]);
        // The formatter shows the raw slider integer followed by a suffix from the table.
        FormFactory.setupSliderWithFormatter(this.intensitySlider, value -> value + stringTable[17]);
        // The listener gets this dialog, so slider changes can call back into it.
        this.intensitySlider.addChangeListener(new IntensityChangeListener(this));
    }

    private void buildValueRow() {
        String[] stringArray = stringTable;
        String string = Messages.get(stringArray[43], new Object[0]);
        this.valueLabel = new JLabel(Messages.get(stringArray[34], new Object[0]) + stringArray[3]);
        this.getContentPane().add(this.valueLabel, stringArray[64]);
        this.valueLabel.setToolTipText(string);
        this.valueField = new JTextField();
        this.valueField.setToolTipText(string);
        // Ten columns set the preferred width only and do not limit how much text can be typed.
        // The text is checked only in applySettings.
        this.valueField.setColumns(10);
        this.getContentPane().add(this.valueField, stringArray[26]);
        String ratioTip = Messages.get(stringArray[37], new Object[0]);
        this.ratioLabel = new JLabel(Messages.get(stringArray[74], new Object[0]) + stringArray[69]);
        this.ratioLabel.setToolTipText(ratioTip);
        this.getContentPane().add(this.ratioLabel, stringArray[30]);
        this.ratioField = new JTextField();
        this.ratioField.setToolTipText(ratioTip);
        // This field is enabled only while the custom radio is selected (see updateFieldStates).
        this.ratioField.setColumns(10);
        this.getContentPane().add(this.ratioField, stringArray[58]);
    }

    private void buildModeRadios() {
        String[] stringArray = stringTable;
        JLabel jLabel = new JLabel(Messages.get(stringArray[51], new Object[0]) + "");
        this.getContentPane().add(jLabel, stringArray[40]);
        this.noneRadio = new JRadioButton(Messages.get(stringArray[65], new Object[0]));
        this.noneRadio.setToolTipText(Messages.get(stringArray[62], new Object[0]));
        // All four radios share modeGroup, so selecting one deselects the others. Each also calls
        // updateFieldStates to refresh which fields are editable.
        this.modeGroup.add(this.noneRadio);
        this.noneRadio.addActionListener(actionEvent -> this.updateFieldStates());
        this.getContentPane().add(this.noneRadio, stringArray[60]);
        this.customRadio = new JRadioButton(Messages.get(stringArray[78], new Object[0]));
        this.customRadio.setToolTipText(Messages.get(stringArray[2], new Object[0]));
        this.modeGroup.add(this.customRadio);
        this.customRadio.addActionListener(actionEvent -> this.updateFieldStates());
        this.getContentPane().add(this.customRadio, stringArray[70]);
        this.presetRadio = new JRadioButton(Messages.get(stringArray[4], new Object[0]));
        this.presetRadio.setToolTipText(Messages.get(stringArray[32], new Object[0]));
        this.modeGroup.add(this.presetRadio);
        this.presetRadio.addActionListener(actionEvent -> this.updateFieldStates());
        this.getContentPane().add(this.presetRadio, stringArray[49]);
        this.autoRadio = new JRadioButton(Messages.get(stringArray[12], new Object[0]));
        this.autoRadio.setToolTipText(Messages.get(stringArray[82], new Object[0]));
        this.modeGroup.add(this.autoRadio);
        this.autoRadio.addActionListener(actionEvent -> this.updateFieldStates());
        // The auto radio reuses the preset radio's layout constraint, so both sit in the same kind
        // of cell.
        this.getContentPane().add(this.autoRadio, stringArray[49]);
    }

    private void buildColorRow() {
        JLabel jLabel = new JLabel(Messages.get(stringTable[61], new Object[0]) + "");
        this.getContentPane().add(jLabel, stringTable[20]);
        // A single OK listener is shared by both color dialogs. It reads colorTarget to decide
        // whether the chosen color becomes the fill or the stroke color.
        ActionListener listener = actionEvent -> {
            String[] stringArray = SettingsDialog3.getStrings();
            Color color = this.colorChooser.getColor();
            String[] strings = stringArray;
            if (color != null) {
                // Alpha is forced to at least 1. For example, a chosen alpha of 0 is stored as 1,
                // so the saved color is never fully transparent.
                int alpha = Math.max(1, ImageUtil.getAlpha(color));
                Color color2 = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
                if (this.colorTarget == 0) {
                    this.settings.setFillColor(color2);
                    this.colorButton.setBackground(color2);
                    if (strings == null) return;
                }
                this.settings.setStrokeColor(color2);
                this.altColorButton.setBackground(color2);
            }
        };
        // A null cancel listener means cancelling the color dialog changes nothing.
        ActionListener listener2 = null;
        this.colorButton = new JButton(Messages.get(stringTable[9], new Object[0]));
        this.colorButton.setToolTipText(Messages.get(stringTable[15], new Object[0]));
        this.colorButton.addActionListener(actionEvent -> {
            // colorTarget must be set before the modal chooser opens, because the shared listener
            // reads it when OK is pressed.
            this.colorTarget = 0;
            JColorChooser.createDialog(this, stringTable[75], true, this.colorChooser, listener, listener2).setVisible(true);
        });
        this.getContentPane().add(this.colorButton, stringTable[6]);
        this.altColorButton = new JButton(Messages.get(stringTable[22], new Object[0]));
        this.altColorButton.setToolTipText(Messages.get(stringTable[46], new Object[0]));
        this.altColorButton.addActionListener(actionEvent -> {
            this.colorTarget = 1;
            JColorChooser.createDialog(this, stringTable[71], true, this.colorChooser, listener, listener2).setVisible(true);
        });
        this.getContentPane().add(this.altColorButton, stringTable[31]);
        SwingUiHelper.resetForegroundColor();
    }

    private void buildScaleRow() {
        String string = Messages.get(stringTable[25], new Object[0]);
        JLabel jLabel = new JLabel(Messages.get(stringTable[55], new Object[0]) + "");
        jLabel.setToolTipText(string);
        this.getContentPane().add(jLabel, stringTable[50]);
        // The arguments are min, max and step as real values: 0.1 to 4.1 in steps of 0.1. The
        // float-looking constants are those values widened from float to double.
        this.scaleSlider = new RangeSlider(0.10000000149011612, 4.099999904632568, 0.10000000149011612);
        this.scaleSlider.setToolTipText(string);
        this.getContentPane().add(this.scaleSlider, stringTable[11]);
        // The display text maps the slider's integer position to a real value through
        // getValueMapper, then formats it with a table pattern.
        FormFactory.setupSliderWithFormatter(this.scaleSlider, this.scaleSlider.getValueMapper().andThen(value -> String.format(stringTable[45], value)));
    }

    private void buildRangeRow() {
        String string = Messages.get(stringTable[24], new Object[0]);
        JLabel jLabel = new JLabel(Messages.get(stringTable[54], new Object[0]) + "");
        jLabel.setToolTipText(string);
        this.getContentPane().add(jLabel, stringTable[1]);
        // Same scheme as the scale row, but the real range is 0.1 to 6.1. The value is stored as
        // the style's offset.
        this.rangeSlider = new RangeSlider(0.10000000149011612, 6.099999904632568, 0.10000000149011612);
        this.rangeSlider.setToolTipText(string);
        this.getContentPane().add(this.rangeSlider, stringTable[18]);
        FormFactory.setupSliderWithFormatter(this.rangeSlider, this.rangeSlider.getValueMapper().andThen(value -> String.format(stringTable[44], value)));
    }

    private void buildLevelRow() {
        String string = Messages.get(stringTable[73], new Object[0]);
        JLabel jLabel = new JLabel(Messages.get(stringTable[53], new Object[0]) + "");
        jLabel.setToolTipText(string);
        this.getContentPane().add(jLabel, stringTable[76]);
        // Only two positions, 1 and 2. The value goes straight into the style's line cap as a
        // byte.
        this.levelSlider = new JSlider(1, 2);
        this.levelSlider.setToolTipText(string);
        this.levelSlider.setValue(1);
        this.getContentPane().add(this.levelSlider, stringTable[14]);
        FormFactory.setupSliderWithFormatter(this.levelSlider, n -> "" + n);
    }

    private void buildOffsetRow() {
        String string = Messages.get(stringTable[79], new Object[0]);
        JLabel jLabel = new JLabel(Messages.get(stringTable[29], new Object[0]) + "");
        jLabel.setToolTipText(string);
        this.getContentPane().add(jLabel, stringTable[39]);
        // The real range is -1 to 1 in steps of 0.1, and the value is stored as the style's
        // opacity.
        this.offsetSlider = new RangeSlider(-1.0, 1.0, 0.1);
        this.offsetSlider.setToolTipText(string);
        // Labels are keyed by the slider's integer position, not by real value. Positions 0 and 20
        // match the two ends if positions count 0.1 steps from -1.
        Hashtable<Integer, JLabel> hashtable = new Hashtable<Integer, JLabel>();
        hashtable.put(0, new JLabel(Messages.get(stringTable[41], new Object[0])));
        hashtable.put(20, new JLabel(Messages.get(stringTable[27], new Object[0])));
        this.offsetSlider.setLabelTable(hashtable);
        this.offsetSlider.setPaintLabels(true);
        this.getContentPane().add(this.offsetSlider, stringTable[28]);
        FormFactory.setupSliderWithFormatter(this.offsetSlider, this.offsetSlider.getValueMapper().andThen(value -> String.format(stringTable[59], value)));
    }

    private void buildInfoArea() {
        this.infoArea = new JTextArea();
        this.infoArea.setWrapStyleWord(true);
        this.infoArea.setLineWrap(true);
        // Read-only display area, written by updateInfo and updateSizeInfo.
        this.infoArea.setEditable(false);
        this.getContentPane().add(this.infoArea, stringTable[0]);
    }

    private void buildButtonRow() {
        this.resetButton = new JButton(Messages.get(stringTable[63], new Object[0]));
        // Reset replaces the edited style with a fresh default for the mode but does not store
        // anything until OK.
        this.resetButton.addActionListener(actionEvent -> this.resetToDefaults());
        this.getContentPane().add(this.resetButton, stringTable[81]);
        this.okButton = new JButton(this.okLabel);
        this.okButton.setIcon(IconLoader.load(stringTable[57], stringTable[77], 12));
        this.okButton.addActionListener(actionEvent -> {
            // If validation fails or the user declines the confirmation, the dialog stays open
            // with result unchanged.
            if (!this.applySettings()) return;
            boolean close = true;
            // The style is stored immediately using the workspace's auto-apply flag. Enabled
            // states are then refreshed before the dialog hides.
            SettingsDialog2.storeSettings(this.settings, this.patchManager.isAutoApply());
            this.updateEnabledState();
            if (!close) return;
            // Only this path sets result to 0, which is the value showForMode treats as success.
            this.result = 0;
            this.setVisible(false);
        });
        this.getContentPane().add(this.okButton, stringTable[47]);
        this.cancelButton = new JButton(this.cancelLabel);
        this.cancelButton.setIcon(IconLoader.load(stringTable[5], stringTable[33], 12));
        this.cancelButton.addActionListener(actionEvent -> {
            // Cancel relabels and disables itself at once, so a second click cannot repeat the
            // action.
            this.cancelButton.setText(Messages.get(stringTable[16], new Object[0]));
            String[] stringArray = SettingsDialog3.getStrings();
            this.cancelButton.setEnabled(false);
            String[] strings = stringArray;
            // In DEMO_HQ_FLATTEN mode with lockState 1, Cancel leaves the dialog open and asks the
            // workspace to cancel its running task. In every other case it hides the dialog.
            if (this.mode != DemoFeature.DEMO_HQ_FLATTEN || this.lockState != 1) {
                this.setVisible(false);
                if (strings == null) return;
            }
            Workspace.getInstance().cancelTask();
        });
        this.getContentPane().add(this.cancelButton, stringTable[83]);
    }

    private void updateInfo() {
        ImageLayout imageLayout = this.patchManager.getImageLayout();
        // A missing layout only raises a warning. describeLayout is still called with null below.
        if (imageLayout == null) {
            JOptionPane.showMessageDialog(null, Messages.get(stringTable[10], new Object[0]), "", JOptionPane.WARNING_MESSAGE);
        }
        String string = Workspace.describeLayout(imageLayout);
        // If there is no description, the info area keeps its current text.
        if (string == null) return;
        // For the ORIG layout in DEMO_PATCH mode, three extra messages are appended to the
        // description.
        if (imageLayout == ImageLayout.ORIG && this.mode == DemoFeature.DEMO_PATCH) {
            String[] stringArray = stringTable;
            string = string + Messages.get(stringArray[23], new Object[0]) + Messages.get(stringArray[36], new Object[0]) + Messages.get(stringArray[7], new Object[0]);
        }
        this.infoArea.setText(string);
        SwingUiHelper.applyForeground(this.infoArea, 2);
    }

    private void updateEnabledState() {
        boolean unlocked = this.lockState == 0;
        // The whole dialog is enabled or disabled first. The per-widget settings below then
        // override it, which is why they must come after this call.
        SwingUiHelper.setEnabledRecursive(this, unlocked);
        this.okButton.setEnabled(this.lockState != 1);
        this.resetButton.setEnabled(unlocked);
        // Cancel is unavailable while the workspace is processing or when lockState is 2.
        this.cancelButton.setEnabled(!Workspace.getInstance().isProcessing() && this.lockState != 2);
        if (unlocked) {
            // Field rules from the radios apply only when unlocked. Otherwise the recursive
            // disable above stands.
            this.updateFieldStates();
        }
        // The intensity row is editable in every mode except VIRTUAL.
        boolean intensityEnabled = this.mode != DemoFeature.VIRTUAL;
        this.intensityLabel.setEnabled(intensityEnabled);
        this.intensitySlider.setEnabled(intensityEnabled);
        this.offsetSlider.setEnabled(!Workspace.offsetLocked);
    }

    private void resetToDefaults() {
        // Passing null makes loadSettings build a new BrushStyle for the current mode instead of
        // using stored settings.
        this.loadSettings(null);
    }

    private void loadSettings(BrushStyle brushStyle) {
        String[] stringArray = SettingsDialog3.getStrings();
        this.settings = brushStyle == null ? new BrushStyle(this.mode) : brushStyle;
        // Clearing the group first means that a kind outside 0 to 3 leaves no radio selected,
        // instead of keeping an earlier choice.
        this.modeGroup.clearSelection();
        // Kinds 0, 1, 2 and 3 correspond to the none, custom, preset and auto radios.
        switch (this.settings.getKind()) {
            case 0: {
                this.noneRadio.setSelected(true);
                if (stringArray == null) break;
            }
            case 1: {
                this.customRadio.setSelected(true);
                if (stringArray == null) break;
            }
            case 2: {
                this.presetRadio.setSelected(true);
                if (stringArray == null) break;
            }
            case 3: {
                this.autoRadio.setSelected(true);
                break;
            }
        }
        // Called directly because setSelected does not fire the radios' action listeners.
        this.updateFieldStates();
        this.colorButton.setBackground(this.settings.getFillColor());
        this.altColorButton.setBackground(this.settings.getStrokeColor());
        // a missing (hidden, empty) format shows the number as it is
        this.valueField.setText(stringTable[68].isEmpty() ? String.valueOf(this.settings.getThickness()) : String.format(stringTable[68], Float.valueOf(this.settings.getThickness())));
        this.ratioField.setText(stringTable[38].isEmpty() ? String.valueOf(this.settings.getSpacing()) : String.format(stringTable[38], Float.valueOf(this.settings.getSpacing())));
        // The style's opacity drives the offset slider, its scale the scale slider, and its offset
        // the range slider. applySettings reads them back in the same pairs.
        this.offsetSlider.setRealValue(this.settings.getOpacity());
        this.scaleSlider.setRealValue(this.settings.getScale());
        this.rangeSlider.setRealValue(this.settings.getOffset());
        this.levelSlider.setValue(this.settings.getLineCap());
        this.intensitySlider.setValue(this.settings.getLineJoin());
        // Refreshes the match count, because the intensity slider value may have just changed.
        this.updateSizeInfo();
    }

    /**
     * Only DEMO_PATCH and DEMO_HQ_FLATTEN show a match count. The other modes return at once.
     */
    final void updateSizeInfo() {
        String[] stringArray = SettingsDialog3.getStrings();
        if (this.mode != DemoFeature.DEMO_PATCH) {
            if (this.mode != DemoFeature.DEMO_HQ_FLATTEN) return;
        }
        float f = this.intensitySlider.getValue();
        // Counts the workspace matches for the current intensity value. For example, an intensity
        // of 40 that yields an empty list gives n = 0.
        int n = this.patchManager.findMatches(null, f).size();
        int foreground = 0;
        // With no matches, a warning foreground code is chosen: 2 in DEMO_PATCH and 3 in
        // DEMO_HQ_FLATTEN. Otherwise code 0 applies.
        if (n <= 0) {
            foreground = this.mode == DemoFeature.DEMO_PATCH ? 2 : 3;
            if (stringArray != null) {
                foreground = 0;
            }
        }
        // Both the intensity label and the info area get the same foreground code, so an empty
        // result is visible next to the slider too.
        SwingUiHelper.applyForeground(this.intensityLabel, foreground);
        SwingUiHelper.applyForeground(this.infoArea, foreground);
        this.infoArea.setText(n + Messages.get(stringTable[21], new Object[0]));
    }

    private void updateFieldStates() {
        // The stroke color, thickness field and its label are off only when none is selected.
        // Spacing is editable only for custom.
        this.altColorButton.setEnabled(!this.noneRadio.isSelected());
        this.valueField.setEnabled(!this.noneRadio.isSelected());
        this.valueLabel.setEnabled(!this.noneRadio.isSelected());
        this.ratioField.setEnabled(this.customRadio.isSelected());
        this.ratioLabel.setEnabled(this.customRadio.isSelected());
    }

    public boolean applySettings() {
        String[] stringArray = SettingsDialog3.getStrings();
        // The kind follows the selected radio. If none is selected, the kind keeps its previous
        // value.
        selectKind: {
            if (this.noneRadio.isSelected()) {
                this.settings.setKind((byte)0);
                if (stringArray == null) break selectKind;
            }
            if (this.customRadio.isSelected()) {
                this.settings.setKind((byte)1);
                if (stringArray == null) break selectKind;
            }
            if (this.presetRadio.isSelected()) {
                this.settings.setKind((byte)2);
                if (stringArray == null) break selectKind;
            }
            if (this.autoRadio.isSelected()) {
                this.settings.setKind((byte)3);
            }
        }
        try {
            // Thickness must parse within 0 to 100 and spacing within 0 to 1. Any failure, such as
            // the text "abc" or a spacing of 1.5, beeps, logs and returns false.
            this.settings.setThickness(TokenizerFactory.parseInRange(this.valueField.getText(), 0.0, 100.0).floatValue());
            this.settings.setSpacing(TokenizerFactory.parseInRange(this.ratioField.getText(), 0.0, 1.0).floatValue());
        }
        catch (Exception exception) {
            Toolkit.getDefaultToolkit().beep();
            Log.LOG.error(Log.describe(exception));
            // By this point the kind, and possibly the thickness, have already been written to
            // settings. The sliders have not.
            return false;
        }
        // The slider values are cast down to the style's float and byte fields. The level and
        // intensity ranges (1 to 2 and 1 to 128) fit in a byte.
        this.settings.setOpacity((float)this.offsetSlider.getRealValue());
        this.settings.setScale((float)this.scaleSlider.getRealValue());
        this.settings.setOffset((float)this.rangeSlider.getRealValue());
        this.settings.setLineCap((byte)this.levelSlider.getValue());
        this.settings.setLineJoin((byte)this.intensitySlider.getValue());
        Workspace.getInstance();
        Window window = SwingUtilities.getWindowAncestor(this);
        String[] strings = stringTable;
        // The confirmation opens over the window that contains this dialog.
        int answer = JOptionPane.showConfirmDialog(window, Messages.get(strings[72], new Object[0]), Messages.get(strings[48], new Object[0]), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        // Only an explicit No rejects. Yes or closing the confirmation (CLOSED_OPTION, -1) both
        // return true.
        if (answer != JOptionPane.NO_OPTION) return true;
        return false;
    }

    public BrushStyle getSettings() {
        return this.settings;
    }

    public int showAndGetResult() {
        this.setVisible(true);
        return this.result;
    }

    /**
     * Shows the rendering settings from a panel of the project named (the project panel's info button), over
     * the panel's window; OK applies them.
     *
     * @return whether the settings were applied
     */
    public static boolean showForMode(JPanel panel, String projectName, java.nio.file.Path projectPath) {
        // Only the panel's window is used. The project name and path do not change the call, which
        // always uses VIRTUAL mode.
        return showForMode(SwingUtilities.getWindowAncestor(panel), DemoFeature.VIRTUAL, false);
    }

    public static boolean showForMode(Window window, DemoFeature demoFeature, boolean flag) {
        String[] stringArray = SettingsDialog3.getStrings();
        // VIRTUAL, DEMO_PATCH and DEMO_HQ_FLATTEN open the dialog. Any other mode falls through to
        // the error log and returns false.
        switch (demoFeature) {
            case VIRTUAL:
            case DEMO_PATCH:
            case DEMO_HQ_FLATTEN: {
                if (stringArray != null) break;
                SettingsDialog2 settingsDialog = new SettingsDialog2(window, demoFeature);
                // Blocks until the modal dialog hides. Any result other than 0, such as 2 from
                // Cancel, means nothing is applied.
                if (settingsDialog.showAndGetResult() != 0) return false;
                BrushStyle brushStyle = settingsDialog.getSettings();
                // After beginApply, the style is stored again with auto-apply false, following the
                // store the OK button already made.
                Workspace.getInstance().beginApply();
                SettingsDialog2.storeSettings(brushStyle, false);
                return true;
            }
        }
        Logger logger = Log.LOG;
        String string = String.valueOf(demoFeature);
        // The log line is a table prefix followed by the mode's string form.
        logger.error(stringTable[66] + string);
        return false;
    }

    private static void storeSettings(BrushStyle brushStyle, boolean autoApply) {
        Workspace.getInstance().applyStyle(brushStyle, autoApply);
        // The viewport is refreshed after the workspace takes the style, so the view reflects the
        // new settings.
        AppContext2.getInstance().getViewport().refresh();
    }

    // Decodes the string table.
    static {
        // The table holds 84 entries, and every stringTable index used above must stay below that
        // size.
        String[] strings = new String[84];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk's length is given here. Each later length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\u0012';
        // Starting at -1 lets ++position step over the length character before each chunk is cut.
        int position = -1;
        // The base key for the first source. The second source switches to a different key.
        int key = 68;
        boolean secondPart = false;
        if (encoded.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            String chunk = encoded.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants by character index. Each character is
                // XORed with key XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            // Interning makes equal table entries share one String instance.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk. If more text remains, the next character gives the next chunk
            // length.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Once the first source is used up, the loop restarts on a second source with its own
            // first length and key. The flag stops it after that second pass.
            if (secondPart) break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '&';
            position = -1;
            key = 101;
            secondPart = true;
        }
        // Published only after both passes, so every instance sees the finished table.
        stringTable = strings;
    }
}
