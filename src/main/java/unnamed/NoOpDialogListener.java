package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpDialogListener implements ActionListener {
   final SelectDialog owner;

   NoOpDialogListener(SelectDialog owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
