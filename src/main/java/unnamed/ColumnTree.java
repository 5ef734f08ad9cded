/*
 * Shows the tree built by the owning Schedule as a draggable tree table and keeps it in step with
 * report events. Structural events rebuild it through reload, while display events only repaint,
 * and skip even that while the suspended flag is set. A right click on a ScheduleEntry row opens a
 * ClickContext menu for the day task or event group picked by the selected column. At class load,
 * getKeyNames unpacks and decrypts a fixed list of key names, and the constructor looks up the
 * second of them among the model's column keys to find the progress column.
 */
package unnamed;

import org.jdesktop.swingx.treetable.TreeTableNode;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import geometry.Vector2;

public class ColumnTree extends DraggableTreeTable implements MRListener, NodeListener, ActionListener {
	private Schedule owner = null;
	/**
	 * While true, displayChanged skips its repaint; structural events still reload regardless of
	 * this flag.
	 */
	private boolean suspended = false;
	
	@Override
	public void setSuspended(boolean s) { suspended = s; }
	@Override
	public boolean isSuspended() { return suspended; }
	
	/**
	 * Built once at class load; the constructor reads entry 1 and keyName takes entry 0.
	 */
	private static final String[] keyNames = getKeyNames();
	private static final String keyName = keyNames[0];
	
	// column of the key header, -1 if the model has none
	private int keyIndex;
	
	/**
	 * Returns the column found in the constructor, or -1 when no column key matched.
	 */
	public int getProgressColumn() {
		return keyIndex;
	}
    public ColumnTree(final Schedule s, ItemTreeModel mod, final String[] headers, PropertyStore parent, boolean bshowrootHandles, int settingsID, PropertyStore settings, PropertyStore selfprops, ArrayList<PropertyStore> children, PropertyStore attributes) {
        
        super(mod, parent, bshowrootHandles, settingsID, settings, selfprops, children, attributes);
        this.keyIndex = -1;
        // The scan does not stop at a match, so if several columns match, the last one wins; a
        // null key array leaves keyIndex at -1.
        String[] heads = mod.getColumnKeys();
        if (heads != null) for (int i=0; i < heads.length; i++) if (heads[i].equals(keyNames[1]))
            keyIndex = i;
        
        // createRootNode dereferences owner, so building the root needs this assignment to have
        // happened.
        owner = s;
    }
    
    @Override
    public void structureChanged(ReportPropertyHolder s) {
        // Any structural change rebuilds the tree from the owner instead of patching single rows.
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
        // The root is whatever the Schedule builds at the time of the call.
        return owner.buildTree();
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
    public void mousePressed(MouseEvent e) {
    	// The superclass handles the press first; the row and column read below are the selection
    	// as it stands afterward.
    	super.mousePressed(e);
		Vector2 p = new Vector2(e.getX(),e.getY());
		
		int i = this.getSelectedRow();
		int ii = this.getSelectedColumn();
		// only the right button opens the context menu
		switch (e.getButton()) {
			case MouseEvent.BUTTON3:
				break;
			default:
				return;
		}
		// A row with no path ends the handling with no menu.
		TreePath path = this.getPathForRow(i);
		if (path == null) return;
		TransferableNode trans = (TransferableNode) ((TreeTableNode) path.getLastPathComponent()).getUserObject();
		// Only schedule entries get menus: columns 1 and 3 pick the first and second day task,
		// columns 2 and 4 the first and second event group, whose model is passed to the menu.
		// Example: a right click in column 3 opens the menu for getDays().get(1).
		if (trans.getNode() instanceof ScheduleEntry) {
			Itinerary task = ((ScheduleEntry) trans.getNode()).getItinerary();
			if (ii==1) {
				ScheduleTask m = task.getDays().get(0);
				if (m == null) return;
				// The menu opens at the click point, with the vector's coordinates cast to ints.
				ClickContext menu = new ClickContext(e.getComponent(), m, (int) p.x, (int) p.y);
				menu.openMenu();
				return;
			}
			if (ii==2) {
				GroupNode m = task.getEvents().get(0);
				if (m == null) return;
				ClickContext menu = new ClickContext(e.getComponent(), m.getModel(), (int) p.x, (int) p.y);
				menu.openMenu();
				return;
			}
			if (ii==3) {
				ScheduleTask m = task.getDays().get(1);
				if (m == null) return;
				ClickContext menu = new ClickContext(e.getComponent(), m, (int) p.x, (int) p.y);
				menu.openMenu();
				return;
			}
			if (ii==4) {
				GroupNode m = task.getEvents().get(1);
				if (m != null) {
					ClickContext menu = new ClickContext(e.getComponent(), m.getModel(), (int) p.x, (int) p.y);
					menu.openMenu();
				}
			}
		}
		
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
    public void styleChanged(ReportPropertyHolder s) {}

    @Override
    public void sizeChanged(ReportPropertyHolder s) {}

    @Override
    public void colorChanged(ReportPropertyHolder s) {}

    @Override
    public void fontChanged(ReportPropertyHolder s) {}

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
	
	// The key names are stored packed: the first chunk has a fixed length,
	// every further chunk is preceded by one char holding its length.
	private static String[] getKeyNames() {
		// Each chunk is decrypted and stored in order; when the packed text is empty, parsing is
		// skipped and every slot gets an empty string. Example: 15 chars, then a char of code 4
		// and 4 more chars give names[0] from positions 0 to 14, a length read at 15, names[1]
		// from 16 to 19, and a return once pos reaches 20.
		String[] names = new String[2];
		String packed = "";
		int count = 0;
		int chunkLength = 15;
		int pos = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(names, ""); return names; }
		while (true) {
			names[count++] = decrypt(packed.substring(pos, pos + chunkLength));
			pos += chunkLength;
			if (pos >= packed.length()) return names;
			// The length char's numeric code is the size of the next chunk, so one char can
			// describe a chunk of up to 65535 chars.
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	private static String decrypt(String s) {
		char[] sequence = s.toCharArray();
		final int[] key = new int[] {22, 109, 35, 41, 121, 29, 32};
		for (int i = 0; i < sequence.length; i ++) {
			// Each char is XORed with the fixed constant combined with the key entry at its
			// position modulo the key length, so the key repeats every seven chars and the same
			// step undoes itself; the result is interned.
			sequence[i] = (char) (sequence[i] ^ (84 ^ key[i % key.length]));
		}
		return new String(sequence).intern();
	}
}
