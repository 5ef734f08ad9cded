/*
 * Shows the tree whose root comes from the owning ItemTree as a draggable tree table, reloading on
 * tree and item structure events and repainting on item changes unless busy. Any press on an
 * ItemNode2 row whose item is a Document2 makes that document the current selection in
 * SelectionManager; a right press then opens a ClickContext menu for the row's item. revealNode
 * finds and expands a given item's row and switches the main frame to a tab looked up by key name.
 * Key names are unpacked and decrypted once at class load.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

import geometry.Vector2;

public class NodeTree extends DraggableTreeTable implements ModelListener2, NodeListener, ActionListener {
	private ItemTree owner = null;
	/**
	 * Set through setBusy; while true, itemChanged skips its repaint.
	 */
	private boolean suspended = false;
	
	private static final String[] keyNames = getKeyNames();
	private static final String keyName = keyNames[0];
	
	// column of the key header, -1 if the model has none
	private int keyIndex;
	
	@Override
	public void setBusy(boolean flag) {
		suspended = flag;
	}
	@Override
	public boolean isBusy() {
		return suspended;
	}
	public int getProgressColumn() {
		return keyIndex;
	}
	
	/**
	 * This constructor matches columns against keyName, entry 0 of the key names.
	 */
	public NodeTree(ItemTree p, ItemTreeModel mod, final String[] headers, PropertyStore parent, boolean bshowrootHandles, int settingsID, PropertyStore settings, PropertyStore selfprops, ArrayList<PropertyStore> children, PropertyStore attributes) {
		super(mod, parent, bshowrootHandles, settingsID, settings, selfprops, children, attributes);
		keyIndex = -1;
		String[] columns = mod.getColumnKeys();
		// The last matching column wins; a null key array leaves keyIndex at -1.
		if (columns != null)
			for (int i=0; i < columns.length; i++) 
				if (columns[i].equals(keyName)) keyIndex = i;
		owner = p;
	}
	@Override
	public void treeChanged(SettingsPropertyHolder s) {
		reload();
	}
	@Override
	public void itemChanged(SettingsPropertyHolder s) {
		if (isBusy()) return;
		repaint();
	}
	@Override
	public void itemAdded(SettingsPropertyHolder s) {
		reload();
	}
	@Override
	public void itemRemoved(SettingsPropertyHolder s) {
		reload();
	}
	@Override
	public void treeReleased(SettingsPropertyHolder s) {
		reload();
	}
	
	/**
	 * This constructor hands a renderer straight to the superclass and, unlike the other one,
	 * matches columns against entry 1 of the key names.
	 */
	public NodeTree(ItemTree p, ItemTreeModel mod, TreeCellRenderer renderer, int settingsID) {
		super(mod, renderer, settingsID);
		keyIndex = -1;
		String[] headers = mod.getColumnKeys();
		if (headers != null)
			for (int i=0; i < headers.length; i++) { 
				if (headers[i].equals(keyNames[1])) keyIndex = i;
			}
		owner = p;
	}
	/**
	 * Items are compared by identity and the scan stops at the first matching row; the tab switch
	 * at the end runs whether or not a row was found.
	 */
	public void revealNode(MainFrame6 frame, Category3 node) {
		if (node == null) return;
		if (frame == null) return;
		for (int i=0; i < getRowCount(); i++) {
			TreePath path = getPathForRow(i);
			
			TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
			if (trans.getNode() instanceof ItemNode2) {
				if (((ItemNode2) trans.getNode()).getItem() == node) {
					this.setRowSelectionInterval(0,i);
					expandPath(path);
					break;
				}
			}
		}
		HashMap map = frame.getTabIndexByKey();
		// The tab index is stored in the frame's map under the third key name.
		frame.getTabbedPane().setSelectedIndex((Integer) map.get(NodeTree.keyNames[2]));
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		Vector2 p = new Vector2(e.getX(),e.getY());
		
		int i = this.getSelectedRow();
		this.getSelectedColumn();
		// A row with no path ends the handling, so no selection or menu happens.
		TreePath path = this.getPathForRow(i);
		if (path == null) return;
		TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
		Category3 t = null;
		// The document selection happens for every button, before the right-button check below.
		if (trans.getNode() instanceof ItemNode2) {
			t = ((ItemNode2) trans.getNode()).getItem();
			if (t instanceof Document2) {
				SelectionManager.getInstance().selectObject((Document2) t);
			}
		}
		// only the right button opens the context menu
		switch (e.getButton()) {
			case MouseEvent.BUTTON3:
				break;
			default:
				return;
		}
		// A right press on a row that holds no ItemNode2 opens nothing.
		if (t != null) {
			ClickContext menu = new ClickContext(e.getComponent(), t, (int) p.x, (int) p.y);
			menu.openMenu();
		}
	}
	
	@Override
	protected SceneNode createRootNode() {
		return owner.getRoot();
	}
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	// The key names are stored packed: the first chunk has a fixed length,
	// every further chunk is preceded by one char holding its length.
	private static String[] getKeyNames() {
		// Three names in the same packed format, with a 15-char first chunk and a length char
		// before every later chunk.
		String[] names = new String[3];
		String packed = "";
		int count = 0;
		int chunkLength = 15;
		int pos = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(names, ""); return names; }
		while (true) {
			names[count++] = decrypt(packed.substring(pos, pos + chunkLength));
			pos += chunkLength;
			if (pos >= packed.length()) return names;
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	
	private static String decrypt(String s) {
		char[] sequence = s.toCharArray();
		final int[] key = new int[] {107, 91, 20, 72, 41, 60, 47};
		for (int i = 0; i < sequence.length; i ++) {
			// Same XOR scheme as the other trees, but with this class's own key and constant.
			sequence[i] = (char) (sequence[i] ^ (56 ^ key[i % key.length]));
		}
		return new String(sequence).intern();
	}
}
