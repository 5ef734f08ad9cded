/*
 * On each mouse press, with any button, appends an entry to the host list's model. The entry is
 * named from Host2.namePrefix and the current time in the host's date format, and carries the
 * selected entry's data.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.DefaultListModel;

// Mouse listener that appends a new entry to the host list.
class ListItemAddHandler extends MouseAdapter {
    final Host2 owner;

    ListItemAddHandler(Host2 owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        ListEntry selected = this.owner.entryList.getSelectedValue();
        Date now = new Date();
        String name = Host2.namePrefix + " " + this.owner.dateFormat.format(now);
        ListEntry newEntry = new ListEntry(name, now, selected.getData());
        ((DefaultListModel<ListEntry>) this.owner.entryList.getModel()).addElement(newEntry);
    }
}
