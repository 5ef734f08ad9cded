/*
 * Holds one node of an item tree. Each node wraps at most one Category3 item, a child list created
 * on first use and a link back to its parent, and nodes made through addItem share the owner tree
 * of the node that made them. The lookup methods pick a path by the item's runtime type:
 * Clickable.invoke, the handler of an Item3, or DescriptorLookup. createMenu walks the children
 * recursively to build a SceneNode tree. The string keys used for dispatch and logging are built
 * once in the static initializer.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Node of an ItemTree, holding one item and its child nodes.
 */
public class ItemNode2 implements MenuProvider {
	
	/**
	 * When this is null, every lookup method returns null at once without looking at its argument.
	 */
	private Category3 item;
	
	private ItemTree owner;
	
	/**
	 * Stays null until the first addChild, and isLeaf treats null and empty the same way.
	 */
	private ArrayList<ItemNode2> children;
	
	private ItemNode2 parent;
	
	/**
	 * Set once by the static initializer. Indexes 0 to 4 pick the key passed to invoke for each
	 * kind of lookup, and index 5 is the message logged when a child's menu fails.
	 */
	private static final String[] keys;
	
	public ItemTree getOwner() {
		return this.owner;
	}
	
	/**
	 * Clickable is tested first, so a Clickable item never reaches DescriptorLookup. For a
	 * Clickable the expression is split before being handed to invoke.
	 */
	@RuntimeRetainedMarker
	public Object lookup(String inPathExpr) {
		if (this.item == null) { return null; }
		
		
		if (this.item instanceof Clickable) {
			return ((Clickable) this.item).invoke(ItemNode2.keys[2], inPathExpr.split(""));
		}
		
		return DescriptorLookup.resolve(inPathExpr, this.item);
	}	
	
	@RuntimeRetainedMarker
	public Object lookupText(String inPathExpr) {
		// Never returns null: a null lookup result becomes a new empty string, and anything else
		// becomes its toString.
		Object rst = this.lookup(inPathExpr);
		if (rst == null) {
			return new String("");
		}
		return rst.toString();
	}	
	
	@RuntimeRetainedMarker
	public Object lookupNested(String inMethods) {
		
		if (this.item == null) { return null; }
		
		// The order matters: an item that is both Clickable and Item3 goes to Clickable.invoke.
		// Only an item that is neither falls through to DescriptorLookup.
		if (this.item instanceof Clickable) {
			return ((Clickable) this.item).invoke(ItemNode2.keys[3], inMethods.split("")); 
		}
		if (this.item instanceof Item3) {
			return ((Item3) this.item).getHandler().invoke(ItemNode2.keys[1], inMethods.split(""));
		}
		
		return DescriptorLookup.resolve(inMethods, this.item);
	}
	
	
	@RuntimeRetainedMarker
	public Object lookupProperty(String inFieldExpr) {
		if (this.item == null) { return null; }
		
		// Uses the same dispatch order as lookupNested, with different keys for both the Clickable
		// and the Item3 path.
		if (this.item instanceof Clickable) {
			return ((Clickable) this.item).invoke(ItemNode2.keys[4], inFieldExpr.split("")); 
		}
		if (this.item instanceof Item3) {
			return ((Item3) this.item).getHandler().invoke(ItemNode2.keys[0], inFieldExpr.split(""));
		}
		
		return DescriptorLookup.resolve(inFieldExpr, this.item);
	}
	
	public boolean isLeaf() {
		if (this.children == null || this.children.size() <= 0) {
			return true;
		}
		return false;
	}
	
	public ItemNode2 getParent() {
		return parent;
	}

	public ArrayList<ItemNode2> getChildren() {
		return children;
	}	

	public void setItem(Category3 item) {
		this.item = item;
	}

	public void setParent(ItemNode2 parent) {
		this.parent = parent;
	}

	public Category3 getItem() {
		return item;
	}

	/**
	 * All fields start null except owner. The item is set afterwards through setItem, and children
	 * appear only when addChild is called.
	 */
	public ItemNode2(ItemTree owner) {
		this.item     = null; 
		this.children = null;
		this.parent   = null;
		this.owner = owner; // passed from the caller
	}
	
    /**
     * The new node takes this node's owner, so items added anywhere in the tree report the same
     * ItemTree.
     */
    public void addItem(Category3 inNewItem) {
        ItemNode2 newNode = new ItemNode2(this.owner);
        newNode.setItem(inNewItem);
        this.addChild(newNode);
    }	
    
    /**
     * The parent link is set after the add, and findNode results rely on it later when removeItem
     * detaches a node from its parent.
     */
    public void addChild(ItemNode2 inNewNode) {
        if (this.children == null) { this.children = new ArrayList<ItemNode2>(); }
        this.children.add(inNewNode);
        inNewNode.setParent(this);
    }  
    
    /**
     * First checks the direct children by identity (==, not equals), then recurses into each child
     * in order. A match one level down is therefore found before any deeper match, and null is
     * returned when nothing matches.
     */
    public ItemNode2 findNode(Category3 inItem) {
    	if (this.children == null) { return null; }
    	// find in own children
        Iterator<ItemNode2> nodes = this.children.iterator();
        while(nodes.hasNext()) {
        	ItemNode2 next = nodes.next();
        	if (next.getItem() == inItem) {
        		return next;
        	}
        }
        // find in children node's children
        Iterator<ItemNode2> childns = this.children.iterator();
        while(childns.hasNext()) {
        	ItemNode2 next = childns.next();
        	ItemNode2 searched = next.findNode(inItem);
        	if (searched != null) {
        		return searched;
        	}
        }        
        return null;
    }
    
    public void removeItem(Category3 inOldItem) {
    	if (this.children == null) { return; }
    	
    	// The search starts at this node's children, so this node itself is never removed.
    	ItemNode2 searched = this.findNode(inOldItem);
    	
    	if (searched != null) {
    		ItemNode2 $$searchedParent = searched.getParent();
    		if ($$searchedParent != null && $$searchedParent.getChildren() != null) {
    			// Removes only the first node found. Further nodes holding the same item stay in
    			// place, and the removed node's whole subtree goes with it.
    			$$searchedParent.getChildren().remove(searched);
    		}    		
    	}
    }

    /***
     * 재귀적 구조의 메뉴생성 : entry method
     * @param dict whether to count the nodes of the finished menu
     * @return the menu of this node and its children
     */
	@Override
	public SceneNode createMenu(boolean dict) {
		
		// Each call builds a new menu tree. The entry wraps this node itself, not a copy of its
		// item.
		SceneNode theMenu = new SceneNode();
		
		TransferableNode entry = new TransferableNode(this);
		
		theMenu.setEntry(entry);
		
		if (this.children != null) {
			Iterator<ItemNode2> enums = this.children.iterator();
			while(enums.hasNext()) {
				MenuProvider nextItem = enums.next();
				try {
					// Children are built with false, so the nodes are counted once at the top of
					// the recursion and not again in every subtree.
					theMenu.addChild(nextItem.createMenu(false));	
				}					
				catch(Exception e) { // log and go on with the next child
					// A child that throws is logged and skipped, so its siblings still get menus.
					Log.LOG.error(ItemNode2.keys[5]);
					Log.LOG.error(Log.stackTraceOf(e));
				}
				
			}
		}
		
		// Only the entry call with dict true counts the nodes of the finished tree.
		if (dict) {
			theMenu.countNodes();
		}
		
		return theMenu;
	}
	
	static {
		// The two calls fill one array in turn: the second call starts at the index returned by
		// the first.
		String[] decoded = new String[6];
		int count = decodeKeys("", 18, 36, decoded, 0);
		decodeKeys("", 18, 96, decoded, count);
		keys = decoded;
	}

	/**
	 * Decodes the chunks of data into out, starting at index. Every chunk after
	 * the first is preceded by a char holding its length.
	 *
	 * @return the index after the last decoded chunk
	 */
	private static int decodeKeys(String data, int firstLength, int mask, String[] out, int index) {
		// Empty data fills every slot from index to the end and returns out.length, so a later
		// call writes nothing more.
		if (data.isEmpty()) { java.util.Arrays.fill(out, index, out.length, ""); return out.length; }
		int[] salt = { 108, 16, 12, 26, 36, 100, 40 };
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			// The first chunk's length comes from firstLength. Each later chunk's length is read
			// from the char just before that chunk.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each char is XORed with mask XOR salt[k % 7], so the salt repeats every 7 chars
				// within a chunk. For example, with mask 36 and k = 8 the factor is 36 ^ 16, which
				// is 52.
				chars[k] = (char) (chars[k] ^ (mask ^ salt[k % 7]));
			}
			out[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return index;
			}
			// The char itself is the length. Reading past the end of data here would make the next
			// substring throw.
			chunkLength = data.charAt(position);
			position++;
		}
	}
	
}
