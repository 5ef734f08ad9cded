/*
 * Builds a Swing panel for mouse and camera navigation settings: a mode combo box, three
 * key-binding sections and two groups of checkboxes and spinners. The two groups each register a
 * RunnablePair. Its first runnable copies current values from CameraTools or
 * AbstractCameraMouseTool into the widgets, and its second writes the widget values back to those
 * tools and to the settings context. applyAll and refresh run the loading half once every section
 * validates; validateAndSave runs the storing half only when the sections report no changes and
 * all are complete. setSetting pushes single property values into widgets through componentsByKey,
 * or hands mouse-button keys to the sections.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.keys.KeyBinding;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * All widgets are created in the constructor, so modeCombo, sections, syncBindings and
 * componentsByKey are filled only after construction finishes.
 */
public class MouseSettingsPanel extends JPanel {
    private static final long serialVersionUID = 4624285160587398383L;
    /**
     * Upper bound of every integer speed spinner and of the pan-speed spinner; it is also passed
     * with MIN_SPEED into the spinner tooltips.
     */
    private static final int MAX_SPEED = 40;
    /**
     * Lower bound of the integer speed spinners only; the pan-speed spinner uses its own lower
     * bound of 0.001.
     */
    private static final int MIN_SPEED = 1;
    @TypeUseMarker
    protected Runnable changeListener;
    /**
     * Holds the last total computed by countChanges and is reset to zero at the start of every
     * recount.
     */
    private int changeCount;
    private @TypeUseAnnotation List<OptionGroupPanel> sections = new ArrayList<>();
    JComboBox<MenuItem2> modeCombo;
    
    private @TypeUseAnnotation ComponentHost controller;
    /**
     * applyAll and saveAll run these pairs in insertion order, so the rotation group is handled
     * before the 3D group.
     */
    @TypeUseAnnotation List<RunnablePair> syncBindings = new ArrayList<>();
    /**
     * setSetting finds widgets through this map; a key that was never put here is logged as
     * missing unless it is a mouse-button key.
     */
    private EnumMap<PropertyKey2, JComponent> componentsByKey = new EnumMap<>(PropertyKey2.class);
    
    @TypeUseAnnotation ComponentHost getController() {
        return controller;
    }
    
    /**
     * Looked up through the controller on every call rather than cached.
     */
    @TypeUseAnnotation AppContext2 getSettings() {
        return controller.getContext();
    }
    
    MouseSettingsPanel(ComponentHost controller, @TypeUseMarker Runnable changeListener) {
        // requireNonNull makes a null controller fail here, instead of later inside getSettings or
        // the warning dialog.
        this.controller = Objects.requireNonNull(controller);
        this.changeListener = changeListener;
        setLayout(new MigLayout("", stringTable[1], stringTable[39]));
        
        JScrollPane scrollPane = new JScrollPane();
        add(scrollPane, stringTable[24]);
        
        JPanel innerPanel = new JPanel();
        scrollPane.setViewportView(innerPanel);
        innerPanel.setLayout(new MigLayout(stringTable[27], stringTable[39], stringTable[41]));
        
        // Emptying the list first means it holds only the pairs registered by the two group panels
        // built below.
        syncBindings.clear();
        
        // The order of these adds sets the vertical order in the inner panel, and both group
        // panels must exist before refresh so their bindings are present.
        innerPanel.add(createModePanel());
        buildSections(innerPanel);
        innerPanel.add(createRotationPanel());
        innerPanel.add(createZoomPanel());
        // Loads the current tool values into the new widgets; a spinner setValue that changes the
        // value fires its change listener, so changeListener may run during construction.
        refresh();
    }
    
    private void buildSections(JPanel innerPanel) {
        // Clearing keeps the list equal to the three sections added below, which countChanges,
        // applyAll, saveAll and applyToSections iterate.
        sections.clear();
        innerPanel.add(createSection(AbstractCameraMouseTool.getBindings(), AbstractCameraMouseTool.getDefaultBinding().toString()));
        innerPanel.add(createSection(CameraTools.bindingList(), CameraTools.createDefaultHint().toString()));
        innerPanel.add(createSection(NavigationKeyHandler.getBindings(), NavigationKeyHandler.getPanKey().toString()));
    }
    
    /**
     * Shared callback for every checkbox and spinner in the two group panels.
     */
    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
        // The recount happens after the listener, so the listener runs before changeCount reflects
        // this edit.
        countChanges();
    }
    
    /** Sums the counts reported by every section. */
    protected int countChanges() {
        changeCount = 0;
        for (OptionGroupPanel sub : sections) {
            // Example: sections reporting 0, 2 and 1 give a total of 3, which makes hasErrors
            // true.
            changeCount += sub.matchPairs();
        }
        return changeCount;
    }
    
    private JPanel createModePanel() {
        JPanel modePanel = new JPanel();
        modePanel.setLayout(new MigLayout(stringTable[40], stringTable[11], stringTable[34]));
        modePanel.add(new JLabel(Messages.get(stringTable[5])), stringTable[51]);
        modePanel.setToolTipText(Messages.get(stringTable[10]));
        
        // Items are copied into a fresh list and then into an array sized to that list, which is
        // what the combo model receives.
        List<MenuItem2> mm = new ArrayList<>();
        mm.addAll(PathResolver.getInstance().getMenuItems());
        MenuItem2[] menuMouse = mm.toArray(new MenuItem2[mm.size()]);
        
        modeCombo = new JComboBox<>(new SelectableComboBoxModel(this, menuMouse));
        modePanel.add(modeCombo);
        return modePanel;
    }
    
    /** Sets the value of the specified setting, if the component exists. */
    public void setSetting(PropertyKey2 key, String property) {
        // For a MOUSE_BUTTON key this lookup may return null, which is allowed because those keys
        // go to the sections rather than to a stored component.
        JComponent component = componentsByKey.get(key);
        if (key.getType() != PropertyType.MOUSE_BUTTON &&  component == null){
            Log.warn(stringTable[56], key);
            return;
        }
        
        switch (key.getType()) {
        case INTEGER:
            // The cast assumes the key was registered with a JSpinner; any other component type
            // throws ClassCastException.
            JSpinner integerSpinner = (JSpinner)component;
            // Non-numeric text is ignored without a log entry and leaves the spinner unchanged,
            // whereas an unparsable boolean below is logged.
            if (!TokenizerFactory.isNumeric(property)) {
                return;
            }
            integerSpinner.setValue(TokenizerFactory.toInteger(property));
            break;
        case SCALE:
            JSpinner scaleSpinner = (JSpinner)component;
            if (!TokenizerFactory.isNumeric(property)) {
                return;
            }
            // Set as a double, matching spinners whose models hold doubles, such as panSpeed or
            // eyeHeight.
            scaleSpinner.setValue(TokenizerFactory.toDouble(property));
            break;
        case BOOLEAN:
            // A null result means the text was not recognised as a boolean, and the checkbox then
            // keeps its state.
            Boolean value = TokenizerFactory.toBoolean((Object) property);
            if (value == null) {
                Log.error(stringTable[43], property);
                return;
            }
            JCheckBox checkBox = (JCheckBox)component;
            checkBox.setSelected(value);
            break;
        case MOUSE_BUTTON:
            applyToSections(key, property);
            break;
        case ENUMERATION:
            // syncCheckbox acts only on MOUSE_ROTATION_IN_PANEL_MODE; other enumeration keys reach
            // it and change nothing.
            syncCheckbox(key, property);
            break;
        default:
            Log.error(stringTable[0], key.getType());
        }
    }
    
    private void syncCheckbox(PropertyKey2 key, String property) {
        if(key == PropertyKey2.MOUSE_ROTATION_IN_PANEL_MODE) {
            JCheckBox checkBox = (JCheckBox) componentsByKey.get(key);
            RotationMode mode = RotationMode.valueOf(property);
            // The box is ticked only for SMOOTH, and any other valid mode name clears it.
            checkBox.setSelected(mode == RotationMode.SMOOTH);
        }
    }
    
    private void applyToSections(PropertyKey2 key, String property) {
        // Repeats the caller's check, so a null key or a non-mouse-button key passed in directly
        // does nothing.
        if (key == null || key.getType() != PropertyType.MOUSE_BUTTON) {
            return;
        }
        for (OptionGroupPanel section : sections) {
            // Stops at the first section that accepts the key, so a key handled by two sections
            // updates only the earlier one in build order.
            if (section.applyTo(key, property)) {
                break;
            }
        }
    }
    
    private OptionGroupPanel createSection(@TypeUseAnnotation List<KeyBinding> bindings, @TypeUseAnnotation String title) {
        // Sections call changeListener directly, not notifyChanged, so their edits do not trigger
        // a recount here.
        OptionGroupPanel section = new OptionGroupPanel(bindings, title, changeListener);
        sections.add(section);
        return section;
    }
    
    /**
     * Every section is validated before any binding runs; one failure returns false and loads
     * nothing.
     */
    public boolean applyAll() {
        for (OptionGroupPanel sub : sections) {
            if (!sub.allValid()) {
                return false;
            }
        }
        // The first runnables copy the current tool values into the widgets.
        for (RunnablePair run : syncBindings) {
            run.runFirst();
        }
        return true;
    }
    
    /**
     * Follows the same all-or-nothing order as applyAll, but checks completeness and runs the
     * storing runnables.
     */
    public boolean saveAll() {
        for (OptionGroupPanel sub : sections) {
            if (!sub.allComplete()) {
                return false;
            }
        }
        // The second runnables write widget values to the camera tools and the settings context.
        for (RunnablePair run : syncBindings) {
            run.runSecond();
        }
        return true;
    }
    
    public final boolean validateAndSave() {
        // A nonzero change count blocks saving; the warning dialog is parented to the controller's
        // frame and nothing is written.
        if (hasErrors()) {
            JOptionPane.showMessageDialog(getController().getFrame(), Messages.get(stringTable[25]),
                    Messages.get(stringTable[46]), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Can still return false when a section is not complete.
        return saveAll();
    }

    private boolean hasErrors() {
        if(countChanges() > 0) {
            return true;
        }
        return false;
    }

    public final boolean refresh() {
        // The result of applyAll is discarded, so refresh returns true even when validation failed
        // and nothing was loaded.
        applyAll();
        return true;
    }
    
    /**
     * Indexed table of layout constraints, message keys and log patterns used across the panel,
     * filled once by the static initializer before any instance exists.
     */
    private static final String[] stringTable;

    static {
        // Decodes two packed blocks of length-prefixed, XOR-masked chunks
        String[] strings = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u001f';
        int position = -1;
        int key = 92;
        boolean lastBlock = false;
        // With no packed text the loop is skipped and all 58 slots receive one shared value.
        if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            // position starts at -1, so this step lands on 0 for the first chunk; later it skips
            // the length character that precedes each chunk.
            position++;
            char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period seven over the chunk index and is combined with the
                // block key, so equal characters at different positions map differently.
                switch (index % 7) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 22;
                    break;
                case 4:
                    mask = 122;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 90;
                    break;
                }
                // XOR is its own inverse, so applying the same key and mask twice restores a
                // character.
                chunk[index] = (char) (chunk[index] ^ (key ^ mask));
                index++;
            } while (index < chunk.length);
            strings[count++] = new String(chunk).intern();
            position += chunkLength;
            // The character after a chunk gives the next chunk's length; at the end of the first
            // block the loop switches to the second block with its own starting length and key,
            // and the end of that block stops it.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!lastBlock) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '&';
                position = -1;
                key = 81;
                lastBlock = true;
            } else {
                break;
            }
        }
        stringTable = strings;
    }
    
    /**
     * Builds the rotation and zoom widgets whose values are loaded from and stored to CameraTools,
     * with zoom values also written to the settings context.
     */
    public final JPanel createRotationPanel() {
        JPanel rotationPanel = new JPanel();
        // The title uses the look-and-feel border found under a table key, with leading, top
        // placement and the default font.
        rotationPanel.setBorder(new TitledBorder(UIManager.getBorder(stringTable[53]), Messages.get(stringTable[36]), TitledBorder.LEADING, TitledBorder.TOP, null));
        rotationPanel.setLayout(new MigLayout("", stringTable[29], stringTable[50]));
        
        JCheckBox cb00 = new JCheckBox(Messages.get(stringTable[3]));
        cb00.addActionListener(event -> notifyChanged());
        rotationPanel.add(cb00, stringTable[44]);
        componentsByKey.put(PropertyKey2.MOUSE_ROTATION_IN_PANEL_MODE, cb00);
        
        rotationPanel.add(new JLabel(Messages.get(stringTable[55])), stringTable[38]);
        JSpinner yawSpeed = new JSpinner();
        yawSpeed.setToolTipText(Messages.get(stringTable[31], MIN_SPEED, MAX_SPEED));
        yawSpeed.addChangeListener(event -> notifyChanged());
        // Starts at 5 within 1 to 40 in steps of 1, and the loader then replaces it with the tool
        // value.
        yawSpeed.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        rotationPanel.add(yawSpeed, stringTable[7]);
        componentsByKey.put(PropertyKey2.MOUSE_ROTATION_DIRECTION_SPEED, yawSpeed);
        
        JCheckBox cb2 = new JCheckBox(Messages.get(stringTable[18]));
        cb2.addActionListener(event -> notifyChanged());
        // cb2 holds the sign of the rotation direction speed and is not put in componentsByKey, so
        // setSetting cannot reach it.
        rotationPanel.add(cb2, stringTable[49]);
        
        JCheckBox cb4 = new JCheckBox(Messages.get(stringTable[9]));
        cb4.setEnabled(true);
        cb4.addActionListener(event -> notifyChanged());
        componentsByKey.put(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT, cb4);
        rotationPanel.add(cb4, stringTable[52]);
        
        rotationPanel.add(new JLabel(Messages.get(stringTable[28])), stringTable[17]);
        JSpinner zoomSpeedAny = new JSpinner();
        zoomSpeedAny.setEnabled(true);
        zoomSpeedAny.setToolTipText(Messages.get(stringTable[20], MIN_SPEED, MAX_SPEED));
        zoomSpeedAny.addChangeListener(event -> notifyChanged());
        zoomSpeedAny.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        componentsByKey.put(PropertyKey2.MOUSE_ZOOM_SPEED, zoomSpeedAny);
        
        // The loading half splits a signed value into sign and magnitude: a speed of -7 ticks cb2
        // and shows 7, and the int cast drops any fraction first.
        syncBindings.add(new RunnablePair(() -> {
            cb00.setSelected(CameraTools.getNavigationMode() == RotationMode.SMOOTH);
            int coord = (int) CameraTools.getRotationDirectionSpeed();
            cb2.setSelected(coord < 0);
            yawSpeed.setValue(Math.abs(coord));
            // Math.abs means a negative zoom speed loses its sign here, and the storing half
            // writes the spinner value back as positive.
            zoomSpeedAny.setValue(Math.abs(CameraTools.getZoomSpeed()));
            cb4.setSelected(CameraTools.isZoomInverted());
        } , () -> {
            RotationMode mode1 = RotationMode.MANUAL;
            // Only SMOOTH or MANUAL can be stored, and a ticked cb00 picks SMOOTH.
            if (cb00.isSelected()) {
                mode1 = RotationMode.SMOOTH;
            } else {
                mode1 = RotationMode.MANUAL;
            }
            
            CameraTools.setNavigationMode(mode1);
            int x5 = (Integer) yawSpeed.getValue();
            if (cb2.isSelected()) {
                // This reverses the loader, so 7 with cb2 ticked is stored as -7.
                x5 = -x5;
            }
            CameraTools.setRotationDirectionSpeed(x5);
            int x6 = (Integer) zoomSpeedAny.getValue();
            CameraTools.setZoomSpeed(x6);
            // Zoom speed and inversion go both to CameraTools and to the settings context, so the
            // two hold the same values.
            getSettings().setZoomSpeed(x6);
            CameraTools.setZoomInverted(cb4.isSelected());
            getSettings().setZoomInverted(cb4.isSelected());
        }));
        // zoomSpeedAny is added after its binding is registered, which puts it last in layout
        // order.
        rotationPanel.add(zoomSpeedAny, stringTable[42]);
        return rotationPanel;
    }
    

    /**
     * Builds the 3D group for rotation speed, zoom speed and inversion, pan speed and eye height,
     * all stored through AbstractCameraMouseTool.
     */
    public final JPanel createZoomPanel() {
        JPanel zoomPanel = new JPanel();
        zoomPanel.setBorder(new TitledBorder(UIManager.getBorder(stringTable[16]), Messages.get(stringTable[15]), TitledBorder.LEADING, TitledBorder.TOP, null));
        zoomPanel.setLayout(new MigLayout("", stringTable[14], stringTable[57]));
        
        JCheckBox cb1 = new JCheckBox(Messages.get(stringTable[45]));
        cb1.addActionListener(event -> notifyChanged());
        zoomPanel.add(cb1, stringTable[35]);
        componentsByKey.put(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, cb1);
        
        zoomPanel.add(new JLabel(Messages.get(stringTable[47])), stringTable[13]);
        JSpinner yawSpeed = new JSpinner();
        yawSpeed.setToolTipText(Messages.get(stringTable[23], MIN_SPEED, MAX_SPEED));
        yawSpeed.addChangeListener(event -> notifyChanged());
        yawSpeed.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        zoomPanel.add(yawSpeed, stringTable[8]);
        componentsByKey.put(PropertyKey2.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D, yawSpeed);
        
        JCheckBox cb3 = new JCheckBox(Messages.get(stringTable[12]));
        cb3.setEnabled(true);
        cb3.addActionListener(event -> notifyChanged());
        zoomPanel.add(cb3, stringTable[30]);
        componentsByKey.put(PropertyKey2.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, cb3);
        
        zoomPanel.add(new JLabel(Messages.get(stringTable[6])), stringTable[4]);
        JSpinner yawSpeedZoom = new JSpinner();
        yawSpeedZoom.setToolTipText(Messages.get(stringTable[33], MIN_SPEED, MAX_SPEED));
        yawSpeedZoom.setEnabled(true);
        yawSpeedZoom.addChangeListener(event -> notifyChanged());
        yawSpeedZoom.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        zoomPanel.add(yawSpeedZoom, stringTable[2]);
        componentsByKey.put(PropertyKey2.MOUSE_ZOOM_SPEED_IN_3D, yawSpeedZoom);
        
        zoomPanel.add(new JLabel(Messages.get(stringTable[21])), stringTable[22]);
        JSpinner panSpeed = new JSpinner();
        panSpeed.setToolTipText(Messages.get(stringTable[19], MIN_SPEED, MAX_SPEED));
        panSpeed.setEnabled(true);
        panSpeed.addChangeListener(event -> notifyChanged());
        // SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
        // its bounds, so getPanSpeed must return a value from 0.001 to 40 here.
        panSpeed.setModel(new SpinnerNumberModel(AbstractCameraMouseTool.getPanSpeed(), 0.001d, (double) MAX_SPEED, 1.0d));
        zoomPanel.add(panSpeed, stringTable[48]);
        componentsByKey.put(PropertyKey2.LINEAR_SPEED_3D, panSpeed);
        
        JSpinner eyeHeight = new JSpinner();
        // The same rule applies here, so getHeight must lie between 0.1 and 10; the step is 0.2.
        eyeHeight.setModel(new SpinnerNumberModel(AbstractCameraMouseTool.getHeight(), .1, 10d, .2));
        zoomPanel.add(new JLabel(Messages.get(stringTable[37])), stringTable[26]);
        zoomPanel.add(eyeHeight, stringTable[32]);
        eyeHeight.setToolTipText(Messages.get(stringTable[54]));
        eyeHeight.addChangeListener(event -> notifyChanged());
        componentsByKey.put(PropertyKey2.HEIGHT_HUMAN_METERS, eyeHeight);
        syncBindings.add(new RunnablePair(() -> {
            int coord = AbstractCameraMouseTool.getRotationSpeed();
            yawSpeed.setValue(Math.abs(coord));
            // The sign convention is the opposite of the rotation group: a positive speed ticks
            // cb1, so 3 gives a ticked cb1 and a spinner value of 3.
            cb1.setSelected(coord > 0);
            yawSpeedZoom.setValue(Math.abs(AbstractCameraMouseTool.getZoomSpeed()));
            cb3.setSelected(AbstractCameraMouseTool.isZoomInverted());
        } , () -> {
            int val = (Integer) yawSpeed.getValue();
            // A ticked cb1 stores +val and an unticked one stores -val, so 3 unticked becomes -3.
            if (cb1.isSelected()) {
                AbstractCameraMouseTool.setRotationSpeed(val);
            } else {
                AbstractCameraMouseTool.setRotationSpeed(-val);
            }
            AbstractCameraMouseTool.setZoomSpeed((Integer) yawSpeedZoom.getValue());
            // Zoom speed and inversion go to the tool and the settings context, while pan speed
            // and height go only to the tool.
            getSettings().setZoomSpeedIn3d((Integer) yawSpeedZoom.getValue());
            AbstractCameraMouseTool.setZoomInverted(cb3.isSelected());
            getSettings().setZoomInvertedIn3d(cb3.isSelected());
            AbstractCameraMouseTool.setPanSpeed((Double) panSpeed.getValue());
            // The double model returns a Double, which is narrowed to float here.
            AbstractCameraMouseTool.setHeight(((Double) eyeHeight.getValue()).floatValue());
        }));
        return zoomPanel;
    }

}
