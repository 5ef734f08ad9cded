/*
 * Builds a popup menu for a table whose column 1 holds attribute names, offering actions on the
 * selected attribute and on its top-level attribute. The handler node is a static field, so each
 * constructor call replaces it for every menu, and menu items read it when clicked, not when
 * built. Item texts and icon names come from a static table filled at class load.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TablePopupHandler {
	protected static EntryNode actionHandler;
	public TablePopupHandler(JTable t,EntryNode _actionHandler) {
		// Overwrites the node that every instance and every menu item share.
		actionHandler = _actionHandler;
		attachListener(t, new JPopupMenu());
	}
	/**Resets then creates a JPopupMenu*/
	static JPopupMenu buildMenu(JPopupMenu p, JTable t){
		p.removeAll();
		
		AppContext appContext = AppContext.current();
		int selectedRow = t.getSelectedRow();
		// Expects a selected row, since getSelectedRow returns -1 when there is none; column 1 is
		// read as the attribute name.
		Object valueAt = t.getValueAt(selectedRow, 1);
		
		if(appContext!= null && valueAt != null){
			String s1 = String.valueOf(valueAt);
			
			Attribute attribute = SelectionManager.getInstance().findAttribute(s1);
			Attribute g0;
			// g0 is the top-level attribute, which is the attribute itself when it is already top
			// level.
			if(attribute.isTopLevel()){
				g0 = attribute;
			}else{
				g0 = attribute.getTopLevel();
			}
			// A nested attribute gets two items: one for itself (text 1, icon 3) and one for its
			// top level (text 0, icon 2). A top-level attribute gets only the second.
			if(!attribute.isTopLevel()){
				JMenuItem jMenuItem = new JMenuItem(menuLabels[1]);
				jMenuItem.setIcon(CollectionUtil.loadIcon(menuLabels[3]));
				jMenuItem.addActionListener(event->{
					AppContext one = appContext;
					// appContext is captured when the menu is built, while actionHandler is read
					// only when the item is clicked.
					one.performAction(actionHandler, attribute, null);
				});
				p.add(jMenuItem);
			}
			if(g0 != null){
				JMenuItem jMenuItem = new JMenuItem(menuLabels[0]);
				jMenuItem.setIcon(CollectionUtil.loadIcon(menuLabels[2]));
				jMenuItem.addActionListener(l->{
					AppContext reference = appContext;
					reference.performAction(actionHandler, g0, null);
				});
				p.add(jMenuItem);
			}
		}
		return p;
	}
	private static final String[] menuLabels;
	public Clipboard clipboard = null;
	static{
		// Decodes the two packed label strings chunk by chunk.
		String[] labels = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0016';
		int key = 52;
		boolean secondPass = false;
		int offset = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(labels, ""); else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mix;
				switch (i % 7) {
				case 0:
					mix = 1;
					break;
				case 1:
					mix = 71;
					break;
				case 2:
					mix = 111;
					break;
				case 3:
					mix = 93;
					break;
				case 4:
					mix = 121;
					break;
				case 5:
					mix = 10;
					break;
				default:
					mix = 127;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mix));
			}
			labels[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPass) {
				break;
			}
			secondPass = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0019';
			key = 74;
			offset = -1;
		}
		// Entries 0 and 1 are item texts; entries 2 and 3 are icon names passed to loadIcon.
		menuLabels = labels;
		// Starts as null at class load, and each constructor then sets it.
		actionHandler = null;
	}
	private static void attachListener(JTable t, JPopupMenu p) {
		// The listener is built from the table alone.
		t.addMouseListener(new TablePopupMouseListener(t));
	}
}
