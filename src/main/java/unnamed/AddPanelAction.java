/*
 * Inserts a new ItemPanel2 at the top of the owner's content panel each time the action fires. It
 * passes in the current context's event dispatcher, or null when there is no context, then lays
 * out and repaints the host.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddPanelAction implements ActionListener {
   final PanelHost owner;

   AddPanelAction(PanelHost owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      AppContext2 context = AppContext2.current();
      ItemPanel2 panel = new ItemPanel2(context == null ? null : context.getEventDispatcher());
      GridBagConstraints constraints = new GridBagConstraints();
      // gridwidth 0 is GridBagConstraints.REMAINDER and fill 2 is HORIZONTAL, so the panel takes a
      // full row and stretches across it; index 0 on the add call puts it first.
      constraints.gridwidth = 0;
      constraints.weightx = 1.0D;
      constraints.fill = 2;
      this.owner.contentPanel.add(panel, constraints, 0);
      this.owner.validate();
      this.owner.repaint();
   }
}
