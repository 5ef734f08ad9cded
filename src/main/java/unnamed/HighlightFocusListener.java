/*
 * Highlights a text field while it has focus and restores its earlier background when focus
 * leaves, telling the shared app context each time.
 */
package unnamed;

import java.awt.event.FocusAdapter;

import javax.swing.JTextField;

class HighlightFocusListener
        extends FocusAdapter
{
    HighlightFocusListener(JTextField tf, AppContext panel)
    {
        this.textField = tf;
        this.callback = panel;
    }

    public void focusGained(java.awt.event.FocusEvent focusEvent) {
        // The saved color lives in one static field shared by every such listener, so focusLost
        // restores what the latest focusGained stored.
        FormFactory.backgroundColor = this.textField.getBackground();
        this.textField.setBackground(Palette.HIGHLIGHT);
        this.callback.fieldFocusGained();
    }

    public void focusLost(java.awt.event.FocusEvent focusEvent) {
        this.textField.setBackground(FormFactory.backgroundColor);
        this.callback.fieldFocusLost();
    }

    private final JTextField textField;
    private final AppContext callback;
}
