/*
 * Builds a toolbar-like panel from sub-panels tied to one ComponentHost session and forwards later
 * commands to whichever sub-panels exist. rebuild clears the panel, adds the selection and slider
 * panels, then either the radio, text and mode panels when the TOUCH_SCREEN feature is off or the
 * touch panel and apply button when it is on, picks a layout and registers the touch panel with
 * the session state. removeAll unregisters that same touch panel, so each rebuild pairs one
 * unregister with one register. Most forwarding methods skip a sub-panel that was never created.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * A panel holding the action tool panels; which of them are shown depends on
 * the touch screen feature.
 */
public class ActionPanel extends JPanel {   

    private static final long serialVersionUID = 1L;
    private ModePanel radioPanel = null;
    private @TypeUseMarker ViewToolbar sliderPanel = null;
    private @TypeUseMarker RadioButtonPanel textPanel = null;
    private @TypeUseMarker ToolPanels modePanel = null;
    private @TypeUseMarker ExportToolBar listPanel = null;
    private @TypeUseMarker ToolbarButton touchPanel = null;
    private @TypeUseAnnotation ComponentHost session;
    private @TypeUseMarker Document3 selection;
    public static final String labelText;
    public static final String tooltipText;
    private static final String[] strings;
    static {
        String[] decoded = new String[9];
        // The second call writes from the index the first returned, so both data strings fill one
        // nine-slot array in order.
        int index = decode(decoded, 0, "", 11, 75);
        decode(decoded, index, "", 18, 102);
        strings = decoded;
        labelText = strings[5];
        // Entry 3 is also the command that clearText passes to setText.
        tooltipText = strings[3];

    }
    

  
    @Deprecated
    public JToggleButton createToggle() {
        // No null check: sliderPanel exists only after the first rebuild.
        return sliderPanel.getView3DToggle();
    }

    public RadioButtonPanel getTextPanel() {
        return textPanel;
    }

    public @TypeUseMarker Document3 getSelection() {
        return selection;
    }

    public void setSelection(@TypeUseMarker Document3 document) {
        this.selection = document;
    }


    public ActionPanel(@TypeUseAnnotation ComponentHost host) {
        session = Objects.requireNonNull(host);
    }

 
    public void rebuild() {
        // Read before any panel is built and passed to each of them; it is read again after the
        // radio panel to choose the layout.
        int level = BasePanel.getBaseLevel();

        removeAll();
        this.addSelectionPanel(level, this.getSelection());
        this.addSliderPanel(level);
        this.addRadioPanel(level);
        int baseLevel = BasePanel.getBaseLevel();
        this.addTextPanel(level);
        this.addModePanel(level);
        this.addTouchPanel(level);
        this.addButton();

        if (Feature.TOUCH_SCREEN.isEnabled()) {
            // This layout survives only when touch screen is on and the level is 0; at any other
            // level the WrapLayout below replaces it.
            setLayout(new ActionGroup(strings[7], strings[6], "").build());
            if (baseLevel == 0) {
                this.addListener();
                this.validate();
                return;
            }
        }

        setLayout(new WrapLayout(FlowLayout.LEADING));

        // Registering after the children are added matches the unregister in removeAll, which runs
        // at the start of the next rebuild.
        this.addListener();
        this.validate();
    }

    @Override
    public void removeAll() {
        session.getState().unregister(touchPanel);
        super.removeAll();
    }
    
  
    public void addListener() {
        session.getState().register(touchPanel);

    }
    
    /**
     * Adds the panel for the given selection if the state is ready.
     *
     * @param selection the current selection if any, else null.
     */
    private boolean addSelectionPanel(int baseLevel, @TypeUseMarker Document3 selection) {
        // Requires a ready state, while addModePanel builds only when the state is not ready, so
        // the selection and mode panels never appear together.
        if (!session.getState().isReady()) {
            return false;
        }

        // A ready state without a selection is logged as an error and adds nothing.
        if (selection == null) {
            Log.LOG.error(strings[4]);
            return false;
        }

        listPanel = new ExportToolBar(session, baseLevel, selection);
        this.add(listPanel);
        return true;
    }

    private boolean addSliderPanel(int baseLevel) {    
        sliderPanel = new ViewToolbar(session, baseLevel);
        this.add(sliderPanel);
        return true;
    }

    private boolean addRadioPanel(int baseLevel) {
        if (Feature.TOUCH_SCREEN.isEnabled()) {
            return false;
        }
        radioPanel = new ModePanel(session, baseLevel);

        this.add(radioPanel);
        return true;
    }

    private boolean addTextPanel(int baseLevel) {
        if (Feature.TOUCH_SCREEN.isEnabled()) {
            return false;
        }
        textPanel = new RadioButtonPanel(session, baseLevel);
        this.add(textPanel);
        return true;
    }

    private boolean addModePanel(int baseLevel) {
        if (Feature.TOUCH_SCREEN.isEnabled()) {
            return false;
        }

        // Builds only when ObjectConstruction is enabled and the state is not ready.
        if (!(Feature.ObjectConstruction.isEnabled()) || session.getState().isReady())
        {
            return false;
        }

        modePanel = new ToolPanels(session, baseLevel);        
        this.add(modePanel);
        return true;
    }

    private boolean addTouchPanel(int baseLevel) {
        if (!Feature.TOUCH_SCREEN.isEnabled()) {
            return false;
        }

        touchPanel = new ToolbarButton(session, baseLevel);
        this.add(touchPanel);
        return true;
    }

    private void addButton() {
        if (!Feature.TOUCH_SCREEN.isEnabled()) {
            return;
        }

        // The label comes from entry 0 and the tooltip from entry 2; the button is sized for the
        // current base level.
        List buttonLabels = ButtonFactory.createLabels(new String[]{strings[0]});
        Messages tooltip = new Messages(strings[2]);

        JButton button = ButtonFactory.createButton(tooltip, buttonLabels, strings[8], "", null, tooltip, getLevel());
        button.setFont(BasePanel.font);
        // Clicking calls applyAll on the session this panel was built with.
        button.addActionListener((ActionEvent e) -> {
            ActionPanel.this.session.applyAll();
        });
        this.add(button);
    }

  
    public void setRadioSelected(boolean selected) {
        // Needs a radio panel, which exists only when a rebuild ran with touch screen off.
        radioPanel.setModeEnabled(selected);
    }

    /** The size level of the panels: the one they are made at in {@link #rebuild()}. */
    public int getLevel() {
        return BasePanel.getBaseLevel();
    }

    public void resetSlider() {
        if (sliderPanel != null) {
            sliderPanel.setupDividerButtons();
        }
    }


    public void refreshPanels() {       
        if (this.textPanel != null) {
            this.textPanel.refreshVisibility();
        }

        if (sliderPanel != null) {
            sliderPanel.onUpdate();
        }
    }



    public void setText(String command) {
        if (!session.getState().isActive()) {
            return;
        }
        // An empty command falls back to the text panel's last stored value, which may itself be
        // null.
        if ("".equals(command) && textPanel != null) {
            command = textPanel.selectedValue;
        }

        // The same command then goes to the radio, text and slider panels in that order, each only
        // if built.
        if (radioPanel != null) {
            radioPanel.refreshButtons(command);
        }

        if (this.textPanel != null) {
            this.textPanel.updateSelection(command);
        }

        if (sliderPanel != null) {
            sliderPanel.updateBottomToggle();
        }
    }

    public void setTextValue(String value) {
        // textPanel must exist; the selected command is set even for null, but only a non-null
        // value other than entry 1 is stored as selectedValue.
        this.textPanel.setSelectedCommand(value);
        if (value != null) {
            if (value.equals(strings[1])) {
                return;
            }
            this.textPanel.selectedValue = value;
        }
    }

   
    public void clearText() {
        if (textPanel != null) {
            textPanel.deselectAll();
        }
        // Sends entry 3 after deselecting, so the sub-panels receive that command rather than the
        // stored value.
        setText(strings[3]);
    }

  
    public void restoreText() {
       
        // Only when the state is not available is the stored value pushed back into the text
        // panel's selected command; textPanel must exist on this path.
        if (!session.getState().isAvailable()) {
            if (textPanel.selectedValue != null) {
                setTextValue(textPanel.selectedValue);
            }
        }
    }

    public JRadioButton getRadioButton() {
        return radioPanel.getTranslateButton();
    }

    public void setSliderVisible(boolean selected) {
        if (sliderPanel != null) {
            sliderPanel.setDockSelected(selected);
        }
    }


    /**
     * Like the other slider methods, this does nothing until a rebuild has created the slider
     * panel.
     */
    public void sliderStepUp() {
        if (sliderPanel != null) {
            sliderPanel.createDockToggle();
        }
    }


    public void sliderStepDown() {
        if (sliderPanel != null) {
            sliderPanel.toggleViewMode();
        }
    }


    public void sliderReset() {
        if (sliderPanel != null) {
            sliderPanel.updateView3DToggle();
        }
    }

    /**
     * Decodes the length-prefixed, XOR-masked strings of {@code data} into
     * {@code target} from {@code index} on and returns the index after the last one.
     */
    private static int decode(String[] target, int index, String data, int firstLength, int key) {
        if (data.isEmpty()) {
            java.util.Arrays.fill(target, index, target.length, "");
            return index;
        }
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            // Reads length characters from position; after the chunk, the character at the new
            // position holds the next length and the loop's increment skips it.
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            if ((position += length) >= data.length()) {
                return index;
            }
            length = data.charAt(position);
        }
    }

    /**
     * Seven-entry mask table of this class; decode combines each entry with the call's key.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 60;
            case 1:
                return 7;
            case 2:
                return 55;
            case 3:
                return 15;
            case 4:
                return 90;
            case 5:
                return 21;
            default:
                return 53;
        }
    }

}
