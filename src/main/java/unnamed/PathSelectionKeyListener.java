/*
 * Typing in the path field switches the panel to its custom choice, selecting that button only if
 * it is not already selected, and then refreshes the panel.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PathSelectionKeyListener
        extends KeyAdapter
{
    PathSelectionKeyListener(PathSelectionPanel owner)
    {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent keyEvent) { if (!this.owner.customButton.isSelected()) {
            this.owner.customButton.setSelected(true);
        }
        this.owner.refresh();
    }

    final PathSelectionPanel owner;
}
