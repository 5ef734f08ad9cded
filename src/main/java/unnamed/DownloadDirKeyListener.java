/*
 * Marks the settings dialog as dirty and sets its download-directory flag on each key release,
 * unless the dialog is mid-update.
 */
package unnamed;

import java.awt.event.KeyEvent;

class DownloadDirKeyListener
        extends java.awt.event.KeyAdapter
{
    DownloadDirKeyListener(SettingsDialog owner)
    {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        if (!this.owner.updating)
        {
            this.owner.dirty = true;
            this.owner.downloadDirChanged = true;

            this.owner.updateStatus();
        }
    }

    final SettingsDialog owner;
}
