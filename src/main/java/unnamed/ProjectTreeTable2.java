/*
 * Shows project nodes in a draggable tree table that refreshes itself from node events and links
 * its rows to the entries behind them. The constructor finds the progress column by matching the
 * model's column keys against a key table. The static block builds that table once with unpack,
 * process and getKey. Selecting an entry finds its row through ResourceNode sources, expands it
 * and switches the window's tab. A mouse press selects the entry of the selected row and may open
 * a context menu, and showUsageDialog builds a separate tree of active mappings and tasks in its
 * own window.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import geometry.Vector2;

public class ProjectTreeTable2 extends DraggableTreeTable implements Expandable, NodeListener, ActionListener {
	/**
	 * Taken from the second slot of lookupKeys, so the static block must fill lookupKeys before
	 * this assignment.
	 */
	private static final String SECONDARY_KEY;
	private ProjectContext provider = null;
	/**
	 * Backs the busy flag of Expandable; while it is true, onNodeChanged skips its repaint.
	 */
	private boolean expanded;
	/**
	 * Index of the column whose key matches lookupKeys[0], or -1 when none matches; with several
	 * matches the last one wins, since the loop never stops early.
	 */
	private int selectedIndex = -1;

	private static final String[] lookupKeys;

	static {
		String[] keys = new String[4];
		// The first call fills slots from 0 and returns the next free slot; the second call
		// continues from there, so the two decoded groups sit back to back in the four-slot array.
		int count = unpack("", 15, 123, keys, 0);
		unpack("", 7, 111, keys, count);
		lookupKeys = keys;
		SECONDARY_KEY = lookupKeys[1];
	}

    public ProjectTreeTable2(ProjectContext provider, ItemTreeModel model, String[] columnFormatters, PropertyStore flags, boolean showRoot, int editableIndex, PropertyStore parentFlags, PropertyStore childFlags, ArrayList<PropertyStore> columnFlags, PropertyStore nodeFlags)
    {
        super(model, flags, showRoot, editableIndex, parentFlags, childFlags, columnFlags, nodeFlags);
        Settings4[] poolSnapshot = GroupNode.getPool();

        String[] modelKeys = model.getColumnKeys();
        if(modelKeys != null)
        {
            // When the pool snapshot is null, the loop body runs at least once, even if modelKeys
            // is empty.
            for(int i = 0; (poolSnapshot == null && i == 0) || i < modelKeys.length; ++i)
            {
                if(modelKeys[i].equals(lookupKeys[0]))
                {
                    this.selectedIndex = i;
                }
            }
        }

        this.provider = provider;
    }

    @Override
    public void setBusy(boolean busy) { this.expanded = busy; }
	@Override
	public boolean isBusy() { return this.expanded; }
	public int getProgressColumn() { return this.selectedIndex; }

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/* Node Listener Calls */
	@Override
	public void onNodeAdded(TextPropertyHolder node) { reload(); };
	/**
	 * Content changes only repaint, while the structural events rebuild the table through reload.
	 */
	@Override
	public void onNodeChanged(TextPropertyHolder node) {
		if(isBusy()) {
			return;
		}
		repaint();
	};
	@Override
	public void onNodeRemoved(TextPropertyHolder node) { reload(); };
	@Override
	public void onNodeMoved(TextPropertyHolder node) { reload(); };
	@Override
	public void onNodesReloaded(TextPropertyHolder node) { reload(); };

	/* Custom Methods */
    public void selectEntry(MainFrame6 window, Item2 entry)
    {
        if(entry == null || window == null)
        {
            return;
        }

        GroupNode element = window.getController().findGroupNode(entry);
        selectElement(window, element);
    }

    public void selectElement(MainFrame6 window, GroupNode leaf)
    {
        Settings4[] poolSnapshot = GroupNode.getPool();

        if(leaf == null || window == null)
        {
            return;
        }

        // Find row and expand to it
        window.getController();
        exploreTree:
        {
            // Walks the currently visible rows. With a pool snapshot the first match ends the
            // scan; without one, every matching row is selected and expanded in turn.
            for (int i = 0; (poolSnapshot == null && i == 0) || i < getRowCount(); i++) {
                TreePath path = getPathForRow(i);
                Object element = path.getLastPathComponent();
                TreeTableRowNode node = ((TreeTableRowNode)element);
                TransferableNode transferable = node.getNodeData();
                if(transferable.getNode() instanceof ResourceNode) {
                    if(((ResourceNode)transferable.getNode()).getSource() == leaf) {
                        setRowSelectionInterval(1, i);
                        expandPath(path);
                        if(poolSnapshot != null) {
                            break exploreTree;
                        }
                    }
                }
            }
        }

        // Switch to the matching tab
        HashMap<String,Integer> map = window.getTabIndexByKey();
        // The map must contain this key, because the Integer returned by get is unboxed into an
        // int.
        window.getTabbedPane().setSelectedIndex(map.get(lookupKeys[2]));
    }

    public void showUsageDialog(Document5 document, Item2 entry)
    {
        Settings4[] poolSnapshot = GroupNode.getPool();

        NodeTreeTableModel model = new NodeTreeTableModel(new TreeNode(new BaseTask(), false, false));

        TreeNode dataRoot = model.getDataRoot();

        if(poolSnapshot == null)
        {
            Settings4.setPool(new Settings4[4]);
        }

        //Gather data
        for(int i = 0; (poolSnapshot == null && i == 0) || i < document.getItems().size(); i++)
        {
            ChartLabelNode mapping = (ChartLabelNode) document.getItems().get(i);
            if(mapping.isActive())
            {
                // The second flag records whether this mapping holds the entry; each active task
                // gets the same check, with true as its third argument.
                TreeNode mappingNode = new TreeNode(mapping, mapping.containsChildFor(entry), false);

                for(int j = 0; (poolSnapshot == null && j == 0) || j < mapping.getTasks().size(); j++)
                {
                    ScheduleTask task = (ScheduleTask) mapping.getTasks().get(j);
                    if(task.isActive())
                    {
                        mappingNode.getChildren().add(new TreeNode(task, task.containsChildFor(entry), true));
                    }
                }

                dataRoot.getChildren().add(mappingNode);
            }
        }

        String title = lookupKeys[3];
        JFrame parentFrame = null;
        // Without an AppContext instance, the window opens with no parent frame.
        if(AppContext.getInstance() != null) {
            parentFrame = AppContext.getInstance().getMainFrame();
        }
        BaseWindow window = new BaseWindow(parentFrame, model, title);
        JXTreeTable jtableMapping = window.getTreeTable();
        // Clicks inside the dialog are handled with this table, the document and the entry.
        jtableMapping.addMouseListener(new TreeTableMouseListener2(this, jtableMapping, document, entry));
        window.setAlwaysOnTop(true);
        window.setVisible(true);
    }

	@Override
	public void mousePressed( MouseEvent event ) {
		super.mousePressed( event );

		//Grab the node
		Vector2 cursorPositionScreen = new Vector2(event.getX(), event.getY());
		// Uses the selected row rather than the row at the click point; when no path exists for
		// that row, the handler stops below.
		int selectedRow = getSelectedRow();
        Settings4[] poolSnapshot = GroupNode.getPool();
		getSelectedColumn();

		//Get selected path
		TreePath path = getPathForRow(selectedRow);
		if(path == null) {
			return;
		}
		
		//Get node
		Object element = path.getLastPathComponent();
		TreeTableRowNode node = ((TreeTableRowNode)element);
		TransferableNode transferable = node.getNodeData();
		ResourceNode treeNode = null;
		// Selection happens before the button check, so a press with any button on a resource row
		// selects its entry.
		if(transferable.getNode() instanceof ResourceNode) {
			// Select the entry behind the node
			treeNode = (ResourceNode)transferable.getNode();
			if(treeNode.getSource().getModel() instanceof Item2) {
				Item2 entry = treeNode.getSource().getModel();
				SelectionManager.getInstance().selectObject(entry);
			}
		}
			
		//Check button
		switch(event.getButton()) {
			case MouseEvent.BUTTON1:
				if(poolSnapshot != null) {
					return;
				}
				break;

			case MouseEvent.BUTTON3:
				break;

			default:
				return;
		}

		// Open the context menu for the node
		if(treeNode != null) {
			// The click coordinates are relative to the component that raised the event.
			ClickContext window = new ClickContext(event.getComponent(), treeNode.getSource().getModel(), (int)cursorPositionScreen.x, (int)cursorPositionScreen.y);
			window.openMenu();
		}
	}

    @Override
    protected SceneNode createRootNode() {
        // Supplies the root from the ProjectContext given to the constructor.
        return provider.getRoot();
    }

    // Splits length-prefixed chunks and decodes each one into the target array
    private static int unpack(String data, int firstLength, int base, String[] target, int index) {
        // When data is empty, every slot from index to the end is filled and target.length is
        // returned as the next index.
        if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        int length = firstLength;
        int cursor = 0;
        while(true) {
            target[index++] = process(data.substring(cursor, cursor + length).toCharArray(), base).intern();
            cursor += length;
            if(cursor >= data.length()) {
                return index;
            }
            // After each chunk, the next char holds the length of the following chunk. For
            // example, firstLength 3 over a chunk of 3 chars, then a length char of value 2, then
            // 2 more chars yields two strings and returns index + 2.
            length = data.charAt(cursor);
            cursor++;
        }
    }

    private static String process(char[] message, int base) {
        char[] merged = message;
        int i = 0;
        // The do-while reads merged[0] before its first test, so message must hold at least one
        // char. Each char is XORed with base combined with its position key, and the array is
        // changed in place.
        do {
            char messageChar = merged[i];
            char processed = (char)(messageChar ^ (base ^ getKey(i)));
            merged[i] = processed;
            i++;
        } while(i < merged.length);
        return new String(merged);
    }

    private static int getKey(int index) {
        // Keys repeat every seven positions, so index 9 uses the same key as index 2.
        int keyModule = index % 7;
        return keyModule == 0 ? 90 : keyModule == 1 ? 41 : keyModule == 2 ? 94 : keyModule == 3 ? 94 : keyModule == 4 ? 20 : keyModule == 5 ? 7 : 19;
    }
}
