/*
 * Handles mouse presses on a tree table. It first collapses every row except the selected one and
 * then acts on the selected row's BaseTask. A left press in column 1 on a CheckableNode flips its
 * expanded flag and hands owner a task that attaches the item to model or clears and detaches it,
 * then refreshes the project. A left press in column 1 on a ChartLabelNode shows an information
 * dialog from the message table, and a right press opens a ClickContext menu at the pointer.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXTreeTable;

import geometry.MutablePoint2f;

class TreeMouseHandler implements MouseListener {
    private final JXTreeTable table;
    private final Row2 model;
    private final Project5 project;
    /**
     * The node that the queued task detaches from model and refreshes after each toggle, when not
     * null.
     */
    private final CheckableNode selected;
    private final BaseWindow owner;
    private static final String[] messages;

    // Decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 47;
        int position = -1;
        // Decodes two dialog strings, a message and a title, by XORing each chunk with a
        // seven-value cycling key and mask 31.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 122;
                        break;
                    case 4:
                        key = 60;
                        break;
                    case 5:
                        key = 73;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (31 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }

    TreeMouseHandler(JXTreeTable table, Row2 model, Project5 project, CheckableNode selected, BaseWindow owner) {
        this.table = table;
        this.model = model;
        this.project = project;
        this.selected = selected;
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent me) {
        MutablePoint2f mousePositionPoint = new MutablePoint2f(me.getX(), me.getY());

        // Selection is read before the collapse loop so the selected row is the one left alone.
        var selectedRow = table.getSelectedRow();
        var selectedCol = table.getSelectedColumn();
        for(var i = 0; i < table.getRowCount(); i++) {
            if (i != selectedRow) {
                ((TreeNode)table.getPathForRow(i).getLastPathComponent()).setExpanded(false);
            }
        }

        // A row without a path ends handling, so nothing else happens.
        var selectedPath = table.getPathForRow(selectedRow);
        if (selectedPath == null)
            return;
        var node = (TreeNode)selectedPath.getLastPathComponent();

        // The node value must be a BaseTask or null. A null value ends handling.
        var item = (BaseTask) node.getValue();
        if (item == null)
            return;

        switch (me.getButton()) {
        case MouseEvent.BUTTON1: // left mouse button
            new ArrayList<>();

            boolean expanded = false;
            if ((selectedCol == 1) && (item instanceof CheckableNode)) {
                // Column 1 must hold a Boolean, which gives the current state. For example, true
                // collapses the node and takes the detach branch of the task.
                expanded = (boolean)table.getValueAt(selectedRow, selectedCol);
                node.setExpanded(!expanded);
                // Captures the values in locals so the queued task uses the state as it was at the
                // press.
                boolean finalExpanded = expanded;
                BaseTask finalItem = item;
                Row2 finalModel = model;
                Project5 finalProject = project;
                CheckableNode finalSelected = selected;
                // When the state was off, the item is added and attached. Otherwise all elements
                // of model are cleared and the item detached. Both paths then refresh the group,
                // release and refresh the selected node if there is one, and refresh the item.
                Runnable r = () -> {
                    if (!finalExpanded) {
                        finalModel.addElement((CheckableNode)finalItem);
                        finalItem.attachTo(finalModel);
                    } else {
                        finalModel.clearElements();
                        finalItem.detachFrom(finalModel);
                    }
                    finalProject.refreshGroup(finalModel);
                    if (finalSelected != null) {
                        finalSelected.detachFrom(finalModel);
                        finalProject.refreshNode(finalSelected);
                    }
                    finalProject.refreshNode((CheckableNode) finalItem);
                };
                owner.runTask(r);
                return;
            }

            if ((item instanceof ChartLabelNode) && (selectedCol == 1)) {
                var f = new JOptionPane();
                JOptionPane.showMessageDialog(owner, messages[0], messages[1], JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Other item types, or any other column, get no left-click action.
            return;

        case MouseEvent.BUTTON3:// right mouse button
            // The pointer position is truncated to whole pixels for the menu. A middle press falls
            // through the switch and does nothing.
            ClickContext con = new ClickContext(me.getComponent(), item, (int) mousePositionPoint.x, (int) mousePositionPoint.y);
            con.openMenu();
            return;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

}
