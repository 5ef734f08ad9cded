/*
 * Holds one row's button and names, sized to one less than the owner's column count.
 */
package unnamed;

import javax.swing.JButton;

class RowHolder {
   String[] names;
   JButton button;
   final GridWindow owner;

   RowHolder(GridWindow owner) {
      this.owner = owner;
      this.names = new String[owner.columnCount - 1];
   }
}
