/*
 * Keeps a tree of the current tasks and relays model events to registered layout listeners.
 * setChildren wraps each task in a ModelTreeNode under a data-less root, and buildState,
 * createSnapshot and getRoot turn that tree into a new SceneNode on each call. The list events
 * (listLoaded, listReplaced) rebuild the tree before they notify listeners. The edit, update,
 * delete and document events only forward a LayoutPropertyHolder that carries this controller, the
 * event's document and sometimes one more event value. Listeners come from addListener or from
 * setTable and are kept in one EventListenerList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ModelController implements ModelEventListener, ListenerBroadcaster {
	
	private PropertyBag model;

	public PropertyBag getModel() {
		return model;
	}

	/**
	 * Every listener is stored under the LayoutPropertyListener class key, so getListeners returns
	 * all of them as a new array on each call.
	 */
	private final EventListenerList listeners = new EventListenerList();
	
	protected ModelTreeNode root;
	
	protected AppContext context;
	
	public AppContext getContext() {
		return context;
	}

	protected Document5 config = null;
	
	public Document5 getConfig() {
		return config;
	}

	/**
	 * setChildren runs here, so root is set before the constructor returns; null children give a
	 * root with no children.
	 */
	public ModelController(Document5 config, AppContext param, List<BaseTask> children) {
		super();
		this.model = new PropertyBag();
		this.root = null;
		
		this.config = config;
		this.context = param;
		setChildren(children);
	}
	
	/**
	 * Duplicates are found by reference, not equals(): the same instance added twice is stored
	 * once, but two distinct equal instances are both stored.
	 */
	public void addListener(LayoutPropertyListener listener) {
		LayoutPropertyListener[] listeners2 = listeners.getListeners(LayoutPropertyListener.class);
		for (LayoutPropertyListener listener2 : listeners2) {
			if (listener2 == listener) return;
		}
		listeners.add(LayoutPropertyListener.class, listener);
	}
	
	/**
	 * Because addListener never stores an instance twice, one remove call is enough to stop a
	 * listener from being notified.
	 */
	public void removeListener(LayoutPropertyListener listener) {
		listeners.remove(LayoutPropertyListener.class, listener);
	}
	
	public LayoutPropertyListener[] getListeners() {
		return listeners.getListeners(LayoutPropertyListener.class);
	}
	
	
	/**
	 * A new tree is allocated on every call; its top entry wraps a TransferableNode with no data,
	 * and root.fillTree adds the task nodes beneath it.
	 */
	public SceneNode buildState() {
		SceneNode entry = new SceneNode();
		
		TransferableNode rootData = new TransferableNode(null);
		
		entry.setEntry(rootData);
		
		if (null != root) {
			root.fillTree(entry);
		}
		
		return entry;
	}
	
	/** The tree of the tasks as it is now; same as {@link #buildState()}. */
	public SceneNode createSnapshot() {
		return buildState();
	}

	/** The tree of the tasks; same as {@link #buildState()}. */
	@Override
	public SceneNode getRoot() {
		return buildState();
	}

	/** A table that shows the tasks is told of their changes. */
	@Override
	public void setTable(DraggableTreeTable table) {
		// Only tables that implement LayoutPropertyListener are registered; any other table is
		// ignored.
		if (table instanceof LayoutPropertyListener) {
			addListener((LayoutPropertyListener) table);
		}
	}

	public void setChildren(List<BaseTask> children) {
		// The old tree is dropped completely. For tasks [a, b] the result is a root with no data
		// and two children, in list order, holding a and b.
		root = new ModelTreeNode(this); root.setData(null);
		
		if (null == children) return;
		
		for (BaseTask task : children) {
			
			ModelTreeNode node = new ModelTreeNode(this);
			node.setData(task);
			root.addChild(node);
		}
	}
	
	@Override
	public void listLoaded(ModelEvent event) {
		Document5 document = (Document5) event.get(strings[4]);
		ArrayList list = (ArrayList) event.get(strings[7]);
		// With no list in the event, the tree stays as it was and no listener is notified.
		if (list == null) return;
		
		setChildren(list);
		// Each notifying method checks for listeners first, so no LayoutPropertyHolder is built
		// when nobody is registered.
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[2], this);
			change.set(strings[4], document);
			for (LayoutPropertyListener listener : getListeners()) {
				listener.onA(change);
			}
		}
	}
	
	@Override
	public void itemEdited(ModelEvent event) {
		Document5 document = (Document5) event.get(strings[4]);
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[2], this);
			change.set(strings[4], document);
			// Unlike the other handlers, this one calls onE and also copies one extra value from
			// the event into the change.
			change.set(strings[0], event.get(strings[5]));
			for (LayoutPropertyListener listener : getListeners()) {
				listener.onE(change);
			}
		}
	}
	
	@Override
	public void itemUpdated(ModelEvent event) {
		Document5 document = (Document5) event.get(strings[4]);
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[2], this);
			change.set(strings[4], document);
			// This handler copies one extra event value into the change under a separate key and
			// then calls onA.
			change.set(strings[3], event.get(strings[6]));
			for (LayoutPropertyListener listener : getListeners()) {
				listener.onA(change);
			}
		}
	}
	
	@Override
	public void documentChanged(ModelEvent event) {
		// The document is read from a different event key here, and the controller is stored under
		// a different change key than in the other handlers.
		Document5 document = (Document5) event.get(strings[9]);
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[8], this);
			change.set(strings[4], document);
			for (LayoutPropertyListener listener : getListeners()) {
				listener.onA(change);
			}
		}
	}
	
	@Override
	public void itemDeleted(ModelEvent event) {
		Document5 document = (Document5) event.get(strings[4]);
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[2], this);
			change.set(strings[4], document);
			for (LayoutPropertyListener listener : getListeners()) {
				// Deletions are the only events reported through onB.
				listener.onB(change);
			}
		}
	}
	
	@Override
	public void listReplaced(ModelEvent event) {
		Document5 document = (Document5) event.get(strings[4]);
		// The tree is rebuilt even when the event holds no list; setChildren(null) then leaves a
		// root with no children.
		setChildren((ArrayList) event.get(strings[1]));
		if (getListeners() != null && getListeners().length > 0) {
			LayoutPropertyHolder change = new LayoutPropertyHolder();
			change.set(strings[2], this);
			change.set(strings[4], document);
			for (LayoutPropertyListener listener : getListeners()) {
				listener.onA(change);
			}
		}
	}
	
	/**
	 * These events, and all the empty handlers below, are accepted and ignored.
	 */
	@Override
	public void modelOpened(ModelEvent event) {}
	
	@Override
	public void modelClosed(ModelEvent event) {}
	
	@Override
	public void modelSaved(ModelEvent event) {}
	
	@Override
	public void itemAdded(ModelEvent event) {}
	
	@Override
	public void itemSelected(ModelEvent event) {}
	
	@Override
	public void selectionCleared(ModelEvent event) {}
	
	@Override
	public void filterChanged(ModelEvent event) {}
	
	@Override
	public void sortChanged(ModelEvent event) {}
	
	@Override
	public void viewChanged(ModelEvent event) {}
	
	@Override
	public void scaleChanged(ModelEvent event) {}
	
	@Override
	public void undoPerformed(ModelEvent event) {}
	
	@Override
	public void redoPerformed(ModelEvent event) {}
	
	@Override
	public void importFinished(ModelEvent event) {}
	
	@Override
	public void exportFinished(ModelEvent event) {}
	
	@Override
	public void refreshRequested(ModelEvent event) {}
	
	@Override
	public void settingsChanged(ModelEvent event) {}
	
	@Override
	public void periodChanged(ModelEvent event) {}
	
	static private final String[] strings;
	
	// decodes the string table in two parts; every part is stored with its length in front
	static {
		String[] table = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\b';
		int offset = -1;
		int key = 74;
		boolean lastPart = false;
		if (data.isEmpty()) Arrays.fill(table, ""); else while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 122;
						break;
				}
				// Each character is XORed with the part key combined with a mask chosen by its
				// position modulo 7, so positions 0 and 7 use the same mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// The character right after a part gives the next part's length; the offset++ at the
			// top of the loop then steps over that character.
			if ((offset += partLength) < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first part ends, the loop switches to the second part with its own length
			// and key and stops once that part is read.
			data = "";
			dataLength = "".length();
			partLength = '\t';
			offset = -1;
			key = 65;
			lastPart = true;
		}
		strings = table;
	}
}
