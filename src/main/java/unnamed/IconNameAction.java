/*
 * Action for a RadioButtonPanel that, while the panel's controller is unlocked, records an icon
 * name and starts a command. It takes the icon from the event source, either a JButton or the
 * button of an ActionButtonPanel, and stores the file-name part of its text in
 * LayerRegistry.lastIconName. It then calls canApply with the selected item's type id and code
 * 3202, and sets the selected command. The controller gets actionDone for each event, locked or
 * not.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

import org.apache.commons.io.FilenameUtils;

class IconNameAction extends AbstractAction {
	
    final RadioButtonPanel owner;
    /**
     * Built once by the static initializer: index 0 is the command given to setSelectedCommand,
     * and index 1 is the fallback icon text.
     */
    private static final String[] STRINGS;

    // Decodes the string table of this class.
    static {
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunk = '\n';
        int pos = -1;
        // Each chunk is decoded into the next slot. The first chunk's length comes from chunk, and
        // each later length is the character just after the previous chunk, which pos++ then
        // skips.
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            strings[count++] = decode(data.substring(pos, pos + chunk));
            if ((pos += chunk) >= dataLength) {
                break;
            }
            chunk = data.charAt(pos);
        }
        STRINGS = strings;
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        // A do-while loop, so text must hold at least one character: chars[0] is touched before
        // the length is checked.
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 15;
                    break;
                case 4:
                    key = 60;
                    break;
                case 5:
                    key = 6;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (115 ^ key));
        } while (++i < chars.length);
        return new String(chars).intern();
    }
    
    IconNameAction(RadioButtonPanel owner, String text) {
        super(text);
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
    	int p=BasePanel.flag();
        if (!owner.getController().isLocked()) {
            Item2 selLayer = owner.getController().getSelectedItem();
            // -1 is what canApply receives when no item is selected.
            int selLayerType = -1;
            if (selLayer != null) {
                selLayerType = selLayer.getTypeId();
            }
            Icon icon;
            Object source = event.getSource();
            if (source instanceof JButton) {
                icon = ((JButton) source).getIcon();
            } 
            else if (source instanceof ActionButtonPanel) {
                 icon = ((ActionButtonPanel)source).getActionButton().getIcon();
            }
            else {
            	icon = null;
            }
            // For example, an icon text of "images/brush.png" is stored as "brush.png". A source
            // with no icon records the fallback text instead.
            final String iconText = icon != null ? icon.toString() : STRINGS[1];
            LayerRegistry.lastIconName = FilenameUtils.getName(iconText);
            
            owner.canApply(selLayerType,3202,"");
            owner.setSelectedCommand (STRINGS[0]);
            if(p!=0)return;
        }
        // Also reached when the controller is locked, so it is told the action finished even
        // though nothing was applied.
        owner.getController().actionDone(this);
    }	// actionPerformed
}
