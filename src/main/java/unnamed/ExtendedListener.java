/*
 * Keeps the window's extended panel in step with a check box. When the box is checked the panel is
 * added to the filter panel. When it is unchecked the panel is removed, then added back if
 * EntryFrame has shared options. Either way the window is then laid out and repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ExtendedListener implements ActionListener {
    /**
     * Frame whose filterPanel and extendedPanel this listener rearranges; set once by the
     * constructor.
     */
    final RecordSearchFrame window;
    /**
     * Layout constraint passed with every add of the extended panel; computed once in the static
     * initializer.
     */
    private static final String checkedLabel;
    static {
        // Decode the obfuscated string constant
        char[] arr = "".toCharArray();
        int keyIndex = 0;
        // Runs only for a non-empty array. Each character is XORed with 120 combined with a mask
        // picked by its position modulo 7, so the masks repeat every seven characters.
        if (arr.length != 0) do {
            int mask;
            switch (keyIndex % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 45;
                    break;
            }
            arr[keyIndex] = (char) (arr[keyIndex] ^ (120 ^ mask));
            keyIndex++;
        } while (keyIndex < arr.length);
        // Interned so every use shares one pooled instance.
        checkedLabel = new String(arr).intern();
    }

    ExtendedListener(RecordSearchFrame ref) {
        window = ref;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        Settings4[] settings = EntryFrame.getSharedOptions();
        // The cast assumes the event source is a JCheckBox; any other source throws
        // ClassCastException.
        JCheckBox checkBox = (JCheckBox) source;
        if (!checkBox.isSelected()) {

            // With shared options present, unchecking still leaves the panel in place, because it
            // is re-added right after removal.
            window.filterPanel.remove(window.extendedPanel);
            if (settings != null) {
                window.filterPanel.add(window.extendedPanel, checkedLabel);
            }
        } else {
            window.filterPanel.add(window.extendedPanel, checkedLabel);
        }
        // validate recomputes the layout after the child list changed; repaint(50L) asks for a
        // repaint within 50 ms.
        window.validate();
        window.repaint(50L);
    }
}
