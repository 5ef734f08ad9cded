/*
 * Each time the dialog is shown, registers it with the app context and selects all of its text.
 */
package unnamed;

class TextInputShowListener
        extends java.awt.event.ComponentAdapter
{
    TextInputShowListener(TextInputDialog owner)
    {
        this.owner = owner;
    }

    public void componentShown(java.awt.event.ComponentEvent ce) {
        AppContext.getInstance().registerWindow(this.owner);
        // With all text selected, the first keystroke replaces the previous value.
        this.owner.textField.selectAll();
    }

    final TextInputDialog owner;
}
