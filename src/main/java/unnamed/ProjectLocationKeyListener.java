/*
 * Tells the project location dialog that the name changed each time a key is released.
 */
package unnamed;

import java.awt.event.KeyEvent;

class ProjectLocationKeyListener
        extends java.awt.event.KeyAdapter {
    final ProjectLocationDialog owner;

    ProjectLocationKeyListener(ProjectLocationDialog owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e)
    {
        this.owner.onNameChanged();
    }
}
