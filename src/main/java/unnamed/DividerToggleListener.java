/*
 * Reacts to the toolbar's view-mode toggle by clicking one of the split pane divider's child
 * buttons and relabelling the toggle to match. When the toggle is selected, it sets a label and
 * tooltip and clicks divider child 0. Unless BasePanel.getMode() returned 0, it then continues
 * into the other branch, which sets the stored label and tooltip and clicks child 1. Any exception
 * on this path is logged rather than propagated. STRINGS is filled once by the static initializer
 * before any event is handled.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Helper class for {@link ViewToolbar}: moves the divider of its split pane when the view mode toggle
 * changes.
 */
class DividerToggleListener extends AbstractToggleListener {
    
    /** the toolbar that owns the toggle */
    final ViewToolbar owner;
    
    /**
     * Label and tooltip applied whenever the child-1 branch runs: on deselection, or on selection
     * with a non-zero mode.
     */
    private final Messages unselectedLabel, unselectedTooltip;
    
    /**
     * testlabel, text and uiComponent pass unchanged to the superclass; label1 and label2 become
     * the unselected label and tooltip.
     */
    DividerToggleListener(final ViewToolbar toolbar, final Object testlabel, final String text, final Component uiComponent, final Messages label1, final Messages label2) {
    	super(testlabel, text, uiComponent);
    	
        owner = toolbar;
        
        unselectedLabel = label1;
        unselectedTooltip = label2;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged(final ItemEvent ie) {
    	
    	// Mode is read once before the try, so the early return below uses the value from when the
    	// event arrived.
    	final int myInt = BasePanel.getMode();
    	
        try {
            boolean state = owner.viewModeToggle.isSelected();
            
            if (state) {
                final JSplitPane splitPane1 = owner.getSplitPane();
                // The cast requires a BasicSplitPaneUI; any other UI raises a ClassCastException,
                // which is caught and logged, and nothing is clicked.
                final BasicSplitPaneUI ui = (BasicSplitPaneUI) splitPane1.getUI();
                final BasicSplitPaneDivider divider = ui.getDivider();
                final JButton button = (JButton) divider.getComponent(0x00);
                
                Messages label = Messages.DEFAULT;
                Messages mod = new Messages(STRINGS[0x01]);
                
                // With the touch-screen feature on, label and tooltip share one message; otherwise
                // the label is Messages.DEFAULT and the tooltip comes from STRINGS[1].
                if (Feature.TOUCH_SCREEN.isEnabled()) {
                    label = new Messages(STRINGS[0x00]);
                    mod = label;
                }
                
                owner.viewModeToggle.setText(label.toString());
                owner.viewModeToggle.setToolTipText(mod.toString());
                
                button.doClick();
                
                // Example: selected with mode 0 clicks only child 0; selected with mode 2 clicks
                // child 0, then falls through and clicks child 1, leaving the unselected texts on
                // the toggle.
                if (myInt == 0) return;
            }
            
            final JSplitPane splitPane1 = owner.getSplitPane();
            final BasicSplitPaneUI ui = (BasicSplitPaneUI) splitPane1.getUI();
            
            final BasicSplitPaneDivider divider = ui.getDivider();
            final JButton button = (JButton) divider.getComponent(0x01);
            
            owner.viewModeToggle.setText(unselectedLabel.toString());
            owner.viewModeToggle.setToolTipText(unselectedTooltip.toString());
            
            button.doClick();
            
        } catch (Exception e) {
            // Only the localized message is logged; the stack trace is dropped.
            Log.LOG.error(e.getLocalizedMessage());
        }
    }
    
    /**
     * Two entries, assigned once by the static initializer; itemStateChanged reads indices 0 and
     * 1.
     */
    private static final String[] STRINGS;
    
    /* decodes the string table: length-prefixed chunks, each xor-ed with a rotating mask */
    static {
        final String[] strings = new String[0x02];
        int count = 0;
        final String encoded = "";
        final int length = "".length();
        char chunkLength = '/';
        int position = -1;
        
        if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 4;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 116;
                    break;
                }
                // Each char is xored with a fixed key combined with a mask that repeats every
                // seven positions.
                chars[index] = (char) (chars[index] ^ (17 ^ mask));
                index++;
            } while (index < chars.length);
            
            strings[count++] = new String(chars).intern();
            
            // After each chunk, the next character gives the following chunk's length; decoding
            // stops once position reaches the source length.
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            
            break;
        }
        
        STRINGS = strings;
    }
}
