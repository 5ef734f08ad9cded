/*
 * Handles mouse presses on a JXTreeTable whose rows hold GroupNodes. A left press in column 1
 * flips the row's check state and passes the window's runTask a task that adds or removes the
 * group as a child of the bound ScheduleTask, then refreshes the group in the document. A right
 * press opens a ClickContext menu for the group at the pointer position. The other mouse events
 * are ignored.
 */
package unnamed;

import geometry.Vector2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseListener implements MouseListener {
   final EventTreeTable owner;
   private final JXTreeTable table;
   private final ScheduleTask scheduleTask;
   private final Document5 document;
   private final BaseWindow window;

   TreeTableMouseListener(EventTreeTable owner, JXTreeTable table, ScheduleTask scheduleTask, Document5 document, BaseWindow window) {
      this.owner = owner;
      this.table = table;
      this.scheduleTask = scheduleTask;
      this.document = document;
      this.window = window;
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
      int[] flags = BaseTask.getGuardFlags();
      Vector2 point = new Vector2(event.getX(), event.getY());
      int selectedRow = this.table.getSelectedRow();
      int selectedColumn = this.table.getSelectedColumn();
      int[] savedFlags = flags;
      // With no selected row getSelectedRow gives -1, so the press is ignored before getPathForRow
      // is reached.
      if (selectedRow < 0) {
         return;
      }
      // The casts assume each row's last path component is a TreeNode whose value is a GroupNode;
      // a row with a null value is ignored.
      TreeNode node = (TreeNode)this.table.getPathForRow(selectedRow).getLastPathComponent();
      GroupNode group = (GroupNode)node.getValue();
      if (group == null) {
         return;
      }

      // Button numbers follow MouseEvent: 1 is BUTTON1 and 3 is BUTTON3. Other values fall to
      // default and are ignored.
      switch (event.getButton()) {
         case 1: {
            new ArrayList<>();
            Object first = null;
            Object second = null;
            int count = 0;
            if (selectedColumn == 1) {
               // Column 1 holds a Boolean; setExpanded gets its opposite at once, while the link
               // change is deferred to the runnable.
               boolean checked = (Boolean)this.table.getValueAt(selectedRow, selectedColumn);
               node.setExpanded(!checked);
               // Copying the fields and the press-time values into locals lets the lambda capture
               // them as effectively final, so it acts on this press's group and state.
               ScheduleTask task = this.scheduleTask;
               Document5 doc = this.document;
               Runnable runnable = () -> {
                  int[] innerFlags = BaseTask.getGuardFlags();
                  // A row that was unchecked gets linked, with the child and activity added on
                  // both sides; a checked row is unlinked by removing both.
                  if (!checked) {
                     task.addChild(group);
                     group.addActivity(task, true);
                     if (innerFlags == null) {
                        task.removeChild(group);
                        group.removeActivity(task, true);
                     }
                  } else {
                     task.removeChild(group);
                     group.removeActivity(task, true);
                  }

                  doc.refresh(group);
               };
               this.window.runTask(runnable);
               if (savedFlags == null) {
                  break;
               }
            }
            return;
         }
         case 3:
            break;
         default:
            return;
      }

      // The menu is anchored at the press coordinates, cast back from the Vector2 to ints.
      new ClickContext(event.getComponent(), group, (int)point.x, (int)point.y).openMenu();
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }
}
