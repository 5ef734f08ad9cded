package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class SelectDialogOkListener implements ActionListener {
   final SelectDialog owner;
   private final Record2 target;
   private final int index;
   private final JFrame dialog;

   SelectDialogOkListener(SelectDialog owner, Record2 target, int index, JFrame dialog) {
      this.owner = owner;
      this.target = target;
      this.index = index;
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      event.getSource();
      // Looks up the key chosen in the combo box by its display name.
      String name = (String)SelectDialog.getPicker(this.owner).choiceCombo.getSelectedItem();
      CameraKey key = SelectDialog.getPicker(this.owner).itemsByName.get(name);
      // An unknown name stores a null key, and the next line then throws NullPointerException.
      this.target.key = key;
      // Writes the chosen key's display name into column 2 of the given row.
      SelectDialog.getPicker(this.owner).table.setValueAt(this.target.key.getDisplayName(), this.index, 2);
      this.dialog.setVisible(false);
   }
}
