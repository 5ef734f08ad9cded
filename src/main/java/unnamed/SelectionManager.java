/*
 * Holds the program's selection: a selected Item2 and an Item3 changed together in applySelection,
 * a hovered Item2 set through setHoveredItem, at most one current navigation target (scene, sheet,
 * layer and so on), an optional ItemSelection group, and the models used for coordinates. Input
 * comes from viewport picks (setPickSelection), from tree and menu events (selectFromEvent) and
 * from the listener callbacks (onPayload, onOptionsChanged, onGroupChanged), and each path ends in
 * applySelection or in one of the setCurrent setters. applySelection stores the new pair, rebuilds
 * selectedOis, fires a SelectionModel payload to the SelectionListeners, offers the item to any
 * pending AsyncStep and later pushes getActiveObject to the view. A step installed by sendInput
 * receives selections through forwardEvent until it reports complete. Most methods that touch
 * shared fields synchronize on this object.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4Double;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * Acts as a listener for five event kinds; the callbacks it has no use for are left empty.
 */
public class SelectionManager implements PayloadListener, OptionsListener, ContextListener, GraphListener, DataListener {
	/**
	 * Panel that shows the active object; null until setView is called, and the code here checks
	 * it for null before each use, so the manager also runs without a view.
	 */
	private AbstractPanel view;
	@TypeUseAnnotation
	private final List<SelectionListener> listeners;
	/**
	 * Step waiting for the next selection: set by sendInput, cleared by cancelPendingInput, or
	 * cleared by forwardEvent once the step reports complete; null when no step waits.
	 */
	private AsyncStep activeInput;
	
	/**
	 * Navigation targets. Each setter below clears all eleven of these fields through
	 * clearCurrentState before it stores one, and getActiveObject falls back through them in a
	 * fixed order.
	 */
	private NodeWrapper currentProject;
	private CampaignItem currentScene;
	private Bounds2 currentSheet;
	private AppState currentLayer;
	private BuildResult currentFilter;
	private MetadataFactory currentQuery;
	private Document3 currentContext;
	private SelectionGroup currentPanel;
	private CampaignGroup currentEditor;
	private ToolTarget currentTool;
	private ItemSelection selectionGroup;
	
	/**
	 * Extra model that collectModels lists second, but only while its getValue() is non-null.
	 */
	private final NamedEntity localModel;
	@TypeUseAnnotation
	private final NamedEntity selectionModel;
	@TypeUseAnnotation
	private Item snapshotModel;
	@TypeUseMarker
	private PickState primaryPicking;
	
	/**
	 * Item under the pointer. Only setHoveredItem sets it and deselectItem clears it; its parent
	 * object, when that is an Item3, becomes selectedOi.
	 */
	private Item2 hoveredItem;
	/**
	 * Set only from hoveredItem's parent object, in setHoveredItem and refreshSelectionSet; null
	 * when that parent is not an Item3.
	 */
	private Item3 selectedOi;
	
	@TypeUseMarker
	private PickState secondaryPicking;
	/**
	 * Document that the static getCurrentContext returns. setSceneHandle sets it, and
	 * onGroupChanged replaces it with the active document when it points at the changed one.
	 */
	private Document3 sceneItem;
	/**
	 * Together with hoveredOi, changed only in applySelection, which calls onDeselected and
	 * onSelected on the items involved.
	 */
	private Item2 selectedItem;
	private Item3 hoveredOi;
	@TypeUseAnnotation
	private final Set<Item3> selectedOis;
	/**
	 * Index 0 carries hover picks and index 1 carries click picks; isPickingActive asks whether
	 * either one has observers.
	 */
	private final EventSource[] pickingListeners;
	
	private static final int MODE_NONE = 0;
	private static final int MODE_ACTIVE = 1;

	/**
	 * Texts for the log lines and message dialogs below, looked up by a fixed index.
	 */
	private static final String[] STRINGS;

	static {
		// the text is stored as length-prefixed segments, each xor-decoded with a per-block key
		String[] decoded = new String[17];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0019';
		int position = -1;
		int key = 8;
		boolean lastBlock = false;
		int[] masks = { 97, 58, 5, 78, 81, 92, 35 };
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\b';
			position = -1;
			key = 95;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * Package-private, and the holder argument is not kept. Because snapshotModel starts as the
	 * selection model itself, calling restoreSnapshot before any resetSnapshot reselects the
	 * current model.
	 */
	SelectionManager(SingletonHolder holder) {
		this.listeners = new CopyOnWriteArrayList<>();
		this.activeInput = null;
		this.localModel = new NamedEntity(null, Folder.LOCAL);
		this.selectionModel = new NamedEntity(null, Folder.LOCAL);
		this.snapshotModel = this.getSelectionModel();
		this.primaryPicking = null;
		this.secondaryPicking = null;
		this.selectedItem = null;
		this.hoveredItem = null;
		this.hoveredOi = null;
		this.sceneItem = null;
		this.selectedOis = new HashSet<>();
		this.selectedOi = null;
		// Both sources report this manager as their source: [0] carries hover picks and [1]
		// carries click picks.
		this.pickingListeners = new EventSource[] { 
			new EventSource(this), 
			new EventSource(this) 
		};
	}

	@TypeUseAnnotation
	public static SelectionManager getInstance() {
		return SingletonHolder.instance;
	}

	public void setView(AbstractPanel view) {
		this.view = view;
	}

	public AsyncStep getActiveInput() {
		return this.activeInput;
	}

	public synchronized NodeWrapper getCurrentProject() {
		return this.currentProject;
	}

	public synchronized CampaignItem getCurrentScene() {
		return this.currentScene;
	}

	public void addListener(SelectionListener listener) {
		if (this.listeners.contains(listener)) {
			return;
		}
		this.listeners.add(listener);
	}

	public void removeListener(SelectionListener listener) {
		if (!this.listeners.contains(listener)) {
			return;
		}
		this.listeners.remove(listener);
	}

	/**
	 * Passes the target to the view and repaints it. The boolean only reports whether the target
	 * was non-null, and no caller here uses it.
	 */
	private boolean updateTarget(@TypeUseMarker AxisSpec target) {
		if (this.view != null) {
			this.view.setTarget(target);
			this.view.refresh();
		}
		return target != null;
	}

	/**
	 * The setters share one pattern: clear every current target, store the new one, then show it.
	 * The AxisSpec cast throws ClassCastException for a non-null value that is not an AxisSpec,
	 * while null passes and clears the view's target.
	 */
	public synchronized void setCurrentScene(CampaignItem scene) {
		clearCurrentState();
		this.currentScene = scene;
		updateTarget((AxisSpec) this.currentScene);
	}

	public synchronized void setCurrentSheet(Bounds2 sheet) {
		clearCurrentState();
		this.currentSheet = sheet;
		updateTarget((AxisSpec) this.currentSheet);
	}

	public synchronized void setCurrentLayer(AppState layer) {
		clearCurrentState();
		this.currentLayer = layer;
		updateTarget((AxisSpec) this.currentLayer);
	}

	/**
	 * Not synchronized itself; every caller here already holds the monitor.
	 */
	private void clearCurrentState() {
		this.currentSheet = null;
		this.currentLayer = null;
		this.currentScene = null;
		this.currentProject = null;
		this.currentFilter = null;
		this.currentQuery = null;
		this.currentContext = null;
		this.currentPanel = null;
		this.currentEditor = null;
		this.currentTool = null;
		this.selectionGroup = null;
	}

	public synchronized void setCurrentFilter(BuildResult filter) {
		clearCurrentState();
		this.currentFilter = filter;
		updateTarget((AxisSpec) this.currentFilter);
	}

	public synchronized void setCurrentQuery(MetadataFactory query) {
		clearCurrentState();
		this.currentQuery = query;
		updateTarget((AxisSpec) this.currentQuery);
	}

	public synchronized void setCurrentPanel(SelectionGroup panel) {
		clearCurrentState();
		this.currentPanel = panel;
		updateTarget((AxisSpec) this.currentPanel);
	}

	public synchronized void setCurrentEditor(CampaignGroup editor) {
		clearCurrentState();
		this.currentEditor = editor;
		updateTarget((AxisSpec) this.currentEditor);
	}

	public synchronized void setCurrentTool(ToolTarget tool) {
		clearCurrentState();
		this.currentTool = tool;
		updateTarget((AxisSpec) this.currentTool);
	}

	public synchronized void setCurrentContext(Document3 context) {
		clearCurrentState();
		this.currentContext = context;
		updateTarget((AxisSpec) this.currentContext);
	}

	public synchronized void setSelectionGroup(ItemSelection selection) {
		clearCurrentState();
		this.selectionGroup = selection;
		updateTarget((AxisSpec) this.selectionGroup);
	}

	/**
	 * Order matters: the pending step sees the project before the selection changes, then the
	 * project's main object becomes the selection, then the view shows the project. The method
	 * always returns true.
	 */
	public synchronized boolean setCurrentProject(@TypeUseMarker NodeWrapper project) {
		clearCurrentState();
		this.currentProject = project;
		forwardEvent((Behavior) this.currentProject);
		if (this.currentProject != null) {
			selectObject(this.currentProject.getMainObject());
		}
		updateTarget((AxisSpec) this.currentProject);
		return true;
	}

	/**
	 * Offers behavior to the pending step; when the step handles it and reports complete,
	 * activeInput is cleared so the next selection does not reach that step. An exception from the
	 * step is logged and reported as not handled, and the step stays in place.
	 */
	public boolean forwardEvent(Object behavior) {
		if (getActiveInput() == null) {
			return false;
		}
		try {
			boolean handled = getActiveInput().trySelect(behavior, true);
			if (handled) {
				clearPendingInputIfDone();
			}
			return handled;
		} catch (Exception e) {
			Log.LOG.error(Log.stackTrace(e));
			return false;
		}
	}

	/**
	 * Objects.equals treats null as equal to null, so passing null while no project is current
	 * still runs setCurrentProject(null).
	 */
	public synchronized boolean clearProjectIfCurrent(NodeWrapper project) {
		if (!Objects.equals(this.currentProject, project)) {
			return false;
		}
		return setCurrentProject(null);
	}

	private NamedEntity getLocalModel() {
		return this.localModel;
	}

	@TypeUseAnnotation
	public NamedEntity getSelectionModel() {
		return this.selectionModel;
	}

	@TypeUseAnnotation
	public void resetSnapshot() {
		this.snapshotModel = new NamedEntity(this.selectionModel);
	}

	public void restoreSnapshot() {
		selectModel(this.snapshotModel);
	}

	public void addModelObserver(Observer observer) {
		this.selectionModel.addObserver(observer);
	}

	public void removeModelObserver(Observer observer) {
		this.selectionModel.deleteObserver(observer);
	}

	/**
	 * A null model falls back to the current data set's default model, and with neither one
	 * nothing changes. The selected item's appearance is then recomputed against the new model;
	 * resetAppearance runs first only when the item is not the model passed in, compared by
	 * identity.
	 */
	public void selectModel(@TypeUseMarker Item model) {
		AppContext3 appContext = AppContext3.getInstance();
		Item target = model != null ? model : DataSet.current() != null ? DataSet.current().getDefaultModel() : null;
		if (target == null) {
			return;
		}
		this.selectionModel.assign(target);
		Item2 selected = getSelectedItem();
		if (selected != null) {
			if (selected != model) {
				selected.resetAppearance();
			}
			selected.updateAppearance();
			selected.fireChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
		AppContext.getInstance().refreshAll();
	}

	/**
	 * Resolves handle against the selection model into a matrix and wraps that matrix in a Frame2.
	 */
	public static Frame2 wrapHandle(PathKey handle) {
		Matrix4Double m = PathKey.resolve(getInstance().getSelectionModel(), handle, false);
		return new Frame2(m);
	}

	/**
	 * Only Document3 handles are kept. Any other non-null handle is logged and leaves sceneItem
	 * unchanged, and null is ignored without clearing it.
	 */
	public void setSceneHandle(PathKey h) {
		if (h instanceof Document3) {
			this.sceneItem = (Document3) h;
			return;
		}
		if (h != null) {
			Log.LOG.warn(STRINGS[5] + h.getClass().getSimpleName());
		}
	}

	public static Document3 getCurrentContext() {
		return getInstance().sceneItem;
	}

	/** Same as {@link #getCurrentContext()}. */
	public static Document3 currentDocument() {
		return getCurrentContext();
	}

	/** Same as {@link #getCurrentContext()}. */
	public static Document3 getSceneItem() {
		return getCurrentContext();
	}

	/** The context of the program the selection belongs to. */
	public static AppContext3 getActiveContext() {
		return AppContext3.getInstance();
	}

	/** The element the user works on: the selected item, else the selected group; null for none. */
	public static Document2 getActiveDocument() {
		Item2 item = getCurrentSelectedItem();
		return item != null ? item : getInstance().getSelectedOi();
	}

	/** Same as {@link #getActiveDocument()}. */
	public static Document2 getCurrentDocument() {
		return getActiveDocument();
	}

	/** The key of the current document; null when there is none. */
	public static PathKey getCurrentPathKey() {
		Document3 context = getCurrentContext();
		return context != null ? AppContext3.contextOf(context) : null;
	}

	/** The frame of the handle {@code handle}; same as {@link #wrapHandle(PathKey)}. */
	public static Frame2 getFrame(PathKey handle) {
		return wrapHandle(handle);
	}

	/** The model the coordinates are shown in (the selection model). */
	public static NamedEntity getOrigin() {
		return getInstance().getSelectionModel();
	}

	/** Same as {@link #collectModels(boolean)}. */
	public static Item[] getItems(boolean list) {
		return collectModels(list);
	}

	/** Same as {@link #collectModels(boolean)}. */
	public static Item[] listItems(boolean list) {
		return collectModels(list);
	}

	/** Same as {@link #getCurrentSelectedItem()}. */
	public static Item2 getSelected() {
		return getCurrentSelectedItem();
	}

	/** Same as {@link #getCurrentSelectedItem()}. */
	public static Item2 getSelection() {
		return getCurrentSelectedItem();
	}

	/** Same as {@link #getCurrentSelectedItem()}. */
	public static Item2 getCurrentSelectionItem() {
		return getCurrentSelectedItem();
	}

	/** The first item of the selection group, else the selected item; null for none. */
	public static Item2 getGroupSelection() {
		SelectionManager manager = getInstance();
		for (AppearanceSource source : manager.getSelectionGroupItems()) {
			if (source instanceof Item2) {
				return (Item2) source;
			}
		}
		return manager.getSelectedItem();
	}

	/** Same as {@link #getCurrentSelection()}. */
	public static Item3 getProjectSelection() {
		return getCurrentSelection();
	}

	/** The selected group; null for none. */
	public static Item3 selectedItem() {
		return getInstance().getSelectedOi();
	}

	/** The group under the pointer, else the selected group; null for none. */
	public synchronized Item3 getFocusedObject() {
		return this.hoveredOi != null ? this.hoveredOi : this.selectedOi;
	}

	public static InfoList<?, ?> getCurrentSettings() {
		return getCurrentContext() != null ? getCurrentContext().getSettings() : null;
	}

	public static DelegatingEntry getCurrentOptions() {
		return getCurrentContext() != null ? getCurrentContext().getQuery() : null;
	}

	public static ProjectNodeTree getCurrentCanvas() {
		// instanceof is false for null, so this test also covers the case with no current
		// document.
		return getCurrentContext() instanceof Document3 ? getCurrentContext().getCanvas() : null;
	}

	public static DataSet getCurrentView() {
		return getCurrentContext() != null ? getCurrentContext().getView() : null;
	}

	public static Item3 getCurrentSelection() {
		return getCurrentView() != null ? getCurrentView().getSelection(false) : null;
	}

	public static Item3 getFallbackSelection() {
		return getCurrentView() != null ? getCurrentView().getFallback() : null;
	}

	public synchronized Item3 getSelectedOi() {
		return this.selectedOi;
	}

	public synchronized Set<Item3> getSelectedOis() {
		return this.selectedOis;
	}

	public synchronized boolean hasSelection() {
		return !this.selectedOis.isEmpty();
	}

	private boolean isOiSelected(Item3 oi) {
		return getSelectedOis().contains(oi);
	}

	public static Item2 findHoveredItem() {
		return getInstance().getHoveredItem();
	}

	public static Item3 findHoveredOi() {
		return getInstance().getHoveredOi();
	}

	/**
	 * The view's selection wins. The fallback is asked for only when allowFallback is set and the
	 * selection is null, and both are null when there is no current document.
	 */
	public static Item3 findSelectedOi(boolean allowFallback) {
		Item3 selected = getCurrentSelection();
		if (selected != null) {
			return selected;
		}
		if (allowFallback) {
			return getFallbackSelection();
		}
		return null;
	}

	/**
	 * When the selection model no longer equals any model that collectModels(true) returns,
	 * selectModel(null) falls back to the data set's default model.
	 */
	public void ensureSelectionModel() {
		boolean contains = false;
		for (Item model : collectModels(true)) {
			if (!this.selectionModel.equals(model)) {
				continue;
			}
			contains = true;
			break;
		}
		if (!contains) {
			selectModel(null);
		}
	}

	/**
	 * Layout: the base model at index 0, the local model at index 1 only when its value is set,
	 * then the remote models in order. Example: with a local value and 3 remote models the length
	 * is 1+1+3=5 and remote i sits at i+2; with no local value the length is 4 and remote i sits
	 * at i+1.
	 */
	public static Item[] collectModels(boolean list) {
		List<Item> remote = AppContext3.getInstance().getModels(list);
		int extra = getInstance().getLocalModel().getValue() != null ? 1 : 0;
		Item[] result = new Item[1 + (extra != 0 ? 1 : 0) + remote.size()];
		result[0] = AppContext3.getInstance().getBaseModel();
		if (extra != 0) {
			result[1] = getInstance().getLocalModel();
		}
		for (int i = 0; i < remote.size(); i++) {
			result[i + 1 + (extra != 0 ? 1 : 0)] = remote.get(i);
		}
		return result;
	}

	public synchronized Item2 getSelectedItem() {
		return this.selectedItem;
	}

	public static Item2 getCurrentSelectedItem() {
		return getInstance().getSelectedItem();
	}

	/**
	 * Falls back to findHoveredOi, that is to hoveredOi, when no item is selected.
	 */
	public static AppearanceSource getSelectedSource() {
		Item2 item = getCurrentSelectedItem();
		if (item != null) {
			return item;
		}
		return findHoveredOi();
	}

	public static void refreshAppearance() {
		Item2 item = getCurrentSelectedItem();
		if (item != null) {
			item.refresh(false, true);
		}
	}

	/**
	 * An Item2 counts when it is selectedItem and an Item3 when it is hoveredOi, both compared by
	 * identity; any other source never counts.
	 */
	private boolean isSelectedSource(AppearanceSource source) {
		if (source instanceof Item2) {
			return this.selectedItem != null && this.selectedItem == source;
		}
		if (source instanceof Item3) {
			return this.hoveredOi != null && this.hoveredOi == source;
		}
		return false;
	}

	public static boolean isSelected(AppearanceSource source) {
		SelectionManager manager = getInstance();
		return manager != null && manager.isSelectedSource(source);
	}

	/**
	 * An Item2 counts when it is hoveredItem, and an Item3 when it is selectedOi, the hovered
	 * item's parent.
	 */
	private boolean isHoveredSource(AppearanceSource source) {
		if (source instanceof Item2) {
			return this.hoveredItem == source;
		}
		if (source instanceof Item3) {
			return this.selectedOi == source;
		}
		return false;
	}

	public static boolean isHovered(AppearanceSource source) {
		SelectionManager manager = getInstance();
		return manager != null && manager.isHoveredSource(source);
	}

	public Item2 getHoveredItem() {
		if (this.hoveredItem == null) {
			return null;
		}
		synchronized (this.hoveredItem) {
			return this.hoveredItem;
		}
	}

	public PickState getPrimaryPicking() {
		return this.primaryPicking;
	}

	/**
	 * Wrapped in an Optional because setPrimaryPick and each hover pick without a target leave it
	 * null.
	 */
	public Optional<PickState> getSecondaryPicking() {
		return Optional.ofNullable(this.secondaryPicking);
	}

	/**
	 * Wraps pick in a new PickState tagged with source and mode; for a SceneView with a
	 * pixel-select pick, the pick's payload is carried over through setPayload. Modes other than
	 * MOUSE_CLICK and MOUSE_HOVER only build the state and change nothing.
	 */
	@Deprecated
	public void setPickSelection(Viewport2 source, PickState pick, PickPolicy mode) {
		PickState state = null;
		if (pick != null) {
			state = new PickState(pick, mode);
			state.source = source;
			if ((source instanceof SceneView) && pick.getMode() == PickMode2.PIXEL_SELECT) {
				state.setPayload(pick.getPayload(), pick.getMode());
			}
		}
		switch (mode) {
			case MOUSE_CLICK: {
				setPrimaryPick(state);
				// unless a step waits for the pick, the item clicked is the selection (none: cleared)
				if (!isPickingActive(PickPolicy.MOUSE_CLICK)) {
					selectObject(state != null ? state.getItem() : null);
				}
				break;
			}
			case MOUSE_HOVER: {
				this.secondaryPicking = state;
				this.pickingListeners[0].publish(this.secondaryPicking);
				// the item under the pointer is the hovered one (none: cleared)
				hoverObject(state != null ? state.getItem() : null);
				break;
			}
		}
	}

	/**
	 * A click replaces any hover pick: click observers get the new pick first, then hover
	 * observers get null.
	 */
	private void setPrimaryPick(PickState pick) {
		this.primaryPicking = pick;
		this.pickingListeners[1].publish(this.primaryPicking);
		this.secondaryPicking = null;
		this.pickingListeners[0].publish(null);
	}

	public boolean isPickingActive(PickPolicy mode) {
		switch (mode) {
			case MOUSE_CLICK: {
				return this.pickingListeners[1].hasObservers();
			}
			case MOUSE_HOVER: {
				return this.pickingListeners[0].hasObservers();
			}
			case MOUSE_ANY: {
				return this.pickingListeners[1].hasObservers() || this.pickingListeners[0].hasObservers();
			}
		}
		return false;
	}

	/**
	 * MOUSE_ANY registers the observer with both sources, so it hears both hover and click picks.
	 */
	public void addPickingObserver(PickPolicy mode, Observer observer) {
		switch (mode) {
			case MOUSE_CLICK:
			case MOUSE_HOVER: {
				// hover observers use the first source, click observers the second
				this.pickingListeners[mode == PickPolicy.MOUSE_HOVER ? 0 : 1].addObserver(observer);
				break;
			}
			case MOUSE_ANY: {
				this.pickingListeners[0].addObserver(observer);
				this.pickingListeners[1].addObserver(observer);
				break;
			}
		}
	}

	public void removePickingObserver(PickPolicy mode, Observer observer) {
		switch (mode) {
			case MOUSE_CLICK: {
				this.pickingListeners[1].deleteObserver(observer);
				break;
			}
			case MOUSE_HOVER: {
				this.pickingListeners[0].deleteObserver(observer);
				break;
			}
			case MOUSE_ANY: {
				this.pickingListeners[0].deleteObserver(observer);
				this.pickingListeners[1].deleteObserver(observer);
				break;
			}
		}
	}

	public synchronized Item3 getHoveredOi() {
		return this.hoveredOi;
	}

	/**
	 * Holds at most two groups, the selected item's owner and the hovered group's parent, when
	 * each is an Item3. It is a set, so one group found twice counts once: an item owned by G
	 * together with a hoveredOi whose parent is G gives {G}.
	 */
	private synchronized void refreshSelectionSet() {
		this.selectedOis.clear();
		if (this.selectedItem != null && this.selectedItem.getOwnerObject() instanceof Item3 ownerObject) {
			this.selectedOis.add(ownerObject);
		}
		if (this.hoveredOi != null && this.hoveredOi.getParentObject() instanceof Item3 parentObject) {
			this.selectedOis.add(parentObject);
		}
		Object hovered = (this.hoveredItem != null ? this.hoveredItem.getParentObject() : null);
		this.selectedOi = (hovered instanceof Item3) ? (Item3) hovered : null;
	}

	/**
	 * Null is ignored. The item stops being hovered without a hover event and, when it is
	 * selected, the selection is cleared through applySelection; hoveredOi is kept and listeners
	 * are not told.
	 */
	public synchronized void deselectItem(Item2 item) {
		if (item == null) {
			return;
		}
		if (this.hoveredItem == item) {
			this.hoveredItem = null;
		}
		if (this.selectedItem == item) {
			applySelection(null, this.hoveredOi, false);
		}
	}

	public synchronized void removeModel(Item model) {
		if (this.selectionModel.equals(model)) {
			this.selectionModel.assign(model);
		}
	}

	public synchronized void setSelection(Item2 item, Item3 oi, boolean notify) {
		applySelection(item, oi, notify);
	}

	/**
	 * Any explicit selection first ends a multi-item group. A source that is neither an Item2 nor
	 * an Item3, null included, also clears the current project.
	 */
	public synchronized void selectObject(AppearanceSource source) {
		clearSelectionGroup();
		Item2 item = source instanceof Item2 ? (Item2) source : null;
		Item3 oi = source instanceof Item3 ? (Item3) source : null;
		if (item == null && oi == null) {
			setCurrentProject(null);
			setSelection(null, null, true);
		}
		setSelection(item, oi, true);
	}

	/** Selects {@code source}; same as {@link #selectObject(AppearanceSource)}. */
	public void select(AppearanceSource source) {
		selectObject(source);
	}

	/**
	 * Null and unrelated objects are ignored; the rest go to updateSelection to be dropped from
	 * the selection.
	 */
	public synchronized void setSelectionFromObject(Object source) {
		Item2 item = source instanceof Item2 ? (Item2) source : null;
		Item3 oi = source instanceof Item3 ? (Item3) source : null;
		if (item == null && oi == null) {
			return;
		}
		updateSelection(item, oi, true);
	}

	/**
	 * Clears selectedItem when it is item and hoveredOi when it is oi, comparing by identity, and
	 * keeps the other one. Example: with selectedItem A and hoveredOi G, updateSelection(A, null)
	 * leaves (null, G).
	 */
	public synchronized void updateSelection(Item2 item, Item3 oi, boolean notify) {
		boolean altSelected = this.selectedItem == item;
		boolean altHovered = this.hoveredOi == oi;
		applySelection(altSelected ? null : this.selectedItem, altHovered ? null : this.hoveredOi, notify);
	}

	public synchronized void setSelections(List<Item2> items, List<Item3> ois, boolean notify) {
		boolean altSelected = false;
		if (CollectionUtil.isEmpty(items)) {
			for (Item2 item : items) {
				if (this.selectedItem != item) {
					continue;
				}
				altSelected = true;
			}
		}
		boolean altHovered = false;
		if (CollectionUtil.isEmpty(ois)) {
			for (Item3 oi : ois) {
				if (this.hoveredOi != oi) {
					continue;
				}
				altHovered = true;
			}
		}
		applySelection(altSelected ? null : this.selectedItem, altHovered ? null : this.hoveredOi, notify);
	}

	/**
	 * A null context stands for every document, so both the selected item and the hovered group
	 * are dropped.
	 */
	public synchronized void clearSelection() {
		clearSelectionFor(null);
	}

	/**
	 * A selected item or hovered group from another document is passed as null, which
	 * updateSelection reads as keep; so only the entries that belong to context, or every entry
	 * when context is null, are dropped.
	 */
	public synchronized void clearSelectionFor(Document3 context) {
		Item2 sel = this.selectedItem;
		if (sel != null && context != null && sel.getContext() != context) {
			sel = null;
		}
		Item3 hov = this.hoveredOi;
		if (hov != null && context != null && hov.getContext() != context) {
			hov = null;
		}
		if (this.currentContext == context) {
			this.currentContext = null;
		}
		updateSelection(sel, hov, true);
	}

	/**
	 * The only place where selectedItem and hoveredOi change. It returns early, with no refresh
	 * and no events, when both already match the arguments.
	 */
	private synchronized void applySelection(Item2 item, Item3 oi, boolean notify) {
		// selectedDelta collects the item losing selection and hoveredDelta the item gaining it;
		// they become the deselect and select lists of fireSelectionChanged.
		List<Item2> selectedDelta = new ArrayList<>();
		List<Item2> hoveredDelta = new ArrayList<>();
		List<Item3> unhoveredDelta = new ArrayList<>();
		List<Item3> hoveredOiDelta = new ArrayList<>();
		boolean changed = false;
		if (this.selectedItem != item) {
			// onDeselected runs on the old item before the field is replaced, and onSelected runs
			// on the new item after.
			if (this.selectedItem != null) {
				this.selectedItem.onDeselected();
				selectedDelta.add(this.selectedItem);
			}
			this.selectedItem = item;
			if (this.selectedItem != null) {
				this.selectedItem.onSelected();
				hoveredDelta.add(this.selectedItem);
			}
			changed = true;
		}
		if (this.hoveredOi != oi) {
			if (this.hoveredOi != null) {
				unhoveredDelta.add(this.hoveredOi);
			}
			this.hoveredOi = oi;
			if (this.hoveredOi != null) {
				hoveredOiDelta.add(this.hoveredOi);
			}
			changed = true;
		}
		if (!changed) {
			return;
		}
		// selectedOis is rebuilt before any event, so hasSelection and the set already match the
		// new pair when listeners read them.
		refreshSelectionSet();
		// Without notify only the fields and selectedOis change: no listener, pending step, view
		// or application event hears of it.
		if (notify) {
			Set<Item2> changedItems = null;
			if (this.selectedItem != null) {
				if (changedItems == null) {
					changedItems = new HashSet<>();
				}
				changedItems.add(this.selectedItem);
			}
			Set<Item3> changedOis = null;
			if (this.hoveredOi != null) {
				if (changedOis == null) {
					changedOis = new HashSet<>();
				}
				changedOis.add(this.hoveredOi);
			}
			// changedOis ends up as hoveredOi plus every group in selectedOis. Example: hoveredOi
			// G1 whose parent is P and a selected item owned by O gives {G1, P, O}.
			if (hasSelection()) {
				if (changedOis == null) {
					changedOis = new HashSet<>();
				}
				for (Item3 selectedOi : this.selectedOis) {
					if (changedOis.contains(selectedOi)) {
						continue;
					}
					changedOis.add(selectedOi);
				}
			}
			fireSelectionChanged(selectedDelta, hoveredDelta, changedItems, unhoveredDelta, hoveredOiDelta, changedOis);
			// The new selected item is offered to any pending step, which may complete and then be
			// cleared.
			Item2 payloadItem = getSelectedItem();
			if (payloadItem != null) {
				forwardEvent(payloadItem);
			}
			if (this.view != null) {
				// getActiveObject runs later on the Swing event thread, so it reflects the state
				// at that time rather than at this call.
				SwingUtilities.invokeLater(() -> updateTarget(getActiveObject()));
			}
			AppContext appContext = AppContext.getInstance();
			if (appContext != null) {
				appContext.fireEvent(ChangeType2.PROPAGATE_ITEM_SELECTION_CHANGE, null);
			}
		}
	}

	/**
	 * Does nothing when the item is unchanged, so repeats raise no hover event. selectedOi is
	 * recomputed here directly, so selectedOis is not rebuilt on hover.
	 */
	private synchronized void setHoveredItem(@TypeUseMarker Item2 item, boolean notify) {
		if (this.hoveredItem == item) {
			return;
		}
		// Debug logging runs only when Viewport2.DEBUG is set: it logs the incoming item before
		// the change and the stored one after it.
		if (Viewport2.DEBUG) {
			Log.LOG.debug(STRINGS[7]);
			if (item != null) {
				if (item instanceof SceneGroup vis) {
					Log.LOG.debug(STRINGS[9] + vis.getGroup().getPath());
				} else {
					Log.LOG.debug(STRINGS[2] + item.getDisplayName());
				}
			} else {
				Log.LOG.debug(STRINGS[14]);
			}
		}
		Item2 prev = this.hoveredItem;
		this.hoveredItem = item;
		Object hovered = (this.hoveredItem != null ? this.hoveredItem.getParentObject() : null);
		this.selectedOi = (hovered instanceof Item3) ? (Item3) hovered : null;
		if (notify) {
			fireHoverChanged(prev, this.hoveredItem);
		}
		if (Viewport2.DEBUG) {
			Log.LOG.debug(STRINGS[13]);
			if (this.hoveredItem != null) {
				if (this.hoveredItem instanceof SceneGroup vis) {
					Log.LOG.debug(STRINGS[4] + vis.getGroup().getPath());
				} else {
					Log.LOG.debug(STRINGS[15] + this.hoveredItem.getDisplayName());
				}
			} else {
				Log.LOG.debug(STRINGS[0]);
			}
		}
	}

	/**
	 * Null clears the hover; any object that is not an Item2 is ignored and the current hover
	 * stays.
	 */
	public synchronized void hoverObject(Object source) {
		if (source != null && !(source instanceof Item2)) {
			return;
		}
		setHoveredItem((Item2) source, true);
	}

	/**
	 * Reports group changes. When a group is set, its Item2 and Item3 members make up the
	 * payload's sets; otherwise the selected item and hovered group do. userInitiated chooses the
	 * light event type, and the listener that is identical to source is skipped.
	 */
	private void notifySelectionChange(Set<Item2> previous, Set<Item2> current, boolean userInitiated, Object source) {
		if (this.listeners.isEmpty()) {
			return;
		}
		Set<Item2> nodeSelection = new HashSet<>();
		Set<Item3> oiSelection = new HashSet<>();
		if (this.selectionGroup != null) {
			List<? extends AppearanceSource> items = this.selectionGroup.getItems();
			if (!CollectionUtil.isEmpty(items)) {
				for (AppearanceSource item : items) {
					if (!(item instanceof Item2)) {
						if (item instanceof Item3) {
							oiSelection.add((Item3) item);
						}
						continue;
					}
					nodeSelection.add((Item2) item);
				}
			}
		} else {
			if (this.hoveredOi != null) {
				oiSelection.add(this.hoveredOi);
			}
			if (this.selectedItem != null) {
				nodeSelection.add(this.selectedItem);
			}
		}
		SelectionModel payload = new SelectionModel(userInitiated ? EventType.MULTI_SELECTION_LIGHT : EventType.MULTI_SELECTION);
		payload.setLinkSet(oiSelection);
		payload.setNodeSet(nodeSelection);
		payload.setSelectedNodes(new ArrayList<>(previous));
		payload.setRootNodes(new ArrayList<>(current));
		for (SelectionListener listener : this.listeners.stream().filter(x -> x != source).toList()) {
			listener.onSelectionChanged(payload);
		}
	}

	/**
	 * The payload carries the deselected items as root nodes, the newly selected items as selected
	 * nodes, the current item as the node set, the groups that left as extra links, the newly set
	 * groups as links and the changed groups as the link set. Every listener gets the same payload
	 * instance.
	 */
	private void fireSelectionChanged(List<Item2> nodeDeselectList, List<Item2> nodeSelectList, Set<Item2> selectedNodeSet, List<Item3> oiUnhoveredList, List<Item3> oiHoveredList, Set<Item3> selectedOiSet) {
		if (this.listeners.isEmpty()) {
			return;
		}
		SelectionModel payload = new SelectionModel(EventType.SELECTION_CHANGED);
		payload.setRootNodes(nodeDeselectList);
		payload.setSelectedNodes(nodeSelectList);
		payload.setNodeSet(selectedNodeSet);
		payload.setExtraLinks(oiUnhoveredList);
		payload.setLinks(oiHoveredList);
		payload.setLinkSet(selectedOiSet);
		for (SelectionListener listener : this.listeners) {
			listener.onSelectionChanged(payload);
		}
	}

	/**
	 * Anchor is the previous hovered item and lead is the new one; either may be null.
	 */
	private void fireHoverChanged(Item2 oldGroup, Item2 newGroup) {
		if (this.listeners.isEmpty()) {
			return;
		}
		SelectionModel payload = new SelectionModel(EventType.HOVER_CHANGED);
		payload.setAnchor(oldGroup);
		payload.setLead(newGroup);
		for (SelectionListener listener : this.listeners) {
			listener.onSelectionChanged(payload);
		}
	}

	/**
	 * CREATE_MODE_TERMINATED with a false payload selects the handler, and with a true payload
	 * drops it from the selection; ITEM_DELETED also drops it. Property changes go to the view as
	 * a selection change, a vertex index change repaints at once, and any other config is ignored.
	 */
	@Override
	public void onPayload(Binding h) {
		switch (h.getConfig()) {
			case CREATE_MODE_TERMINATED: {
				if (!(boolean) h.getPayload()) {
					selectObject(h.getHandler());
				} else {
					setSelectionFromObject(h.getHandler());
				}
				return;
			}
			case ITEM_DELETED: {
				setSelectionFromObject(h.getHandler());
				return;
			}
			
			case DRAWN_ON_TOP_VIEW_MODIFIED:
			case DRAWN_ON_POV_MODIFIED:
			case SRC_LOCATOR_NAME_MODIFIED:
			case SITE_STRUCTURE_NODE_PATH_MODIFIED:
			case DATE_LAST_MODIFIED:
			case NAME_MODIFIED:
			case ITEM_GROUP_MODIFIED:
			case COMMENTS_MODIFIED:
			case HYPERLINK_MODIFIED:
			case STRUCTURE_MODIFIED:
			case TRANSPARENCY_MODIFIED:
			case VERTEX_INSERTED:
			case VERTEX_REMOVED:
			case ATTACHED_FILE_MODIFIED:
			case DRAWN_ON_3D_MODIFIED:
			case DISPLAY_DISTANCE_THRESHOLD_MODIFIED:
			case DISPLAY_OVERLAY_NAME_MODIFIED:
			case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
			case MATRIX_MODIFIED:
			case METADATA_SET_MODIFIED:
			case SPECIFIC_DATA_MODIFIED: {
				if (this.view == null) {
					return;
				}
				this.view.onSelectionChanged(h);
				return;
			}
			case SELECTED_VERTEX_INDEX_MODIFIED: {
				if (this.view == null) {
					return;
				}
				this.view.refreshNow();
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Group changes go to the view, and a removed group is dropped from the selection; a null
	 * owner yields null, which setSelectionFromObject ignores. Exceptions are logged with a
	 * message and a stack trace and are not rethrown.
	 */
	@Override
	public void onOptionsChanged(Options3 v) {
		try {
			switch (v.getSource()) {
				case STRUCTURE_MODIFIED:
				case GROUP_ADDED:
				case GROUP_MODIFIED:
				case GROUPS_MODIFIED:
				case GROUP_ACTIVE_MODIFIED:
				case GROUP_COLOR_MODIFIED:
				case GROUP_DRAWN_MODIFIED:
				case GROUP_MODIFIED_LIGHT: {
					if (this.view != null) {
						this.view.onEventChanged(v);
					}
					break;
				}
				case GROUP_REMOVED: {
					Item3 oi = null;
					if (v.getOwner() != null) {
						oi = v.getOwner().getObject();
					}
					setSelectionFromObject(oi);
					break;
				}
				case GROUPS_REMOVED: {
					setSelections(v.getNodes(), v.getItems(), true);
					break;
				}
			}
		} 
		catch (Exception ex) {
			Log.LOG.error(STRINGS[16]);
			Log.LOG.error(Log.stackTrace(ex));
		}
	}

	/**
	 * Only schedules an immediate view refresh on the Swing thread; the selection group is left as
	 * it is.
	 */
	public void clearSelectionGroupAndRefresh() {
		if (this.view != null) {
			SwingUtilities.invokeLater(() -> this.view.refreshNow());
		}
	}

	public void refreshView() {
		if (this.view != null) {
			this.view.markDirty();
		}
	}

	@Override
	public void onNodeAdded(Event2 p) {}
	
	@Override
	public void onNodeRemoved(Event2 p) {}
	
	@Override
	public void onEdgeAdded(PropertyHolder q) {}
	
	/**
	 * Reacts only to Document3 sources. Selection from that document is dropped, sceneItem moves
	 * to the active document when it pointed at the changed one, and when the current scene or
	 * project belongs to the changed document, the scene is restored from the active one.
	 */
	@Override
	public void onGroupChanged(GroupEvent y) {
		if (!(y.getSource() instanceof Document3)) {
			return;
		}
		Document3 context = (Document3) y.getSource();
		Document3 active = AppContext3.getInstance().getActive(Document3.class);
		clearSelectionFor(context);
		if (this.sceneItem == context) {
			this.sceneItem = active;
		}
		if (this.currentScene != null && AppContext3.contextOf((Object) this.currentScene) == context || this.currentProject != null && AppContext3.contextOf(this.currentProject) == context) {
			restoreScene(active);
		}
	}

	/**
	 * Takes the active document's selected scene and clears the project. The settings select the
	 * scene only when a navigator exists, the scene is null or contained in the document, and open
	 * returns true.
	 */
	private void restoreScene(Document3 active) {
		this.currentScene = active.getSettings().getSelectedScene();
		this.currentProject = null;
		AppContext appContext = AppContext.getInstance();
		if (appContext.getNavigator() != null && (this.currentScene == null || AppContext3.contains(active, this.currentScene)) && appContext.getNavigator().open(this.currentScene, null, null, true)) {
			active.getSettings().select((NavigableNode) this.currentScene);
		}
	}

	@Override
	public void onEdgeRemoved(PropertyHolder q) {}
	
	@Override
	public void onEdgeUpdated(PropertyHolder q) {}

	/**
	 * Priority: the first group in selectedOis, then the selection group, then the selected item
	 * unless it is a SceneGroup, then hoveredOi, then the current targets in the order scene,
	 * project, sheet, layer, filter, query, tool, editor, panel, context. With two groups, HashSet
	 * iteration order decides which one comes first.
	 */
	public synchronized AxisSpec getActiveObject() {
		if (hasSelection()) {
			return this.getSelectedOis().iterator().next();
		}
		Item2 selected = getSelectedItem();
		if (this.selectionGroup != null) {
			return this.selectionGroup;
		}
		if (selected != null && !(selected instanceof SceneGroup)) {
			return selected;
		}
		Item3 oi = getHoveredOi();
		if (oi != null) {
			return oi;
		}
		if (this.currentScene != null) {
			return this.currentScene;
		}
		if (this.currentProject != null) {
			return this.currentProject;
		}
		if (this.currentSheet != null) {
			return this.currentSheet;
		}
		if (this.currentLayer != null) {
			return this.currentLayer;
		}
		if (this.currentFilter != null) {
			return this.currentFilter;
		}
		if (this.currentQuery != null) {
			return this.currentQuery;
		}
		if (this.currentTool != null) {
			return this.currentTool;
		}
		if (this.currentEditor != null) {
			return this.currentEditor;
		}
		if (this.currentPanel != null) {
			return this.currentPanel;
		}
		return this.currentContext;
	}

	@Override
	public void onEventA(EventArgs event) {}

	@Override
	public void onEventB(EventArgs event) {}

	@Override
	public void onEventC(EventArgs event) {}

	@Override
	public void onEventD(EventArgs event) {}

	@Override
	public void onEventE(EventArgs event) {}

	@Override
	public void onEventF(EventArgs event) {}

	@Override
	public void onEventG(EventArgs event) {}

	@Override
	public void onEventH(EventArgs event) {}

 	@Override
	public void onEventI(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
 
 	@Override
	public void onEventJ(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventK(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventL(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventM(EventArgs event)  {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventN(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventO(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}
	
	@Override
	public void onEventP(EventArgs event) {
		if (this.view != null) {
			if (event.getSource() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getSource());
			}
		}
	}

	/**
	 * Events Q through T forward the event's owner instead of its source.
	 */
	@Override
	public void onEventQ(EventArgs event){
		if (this.view != null) {
			if (event.getOwner() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getOwner());
			}
		}
	}
	
	@Override
	public void onEventR(EventArgs event) {
		if (this.view != null) {
			if (event.getOwner() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getOwner());
			}
		}
	}
	
	@Override
	public void onEventS(EventArgs event) {
		if (this.view != null) {
			if (event.getOwner() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getOwner());
			}
		}
	}
	
	@Override
	public void onEventT(EventArgs event) {
		if (this.view != null) {
			if (event.getOwner() instanceof AxisSpec) {
				this.view.onTargetChanged((AxisSpec) event.getOwner());
			}
		}
	}
	
	/**
	 * A step that is still active is cancelled first, with messages on. When setTarget throws, the
	 * error is logged and the new step is cancelled, which leaves activeInput null, and false is
	 * returned.
	 */
	public boolean sendInput(@TypeUseAnnotation AsyncStep tool, @TypeUseAnnotation Object target, @TypeUseMarker Function<Object, StepStatus> validator) {
		if (getActiveInput() != null && getActiveInput().isActive()) {
			Log.LOG.warn(STRINGS[1] + getActiveInput().getClass().getSimpleName());
			if (!cancelPendingInput(true)) {
				return false;
			}
		}
		this.activeInput = tool;
		try {
			getActiveInput().setTarget(target, validator);
			return true;
		} catch (Exception ex) {
			Log.LOG.error(ex.toString());
			cancelPendingInput(true);
			return false;
		}
	}

	/**
	 * Installs tool with default_ as its target and no validator.
	 */
	public void sendInputDefault(AsyncStep tool, Object default_) {
		sendInput(tool, default_, null);
	}

	protected void clearPendingInputIfDone() {
		if (getActiveInput() != null && getActiveInput().isComplete()) {
			this.activeInput = null;
		}
	}

	/**
	 * tryStart(b) runs on the step, and a message is shown when it returns false while b is set.
	 * The step then gets setShowMessages(b) and is dropped whatever tryStart returned.
	 */
	public boolean cancelPendingInput(boolean b) {
		if (getActiveInput() != null) {
			if (!getActiveInput().tryStart(b) && b) {
				EventDispatcher.showMessage(STRINGS[3], STRINGS[11], null);
			}
			getActiveInput().setShowMessages(b);
			this.activeInput = null;
		}
		return true;
	}

	@Override
	public void onEvent(DataEvent event) {}

	/**
	 * Needs Feature.UHDMode and an open scene. The first POV view with an active camera attribute
	 * gets a pending step whose validator succeeds only when the camera accepts the value;
	 * otherwise a message is shown and false returned, with one message for no active camera and
	 * another for a missing feature or scene.
	 */
	public boolean activatePovMode() {
		AppContext appContext = AppContext.getInstance();
		if (Feature.UHDMode.isEnabled() && appContext.isSceneOpen()) {
			for (Viewport2 view : appContext.getViews(ViewMode.POV)) {
				if (view == null) {
					continue;
				}
				Attribute cam = view.getCameraAttribute();
				if (cam == null || !cam.isActive()) {
					continue;
				}
				sendInput(new SelectionRuleImpl(), null, x -> cam.accept(x) ? StepStatus.SUCCESS : StepStatus.FAILED);
				return true;
			}
			EventDispatcher.showMessage(STRINGS[8], STRINGS[6], null);
			return false;
		}
		EventDispatcher.showMessage(STRINGS[12], STRINGS[10], null);
		return false;
	}

	/**
	 * clearSelection drops the single selection first, and only Document2 entries enter the group.
	 * The old members must be read before setSelectionGroup, which clears the field. Example: old
	 * {A,B} and new {B,C} send first set {C} and second set {A}.
	 */
	public void setSelectionGroupFromList(List<? extends AppearanceSource> items, boolean userInitiated, Object source) {
		clearSelection();
		ItemSelection newGroup = new ItemSelection(items.stream().filter(Document2.class::isInstance).map(Document2.class::cast).collect(java.util.stream.Collectors.toList()));
		Set<Item2> oldSelection = new HashSet<>();
		if (this.selectionGroup != null) {
			oldSelection = new HashSet<>(this.selectionGroup.getSelectedSet());
		}
		setSelectionGroup(newGroup);
		Set<Item2> previous = oldSelection;
		Set<Item2> current = this.selectionGroup.getSelectedSet();
		notifySelectionChange(
				new HashSet<>(current.stream().filter(x -> !previous.contains(x)).toList()), 
				new HashSet<>(previous.stream().filter(x -> !current.contains(x)).toList()), 
				userInitiated,
				source
		);
	}

	/**
	 * Sends an empty first set and the former group's members as the second, with userInitiated
	 * false and no listener skipped.
	 */
	private void clearSelectionGroup() {
		if (this.selectionGroup != null) {
			Set<Item2> previous = new HashSet<>();
			Set<Item2> current = new HashSet<>(this.selectionGroup.getSelectedSet());
			this.selectionGroup = null;
			notifySelectionChange(previous, current, false, null);
		}
	}

	/**
	 * Wrapper nodes are unwrapped to their model, and the target's type, checked in the order
	 * below, picks the action; anything unmatched clears the selection. An ItemNode whose group is
	 * already in selectedOis is left alone, so selecting it again raises no events.
	 */
	public void selectFromEvent(@TypeUseAnnotation MenuProvider event) {
		clearSelectionGroup();
		AppContext appContext = AppContext.getInstance();
		Object target = event instanceof WrapperNode ? ((WrapperNode) event).getModel() : event;
		if (target instanceof Item2) {
			selectObject((Item2) target);
			return;
		}
		if (target instanceof ItemNode) {
			Item3 oi = ((ItemNode<?>) target).getObject();
			if (oi != null) {
				if (isOiSelected(oi)) {
					return;
				}
				selectObject(((ItemNode<?>) target).getObject());
				return;
			}
			// An ItemNode without a group drops its target from the selection instead.
			setSelectionFromObject(((ItemNode) target).getTarget());
			return;
		}
		if (target instanceof CampaignItem) {
			setScene((CampaignItem) target, true, false);
			return;
		}
		if (target instanceof NodeWrapper) {
			setCurrentProject((NodeWrapper) target);
			((NodeWrapper) target).getTree().select((NavigableNode) target);
			return;
		}
		if (target instanceof Bounds2) {
			setCurrentSheet((Bounds2) target);
			((Bounds2) target).getContext().getSettings().select((Bounds2) target);
			return;
		}
		if (target instanceof AppState) {
			setCurrentLayer((AppState) target);
			((AppState) target).getDocument().getSettings().select((AppState) target);
			return;
		}
		if (target instanceof MetadataFactory) {
			setCurrentQuery((MetadataFactory) target);
			((MetadataFactory) target).getContext().getSettings().select((MetadataFactory) target);
			return;
		}
		if (target instanceof BuildResult) {
			setCurrentFilter((BuildResult) target);
			InfoList<?, ?> resources = (((BuildResult) target).getContext() != null) ? ((BuildResult) target).getContext().getSettings() : null;
			if (resources == null) {
				return;
			}
			resources.select((BuildResult) target);
			return;
		}
		if (target instanceof SelectionGroup) {
			setCurrentPanel((SelectionGroup) target);
			if (appContext == null || appContext.getNavigator() == null) {
				return;
			}
			LoadRequest call = new LoadRequest(appContext.getDocumentViewer(), null, null, false, null, null);
			call.file = ((SelectionGroup) target).getFile();
			appContext.fireEvent(ChangeType2.APPLY_EXTERNAL_HTML_IN_SITE_LEVEL_VIEW_PANEL, call);
			return;
		}
		if (target instanceof CampaignGroup) {
			setCurrentEditor((CampaignGroup) target);
			// Only a LevelCampaignGroup opens its scene, in preview mode and without making it the
			// current scene.
			if (!(target instanceof LevelCampaignGroup)) {
				return;
			}
			LevelCampaignGroup d1 = (LevelCampaignGroup) target;
			setScene(d1.getScene(), false, true);
			return;
		}
		if (target instanceof ToolTarget) {
			setScene(((ToolTarget) target).getScene(), true, false);
			return;
		}
		if (target instanceof DelegatingEntry) {
			setCurrentScene(((DelegatingEntry) target).getScene());
			return;
		}
		if (target instanceof Document3) {
			setCurrentContext((Document3) target);
			return;
		}
		clearSelection();
	}

	/**
	 * When selected is set, node becomes the current scene and, once open returns true, is
	 * selected in its tree. c is the preview mode used while opening, and the mode stays at c
	 * afterwards; the design panel is refreshed only when the mode changed.
	 */
	private void setScene(CampaignItem node, boolean selected, boolean c) {
		AppContext ctx = AppContext.getInstance();
		if (selected) {
			setCurrentScene(node);
		}
		if (ctx == null || ctx.getNavigator() == null) {
			return;
		}
		boolean cached = ctx.isPreviewMode();
		ctx.setPreviewMode(c, false);
		boolean changed = ctx.getNavigator().open(node, null, null, false);
		if (changed && selected && node != null) {
			node.getTree().select((NavigableNode) node);
		}
		if (cached != c && ctx.getDocumentViewer() != null && ctx.getDocumentViewer().getDesignPanel() != null) {
			ctx.getDocumentViewer().getDesignPanel().refreshView();
		}
	}

	/**
	 * Starts an ObjectInputStep with the current hoveredOi as its default target and no validator;
	 * sendInput cancels any active step first.
	 */
	public void sendHoverOi() {
		sendInputDefault(new ObjectInputStep(), getHoveredOi());
	}

	/** Same as {@link #sendHoverOi()}. */
	public void sendHover() {
		sendHoverOi();
	}

	/** The viewer is told of the selection changes; same as {@link #addListener(SelectionListener)}. */
	public void addViewer(SceneViewer viewer) {
		addListener(viewer);
	}

	/** The table is told of the selection changes; same as {@link #addListener(SelectionListener)}. */
	public void addTable(CountingColumnTableView table) {
		addListener(table);
	}

	/** The tree is told of the selection changes; same as {@link #addListener(SelectionListener)}. */
	public void register(SearchTreeTable table) {
		addListener(table);
	}

	/** Refreshes the view once the events queued now are handled. */
	public void refreshViewLater() {
		SwingUtilities.invokeLater(this::refreshView);
	}

	/** Selects {@code item} alone; same as {@link #selectObject(AppearanceSource)}. */
	public void selectItem(Item2 item) {
		selectObject(item);
	}

	/** The key of the current document; same as {@link #getCurrentPathKey()}. */
	public PathKey getSelectedPath() {
		return getCurrentPathKey();
	}

	/** The model the coordinates are shown in (the selection model). */
	public NamedEntity getActiveEntity() {
		return getSelectionModel();
	}

	/** The catalog of the current scene; null when there is no current scene. */
	public synchronized CampaignItem getCatalog() {
		return this.currentScene != null ? this.currentScene.getCatalog() : null;
	}

	/** The attribute named {@code name} of the current document, of any type; null when there is none. */
	public Attribute findAttribute(String name) {
		Document3 context = getCurrentContext();
		return context != null ? context.getInfoList().lookup(name, null) : null;
	}

	/** Shows {@code target} in the view when it has axes; a target without them clears the view's. */
	public void setTarget(Object target) {
		if (this.view != null) {
			updateTarget(target instanceof AxisSpec ? (AxisSpec) target : null);
		}
	}

	/**
	 * Only Document2 sources can be members, and the result is false when no group is set.
	 */
	public boolean isInSelectionGroup(@TypeUseAnnotation AppearanceSource source) {
		if (this.selectionGroup != null) {
			return source instanceof Document2 && this.selectionGroup.containsNode((Document2) source);
		}
		return false;
	}

	public boolean hasSelectionGroup() {
		if (this.selectionGroup != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a new list on each call, empty when there is no group, so callers can change it
	 * without touching the group.
	 */
	public List<AppearanceSource> getSelectionGroupItems() {
		if (this.selectionGroup != null) {
			return new ArrayList<>(this.selectionGroup.getItems());
		}
		return new ArrayList<>();
	}
}
