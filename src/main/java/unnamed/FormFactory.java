/*
 * Builds the small Swing form rows used across the program and hands back their parts through a
 * PropertyStore. Each create method lays a caption (a plain label, an outlined label, or a flat
 * toggle or button) beside an editing control in a single-row GridBagLayout. It then stores the
 * panel and its parts under keys made from a prefix in a static string table plus the caller's id.
 * The static initializer builds that table once by XOR-decoding length-prefixed segments, and the
 * font name and every key prefix are read from it by index. Further helpers refill JTables from a
 * Bound or an EntryNode, scroll a table cell into view, and give sliders a CustomSliderUI.
 */
package unnamed;

import geometry.MutablePoint3f;
import geometry.Tuple3Distance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings({"SpellCheckingInspection", "MagicConstant"})
public class FormFactory {
    // The non-final size and spacing fields are public and shared by every caller, so assigning
    // one changes every form built after that point.
    public static int gap;
    // Computed once in the static block from gap (5 * 2 = 10); a later change to gap does not
    // update it.
    public static int doubleGap;
    public static Dimension smallSize;
    public static Dimension largeSize;
    public static Dimension mediumSize;
    public static Dimension wideSize;
    public static Dimension tallSize;
    // Derived once from mediumSize: the same width and a height reduced by gap, so 315 x (445 - 5)
    // = 315 x 440.
    public static Dimension mediumContentSize;

    public static int initialIndex;
    public static int gridColumnWidth;
    // Height shared by every caption, and also the side of the square trailing buttons (23 x 23).
    public static int rowHeight;
    public static int iconSize;
    public static int margin;
    // Applied only to grid column 0 by the constraint builders, leaving 2 px left and 5 px right
    // of the caption.
    private static final Insets labelInsets;
    private static final Insets noInsets;
    private static final Insets trailingInsets;
    private static final Insets leadingInsets;
    // Fixed caption-column width used by most rows, so controls in stacked rows start at the same
    // x.
    private static final int labelWidth = 58;
    // Read from the decoded table at index 22, the same index the create methods read directly for
    // their fonts.
    private static final String fontName;
    private static final int defaultFontSize = 11;
    static {
        // The table has 27 slots; the two decode calls fill it in sequence, the second starting at
        // the count the first returns, each with its own first-segment length and key.
        String[] decoded = new String[27];
        int count = decodeSegments("", 6, 122, decoded, 0);
        decodeSegments("", 3, 116, decoded, count);
        // Must run before the fontName line: a qualified read of FormFactory.strings before this
        // assignment would see null and throw NullPointerException.
        strings = decoded;
        fontName = FormFactory.strings[22];
        gap = 5;
        doubleGap = gap * 2;
        smallSize = new Dimension(150, 200);
        largeSize = new Dimension(600, 500);
        mediumSize = new Dimension(315, 445);
        mediumContentSize = new Dimension(mediumSize.width, mediumSize.height - gap);
        initialIndex = 0;
        gridColumnWidth = 55;
        rowHeight = 23;
        iconSize = 22;
        margin = 8;
        labelInsets = new Insets(0, 2, 0, 5);
        noInsets = new Insets(0, 0, 0, 0);
        trailingInsets = new Insets(5, 0, 5, 5);
        leadingInsets = new Insets(5, 5, 5, 0);
        backgroundColor = null;
    }

    // Package-private and left null by the static block, so readers must handle the unset case.
    static Color backgroundColor;
    private static final String[] strings;

    public FormFactory() {
    }

    /* Splits data into segments (the first has the given length, each later one is preceded by its length) and decodes them into target */
    private static int decodeSegments(String data, int firstLength, int key, String[] target, int count) {
        // With no data nothing is decoded: every slot from count to the end of target is set to an
        // empty string and count is returned unchanged.
        if (data.isEmpty()) {
            java.util.Arrays.fill(target, count, target.length, "");
            return count;
        }
        // Only the first segment's length comes from the parameter; each later length is the
        // numeric value of the single char that comes right before that segment.
        int segmentLength = firstLength;
        int offset = 0;
        while (true) {
            // Each decoded segment takes the next slot, so target must have room for every segment
            // or this throws ArrayIndexOutOfBoundsException. Trace with firstLength 6 and a
            // 10-char data whose char at index 6 has value 3: chars 0..5 are decoded, offset
            // becomes 6, the length 3 is read, offset becomes 7, chars 7..9 are decoded, offset
            // reaches 10 and count + 2 is returned.
            target[count++] = decode(data.substring(offset, offset + segmentLength), key);
            offset += segmentLength;
            // Ends once offset reaches the end of data; a length char that points past the end
            // makes the next substring throw StringIndexOutOfBoundsException.
            if (offset >= data.length()) {
                return count;
            }
            segmentLength = data.charAt(offset);
            offset++;
        }
    }

    // Each char is XORed with key combined with a mask chosen by the char's position. Because XOR
    // undoes itself, applying the same key to the output gives back the input.
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Position modulo 7 picks the mask, so the masks repeat every seven chars; index 8
            // gets the same mask as index 1.
            switch (index % 7) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance, so key prefixes built from
        // them compare equal by reference as well as by value.
        return new String(chars).intern();
    }

    // The only builder that uses a horizontal BoxLayout instead of the grid. It holds just the
    // outlined caption, sized by its text, and registers the panel and the caption.
    public static JPanel createCaptionPanel(final PropertyStore propertyStore,
                                      String id, String captionText) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        OutlineLabel captionLabel = new OutlineLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        captionLabel.setLabelFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel);
        captionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The compound border keeps the label's existing border on the outside and adds 5 px of
        // empty space on the right, inside it.
        captionLabel.setBorder(BorderFactory.createCompoundBorder(captionLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        // The key is the prefix at table index 8 joined with id; every builder uses index 8 for
        // the panel itself and index 5 for its caption where one is stored.
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[5] + id, captionLabel);
        return panel;
    }

    // Puts the outlined caption in column 0 and an empty JLabel in column 1, which takes all extra
    // width because only that column has a nonzero weightx.
    public static JPanel createCaptionPanelWithLabel(final PropertyStore propertyStore,
                                      String id, String captionText) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        OutlineLabel captionLabel = new OutlineLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        captionLabel.setLabelFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        // Starts with no text; callers fetch it under the index-25 key and fill it in.
        JLabel valueLabel = new JLabel("", SwingConstants.LEFT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setBorder(BorderFactory.createCompoundBorder(valueLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(valueLabel, gridConstraint1);
        propertyStore.put(strings1[8] + id, panel);
        // Index 25 is the prefix most builders use for their main value control, so callers can
        // find that control the same way whatever its type.
        propertyStore.put(strings1[25] + id, valueLabel);
        propertyStore.put(strings1[5] + id, captionLabel);
        return panel;
    }

    // Like the outlined variant, but with a plain JLabel caption held at a fixed 87 x rowHeight
    // (Math.round(87.0) gives 87).
    public static JPanel createLabelPanel(final PropertyStore propertyStore,
                                      String id, String captionText) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel captionLabel = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        captionLabel.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        captionLabel.setPreferredSize(new Dimension(((int)Math.round(87.0D)),rowHeight));
        // GridBagLayout falls back to minimum sizes when space is short, so matching minimum to
        // preferred keeps the caption at 87 px.
        captionLabel.setMinimumSize(captionLabel.getPreferredSize());
        captionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(captionLabel, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        JLabel valueLabel = new JLabel("", SwingConstants.LEFT);
        valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
        valueLabel.setBorder(BorderFactory.createCompoundBorder(valueLabel.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        panel.add(valueLabel, gridConstraint1);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, valueLabel);
        propertyStore.put(strings1[5] + id, captionLabel);
        return panel;
    }

    // Takes the label, progress bar and button out of a ProgressPanel and lays them in columns 0,
    // 1 and 2, with a 174 px wide label. It registers the ProgressPanel itself as well, so callers
    // can drive the bar through it.
    public static JPanel createLabeledControlPanel(PropertyStore propertyStore,
                                               String id,
                                               String captionText,
                                               ProgressPanel progressPanel) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = null;
        // With null a fresh ProgressPanel is made; with a supplied one, its components are added
        // here, and Swing removes a component from its old parent when it is added to a new one.
        ProgressPanel oldPanel = progressPanel != null ? progressPanel : new ProgressPanel();
        gridConstraint = new GridBagConstraints();
        JLabel label = oldPanel.getLabel();
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(Math.round(174f),rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        panel.add(label, createGridConstraints(0));
        GridBagConstraints gridConstraint1 = createGridConstraints(1);
        panel.add(oldPanel.getProgressBar(), gridConstraint1);
        gridConstraint1 = createGridConstraints(2);
        panel.add(oldPanel.getButton(), gridConstraint1);
        propertyStore.put(strings1[8] + id, panel);
        // The ProgressPanel is stored under index 20 and its button under index 16, next to the
        // usual panel and caption keys.
        propertyStore.put(strings1[20] + id, oldPanel);
        propertyStore.put(strings1[5] + id, label);
        propertyStore.put(strings1[16] + id, oldPanel.getButton());
        return panel;
    }

    // The caption's minimum, preferred and maximum sizes are all set to labelWidth x rowHeight, so
    // the label cannot stretch or shrink. The text field comes from createTextField.
    public static JPanel createTextFieldPanel(AppContext ctx,
                                              PropertyStore propertyStore,
                                              String id,
                                              String captionText, boolean copyMenu) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setMaximumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(label, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        // The arguments give a field with the focus listener attached, not editable, text aligned
        // to the trailing edge, the default font, and a copy menu only when copyMenu is true.
        JTextField textField = createTextField(ctx, true, false, copyMenu, SwingConstants.TRAILING, null);
        panel.add(textField, gridConstraint1);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, textField);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // Same layout with a PositionEditor in column 1, but the font name comes from table index 0
    // instead of 22, and the keys use prefixes 17, 4 and 10, so callers must look these rows up
    // with those indices.
    public static JPanel createPositionPanel(AppContext ctx,
                                             PropertyStore propertyStore,
                                             String id,
                                             String captionText, boolean right) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[0], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        panel.add(label, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        PositionEditor position = new PositionEditor(Messages.DEFAULT_VALUE, false, PropertyType.POSITION3, AccessMode.ENABLED, null);
        panel.add(position, gridConstraint1);
        propertyStore.put(strings1[17] + id, panel);
        propertyStore.put(strings1[4] + id, position);
        propertyStore.put(strings1[10] + id, label);
        return panel;
    }

    // Builds the text field the panel builders share: 15 columns wide, with an optional focus
    // listener, alignment and font, 5 px right padding, and an optional copy menu.
    public static JTextField createTextField(AppContext ctx,
                                             boolean enableEventMenu,
                                             boolean editable,
                                             boolean copyMenu, int alignment, Font font) {

        final JTextField textField = new JTextField(15);
        if (enableEventMenu) {
            // The listener is given both the field and ctx; without enableEventMenu the field gets
            // no focus handling from here.
            textField.addFocusListener(new HighlightFocusListener(textField, ctx));
        }
        textField.setHorizontalAlignment(alignment);
        // When font is null the field keeps its look-and-feel default font.
        if (font != null) {
            textField.setFont(font != null ? font : new Font(strings[22], Font.BOLD, 12));
        }
        // Padding goes inside the existing border, so trailing-aligned text stays 5 px from the
        // right edge.
        textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        textField.setEditable(editable);
        if (copyMenu) {
            // The CopyMenus object is built with the field and the message found under the key at
            // table index 26, and is not stored here.
            CopyMenus menu1 = new CopyMenus(
                    textField, Messages2.getMessage(strings[26]), "");
        }
        return textField;
    }

    // Caption, read-only text field and a hidden square button in column 2. fileOption only turns
    // on the copy menu; the focus listener is always off here.
    public static JPanel createTextFieldWithButtonPanel(PropertyStore propertyStore,
                                                        String id,
                                                        String captionText,
                                                        boolean fileOption) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JTextField textField = createTextField(AppContext.getCurrent(), false, false, fileOption, SwingConstants.TRAILING, null);
        panel.add(textField, gridConstraint);
        gridConstraint = createGridConstraints(2);
        JButton button = new JButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        // GridBagLayout gives no room to an invisible component, so the text field fills the row
        // until a caller shows the button, found under the index-16 key.
        button.setVisible(false);
        panel.add(button, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, textField);
        propertyStore.put(strings1[5] + id, label);
        propertyStore.put(strings1[16] + id, button);
        return panel;
    }

    // Same as the text-and-button row but with a hidden JToggleButton. Here fileOption turns on
    // both the focus listener and the copy menu.
    public static JPanel createToggleTextPanel(PropertyStore propertyStore,
                                               String id,
                                               String captionText,
                                               boolean fileOption) {

        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JTextField textField = createTextField(AppContext.getCurrent(), fileOption, false, fileOption, SwingConstants.TRAILING, null);
        panel.add(textField, gridConstraint);
        gridConstraint = createGridConstraints(2);
        JToggleButton button = new JToggleButton("");
        button.setPreferredSize(new Dimension(rowHeight, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(button.getPreferredSize());
        button.setVisible(false);
        panel.add(button, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        // The field and toggle use prefixes 9 and 19 instead of the 25 and 16 used by the
        // plain-button variant.
        propertyStore.put(strings1[9] + id, textField);
        propertyStore.put(strings1[5] + id, label);
        propertyStore.put(strings1[19] + id, button);
        return panel;
    }

    // Caption, bounded spinner and a hidden square toggle in column 2.
    public static JPanel createSpinnerPanel(PropertyStore propertyStore,
                                            String id,
                                            String captionText, int current, int minimum, int maximum, int increment) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        // A new JSpinner has a numeric editor, a DefaultEditor subclass, which the cast on the
        // next line relies on to centre its text.
        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= current <= maximum;
        // for example (5, 1, 10, 1) starts at 5 and steps by 1 within 1..10.
        spinner.setModel(new SpinnerNumberModel(current, minimum, maximum, increment));
        panel.add(spinner, gridConstraint1);
        gridConstraint = createGridConstraints(2);
        JToggleButton toggleButton = new JToggleButton("");
        toggleButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        toggleButton.setMinimumSize(toggleButton.getPreferredSize());
        toggleButton.setMaximumSize(toggleButton.getPreferredSize());
        toggleButton.setVisible(false);
        panel.add(toggleButton, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, spinner);
        propertyStore.put(strings1[5] + id, label);
        propertyStore.put(strings1[16] + id, toggleButton);
        return panel;
    }

    // Caption plus a spinner that keeps the JSpinner default model: an unbounded integer starting
    // at 0 with step 1.
    public static JPanel createEditableSpinnerPanel(PropertyStore propertyStore,
                                            String id,
                                            String captionText) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        final GridBagConstraints gridConstraint1 = createGridConstraints(1);
        JSpinner spinner = new JSpinner();
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(spinner, gridConstraint1);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, spinner);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // Caption plus a JSlider on 1..10; the JSlider(min, max) constructor starts at the midpoint,
    // (1 + 10) / 2 = 5.
    public static JPanel createSliderPanel(PropertyStore propertyStore,
                                                        String id,
                                                        String captionText) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JSlider slider = new JSlider(1, 10);
        panel.add(slider, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, slider);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // Caption plus a 1..100 slider drawn by CustomSliderUI. The slider's range model clamps
    // out-of-range values, so 150 shows as 100 and 0 as 1.
    public static JPanel createSliderPanelWithValue(PropertyStore propertyStore,
                                                        String id,
                                                        String captionText, int value) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JSlider slider = new JSlider(1, 100);
        slider.setUI(new CustomSliderUI(slider));
        slider.setValue(value);
        panel.add(slider, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, slider);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // The caption is a JLabel placed inside a flat JToggleButton that draws no border, fill or
    // focus ring, so the caption itself works as the toggle. The text field next to it is
    // editable.
    public static JPanel createToggleLabelPanel(PropertyStore propertyStore,
                                               String id,
                                               String captionText,
                                               String toolTipText, boolean fileOption) {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Any exception while building is only logged; the panel is returned anyway, possibly
        // partly filled and with some store entries missing.
        try {
            GridBagConstraints gridConstraint = new GridBagConstraints();
            JToggleButton buttonToggle = new JToggleButton("");
            buttonToggle.setIconTextGap(0);
            buttonToggle.setLayout(new BorderLayout());
            JLabel label = new JLabel(captionText);
            String[] strings1 = FormFactory.strings;
            label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
            // The placement string comes from the table; BorderLayout rejects any name that is not
            // one of its regions with IllegalArgumentException, which the catch below logs.
            buttonToggle.add(label, strings1[2]);
            panel.add(buttonToggle, createGridConstraints(0));
            gridConstraint = createGridConstraints(1);
            buttonToggle.setHorizontalAlignment(SwingConstants.RIGHT);
            buttonToggle.setToolTipText(toolTipText);
            buttonToggle.setMargin(new Insets(0, 0, 0, 0));
            buttonToggle.setBorderPainted(false);
            buttonToggle.setFocusPainted(false);
            buttonToggle.setContentAreaFilled(false);
            buttonToggle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            buttonToggle.setPreferredSize(new Dimension(labelWidth, rowHeight));
            buttonToggle.setMinimumSize(buttonToggle.getPreferredSize());
            JTextField textField = createTextField(AppContext.getCurrent(), fileOption, true, fileOption, SwingConstants.TRAILING, null);

            panel.add(textField, gridConstraint);
            propertyStore.put(strings1[8] + id, panel);
            propertyStore.put(strings1[25] + id, textField);
            // The toggle caption is stored under index 3; no index-5 caption entry is made for
            // this row.
            propertyStore.put(strings1[3] + id, buttonToggle);
        } catch (Exception ex) {
            Log.LOG.error(ex.getLocalizedMessage());
        }
        return panel;
    }

    // Flat toggle caption in column 0 and a wrapping text area in column 1 whose cell spans
    // thickness grid rows.
    public static JPanel createTextAreaPanel(PropertyStore propertyStore,
                                                String id,
                                                String captionText,
                                                String toolTipText, int thickness, boolean fileOption) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JToggleButton buttonToggle = new JToggleButton("");
        buttonToggle.setIconTextGap(0);
        buttonToggle.setLayout(new BorderLayout());
        JLabel label = new JLabel(captionText);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        buttonToggle.add(label, strings1[12]);
        buttonToggle.setHorizontalAlignment(SwingConstants.RIGHT);
        buttonToggle.setVerticalAlignment(SwingConstants.NORTH);
        buttonToggle.setVerticalTextPosition(SwingConstants.NORTH);
        buttonToggle.setToolTipText(toolTipText);
        buttonToggle.setMargin(new Insets(0, 0, 0, 0));
        buttonToggle.setBorderPainted(false);
        buttonToggle.setFocusPainted(false);
        buttonToggle.setContentAreaFilled(false);
        // The 8 px top inset moves the caption text down inside its cell.
        buttonToggle.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        buttonToggle.setPreferredSize(new Dimension(labelWidth, rowHeight));
        buttonToggle.setMinimumSize(buttonToggle.getPreferredSize());
        GridBagConstraints gridbagconstraints1 = createGridConstraintsWithHeight(0, 1);
        panel.add(buttonToggle, gridbagconstraints1);

        // gridheight is thickness; with 3 the area's cell spans rows 0 to 2 while the caption's
        // cell spans only row 0.
        gridbagconstraints1 = createGridConstraintsWithHeight(1, thickness);
        JTextArea textArea = new JTextArea();
        textArea.setFont(new Font(strings1[22], Font.PLAIN, 12));
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        JScrollPane textseen = new JScrollPane(textArea);
        // Word wrapping plus no horizontal scrollbar means long lines wrap and only vertical
        // scrolling is ever needed.
        textseen.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Starts at 58 x 46 (rowHeight * 2); weightx and weighty let the cell grow beyond that.
        textseen.setPreferredSize(new Dimension(labelWidth, rowHeight * 2));
        textArea.setEditable(true);
        panel.add(textseen, gridbagconstraints1);
        // The copy menu here uses the message key at index 23, not the 26 used by createTextField.
        if (fileOption) {
            CopyMenus menu = new CopyMenus(
                    textArea, Messages2.getMessage(strings[23]), "");
        }
        strings1 = FormFactory.strings;
        propertyStore.put(strings1[8] + id, panel);
        // The text area is stored under index 13 and the toggle under index 7, unlike the other
        // rows.
        propertyStore.put(strings1[13] + id, textArea);
        propertyStore.put(strings1[7] + id, buttonToggle);
        return panel;
    }

    // Flat JButton caption, an editable text field aligned to the leading edge, and a hidden
    // square action button. The caption button is stored under index 3 and the action button under
    // 16.
    public static JPanel createButtonTextPanel(PropertyStore propertyStore,
                                               String id,
                                               String captionText,
                                               String toolTipText, boolean fileOption) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JButton button = new JButton(captionText);
        String[] strings1 = FormFactory.strings;
        button.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        button.setToolTipText(toolTipText);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setPreferredSize(new Dimension(labelWidth, rowHeight));
        button.setMinimumSize(button.getPreferredSize());
        panel.add(button, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JTextField textField = createTextField(AppContext.getCurrent(), fileOption, true, fileOption, SwingConstants.LEADING, null);

        panel.add(textField, gridConstraint);
        gridConstraint = createGridConstraints(2);
        JButton actionButton = new JButton("");
        actionButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        actionButton.setMinimumSize(actionButton.getPreferredSize());
        actionButton.setMaximumSize(actionButton.getPreferredSize());
        actionButton.setVisible(false);
        panel.add(actionButton, gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, textField);
        propertyStore.put(strings1[3] + id, button);
        propertyStore.put(strings1[16] + id, actionButton);
        return panel;
    }

    // Plain caption, editable centred text field and a hidden action button; the caption label is
    // not stored here.
    public static JPanel createButtonFieldPanel(PropertyStore propertyStore,
                                                String id,
                                                String captionText,
                                                String toolTipText, boolean fileOption) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        JTextField textField = createTextField(AppContext.getCurrent(), fileOption, true, fileOption, SwingConstants.CENTER, null);

        panel.add(textField, gridConstraint);
        gridConstraint = createGridConstraints(2);
        JButton actionButton = new JButton("");
        actionButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
        actionButton.setMinimumSize(actionButton.getPreferredSize());
        actionButton.setMaximumSize(actionButton.getPreferredSize());
        actionButton.setVisible(false);
        panel.add(actionButton,  gridConstraint);
        strings1 = FormFactory.strings;
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, textField);
        propertyStore.put(strings1[16] + id, actionButton);
        return panel;
    }

    // Caption plus a combo box of five fixed entries taken from the string table, in a bold
    // 12-point font.
    public static JPanel createComboBoxPanel(final PropertyStore propertyStore,
                                                        String id,
                                                        String captionText) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        gridConstraint = createGridConstraints(1);
        String [] entries= new String []{strings1[1], strings1[6], strings1[14], strings1[21], strings1[24]};
        final JComboBox combo = new JComboBox<>(entries);
        // With five entries index 0 is always valid, so the first entry starts selected. The combo
        // is stored under index 18.
        combo.setSelectedIndex(0);
        combo.setFont(new Font(strings1[22], Font.BOLD, 12));
        panel.add(combo,  gridConstraint);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[18] + id, combo);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // Builds its JTextField directly, not through createTextField, so it gets no focus listener,
    // copy menu or right padding: only a bold, centred, read-only value.
    public static JPanel createReadOnlyFieldPanel(PropertyStore propertyStore,
                                                String id,
                                                String captionText) {
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gridConstraint = new GridBagConstraints();
        JLabel label = new JLabel(captionText, SwingConstants.LEFT);
        String[] strings1 = FormFactory.strings;
        label.setFont(new Font(strings1[22], Font.PLAIN, defaultFontSize));
        label.setPreferredSize(new Dimension(labelWidth, rowHeight));
        label.setMinimumSize(label.getPreferredSize());
        panel.add(label, createGridConstraints(0));
        final GridBagConstraints gridbagconstraints2 = createGridConstraints(1);
        JTextField textField = new JTextField();
        textField.setFont(new Font(strings1[22], Font.BOLD, 12));
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        textField.setEditable(false);
        panel.add(textField,  gridbagconstraints2);
        propertyStore.put(strings1[8] + id, panel);
        propertyStore.put(strings1[25] + id, textField);
        propertyStore.put(strings1[5] + id, label);
        return panel;
    }

    // Constraints for one cell of the single row 0. Only column 1 gets weightx 1 and so takes all
    // extra width, and only column 0 gets the caption insets. For position 2 this gives gridx 2,
    // anchor WEST, fill BOTH, no insets and weightx 0.
    public static GridBagConstraints createGridConstraints(int position) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = position;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.ipady = 0;
        gridbagconstraints.ipadx = 0;
        gridbagconstraints.anchor = position == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
        gridbagconstraints.fill = position == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH;
        gridbagconstraints.insets = position == 0 ? labelInsets : noInsets;
        gridbagconstraints.weightx = position == 1 ? 1.0D : 0.0D;
        // weighty 1 in every cell lets the whole row stretch to any extra height the panel is
        // given.
        gridbagconstraints.weighty = 1.0;
        return gridbagconstraints;
    }

    // Same rules as createGridConstraints keyed on i, with gridheight j added; (1, 3) gives an
    // EAST-anchored, width-absorbing cell three rows tall.
    public static GridBagConstraints createGridConstraintsWithHeight(int i, int j) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = i;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = j;
        gridbagconstraints.ipady = 0;
        gridbagconstraints.ipadx = 0;
        gridbagconstraints.anchor = i == 1 ?
                GridBagConstraints.EAST : GridBagConstraints.WEST;
        gridbagconstraints.fill = i == 1 ?
                GridBagConstraints.BOTH : GridBagConstraints.BOTH;
        gridbagconstraints.insets = i == 0 ? labelInsets : noInsets;
        gridbagconstraints.weightx = i == 1 ? 1.0D : 0.0D;
        gridbagconstraints.weighty = 1.0;
        return gridbagconstraints;
    }

    // Rebuilds the table from the first two points of bound, one row per point, then fixes the
    // height of the stored panel and scroll pane and reselects the row that bound marks as
    // selected.
    public static float updateTableRows(Bound bound, JTable table, PropertyStore propertyStore) {
        float distance = 0.0F;
        String[] defaults = ActionContext.getDefaults();
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        int rowCount = model.getRowCount();
        // Rows are removed from last to first, so each removal leaves the indices still to be
        // removed unchanged.
        for(int i = rowCount - 1; i >= 0; i--)
            model.removeRow(i);

        // Refreshing before reading makes pointAt return the bound's current points.
        bound.refresh();
        MutablePoint3f point1 = bound.pointAt(0 ,false);
        // With no first point the table stays empty; a second row is added only when a first one
        // exists.
        if(point1 != null) {
            String ordinal = String.valueOf(1);
            SelectionManager app = SelectionManager.getInstance();
            String point1String = Painter.formatPoint(point1, bound.getPathKey(),
                    app.getSelectionModel());
            // The first row's distance column shows the starting distance of 0.
            String distanceString = FloatFormatter.format(Float.valueOf(distance));
            model.addRow(new Object[] { ordinal, point1String,
                    distanceString });
            MutablePoint3f point2 = bound.pointAt(1, false);
            if (point2 != null) {
                point1String = Painter.formatPoint(point2, bound.getPathKey(),
                        app.getSelectionModel());
                // The second row shows the distance between the two points, cast to float before
                // formatting.
                distanceString = FloatFormatter.format(Float.valueOf(
                        (float) Geometry2.distance((Tuple3Distance) point1, (Tuple3Distance) point2)));
                model.addRow(new Object[]{ordinal, point1String,
                        distanceString});
            }
        }
        // Both components are looked up by fixed keys (indices 15 and 11) with no id, so they must
        // be stored beforehand; a missing panel makes getBounds throw NullPointerException.
        JScrollPane scrollPane = (JScrollPane)propertyStore.getValue(strings[15]);
        JPanel panel = (JPanel)propertyStore.getValue(strings[11]);
        int headerHeight = 34;
        int tableRowHeight = 20;
        // Room for a header and two rows: 34 + 20 * 2 = 74 px.
        int panelHeight = headerHeight + tableRowHeight * 2;
        Rectangle bounds = panel.getBounds();
        // A preferred width of Integer.MAX_VALUE lets the parent stretch the panel sideways while
        // its height stays at 74.
        panel.setPreferredSize(new Dimension(Integer.MAX_VALUE,panelHeight));
        panel.setMaximumSize(new Dimension(panel.getPreferredSize()));
        // x, y and width come from the previous bounds; only the height is replaced, and the
        // scroll pane is given the same rectangle.
        panel.setBounds(bounds.x, bounds.y,bounds.width, panelHeight);
        scrollPane.setBounds(bounds.x, bounds.y,bounds.width, panelHeight);

        // -1 means nothing selected; any other index must be below the table's row count, or
        // setRowSelectionInterval throws IllegalArgumentException.
        int selectedRow = bound.getSelectedIndex();
        if (selectedRow > -1) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
            scrollToCell(table, selectedRow, 0);
        }
        return distance;
    }

    // Clears the table and adds one row per entry of node whose Track has a non-null description,
    // with the ordinal, the key and an empty third column. A null table is ignored.
    public static void fillTableFromMap(EntryNode node, JTable table) {
        String[] defaults = ActionContext.getDefaults();
        if(table == null)
            return;
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        model.setRowCount(0);

        int i = 0;
        for (Iterator iter = node.getEntries().entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The counter advances for every entry, even skipped ones, so ordinals can have gaps:
            // a null-track entry followed by a valid one gives that valid row the ordinal "2".
            i++;
            String key = (String)entry.getKey();
            // Every value must be a Track (or null), or this cast throws ClassCastException.
            Track track =(Track)entry.getValue();
            if(track != null) {
                String descr = track.describe();
                String ordinal = String.valueOf(i);
                if (descr != null) {
                    model.addRow(new Object[]{ordinal, key, ""});
                }
            }
        }
    }

    /* Scrolls the specified cell into view */
    public static void scrollToCell(JTable table, int rowIndex, int colIndex) {
        // Scrolls only when the table sits directly in a viewport, as inside a JScrollPane;
        // otherwise it does nothing.
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        final JTable fTable = table;
        // Passing true includes the intercell spacing in the cell rectangle.
        Rectangle rect = fTable.getCellRect(rowIndex, colIndex, true);
        final Rectangle _rect = rect;
        _rect.setLocation(rect.x, rect.y);
        // scrollRectToVisible passes the request up to the enclosing viewport, which scrolls until
        // the rectangle is visible.
        fTable.scrollRectToVisible(_rect);
    }

    // Replaces the slider's UI with a new CustomSliderUI and passes the formatter to it, so any UI
    // set on the slider earlier is discarded.
    public static void setupSliderWithFormatter(JSlider slider1, Function<Integer,String> labelFormatter) {
        CustomSliderUI customSliderUI = new CustomSliderUI(slider1);
        slider1.setUI(customSliderUI);
        customSliderUI.setLabelFormatter(labelFormatter);
    }

    /** Sets how a range slider writes its value, from its step. */
    public static void setupSliderWithFormatter(RangeSlider slider, Function<Integer, String> labelFormatter) {
        // The formatter goes straight to the RangeSlider; this overload does not replace the UI.
        slider.setLabelFormatter(labelFormatter);
    }

    // The parameter's static type is JSlider, so this call always binds to the CustomSliderUI
    // overload with a null formatter, even when the object passed in is a RangeSlider.
    public static void setupSlider(JSlider slider) {
        setupSliderWithFormatter(slider, null);
    }
}
