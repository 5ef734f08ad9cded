package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse listener to set the rollover icon for the view mode toggle.
class RolloverIconHandler extends MouseAdapter {
    final ViewToolbar owner;

    RolloverIconHandler(ViewToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.viewModeToggle.setIcon(owner.viewModeToggle.getRolloverIcon());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.viewModeToggle.setIcon(owner.viewModeToggle.getDisabledIcon());
    }
}
