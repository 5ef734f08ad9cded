/*
 * Keeps a project's items as a tree of ItemNode2 under a root that holds no item, and reports
 * changes to registered ModelListener2 listeners. Project events arrive through the on* callbacks.
 * Some rebuild the whole tree through setItems, one adds an item to the root, one removes an item,
 * and others only notify. Every notification packs this tree and the event's project into a new
 * SettingsPropertyHolder, using keys from the static keys array. A static mode value sets
 * getOffset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Item tree of a project, rebuilt and reported to its listeners on project events.
 */
public class ItemTree implements ColumnListener, ListenerBroadcaster {
	
	/**
	 * Created empty in the constructor and only read through getConfig.
	 */
	private PropertyBag config;
	/**
	 * Holds listeners by class. addListener keeps each listener instance in it at most once.
	 */
	private final EventListenerList listeners;
	/**
	 * Replaced each time setItems runs, so any node references held from an earlier tree no longer
	 * belong to this tree.
	 */
	protected ItemNode2 root;  // 자신의 트리구조는 root 만을 통해 접근 한다
	protected AppContext session;
	protected Project5 document;
	
	
	public PropertyBag getConfig() {
		return config;
	}

	public AppContext getSession() {
		return session;
	}

	public Project5 getDocument() {
		return document;
	}

	public ItemTree(Project5 d, AppContext session, List<Category3> initItems) {
		this.config            = new PropertyBag();
		this.listeners         = new EventListenerList();
		this.root              = null;  
		// The null assignment is overwritten on the next line, so document always ends up as d.
		this.document          = null;  
		this.document = d;
		this.session = session;
		this.setItems(initItems);  // build itemtree from initItems
	}
	
	/**
	 * Checks identity against the registered listeners first, so adding the same listener twice
	 * has no effect.
	 */
	public void addListener(ModelListener2 in) {
		ModelListener2[] ls = this.listeners.getListeners(ModelListener2.class);
		for (int i = 0; i < ls.length; i++) {
			if(ls[i] == in) { return; }
		}
		this.listeners.add(ModelListener2.class, in);
	}
	
	public void removeListener(ModelListener2 in) {
		this.listeners.remove(ModelListener2.class, in);
	}
	
	public ModelListener2[] getListeners() {
		return this.listeners.getListeners(ModelListener2.class);
	}
	
	@Override
	public SceneNode getRoot() {
		// Builds a new menu from root on every call with counting on. root is never null here,
		// because the constructor always runs setItems.
		return this.root.createMenu(true);
	}

	/** The table that shows the tree is told of its changes. */
	@Override
	public void setTable(DraggableTreeTable table) {
		// Any other table is ignored and is not told of changes.
		if (table instanceof ModelListener2) {
			addListener((ModelListener2) table);
		}
	}

	public void setItems(List<Category3> inItems) {
		
		// Discards the old tree. The new items all become direct children of root, so the rebuilt
		// tree is one level deep.
		this.root = new ItemNode2(this);  		// root holds no item
		this.root.setItem((Category3)null);
		
		// A null list leaves root with no children, so isLeaf on root returns true.
		if (inItems != null) {                     // init by inItems
			Iterator<Category3> items = inItems.iterator();
			while(items.hasNext()) {
				Category3 item = items.next();
				ItemNode2 leaf = new ItemNode2(this);
				leaf.setItem(item);
				this.root.addChild(leaf);  // root keeps leaf in its children var
			}
		}
	}

	
	@Override
	public void onE(ReportPropertyHolder event) {
	}

	@Override
	public void onF(ReportPropertyHolder event) {
	}

	@Override
	public void onG(ReportPropertyHolder event) {
	}

	@Override
	public void onA(ReportPropertyHolder event) {
		
		// Reads the project before the null check, but listeners get it only when a new item list
		// is present.
		Project5 p = (Project5)event.get(keys[4]);
					
		@SuppressWarnings("unchecked")
		ArrayList<Category3> newItems = (ArrayList<Category3>)event.get(keys[6]);
		// A missing list returns before anything changes, so listeners hear nothing.
		if (newItems == null) { return; }
		
		this.setItems(newItems);
				
		// Listeners are told only after the tree is rebuilt, so they see the new root.
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			
			for(ModelListener2 i : this.getListeners()) {
				i.treeChanged(holder);
			}
		}
		
	}

	@Override
	public void onH(ReportPropertyHolder event) {
	}

	@Override
	public void onI(ReportPropertyHolder event) {
	}

	@Override
	public void onJ(ReportPropertyHolder event) {
	}

	@Override
	public void onK(ReportPropertyHolder event) {
	}

	@Override
	public void onL(ReportPropertyHolder event) {
	}

	@Override
	public void onM(ReportPropertyHolder event) {
	}

	@Override
	public void onN(ReportPropertyHolder event) {
	}

	@Override
	public void onO(ReportPropertyHolder event) {
	}

	@Override
	public void onC(ReportPropertyHolder event) {
		Project5 p = (Project5)event.get(keys[4]);
	}

	@Override
	public void onD(ReportPropertyHolder event) {
		Project5 p = (Project5)event.get(keys[4]);
	}

	@Override
	public void onV(ReportPropertyHolder event) {
		
		// Notifies treeChanged without touching the tree.
		Project5 p = (Project5)event.get(keys[4]);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			
			for(ModelListener2 i : this.getListeners()) {
				i.treeChanged(holder);
			}
		}
	}

	@Override
	public void onW(ReportPropertyHolder event) {
		// Same packing as onV, but the listeners get treeReleased instead.
		Project5 p = (Project5)event.get(keys[4]);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			
			for(ModelListener2 i : this.getListeners()) {
				i.treeReleased(holder);
			}
		}
	}

	@Override
	public void onB(ReportPropertyHolder event) {
		Project5 p = (Project5)event.get(keys[4]);
					
		@SuppressWarnings("unchecked")
		ArrayList<Category3> newItems = (ArrayList<Category3>)event.get(keys[0]);
		if (newItems == null) { return; }
		
		this.setItems(newItems);
				
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			
			for(ModelListener2 i : this.getListeners()) {
				i.treeChanged(holder);
			}
		}
	}

	@Override
	public void onS(ReportPropertyHolder event) {
		// Unlike the other handlers, the project is read under keys[5], and the tree goes into the
		// holder under keys[7].
		Project5 p = (Project5)event.get(keys[5]);
		Category3 newItem = (Category3)event.get(keys[1]);
		
		if (newItem == null) { return; }
		
		// The new item always becomes a direct child of root, whatever nesting the tree has.
		this.root.addItem(newItem);
				
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[7], this);
			holder.set(keys[4], p);
			// The item entry of the event is copied into the holder as is, under the same key.
			holder.set(keys[3], event.get(keys[3]));
			
			for(ModelListener2 i : this.getListeners()) {
				i.itemAdded(holder);
			}
		}
		
	}

	@Override
	public void onT(ReportPropertyHolder event) {
		// Only notifies listeners: the tree itself is left as it is.
		Project5 p = (Project5)event.get(keys[4]);
		
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			holder.set(keys[3], event.get(keys[3]));
			
			for(ModelListener2 i : this.getListeners()) {
				i.itemChanged(holder);
			}
		}
		
		
	}

	@Override
	public void onU(ReportPropertyHolder event) {
		Project5 p = (Project5)event.get(keys[4]);
		
		Category3 removedItem = (Category3)event.get(keys[3]);
		if (removedItem == null) {
			return;
		}
		// Only the first node holding this item, found by identity, is removed, together with its
		// subtree. An item not in the tree changes nothing, but listeners are still notified.
		this.root.removeItem(removedItem);
				
		if (this.getListeners() != null && this.getListeners().length > 0) {
			SettingsPropertyHolder holder = new SettingsPropertyHolder();
			holder.set(keys[2], this);
			holder.set(keys[4], p);
			holder.set(keys[3], event.get(keys[3]));
			
			for(ModelListener2 i : this.getListeners()) {
				i.itemRemoved(holder);
			}
		}
		
	}

	@Override
	public void onP(ReportPropertyHolder event) {
	}

	@Override
	public void onQ(ReportPropertyHolder event) {
	}

	@Override
	public void onR(ReportPropertyHolder event) {
	}
	
	
	/**
	 * Shared by every ItemTree. The static initializer sets it to 19.
	 */
	private static int mode;
	
	public static void setMode(int mode) {
		ItemTree.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}

	public static int getOffset() {
		// With the mode of 19 from the static initializer this returns 0. It returns 60 only after
		// setMode(0).
		return getMode() == 0 ? 60 : 0;
	}
	 
	private static final String[] keys;

	static {
		// Runs before keys is filled, so the mode is set even if key decoding throws.
		setMode(19);
		String[] decoded = new String[8];
		// The two calls fill one array in turn: the second starts at the index the first returns.
		int count = decodeKeys("", 16, 9, decoded, 0);
		decodeKeys("", 16, 94, decoded, count);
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
		// call adds nothing.
		if (data.isEmpty()) { java.util.Arrays.fill(out, index, out.length, ""); return out.length; }
		int[] salt = { 91, 98, 23, 81, 60, 47, 34 };
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			// Chunk lengths follow the same rule as in ItemNode2: the first from firstLength, each
			// later one from the char before the chunk.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Same XOR scheme as in ItemNode2 but with this class's own salt. For example,
				// with mask 9 and k = 0 the factor is 9 ^ 91, which is 82.
				chars[k] = (char) (chars[k] ^ (mask ^ salt[k % 7]));
			}
			out[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return index;
			}
			chunkLength = data.charAt(position);
			position++;
		}
	}

}
