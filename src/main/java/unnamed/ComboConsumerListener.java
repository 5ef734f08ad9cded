/*
 * Looks up the name selected in the owner's nameCombo in its itemMap and passes the key's payload
 * to the consumer, but only when that payload is a Document2.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ComboConsumerListener implements ActionListener {
   final RecordSearchFrame owner;
   private final Consumer consumer;

   ComboConsumerListener(RecordSearchFrame owner, Consumer consumer) {
      this.owner = owner;
      this.consumer = consumer;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String name = (String)this.owner.nameCombo.getSelectedItem();
      CameraKey key = this.owner.itemMap.get(name);
      // A name missing from itemMap yields a null payload, which fails the instanceof test, so
      // nothing is passed on.
      Object payload = key != null ? key.getPayload() : null;
      if (payload instanceof Document2) {
         this.consumer.accept((Document2)payload);
      }

   }
}
