/*
 * On a close request, sets the owning ChoiceDialog's option pane value to CLOSED_OPTION, the value
 * JOptionPane reports when a dialog is closed without a choice.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class OptionCloseListener
        extends WindowAdapter
{
    OptionCloseListener(ChoiceDialog host) {
        owner = host;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
    }

    final ChoiceDialog owner;
}
