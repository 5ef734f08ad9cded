/*
 * Hands the Document2 chosen when this listener was built to its consumer on every action,
 * whatever the event's source or details.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class PickerConsumerListener implements ActionListener {
   final RecordSearchFrame owner;
   private final Consumer consumer;
   private final Document2 item;

   PickerConsumerListener(RecordSearchFrame owner, Consumer consumer, Document2 item) {
      this.owner = owner;
      this.consumer = consumer;
      this.item = item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.consumer.accept(this.item);
   }
}
