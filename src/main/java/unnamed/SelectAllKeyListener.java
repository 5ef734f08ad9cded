/*
 * Selects every row of the owner's table through the selection manager when Ctrl+A is released.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SelectAllKeyListener
        extends KeyAdapter
{
    SelectAllKeyListener(Host2 owner, Host2 host2)
    {
        this.owner = owner;
        this.host2 = host2;
    }

    public void keyReleased(KeyEvent k) {
        if ((k.isControlDown()) && (k.getKeyCode() == KeyEvent.VK_A))
        {
            // The cast throws ClassCastException unless the table model is a NodeTableModel.
            NodeTableModel model = (NodeTableModel)this.owner.table.getModel();
            SelectionManager.getInstance().setSelectionGroupFromList(model.getRows(), true, (this.host2));
        }
    }
    final Host2 owner;
    private final Host2 host2;
}
