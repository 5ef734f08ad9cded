package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse listener to set the selected rollover icon for the view mode toggle.
class SelectedRolloverIconHandler extends MouseAdapter {
    final ViewToolbar owner;

    SelectedRolloverIconHandler(ViewToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.viewModeToggle.setSelectedIcon(owner.viewModeToggle.getRolloverSelectedIcon());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.viewModeToggle.setSelectedIcon(owner.viewModeToggle.getDisabledSelectedIcon());
    }
}
