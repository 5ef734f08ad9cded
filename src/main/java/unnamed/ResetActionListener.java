/*
 * On each action, it refreshes the owner's icon if the owner was busy, then clears the busy flag
 * and shows the hover.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {
    final ItemBrowser owner;

    ResetActionListener(ItemBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The busy check has to come before setBusy(false), since afterwards the earlier state is
        // gone.
        if (this.owner.isBusy()) {
            this.owner.updateIcon();
        }

        this.owner.setBusy(false);
        this.owner.showHover();
    }
}
