/*
 * Node of the tree held by DialogProvider: each node wraps one CameraKey, knows its parent and
 * keeps a child list that is created on first use. Values are read through lookup, which calls the
 * value itself when it is Clickable and otherwise resolves the path through DescriptorLookup.
 * findNode and removeNode search by reference identity, and createMenu copies the subtree into
 * SceneNode objects for display.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

public class SelectableItem implements MenuProvider {

	private CameraKey value = null;
	private DialogProvider tree;
	private SelectableItem parent;
	/**
	 * Stays null until the first addChildNode, so isLeaf treats both null and empty as a leaf.
	 */
	private ArrayList<SelectableItem> children;
	
	public DialogProvider getTree() {
		return tree;
	}
	
	@RuntimeRetainedMarker
	public Object lookup(String fullPath) {
		// Returns null for a node with no value, such as the tree root.
		if (value==null) return null;
		
		if (value instanceof Clickable) {
			Clickable s = (Clickable)value;
			return s.invoke(lookupNames[1], fullPath.split(""));
		} else {
			return DescriptorLookup.resolve(fullPath, value);
		}
		
	}
	
	@RuntimeRetainedMarker
	public Object lookupText(String fullPath) {
		Object s = lookup(fullPath);
		
		if (s==null) return new String("");
		
		return s.toString();
	}
	
	public boolean isLeaf() {
		if (children != null) {
			if (children.size()>0) {
				return false;
			}
		}
		
		return true;
	}
	
	public SelectableItem getParent() {
		return parent;
	}
	
	public ArrayList<SelectableItem> getChildren() {
		return children;
	}
	
	
	public void setValue(CameraKey val) {
		value = val;
	}
	
	public void setParent(SelectableItem par) {
		parent = par;
	}
	
	public CameraKey getValue() {
		return value;
	}
	
	
	public SelectableItem(DialogProvider tree) {
		value = null;
		children = null;
		parent = null;
		this.tree = tree;
	}
	
	
	public void addChild(CameraKey val) {
		SelectableItem child = new SelectableItem(tree);
		child.setValue(val);
		addChildNode(child);
	}
	
	
	/**
	 * Creates the list on first use, then sets the child's parent link to this node.
	 */
	public void addChildNode(SelectableItem node) {
		if (children == null) {
			children = new ArrayList<SelectableItem>();
		}
		
		children.add(node);
		node.setParent(this);	
	}
	
	// Returns the direct child holding the value, or the direct child whose subtree holds it.
	public SelectableItem findNode(CameraKey val) {
		String[] nms = DialogProvider.getLookupCache();
		
		if (children == null) return null;
		
		for (Iterator<SelectableItem> it = children.iterator(); it.hasNext();) {
			SelectableItem s = it.next();
			
			// Compared with ==, so an equal but distinct CameraKey object is not found.
			if (s.getValue()==val) {
				return s;
			}
		}
		
		// Deeper levels are searched only after no direct child matched, one child subtree at a
		// time in list order.
		for (Iterator<SelectableItem> it = children.iterator(); it.hasNext();) {
			SelectableItem s = it.next();
			SelectableItem f = s.findNode(val);
			
			if (f!=null) {
				return s;
			}
		}
		
		return null;
	}
	
	/**
	 * Drops the node returned by findNode from that node's parent list; a value not found leaves
	 * the tree unchanged.
	 */
	public void removeNode(CameraKey val) {
		if (children == null) return;
		
		SelectableItem node = findNode(val);
		
		if (node != null) {
			SelectableItem parent = node.getParent();
			
			if (parent!=null) {
				if (parent.getChildren() != null) {
					parent.getChildren().remove(node);
				}
			}
		}
		
	}
	
	
	/**
	 * Children are built with backRef false, so countNodes runs once, on the top node, after the
	 * whole SceneNode tree is attached.
	 */
	@Override
	@SneakyThrows
	public SceneNode createMenu(boolean backRef) {
		SceneNode newNode = new SceneNode();
		newNode.setEntry(new TransferableNode(this));
		
		if (children != null) {
			for (Iterator<SelectableItem> it = children.iterator(); it.hasNext();) {
				MenuProvider p = (MenuProvider)it.next();
				
				// A child that throws is logged and left out, and its siblings are still added.
				try {
					newNode.addChild(p.createMenu(false));
				} catch (Exception ex) {
					Log.LOG.error(lookupNames[0]);
					Log.LOG.error(Log.formatException(ex));
				}
			}
		}
		
		if (backRef) {
			newNode.countNodes();
		}
		
		return newNode;
	}
	
	/**
	 * Two-slot key table: lookup passes slot 1 as the first argument to Clickable.invoke, and
	 * createMenu logs slot 0.
	 */
	private static final String[] lookupNames;
	
	// Decodes the XOR-masked lookup keys; every chunk after the first is preceded by its length.
	static {
		String[] s = new String[2];
		
		int index = 0;
		
		String str = "";
		int size = str.length();
		char ch = '\'';
		
		int pos = -1;
		
		// Uses the same chunk layout as DialogProvider's table, but with a single text and a fixed
		// key of 0x5d.
		if (str.isEmpty()) java.util.Arrays.fill(s, ""); else for (;;) {
			pos = pos + 1;
			char[] arr = str.substring(pos, pos + ch).toCharArray();
			int cd = 0;
			
			do {
				int val;
				switch (cd % 7) {
				case 0: val = 0x7e;break;
				case 1: val = 0x4c;break;
				case 2: val = 0x68;break;
				case 3: val = 0x1a;break;
				case 4: val = 0x5b;break;
				case 5: val = 0x37;break;
				default: val = 0x47;break;	
				}
				
				arr[cd] = (char) (arr[cd] ^ (0x5d ^ val));
				cd = cd + 1;
			} while (cd < arr.length);
			
			s[index] = new String(arr).intern();
			index = index + 1;
			
			pos = pos + ch;
			if (pos < size) {
				ch = str.charAt(pos);
				continue;
			}
			
			break;
		}
		
		
		lookupNames = s;
	}

}
