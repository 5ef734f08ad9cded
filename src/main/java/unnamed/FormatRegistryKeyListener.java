/*
 * Tells the format registry to update its state each time a key is released in the field it
 * watches.
 */
package unnamed;

import java.awt.event.KeyEvent;

class FormatRegistryKeyListener
        extends java.awt.event.KeyAdapter {
    final FormatRegistry owner;

    FormatRegistryKeyListener(FormatRegistry owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e)
    {
        this.owner.updateState();
    }
}
