/*
 * Marks the settings dialog as dirty and sets its cache-directory flag on each key release, unless
 * the dialog is mid-update.
 */
package unnamed;

import java.awt.event.KeyEvent;

class CacheDirKeyListener
        extends java.awt.event.KeyAdapter {
    final SettingsDialog owner;

    CacheDirKeyListener(SettingsDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        if (!this.owner.updating)
        {
            this.owner.dirty = true;
            this.owner.cacheDirChanged = true;

            this.owner.updateStatus();
        }
    }
}
