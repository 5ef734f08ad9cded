/*
 * Keeps a tree of TreeNode10 nodes built from Account items under a root node that has no
 * descriptor, and relays incoming ReportPropertyHolder events to registered StylePropertyListener
 * objects as StylePropertyHolder events. Events carrying a whole list rebuild the tree through
 * buildChildren; events carrying one Account add it under the root or remove it from anywhere in
 * the tree before forwarding. The constructor builds the tree, so rootNode is set once
 * construction finishes. collect turns the current tree into a new SceneNode menu each time it is
 * called, and setTable lets a ContextMenuTree receive the forwarded events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ComponentTree implements ColumnListener {

	/**
	 * Created with the tree and handed out by getModel; no other method here reads it.
	 */
	private PropertyBag model = new PropertyBag();
	
	public PropertyBag getModel() {
		return model;
	}
	
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Replaced by a new root on every buildChildren call, so a reference held from before a
	 * rebuild no longer belongs to this tree.
	 */
	protected TreeNode10 rootNode = null;
	
	protected AppContext context;
	
	public AppContext getContext() {
		return context;
	}
	
	protected Document5 parent = null;
	
	public Document5 getParent() {
		return parent;
	}
	
	public ComponentTree(Document5 parent,AppContext context,List<Account> rootItems) {
		this.parent = parent;
		this.context = context;
		buildChildren(rootItems);
	}
	
	/**
	 * Registration is checked by identity (==), so one object is registered at most once, while
	 * two distinct but equal listeners are both kept; EventListenerList itself would accept
	 * duplicates.
	 */
	public void addListener(StylePropertyListener mtl) {
	
		StylePropertyListener[] listeners = this.listeners.getListeners(StylePropertyListener.class);
	
		boolean canAdd = true;
		
		for ( int i = 0 ; i < listeners.length; i++ ) {
				
			if ( listeners[i] == mtl ) {
				canAdd = false;
				
			}
		
		}
		
		if ( canAdd ) {
			this.listeners.add(StylePropertyListener.class, mtl);

		}
		
	}

	public void removeListener(StylePropertyListener mtl) {
	
		this.listeners.remove(StylePropertyListener.class, mtl);

	}

	public StylePropertyListener[] getListeners() {
		return this.listeners.getListeners(StylePropertyListener.class);
	}
		
	/**
	 * Passes true only for the root, so countNodes runs once on the finished menu; every node
	 * below is built with false.
	 */
	public SceneNode collect() {
		return this.rootNode.createMenu(true);
	}

	/** The menu tree of the components (see {@link #collect()}). */
	public SceneNode getRoot() {
		return collect();
	}

	/** Lets the table follow the changes of the tree. */
	public void setTable(ContextMenuTree table) {
		addListener(table);
	}
	
	/**
	 * Drops the old tree and builds a two-level one: a root with a null descriptor and one child
	 * per Account, in list order. A null list leaves the root as a leaf, and an Account listed
	 * twice gets two nodes.
	 */
	public void buildChildren(List<Account> rootItems) {
	
		rootNode = new TreeNode10(this);
		rootNode.setDescriptor(null);
		
		if ( rootItems != null ) {
		
			for ( Account d : rootItems ) {
		
				TreeNode10 node = new TreeNode10(this);
				node.setDescriptor(d);
				
				rootNode.addChild(node);

			}
			
		}
	
	}
	
	/**
	 * Array indices are used as property names when reading and writing event holders.
	 */
	private static final String[] keys;

	// Keys are stored as two packed sources; each chunk after the first carries its length in front.
	static {
		// Both sources write into the same array through the shared count, so the second source's
		// strings follow the first's.
		String[] rs = new String[8];
		int count = 0;
		String[] sources = { "", "" };
		int[] seeds = { 73, 81 };
		for ( int src = 0; src < sources.length; src++ ) {
			String packed = sources[src];
			int length = packed.length();
			int chunk = 8;
			int pos = 0;
			// For a non-empty source the first chunk is 8 characters; afterwards the character at
			// pos gives the next chunk's length, e.g. with 8 read, pos becomes 8, the length is
			// read at index 8 and the next chunk starts at 9.
			if ( packed.isEmpty() ) java.util.Arrays.fill(rs, ""); else while ( true ) {
				char[] chs = packed.substring(pos, pos + chunk).toCharArray();
				int p = 0;
				do {
					// Each character is XORed with the source's seed combined with a value chosen
					// by its position modulo 7, so the pattern repeats every 7 characters.
					chs[p] = (char)(chs[p] ^ (seeds[src] ^ (p % 7 == 0 ? 97 : (p % 7 == 1) ? 23 : (p % 7 == 2) ? 98 : (p % 7 == 3) ? 31 : (p % 7 == 4) ? 82 : (p % 7 == 5) ? 122 : 72)));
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
		}
		keys = rs;
	}
	
	@Override
	public void onA(ReportPropertyHolder evt) {
	
		// A null list ends the handler before the tree is rebuilt or any listener is told.
		Document5 parent = (Document5)evt.get(keys[0]);
		
		List<Account> rootItems = (ArrayList<Account>)evt.get(keys[5]);
		
		if ( rootItems == null ) {
			return;
		}
		
		buildChildren(rootItems);
		
		// Listeners are only asked for when some exist, so no event holder is built for nobody;
		// the loop below walks one array snapshot taken when it starts.
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[2],this);
			styleEvt.set(keys[6],parent);
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onD(styleEvt);
			}
			
		}

	}
	
	@Override
	public void onB(ReportPropertyHolder evt) {
		
		// Same path as onA: rebuild from the event's list, then notify through onD.
		Document5 parent = (Document5)evt.get(keys[6]);

		List<Account> rootItems = (ArrayList<Account>)evt.get(keys[7]);
		
		if ( rootItems == null ) {
			return;
		}
		
		buildChildren(rootItems);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onD(styleEvt);
			}
			
		}
	
	}

	@Override
	public void onC(ReportPropertyHolder evt) {
	
		Document5 parent = (Document5)evt.get(keys[6]);
	
	}

	@Override
	public void onD(ReportPropertyHolder evt) {
	
		Document5 parent = (Document5)evt.get(keys[6]);
		
	}

	@Override
	public void onE(ReportPropertyHolder evt) {
		
	}

	@Override
	public void onF(ReportPropertyHolder evt) {
		
	}

	@Override
	public void onG(ReportPropertyHolder evt) {
		
	}

	@Override
	public void onH(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onI(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onJ(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onK(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onL(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onM(ReportPropertyHolder evt) {
	
		// Adds the Account as a direct child of the root only, never deeper, then forwards it to
		// listeners through onA.
		Document5 parent = (Document5)evt.get(keys[6]);
		
		Account d = (Account)evt.get(keys[3]);
		
		if ( d == null ) {
			return;
		}

		rootNode.addChild(d);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
			styleEvt.set(keys[3],evt.get(keys[3]));
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onA(styleEvt);
			}			
			
		}

	}

	@Override
	public void onN(ReportPropertyHolder evt) {
	
		// Leaves the tree unchanged and forwards the event's Account under a different key,
		// through onB.
		Document5 parent = (Document5)evt.get(keys[6]);

		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
			styleEvt.set(keys[4],evt.get(keys[3]));
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onB(styleEvt);
			}
			
		}
		
	}

	@Override
	public void onO(ReportPropertyHolder evt) {
	
		// Searches the whole tree and removes the first node whose descriptor is this exact
		// Account, together with its subtree, then tells listeners through onC.
		Document5 parent = (Document5)evt.get(keys[6]);
		
		Account d = (Account)evt.get(keys[3]);
		
		if ( d == null ) {
			return;
		}

		rootNode.removeNode(d);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
			styleEvt.set(keys[3],evt.get(keys[3]));
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onC(styleEvt);
			}			
			
		}

	}

	@Override
	public void onP(ReportPropertyHolder evt) {

		
	}

	@Override
	public void onQ(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onR(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onS(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onT(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onU(ReportPropertyHolder evt) {
	
		
	}

	@Override
	public void onV(ReportPropertyHolder evt) {
	
		// Tree is left unchanged; listeners only get this tree and the parent, through onD.
		Document5 parent = (Document5)evt.get(keys[6]);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
				
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onD(styleEvt);
			}
			
		}
		
	}

	@Override
	public void onW(ReportPropertyHolder evt) {
	
		// Like onV but forwards through onE.
		Document5 parent = (Document5)evt.get(keys[6]);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder styleEvt = new StylePropertyHolder();
			
			styleEvt.set(keys[1],this);
			styleEvt.set(keys[6],parent);
			
			for ( StylePropertyListener l : this.getListeners() ) {
				l.onE(styleEvt);
			}
			
		}
		
	}
	
}
