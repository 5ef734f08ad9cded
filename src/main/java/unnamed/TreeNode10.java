/*
 * Node of the tree held by ComponentTree, holding an optional Account descriptor, a parent link
 * and a child list created on first use. addChild links both directions, and findNode and
 * removeNode locate nodes by descriptor identity. createMenu turns a node and everything below it
 * into a SceneNode menu, taking descriptor entries first and child nodes second. lookup and
 * lookupString read values from the descriptor for display.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.List;

public class TreeNode10 implements MenuProvider {

	private Account descriptor = null;
	
	private ComponentTree owner;
	
	public ComponentTree getOwner() {
		return this.owner;
	}
	
	public Account getDescriptor() {
		return this.descriptor;
	}
	
	/**
	 * Null when there is no descriptor, as for the root.
	 */
	public List<Account2> getProperties() {
		return this.descriptor != null ? this.descriptor.getEntries() : null;
	}
		
	@RuntimeRetainedMarker
	public Object lookup(String key) {
	
		if ( this.descriptor == null ) {
			return null;
		}
		
		if ( this.descriptor instanceof Clickable ) {
			return ((Clickable)this.descriptor).invoke(keys[1], key.split(""));
		} else {
			return DescriptorLookup.lookup(key, this.descriptor);
		}
		
	}
	
	@RuntimeRetainedMarker
	public Object lookupString(String key) {
		
		Object dObj = this.lookup(key);
		
		if ( dObj == null ) {
			return new String("");
		}
		
		return dObj.toString();
		
	}
	
	private TreeNode10 parent;
	public TreeNode10 getParent() {
		return this.parent;
	}
	
	public void setDescriptor(Account d) {
		this.descriptor = d;
	}
	
	public void setParent(TreeNode10 n) {
		this.parent = n;
	}
	
	/**
	 * Null until the first addChild; isLeaf treats null and empty the same way.
	 */
	private ArrayList<TreeNode10> children = null;
	
	public ArrayList<TreeNode10> getChildren() {
		return this.children;
	}
		
	public boolean isLeaf() {
		
		if ( this.children == null || this.children != null && this.children.size() <= 0 ) {
			return true;
		}
		
		return false;
		
	}

	public TreeNode10(ComponentTree owner) {
		this.parent = null;
		this.owner = owner;
	}
	
	/**
	 * New node shares this node's owner tree.
	 */
	public void addChild(Account d) {
	
		TreeNode10 node = new TreeNode10(this.owner);
		node.setDescriptor(d);
		
		this.addChild(node);
	
	}
	
	/**
	 * Only the new parent link is set; the node is not taken out of any earlier parent's list.
	 */
	public void addChild(TreeNode10 node) {

		if ( this.children == null ) {
			this.children = new ArrayList<>();
		}

		this.children.add(node);
		node.setParent(this);

	}
	
	/**
	 * Checks every direct child before going deeper, so a match one level down wins over any
	 * deeper one; this node itself is never compared.
	 */
	public TreeNode10 findNode(Account d) {
	
		if ( children == null ) {
			return null;
		}
		
		for ( TreeNode10 n : children ) {
		
			if ( n.getDescriptor() == d ) {
				return n;
			}
		
		}
		
		for ( TreeNode10 n : children ) {
		
			TreeNode10 subNode = n.findNode(d);
			
			if ( subNode != null ) {
				return subNode;
			}
		
		}
		
		return null;
	
	}

	/**
	 * Removal goes through the found node's own parent, so a match at any depth is unlinked; an
	 * Account not in the tree changes nothing.
	 */
	public void removeNode(Account d) {
	
		if ( children == null ) {
			return;
		}
	
		TreeNode10 node = this.findNode(d);
		
		if ( node != null ) {

			TreeNode10 parent = node.getParent();
			
			if ( parent != null && parent.getChildren() != null ) {
				parent.getChildren().remove(node);
			}
			
		}
	
	}
	
	@Override
	public SceneNode createMenu(boolean clickable) {
	
		SceneNode n = new SceneNode();
		n.setEntry(new TransferableNode(this));
		
		List<Account2> properties = null;
		
		if ( descriptor != null ) {
			properties = descriptor.getEntries();
		}
		
		if ( properties != null ) {
		
			for ( Object property : properties ) {

				MenuProvider mp = (MenuProvider)property;
				
				try {
					n.addChild(mp.createMenu(false));
				} catch ( Exception e ) {
					Logging.LOG.error(keys[2]);
					Logging.LOG.error(Logging.getStackTrace(e));
				}
				
			}
			
		}
				
		if ( children != null ) {
		
			for ( MenuProvider mp : children ) {

				try {
					n.addChild(mp.createMenu(false));
				} catch ( Exception e ) {
					Logging.LOG.error(keys[0]);
					Logging.LOG.error(Logging.getStackTrace(e));
				}
				
			}
			
		}
		
		if ( clickable ) {
		
			n.countNodes();
		
		}
				
		return n;
		
	}
	
	private static final String[] keys;

	// Keys are stored as one packed source; each chunk after the first carries its length in front.
	static {
		// Same layout as in ComponentTree, but with one source, a first chunk of 39 characters,
		// three slots and a single seed.
		String[] rs = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunk = 39;
		int pos = 0;
		if (packed.isEmpty()) java.util.Arrays.fill(rs, ""); else while ( true ) {
			char[] chs = packed.substring(pos, pos + chunk).toCharArray();
			int p = 0;
			do {
				chs[p] = (char)(chs[p] ^ (108 ^ (p % 7 == 0 ? 26 : (p % 7 == 1) ? 44 : (p % 7 == 2) ? 27 : (p % 7 == 3) ? 12 : (p % 7 == 4) ? 49 : (p % 7 == 5) ? 20 : 35)));
				p++;
			} while ( p < chs.length );
			rs[count++] = new String(chs).intern();
			pos += chunk;
			if ( pos >= length ) {
				break;
			}
			chunk = packed.charAt(pos);
			pos++;
		}
		keys = rs;
	}
	
}
