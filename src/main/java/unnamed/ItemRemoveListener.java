/*
 * Action listener bound to one item when it is created; firing it asks the owning ItemBrowser to
 * remove that item.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemRemoveListener implements ActionListener {
   final ItemBrowser owner;
   private final Item2 item;

   ItemRemoveListener(ItemBrowser owner, Item2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.removeItem(this.item);
   }
}
