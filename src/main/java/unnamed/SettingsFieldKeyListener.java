/*
 * Marks the settings dialog as dirty and refreshes its status on each key release, unless the
 * dialog is mid-update.
 */
package unnamed;

import java.awt.event.KeyEvent;

class SettingsFieldKeyListener
        extends java.awt.event.KeyAdapter {
    final SettingsDialog owner;

    SettingsFieldKeyListener(SettingsDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        if (!this.owner.updating)
        {
            this.owner.dirty = true;

            this.owner.updateStatus();
        }
    }
}
