/*
 * Marks the settings dialog as dirty and sets its data-directory flag on each key release, unless
 * the dialog is mid-update.
 */
package unnamed;

import java.awt.event.KeyEvent;

class DataDirKeyListener
        extends java.awt.event.KeyAdapter {
    final SettingsDialog owner;

    DataDirKeyListener(SettingsDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        if (!this.owner.updating)
        {
            this.owner.dirty = true;
            this.owner.dataDirChanged = true;

            this.owner.updateStatus();
        }
    }
}
