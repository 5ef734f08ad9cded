/*
 * Turns mouse presses and model events into actions on a tree table of event groups and camera
 * keys. A press on a camera-key row selects its element when that element is an AppearanceSource,
 * and a right-click opens a context menu whose target depends on the row type and column.
 * selectNodeRow finds a target row by identity and then switches the frame's tab. Events onE, onA,
 * onB and onD rebuild the view through reloadController, and createRootNode takes its root from
 * the ModelBroadcaster given to the constructor.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import geometry.MutablePoint2f;

public class PopupTreeTable extends DraggableTreeTable
		implements EventDataListener, NodeListener, ActionListener {
	/**
	 * Supplies the root node returned by createRootNode; it is set at the end of the constructor.
	 */
	private ModelBroadcaster provider = null;
	/**
	 * Busy flag set through setBusy; while it is true, onF skips its repaint.
	 */
	private boolean active;

	@Override
	public void setBusy(boolean busy) {
		this.active = busy;
	}

	@Override
	public boolean isBusy() {
		return active;
	}

	/**
	 * Index of the column whose key equals lookupKeys[1], or -1 when the model has no column keys
	 * or none match.
	 */
	private int matchIndex = -1;

	public int getProgressColumn() {
		return this.matchIndex;
	}

	public PopupTreeTable(ModelBroadcaster provider, ItemTreeModel model, String[] classTypes, PropertyStore snapshot,
			boolean showRootHandles, int rootFlags, PropertyStore defaultStore, PropertyStore propertyStore,
			ArrayList<PropertyStore> initialStores, PropertyStore selectedStore) {
		super(model, snapshot, showRootHandles, rootFlags, defaultStore, propertyStore, initialStores, selectedStore);
		String[] keyValues = model.getColumnKeys();
		if (keyValues != null) {
			// The loop does not stop at a match, so with duplicate keys the last matching index
			// wins.
			for (int i = 0; i < keyValues.length; ++i) {
				if (keyValues[i].equals(lookupKeys[1])) {
					this.matchIndex = i;
				}
			}
		}
		this.provider = provider;
	}

	/**
	 * Opens the placement dialog of the key, as the dialog tree does.
	 */
	public void openFirstDialog(MainFrame6 owner, CameraKey key) {
		TransformDialog2 dialog = new TransformDialog2(owner, key);
		dialog.setVisible(true);
		dialog.pack();
	}

	/**
	 * Opens the placement dialog of the shot's first key; a shot without keys opens none.
	 */
	public void openFirstDialog(MainFrame6 owner, Row2 row) {
		// Only the first key of the row is used; a null row or one without keys opens nothing.
		if (row != null && !row.getKeys().isEmpty()) {
			openFirstDialog(owner, (CameraKey) row.getKeys().get(0));
		}
	}

	public void selectNodeRow(TimelineView frame, ItemTarget node) {
		if (node == null || frame == null) {
			return;
		}

		// Rows are compared by reference, not equals, and the scan stops at the first match, so
		// later rows holding the same object are never reached.
		for (int r = 0; r < this.getRowCount(); ++r) {
			TreePath rt = this.getPathForRow(r);
			TreeTableRowNode trtn = (TreeTableRowNode) rt.getLastPathComponent();
			TransferableNode rowNode = trtn.getNodeData();
			// Compare to our target node.

			if (rowNode.getNode() instanceof EventGroup) {
				EventGroup emlg = (EventGroup) rowNode.getNode();
				if (emlg == node) {
					this.setRowSelectionInterval(1, r);
					this.expandPath(rt);
					break;
				}

			} else if (rowNode.getNode() instanceof CameraKey) {
				CameraKey candidate = (CameraKey) rowNode.getNode();
				if (candidate == node) {
					this.setRowSelectionInterval(1, r);
					this.expandPath(rt);
					break;
				}

			}

		}

		HashMap map = frame.getTabIndexByKey();

		// The tab map must hold an entry for this key, because the looked-up value is unboxed to
		// int.
		int index = (Integer) map.get(lookupKeys[0]);
		JTabbedPane tabs = frame.getTabbedPane();
		tabs.setSelectedIndex(index);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	private final static String defaultKey;

	private final static String[] lookupKeys;

	// Decodes the lookup keys chunk by chunk.
	static {
		String[] keys = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded
				.length();
		// Length of the first chunk; each later chunk length is read from the character that
		// follows the previous chunk.
		int chunkLength = (char) '\t';
		int offset = -1;

		if (encoded.isEmpty()) java.util.Arrays.fill(keys, ""); else for (;;) {
			char[] chunk = encoded.substring(++offset, offset + chunkLength).toCharArray();
			int pos = 0;

			do {
				// Each character is XORed with 107 combined with one of seven values chosen by its
				// position modulo 7, so the pattern repeats every seven characters.
				chunk[pos] = (char) (chunk[pos] ^ (int) (107 ^ (pos % 7 != 0 ? pos % 7 != 1 ? pos % 7 != 2
						? pos % 7 != 3 ? pos % 7 != 4 ? pos % 7 != 5 ? (int) '@' : (int) '[' : (int) 'c' : 95 : 69
						: 97 : 116)));
				pos++;
			} while (pos < chunk.length);

			keys[count++] = new String(chunk).intern();

			// Decoding ends once the offset passes the end of the encoded text; the array has room
			// for three keys.
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}

			break;
		}

		lookupKeys = keys;

		defaultKey = lookupKeys[2];
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

	@Override
	public void onE(FontPropertyHolder evt) {
		this.reloadController();
	}

	@Override
	public void onF(FontPropertyHolder g) {
		// While the table is busy, repaints from this event are dropped; the other events still
		// reload.
		if (this.isBusy()) {
			return;
		}
		this.repaint();
	}

	@Override
	public void onA(FontPropertyHolder g) {
		this.reloadController();
	}

	@Override
	public void onB(FontPropertyHolder g) {
		this.reloadController();
	}

	@Override
	public void onD(FontPropertyHolder g) {
		this.reloadController();
	}

	@Override
	public void onC(FontPropertyHolder g) {
	}

	@Override
	protected SceneNode createRootNode() {
		return this.provider.getRoot();
	}

	@Override
	public void mousePressed(MouseEvent parasol) {

		// Holds the press position whose coordinates are cast back to int for every context menu
		// opened below.
		MutablePoint2f nonius = new MutablePoint2f(parasol.getX(), parasol.getY());

		Point p = new Point(parasol.getX(), parasol.getY());
		int row = this.rowAtPoint(p);
		int col = this.columnAtPoint(p);

		TreePath rp = this.getPathForRow(row);
		if (rp == null) {
			return;
		}

		TreeTableRowNode node = (TreeTableRowNode) rp.getLastPathComponent();
		TransferableNode chicklet = node.getNodeData();

		// This selection happens for any mouse button, before the button switch runs.
		if (chicklet.getNode() instanceof CameraKey) {
			CameraKey epc = (CameraKey) chicklet.getNode();
			Category3 elem = epc.getElement();
			if (elem instanceof AppearanceSource) {
				SelectionManager.getInstance().selectObject((AppearanceSource) elem);
			}
		}

		// Button 1 (left) does nothing further; button 3 (right) opens a menu chosen by node type
		// and column.
		switch (parasol.getButton()) {
		case 1:
			break;
		case 3:

			if (chicklet.getNode() instanceof EventGroup) {
				EventGroup evg = (EventGroup) chicklet.getNode();
				// Column 3 opens a menu only when the group's display target is Displayable;
				// column 0 opens one on the group itself.
				if (col == 3) {
					Object evgObj = evg.getDisplayTarget();
					if (evgObj instanceof Displayable) {
						Displayable pu = (Displayable) evgObj;
						ClickContext po = new ClickContext(parasol.getComponent(), pu, (int) nonius.x,
								(int) nonius.y);
						po.openMenu();
					}
				}

				if (col == 0) {
					ClickContext po = new ClickContext(parasol.getComponent(), evg, (int) nonius.x, (int) nonius.y);
					po.openMenu();
				}

			} else if (chicklet.getNode() instanceof CameraKey) {
				CameraKey e5 = (CameraKey) chicklet.getNode();

				if (col == 0) {
					ClickContext po = new ClickContext(parasol.getComponent(), e5, (int) nonius.x, (int) nonius.y);
					po.openMenu();
				}

				// Column 1 targets the key's element; a key with no element ends the handler
				// without a menu.
				if (col == 1) {
					Category3 elem = e5.getElement();
					if (elem == null) {
						return;
					}
					ClickContext po = new ClickContext(parasol.getComponent(), elem, (int) nonius.x, (int) nonius.y);
					po.openMenu();
				}

				// Column 2 targets the key's action, and only when one is set.
				if (col == 2) {
					ActionTarget action = e5.getActionTarget();
					if (action != null) {
						ClickContext po = new ClickContext(parasol.getComponent(), action, (int) nonius.x,
								(int) nonius.y);
						po.openMenu();
					}
				}
			}
		}

	}

}
