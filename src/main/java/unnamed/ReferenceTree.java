/*
 * Shows the view built by the owning RecordCollection as a draggable tree table, reloading on
 * structural report events and repainting on display events unless suspended. revealNode and
 * selectNodeRow find TreeNode9 rows by their value or its parent, select and show them, and switch
 * the main frame to the tab registered under the first key name. A right click in column 2 on a
 * TreeNode9 row opens a ClickContext menu for the value's parent. Key names are unpacked with a
 * 12-char first chunk and decrypted with this class's own key.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

import geometry.Vector2;

public class ReferenceTree extends DraggableTreeTable implements MRListener, NodeListener, ActionListener {
	private RecordCollection owner = null;
	/**
	 * While true, displayChanged skips its repaint; structural events still reload.
	 */
	private boolean suspended = false;
	
	@Override
	public void setSuspended(boolean s) { suspended = s; }
	@Override
	public boolean isSuspended() { return suspended; }
	
	// column of the key header, -1 if the model has none
	private int keyIndex;
	/**
	 * Built at class load; keyIndex uses entry 2, and the tab lookups use entry 0.
	 */
	private static final String[] keyNames = getKeyNames();
	private static final String keyName = keyNames[1];
	
	public int getProgressColumn() {
		return keyIndex;
	}
    public ReferenceTree(final RecordCollection s, ItemTreeModel mod, final String[] headers, PropertyStore parent, boolean bshowrootHandles, int settingsID, PropertyStore settings, PropertyStore selfprops, ArrayList<PropertyStore> children, PropertyStore attributes) {
        
        super(mod, parent, bshowrootHandles, settingsID, settings, selfprops, children, attributes);
        this.keyIndex = -1;
        String[] heads = mod.getColumnKeys();
        // The last matching column wins; a null key array leaves keyIndex at -1.
        if (heads != null) for (int i=0; i < heads.length; i++) if (heads[i].equals(keyNames[2]))
            keyIndex = i;
        
        owner = s;
    }
	
    @Override
    public void structureChanged(ReportPropertyHolder s) {
        // Any structural change rebuilds the tree from the owner rather than patching single rows.
        reload();
    }
    @Override
    public void displayChanged(ReportPropertyHolder s) {
        // Lets a caller make many display changes and repaint once after clearing the flag.
        if (isSuspended()) return;
        repaint();
    }

    @Override
    protected SceneNode createRootNode() {
        // The root is whatever the RecordCollection's buildView returns at the time of the call.
        return owner.buildView();
    }
    @Override
    public void keyReleased(KeyEvent key) {
        
    }
    @Override
    public void keyTyped(KeyEvent key) {
        
    }
    @Override
    public void actionPerformed(ActionEvent a) {
        
    }

    @Override
    public void reportAdded(ReportPropertyHolder s) {
        reload();
    }
    @Override
    public void reportChanged(ReportPropertyHolder s) {
        reload();
    }
    @Override
    public void reportClosed(ReportPropertyHolder s) {
        
    }
    @Override
    public void entryAdded(ReportPropertyHolder s) {
        reload();
    }
    @Override
    public void entryRemoved(ReportPropertyHolder s) {
        reload();
    }
    @Override
    public void reportMoved(ReportPropertyHolder s) {
        reload();
    }
    
    @Override
    public void reportRemoved(ReportPropertyHolder s) {
        reload();
    }

    @Override
    public void entryRenamed(ReportPropertyHolder s) {
        
    }

    @Override
    public void entryMoved(ReportPropertyHolder s) {
        
    }

    @Override
    public void styleChanged(ReportPropertyHolder s) {
    }

    @Override
    public void sizeChanged(ReportPropertyHolder s) {
    }

    @Override
    public void colorChanged(ReportPropertyHolder s) {
    }

    @Override
    public void fontChanged(ReportPropertyHolder s) {
    }

    @Override
    public void valueChanged(ReportPropertyHolder s) {
    }
    @Override
    public void reportOpened(ReportPropertyHolder s) {
    }
    @Override
    public void filterChanged(ReportPropertyHolder s) {
    }
    @Override
    public void sortChanged(ReportPropertyHolder s) {
    }
    @Override
    public void selectionChanged(ReportPropertyHolder s) {
    }
    @Override
    public void focusChanged(ReportPropertyHolder s) {
    }
    @Override
    public void visibilityChanged(ReportPropertyHolder s) {
    }
    @Override
    public void lockChanged(ReportPropertyHolder s) {
    }
    
    /**
     * A row matches when its value's parent is the given node, compared by identity; the scan
     * stops at the first match, and the tab switch runs even if nothing matched.
     */
    public void revealNode(MainFrame6 frame, ParentRef node) {
		if (node == null) return;
		if (frame == null) return;
		for (int i=0; i < getRowCount(); i++) {
			TreePath path = this.getPathForRow(i);
			TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
			if (trans.getNode() instanceof TreeNode9) {
				if (((TreeNode9) trans.getNode()).getValue().getParent() == node) {
					setRowSelectionInterval(1,i);
					expandPath(path);
					break;
				}
			}
		}
		HashMap map = frame.getTabIndexByKey();
		frame.getTabbedPane().setSelectedIndex((Integer) map.get(keyNames[0]));
	}
	
	/**
	 * Selects the rows of the records the task acts on (its items, or the records of its items),
	 * shows the first of them and brings the tree's tab to the front.
	 */
	public void selectNodeRow(MainFrame6 frame, BaseTask task) {
		if (task == null) return;
		// Clearing first leaves only this task's rows selected; rows are added one at a time, so
		// the matches need not be next to each other.
		clearSelection();
		boolean first = true;
		for (int i=0; i < getRowCount(); i++) {
			TreePath path = this.getPathForRow(i);
			TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
			if (trans.getNode() instanceof TreeNode9) {
				NodeData value = ((TreeNode9) trans.getNode()).getValue();
				// A row matches when its value, or the value's parent, is among the task's items.
				// Example: if the items hold one parent record, every row whose value has that
				// parent is selected.
				if (task.getItems().contains(value) || task.getItems().contains(value.getParent())) {
					addRowSelectionInterval(i, i);
					// Only the first matching row is scrolled into view.
					if (first) {
						scrollRowToVisible(i);
						first = false;
					}
				}
			}
		}
		// Without a frame, the selection stays but the tab is not changed.
		if (frame == null) return;
		HashMap map = frame.getTabIndexByKey();
		frame.getTabbedPane().setSelectedIndex((Integer) map.get(keyNames[0]));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		Vector2 p = new Vector2(e.getX(),e.getY());
		
		int r = this.getSelectedRow();
		// The column is read before the button check; only column 2 leads to a menu below.
		int c = this.getSelectedColumn();
		// only the right button opens the context menu
		switch (e.getButton()) {
			case MouseEvent.BUTTON3:
				break;
			default:
				return;
		}
		TreePath path = this.getPathForRow(r);
		if (path == null) return;
		TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
		if (trans.getNode() instanceof TreeNode9) {
			TreeNode9 node = ((TreeNode9) trans.getNode());
			// Column 2 opens the menu for the value's parent, and a null parent opens nothing.
			if (c==2) {
				ParentRef m = node.getValue().getParent();
				if (m != null) {
					ClickContext menu = new ClickContext(e.getComponent(), m, (int) p.x, (int) p.y);
					menu.openMenu();
				}
			}
		}
		
	}
	
	// The key names are stored packed: the first chunk has a fixed length,
	// every further chunk is preceded by one char holding its length.
	private static String[] getKeyNames() {
		// Three names; unlike the other trees, the first chunk is 12 chars. Example: 12 chars,
		// then a char of code 5 and 5 more chars give names[0] from positions 0 to 11, a length
		// read at 12, names[1] from 13 to 17, and a return once pos reaches 18.
		String[] names = new String[3];
		String packed = "";
		if (packed.isEmpty()) { Arrays.fill(names, ""); return names; }
		int count = 0;
		int chunkLength = 12;
		int pos = 0;
		while (true) {
			names[count++] = decrypt(packed.substring(pos, pos + chunkLength));
			pos += chunkLength;
			if (pos >= packed.length()) return names;
			// The length char's numeric code is the size of the next chunk.
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	private static String decrypt(String s) {
		char[] sequence = s.toCharArray();
		final int[] key = new int[] {53, 113, 65, 102, 102, 95, 23};
		for (int i = 0; i < sequence.length; i ++) {
			// Each char is XORed with this class's constant combined with the key entry at its
			// position modulo seven; the same step undoes itself, and the result is interned.
			sequence[i] = (char) (sequence[i] ^ (46 ^ key[i % key.length]));
		}
		return new String(sequence).intern();
	}
}
