package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ComponentTree implements ColumnListener {

	private PropertyBag model = new PropertyBag();
	
	public PropertyBag getModel() {
		return model;
	}
	
	private final EventListenerList listeners = new EventListenerList();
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
	
	public void addListener(MTListener mtl) {
	
		MTListener[] listeners = this.listeners.getListeners(MTListener.class);
	
		boolean canAdd = true;
		
		for ( int i = 0 ; i < listeners.length; i++ ) {
				
			if ( listeners[i] == mtl ) {
				canAdd = false;
				
			}
		
		}
		
		if ( canAdd ) {
			this.listeners.add(MTListener.class, mtl);

		}
		
	}

	public void removeListener(MTListener mtl) {
	
		this.listeners.remove(MTListener.class, mtl);

	}

	public MTListener[] getListeners() {
		return this.listeners.getListeners(MTListener.class);
	}
		
	public SceneNode collect() {
		return this.rootNode.createMenu(true);
	}
	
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
	
	private static final String[] keys;

	// Keys are stored as two packed sources; each chunk after the first carries its length in front.
	static {
		String[] rs = new String[8];
		int count = 0;
		String[] sources = { "", "" };
		int[] seeds = { 73, 81 };
		for ( int src = 0; src < sources.length; src++ ) {
			String packed = sources[src];
			int length = packed.length();
			int chunk = 8;
			int pos = 0;
			while ( true ) {
				char[] chs = packed.substring(pos, pos + chunk).toCharArray();
				int p = 0;
				do {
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
	public void a(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[0]);
		
		List<Account> rootItems = (ArrayList<Account>)t4b.get(keys[5]);
		
		if ( rootItems == null ) {
			return;
		}
		
		buildChildren(rootItems);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[2],this);
			t4b1.put(keys[6],parent);
			
			for ( MTListener l : this.getListeners() ) {
				l.onD(t4b1);
			}
			
		}

	}
	
	@Override
	public void b(ReportPropertyHolder t4b) {
		
		Document5 parent = (Document5)t4b.get(keys[6]);

		List<Account> rootItems = (ArrayList<Account>)t4b.get(keys[7]);
		
		if ( rootItems == null ) {
			return;
		}
		
		buildChildren(rootItems);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
			
			for ( MTListener l : this.getListeners() ) {
				l.onD(t4b1);
			}
			
		}
	
	}

	@Override
	public void c(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
	
	}

	@Override
	public void d(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
		
	}

	@Override
	public void e(ReportPropertyHolder t4b) {
		
	}

	@Override
	public void f(ReportPropertyHolder t4b) {
		
	}

	@Override
	public void g(ReportPropertyHolder t4b) {
		
	}

	@Override
	public void h(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void i(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void j(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void k(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void l(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void m(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
		
		Account d = (Account)t4b.get(keys[3]);
		
		if ( d == null ) {
			return;
		}

		rootNode.addChild(d);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
			t4b1.put(keys[3],t4b.get(keys[3]));
			
			for ( MTListener l : this.getListeners() ) {
				l.onA(t4b1);
			}			
			
		}

	}

	@Override
	public void n(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);

		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
			t4b1.put(keys[4],t4b.get(keys[3]));
			
			for ( MTListener l : this.getListeners() ) {
				l.onB(t4b1);
			}
			
		}
		
	}

	@Override
	public void o(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
		
		Account d = (Account)t4b.get(keys[3]);
		
		if ( d == null ) {
			return;
		}

		rootNode.removeNode(d);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
			t4b1.put(keys[3],t4b.get(keys[3]));
			
			for ( MTListener l : this.getListeners() ) {
				l.onC(t4b1);
			}			
			
		}

	}

	@Override
	public void p(ReportPropertyHolder t4b) {

		
	}

	@Override
	public void q(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void r(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void s(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void t(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void u(ReportPropertyHolder t4b) {
	
		
	}

	@Override
	public void v(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
				
			for ( MTListener l : this.getListeners() ) {
				l.onD(t4b1);
			}
			
		}
		
	}

	@Override
	public void w(ReportPropertyHolder t4b) {
	
		Document5 parent = (Document5)t4b.get(keys[6]);
		
		if ( this.getListeners() != null && 
				this.getListeners().length > 0 ) {
			
			StylePropertyHolder t4b1 = new StylePropertyHolder();
			
			t4b1.put(keys[1],this);
			t4b1.put(keys[6],parent);
			
			for ( MTListener l : this.getListeners() ) {
				l.onE(t4b1);
			}
			
		}
		
	}
	
}
