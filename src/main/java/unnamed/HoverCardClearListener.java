/*
 * Empties the hover card: it clears the cached items and the labels, removes all children from the
 * panel and the container, and then resets the cache.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HoverCardClearListener implements ActionListener {
   final HoverCard owner;

   HoverCardClearListener(HoverCard owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      HoverCard.cacheOf(this.owner).items.clear();
      this.owner.labels.clear();
      this.owner.panel.removeAll();
      this.owner.container.removeAll();
      HoverCard.cacheOf(this.owner).reset();
   }
}
