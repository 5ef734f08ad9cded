/*
 * Holds a tree of CameraKey values under a root SelectableItem whose own value is null, and keeps
 * it in step with column events: list events rebuild the tree, and single-key events add or remove
 * a root child. After a handled event it builds a ColorPropertyHolder carrying itself and the
 * event's Document5, then passes it to each registered ColorListener. A DraggableTreeTable given
 * to setTable is registered as a listener when it also implements ColorListener. toTree turns the
 * current nodes into a SceneNode hierarchy. Event keys come from the static lookupNames table,
 * which is filled before any instance exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DialogProvider implements ColumnListener, ObjectTree {
	
	
	private PropertyBag registry = new PropertyBag();
	
	public PropertyBag getRegistry() {
		return registry;
	}

	/**
	 * Holds the ColorListener registrations; addListener keeps at most one entry per listener
	 * object.
	 */
	private final EventListenerList listeners =new EventListenerList();
	/**
	 * Replaced, not cleared, by each initTree call, so code still holding the old root keeps the
	 * old tree.
	 */
	protected SelectableItem root; //整个树的根节点
	protected AppContext own;
	protected Document5 doc = null;
	

	
		
	public AppContext getOwner() {
		return own;
	}
	
	public Document5 getContext() { 
		return doc;
	}
	
	/**
	 * The tree is built before the cache check, so a null keys list still leaves a childless root
	 * rather than a null one.
	 */
	public DialogProvider(Document5 doc, AppContext own, List<CameraKey> keys) {
		
		this.doc = doc;
		this.own = own;
		initTree(keys);
		
		// When no Settings4 instance exists, the four-slot cache set by the static block is
		// swapped for a new five-slot array; the field is static, so this affects all instances.
		if (Settings4.getInstance()==null) {
			setLookupCache(new String[5]);
		}
	
	}
	
	
	public void addListener(ColorListener l) {
		
		// EventListenerList accepts the same listener twice, so this identity scan keeps a
		// repeated addListener from delivering each event twice.
		ColorListener[] lists = listeners.getListeners(ColorListener.class);

		for(int i=0;i<lists.length;i++) {
			if (lists[i]==l) return;
		}
							
		listeners.add(ColorListener.class,l);
		
	}
	
	public void removeListener(ColorListener l) {
		listeners.remove(ColorListener.class,l);
	}
	
	
	public ColorListener[] getListeners() {
		return listeners.getListeners(ColorListener.class);
	}
	
	
	
	@Override
	public SceneNode toTree() {	
		return root.createMenu(true);
	}

	/** The table that shows the tree is told of its changes. */
	@Override
	public void setTable(DraggableTreeTable table) {
		if (table instanceof ColorListener) {
			addListener((ColorListener) table);
		}
	}
	
	
	/**
	 * Each key becomes a direct child of a fresh root, in list order; for example, three keys give
	 * a root with three leaf children. A null list gives a childless root. Listeners are not told
	 * here, so the event handlers that rebuild send the notice themselves.
	 */
	public void initTree(List<CameraKey> keys) {
		
		root = new SelectableItem(this);
		root.setValue((CameraKey)null);
		
		if (keys != null) {
			
			Iterator<CameraKey> it = keys.iterator();
			
			while(it.hasNext()) {
				CameraKey s = it.next();
				SelectableItem p = new SelectableItem(this);
				p.setValue(s);
				root.addChildNode(p);
			}
		}
	}

	

	/**
	 * Rebuilds the tree from the list stored under key index 5, then sends onD to listeners. A
	 * missing list returns early, so the old tree stays and no notice goes out.
	 */
	@Override
	public void onA(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		ArrayList<CameraKey> datas = (ArrayList<CameraKey>)evt.get(nms[5]);

		if (datas == null) return;
		
		initTree(datas); 
		
		// The holder is built only when at least one listener is registered.
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			  
			 ColorListener[] ls = getListeners();
			 
			 for(ColorListener l : ls) {
				   l.onD(dEvt); 
			 }
		 }
	    }
	}
	

	@Override
	public void onC(ReportPropertyHolder evt) {
		
	}



	@Override
	public void onD(ReportPropertyHolder evt) {
		
	}



	/**
	 * Sends onD without touching the tree, so listeners refresh from the current nodes.
	 */
	@Override
	public void onV(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			 
			 ColorListener[] ls = getListeners();
			 
			 for(ColorListener l : ls) {
				   l.onD(dEvt); 
			 }
		 }
	  }
	}



	/**
	 * Works like onV, but calls onE on the listeners instead of onD.
	 */
	@Override
	public void onW(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			 
			 ColorListener[] ls = getListeners();
			 
			 for(ColorListener l : ls) {
				   l.onE(dEvt); 
			 }
		 }
	  }
		
	}



	/**
	 * Works like onA, except that the list is read from key index 0.
	 */
	@Override
	public void onB(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		ArrayList<CameraKey> datas = (ArrayList<CameraKey>)evt.get(nms[0]);

		if (datas == null) return;
		
		initTree(datas); 
		
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			  
			 ColorListener[] ls = getListeners();
			 
			 for(ColorListener l : ls) {
				   l.onD(dEvt); 
			 }
		 }
	    }
	}



	@Override
	public void onI(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onJ(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onL(ReportPropertyHolder evt) {
		
		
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
	public void onM(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onN(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onO(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onK(ReportPropertyHolder evt) {
		
		
	}



	@Override
	public void onE(ReportPropertyHolder evt) {
		
		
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



	/**
	 * Appends one key as a new direct child of the root, never deeper, and forwards the same value
	 * under the same key via onA. A null key does nothing and sends no notice.
	 */
	@Override
	public void onS(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		CameraKey s = (CameraKey)evt.get(nms[1]);
		
		if (s==null) return;
		
		root.addChild(s);
		
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			 dEvt.set(nms[1],evt.get(nms[1]));
			  
			 ColorListener[] ls = getListeners();
			 for(ColorListener l : ls) {
				 l.onA(dEvt);
			 }
		   }
		}
		
	}



	/**
	 * Leaves the tree unchanged. It reads the document from key index 4, then stores this provider
	 * at index 7 and the event's value at index 2 before calling onB.
	 */
	@Override
	public void onT(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[4]);
		
		if (getListeners()!=null) {
			   if (getListeners().length>0) {
				 ColorPropertyHolder dEvt = new ColorPropertyHolder();
				 dEvt.set(nms[7], this);
				 dEvt.set(nms[6], c5);
				 dEvt.set(nms[2],evt.get(nms[1]));
				  
				 ColorListener[] ls = getListeners();
				 for(ColorListener l : ls) {
					 l.onB(dEvt);
				 }
			   }
			}
		
	}


	/**
	 * Removes the key through root.removeNode and forwards it via onC; a null key returns without
	 * notice.
	 */
	@Override
	public void onU(ReportPropertyHolder evt) {
		String[] nms = lookupNames;
		Document5 c5 = (Document5)evt.get(nms[6]);
		CameraKey s = (CameraKey)evt.get(nms[1]);
		
		if (s==null) return;
		
		root.removeNode(s);
		
		if (getListeners()!=null) {
		   if (getListeners().length>0) {
			 ColorPropertyHolder dEvt = new ColorPropertyHolder();
			 dEvt.set(nms[3], this);
			 dEvt.set(nms[6], c5);
			 dEvt.set(nms[1],evt.get(nms[1]));
			  
			 ColorListener[] ls = getListeners();
			 for(ColorListener l : ls) {
				 l.onC(dEvt);
			 }
		   }
		}
		
	}
	

	/**
	 * Static and shared by all instances; SelectableItem.findNode reads it.
	 */
	private static String[] lookupCache;

	/**
	 * Eight-slot key table indexed by the event handlers, filled once in the static block below.
	 */
	private static final String[] lookupNames;
	
	public static void setLookupCache(String[] strings) {
		lookupCache = strings;
	}
	
	public static String[] getLookupCache() {
		return lookupCache;	
	}
	
	
	// Decodes the XOR-masked lookup keys; every chunk after the first is preceded by its length.
	static {
		// s receives the eight lookup names; l becomes the initial lookup cache.
		String[] s = new String[8];
		String[] l = new String[4];
		
		int index = 0;
		
		String str = "";
		int size = str.length();
		char ch = '\u0016';
		
		setLookupCache(l);
		
		int key = 0x56;
		boolean secondPart = false;
		int pos = -1;
		
		// With no source text the loop is skipped and every slot gets an empty string.
		if (str.isEmpty()) java.util.Arrays.fill(s, ""); else for (;;) {
			pos = pos + 1;
			char[] arr = str.substring(pos, pos + ch).toCharArray();
			int cd = 0;
			
			do {
				int val;
				switch (cd % 7) {
				case 0: val = 0x56;break;
				case 1: val = 0x0e;break;
				case 2: val = 0x76;break;
				case 3: val = 0x16;break;
				case 4: val = 0x79;break;
				case 5: val = 0x68;break;
				default: val = 0x61;break;	
				}
				
				// Each char is XORed with key combined with a seven-value cycle chosen by cd % 7;
				// for example, cd = 8 gives 8 % 7 = 1, so the mask is 0x56 ^ 0x0e = 0x58.
				arr[cd] = (char) (arr[cd] ^ (key ^ val));
				cd = cd + 1;
			} while (cd < arr.length);
			
			s[index] = new String(arr).intern();
			index = index + 1;
			
			// pos now points at the next chunk's length char; the first chunk's length comes from
			// the initial ch instead.
			pos = pos + ch;
			if (pos < size) {
				ch = str.charAt(pos);
				continue;
			}
			
			// When the first text runs out, the loop restarts once on a second text with its own
			// key and first length; it stops when that second text runs out.
			if (secondPart) {
				break;
			}
			
			str = "";
			size = str.length();
			ch = '\b';
			pos = -1;
			key = 0x0a;
			secondPart = true;
		}
		
		
		lookupNames = s;
	}

}
