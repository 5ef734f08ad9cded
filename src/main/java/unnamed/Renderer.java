package unnamed;

import geometry.MapScale;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector3Double;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

/**
 * Renders the items of one document in the scene of a canvas: it builds one branch group per item
 * ({@link BranchItem}) under its own detachable branch group, keeps them up to date as the items change,
 * follows the selection of the items, and answers the pick and bounds queries about them. It also keeps
 * the containers of the point cloud states shown with the document.
 */
public class Renderer {

	private final Document3 document;
	private final ModelViewManager manager;
	private final BranchGroup root;
	private final Map<Item2, BranchItem> branches = new LinkedHashMap<>();
	private final Set<Item2> selected = new LinkedHashSet<>();
	private final Set<Item2> secondary = new LinkedHashSet<>();
	private final Map<AppState, ShapeContainer> states = new LinkedHashMap<>();
	private final Set<Item2> changing = new HashSet<>();
	/** The item whose node is being built. */
	private Item2 building;
	private List<Preset> presets = new ArrayList<>();
	private List<Integer> visibleIndices;
	private boolean enabled = true;
	private boolean dirty = true;
	private boolean showAxes;
	private boolean showHighlights = true;
	private boolean showFilters = true;

	public Renderer(Document3 document, ModelViewManager manager) {
		this.document = document;
		this.manager = manager;
		this.root = new BranchGroup();
		root.setCapability(BranchGroup.ALLOW_DETACH);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		root.setUserData(document);
	}

	public Document3 getDocument() {
		return document;
	}

	/** The branch group under which the items are shown. */
	public BranchGroup getBranchGroup() {
		return root;
	}

	/** The placement of the document in the scene. */
	public MapScale getTransform() {
		return Document3.toMapScale(document, true);
	}

	/** Same as {@link #getTransform()}. */
	public MapScale getMatrix() {
		return getTransform();
	}

	private GameHost host() {
		return manager != null ? manager.getSceneContext() : null;
	}

	// ---------------------------------------------------------------- building

	private List<Item2> documentItems() {
		List<Item2> items = new ArrayList<>();
		DataSet data = document != null ? document.getDataSet() : null;
		Item3 top = data != null ? data.getRoot() : null;
		if (top != null) {
			top.forEachMember(items::add);
		}
		return items;
	}

	private boolean isShown(Item2 item, int index) {
		if (item == null || !item.isVisible()) {
			return false;
		}
		return visibleIndices == null || visibleIndices.contains(index);
	}

	private synchronized BranchItem build(Item2 item) {
		GameHost host = host();
		BranchGroup shapes;
		building = item; // what it tells of its changes meanwhile is in the node being built
		try {
			shapes = item.createBranchGroup(host);
		} finally {
			building = null;
		}
		if (shapes == null) {
			return null;
		}
		// the item draws itself in its own frame: its placement puts it in the document
		BranchGroup group = new BranchGroup();
		TransformGroup placement = SceneNodes.createTransformGroupFrom(item.getLocalMatrix(), true);
		placement.addChild(shapes);
		group.addChild(placement);
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(Node.ENABLE_PICK_REPORTING);
		group.setPickable(item.isPickable());
		group.setUserData(item);
		BranchItem branch = new BranchItem(item, group);
		branches.put(item, branch);
		root.addChild(group);
		return branch;
	}

	private synchronized void drop(Item2 item) {
		BranchItem branch = branches.remove(item);
		if (branch != null) {
			branch.getGroup().detach();
		}
	}

	/** Builds the branch groups of the items of the document that are not shown yet. */
	public synchronized void refresh() {
		if (!enabled) {
			return;
		}
		List<Item2> items = documentItems();
		Set<Item2> present = new HashSet<>(items);
		for (Item2 item : new ArrayList<>(branches.keySet())) {
			if (!present.contains(item)) {
				drop(item);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			Item2 item = items.get(i);
			if (isShown(item, i)) {
				if (!branches.containsKey(item)) {
					build(item);
				}
			} else {
				drop(item);
			}
		}
		dirty = false;
	}

	/** Rebuilds the branch groups of all the items. */
	public synchronized void reload() {
		clear();
		dirty = true;
		refresh();
	}

	/** Rebuilds the branch groups of the items when something changed since the last build. */
	public void update() {
		if (dirty) {
			refresh();
		}
	}

	/** Rebuilds the branch groups of the items shown, for a change of their display. */
	public synchronized void refreshDisplay() {
		for (Item2 item : new ArrayList<>(branches.keySet())) {
			drop(item);
			build(item);
		}
	}

	/** Same as {@link #refreshDisplay()}. */
	public void redraw() {
		refreshDisplay();
	}

	public void markDirty() {
		dirty = true;
	}

	/** Removes the branch groups of all the items. */
	public synchronized void clear() {
		for (Item2 item : new ArrayList<>(branches.keySet())) {
			drop(item);
		}
	}

	/** Rebuilds the branch group of one item (or removes it when the item is no longer shown). */
	public synchronized void updateItem(Item2 item, ChangeType type, boolean light, boolean rebuild, RefreshOption option) {
		if (item == null || !enabled || item == building) {
			return;
		}
		if (option == RefreshOption.NOP && branches.containsKey(item) && !rebuild) {
			return;
		}
		drop(item);
		if (item.isVisible() && item.getParent() != null // an item of the document: one in a group of it
				&& (visibleIndices == null || visibleIndices.contains(documentItems().indexOf(item)))) {
			build(item);
		}
		if (host() != null) {
			host().redraw(); // its 2D drawing too
		}
	}

	public void updateItems(Collection<Item2> items, boolean light, boolean rebuild) {
		if (items == null) {
			return;
		}
		for (Item2 item : items) {
			updateItem(item, null, light, rebuild, null);
		}
	}

	/** Same as {@link #updateItems(Collection, boolean, boolean)}. */
	@SuppressWarnings("unchecked")
	public void apply(Set items, boolean light, boolean rebuild) {
		updateItems((Collection<Item2>) items, light, rebuild);
	}

	public synchronized void removeItem(Item2 item, ChangeType type, boolean refresh) {
		drop(item);
		selected.remove(item);
		secondary.remove(item);
	}

	/** Removes the branch group of one item. */
	public void detach(BranchItem branch, boolean refresh) {
		if (branch != null) {
			removeItem(branch.getItem(), null, refresh);
		}
	}

	/** Rebuilds the label of an item (its branch group). */
	public void refreshLabel(Item2 item) {
		updateItem(item, null, true, true, null);
	}

	/** Rebuilds the overlay of an item (its branch group). */
	public void updateOverlay(Item2 item) {
		updateItem(item, null, true, true, null);
	}

	// ---------------------------------------------------------------- items

	public synchronized boolean contains(Item2 item) {
		return branches.containsKey(item);
	}

	public synchronized Set<Item2> getItems() {
		return new LinkedHashSet<>(branches.keySet());
	}

	/** The group items shown (the markers of the assemblies). */
	public synchronized Set<SceneGroup> getMarkers() {
		Set<SceneGroup> markers = new LinkedHashSet<>();
		for (Item2 item : branches.keySet()) {
			if (item instanceof SceneGroup group) {
				markers.add(group);
			}
		}
		return markers;
	}

	private synchronized List<BranchItem> branchList() {
		return new ArrayList<>(branches.values());
	}

	/** Runs the action on each branch that can be picked. */
	public void forEachCandidate(Consumer<BranchItem> action) {
		for (BranchItem branch : branchList()) {
			if (branch.getGroup().getPickable()) {
				action.accept(branch);
			}
		}
	}

	/** Runs the action on each branch ({@code selectedOnly}: only on those of the selected items). */
	public void forEachSegment(Consumer<BranchItem> action, boolean selectedOnly) {
		for (BranchItem branch : branchList()) {
			if (!selectedOnly || selected.contains(branch.getItem())) {
				action.accept(branch);
			}
		}
	}

	/** Same as {@link #forEachSegment(Consumer, boolean)}. */
	public void visitBranches(Consumer<BranchItem> action, boolean selectedOnly) {
		forEachSegment(action, selectedOnly);
	}

	/**
	 * Runs the visitor on each item shown ({@code selectedOnly}: only the selected ones); the branches of
	 * the items for which it answers true are removed.
	 */
	public void visitItems(Predicate<Item2> visitor, boolean selectedOnly) {
		for (BranchItem branch : branchList()) {
			Item2 item = branch.getItem();
			if (selectedOnly && !selected.contains(item)) {
				continue;
			}
			if (visitor.test(item)) {
				drop(item);
			}
		}
	}

	/** The weight of an item in the scene (the number of points it adds), or 0 when it is not shown. */
	public int measure(Item2 item, boolean visibleOnly) {
		if (item == null || visibleOnly && !contains(item)) {
			return 0;
		}
		return item.weight();
	}

	/** The bounds of the items of the document (only those shown when {@code visibleOnly}). */
	public BoundingBox2 computeBounds(boolean visibleOnly) {
		BoundingBox2 bounds = new BoundingBox2();
		Collection<Item2> items = visibleOnly ? getItems() : documentItems();
		for (Item2 item : items) {
			BoundingBox2 box = item.getBounds();
			if (BoundingBox2.isValid(box)) {
				bounds.union(box);
			}
		}
		return bounds;
	}

	/** A short text that tells what the renderer shows. */
	public String describe(boolean withItems, boolean withGroups, boolean withBounds, boolean withDetails) {
		StringBuilder text = new StringBuilder(document != null ? document.getName() : "");
		if (withItems) {
			text.append(' ').append(getItems().size());
		}
		if (withGroups) {
			text.append(' ').append(getMarkers().size());
		}
		if (withBounds) {
			BoundingBox2 box = computeBounds(true);
			if (BoundingBox2.isValid(box)) {
				text.append(' ').append(box.getMin()).append(' ').append(box.getMax());
			}
		}
		if (withDetails) {
			text.append(' ').append(selected.size()).append(' ').append(states.size());
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- picking

	/** The item whose geometry lies under the pixel, or null. */
	public Item2 findItemAt(int x, int y) {
		GameHost host = host();
		if (host == null || !root.isLive()) {
			return null;
		}
		PickCanvas canvas = host.getPickCanvas();
		canvas.setShapeLocation(x, y);
		PickResult[] results;
		try {
			results = canvas.pickAllSorted();
		} catch (RuntimeException e) {
			return null;
		}
		if (results == null) {
			return null;
		}
		for (PickResult result : results) {
			Node node = result.getNode(PickResult.BRANCH_GROUP);
			for (BranchItem branch : branchList()) {
				if (branch.getGroup() == node) {
					return branch.getItem();
				}
			}
		}
		return null;
	}

	/** The item nearest along the ray of the request, as a pick state (in the document's coordinates). */
	public PickState pick(PickRequest request) {
		if (request == null || request.ray.origin == null || request.ray.direction == null) {
			return null;
		}
		MapScale transform = getTransform();
		MutablePoint3d origin = transform != null ? PathKey.toLocal(request.ray.origin, transform) : request.ray.origin;
		Vector3Double direction = transform != null ? PathKey.toLocal(request.ray.direction, transform)
				: request.ray.direction;
		PickState best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (BranchItem branch : branchList()) {
			Item2 item = branch.getItem();
			if (!branch.getGroup().getPickable()) {
				continue;
			}
			IntersectionResult hit = item.intersect(origin, direction);
			if (hit == null) {
				continue;
			}
			double distance = origin.distance(new MutablePoint3d(hit.getX(), hit.getY(), hit.getZ()));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = new PickState(hit);
				best.setPayload(item, PickMode2.ITEM);
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- selection

	/** Selects the items (adding to the selection when {@code additive}). */
	public synchronized void selectItems(Set<Item2> items, boolean additive) {
		if (!additive) {
			selected.clear();
		}
		if (items != null) {
			for (Item2 item : items) {
				if (branches.containsKey(item)) {
					selected.add(item);
				}
			}
		}
	}

	/** Sets the primary and secondary selections. */
	public synchronized void applySelection(List<Item2> primary, List<Item2> second) {
		selected.clear();
		secondary.clear();
		if (primary != null) {
			selected.addAll(primary);
		}
		if (second != null) {
			secondary.addAll(second);
		}
	}

	/** Selects the item when it belongs to this document; true when it did. */
	public synchronized boolean handleSelection(Document2 item) {
		if (item instanceof Item2 i && branches.containsKey(i)) {
			selected.clear();
			selected.add(i);
			return true;
		}
		return false;
	}

	public synchronized Set<Item2> getSelection() {
		return new LinkedHashSet<>(selected);
	}

	/** Hands each item shown to its own 2D paint, over the scene of the canvas. */
	public void paint(Graphics2D g) {
		GameHost host = host();
		if (host == null || !enabled) {
			return;
		}
		List<Item2> items = documentItems();
		for (int i = 0; i < items.size(); i++) {
			if (isShown(items.get(i), i)) {
				items.get(i).paint(host, g);
			}
		}
	}

	// ---------------------------------------------------------------- edits

	public synchronized void beginChange(Item2 item) {
		if (item != null) {
			changing.add(item);
		}
	}

	public void continueChange(Item2 item, ModelChangeEvent event) {
		if (item != null && changing.contains(item)) {
			updateItem(item, event != null ? event.getChangeType() : null, true, true, null);
		}
	}

	public void commitChange(Item2 item) {
		if (item != null) {
			updateItem(item, null, false, true, null);
		}
	}

	public synchronized void finishChange(Item2 item) {
		changing.remove(item);
	}

	/** Forgets the edits under way. */
	public synchronized void resetState() {
		changing.clear();
	}

	/** Builds what is pending. */
	public void finish() {
		update();
	}

	/** Same as {@link #finish()}. */
	public void flush() {
		finish();
	}

	// ---------------------------------------------------------------- states of point clouds

	/** Shows a point cloud state with the document ({@code replace}: instead of the states shown). */
	public synchronized void addState(AppState state, boolean replace) {
		if (state == null) {
			return;
		}
		if (replace) {
			reset();
		}
		if (!states.containsKey(state)) {
			ShapeContainer container = new ShapeContainer();
			container.setCapability(BranchGroup.ALLOW_DETACH);
			container.setUserData(state);
			states.put(state, container);
			root.addChild(container);
		}
	}

	/** Same as {@link #addState(AppState, boolean)}. */
	public void setState(AppState state, boolean replace) {
		addState(state, replace);
	}

	/** The container of a point cloud state shown with the document, or null. */
	public synchronized ShapeContainer getShape(AppState state) {
		return states.get(state);
	}

	/** Removes the point cloud states shown with the document. */
	public synchronized void reset() {
		for (ShapeContainer container : states.values()) {
			container.detach();
		}
		states.clear();
	}

	// ---------------------------------------------------------------- options

	public boolean isActive() {
		return enabled && document != null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			clear();
		} else {
			refresh();
		}
	}

	/** Shows only the items of the document at the given indices (null: all). */
	public void setVisibleIndices(List<Integer> indices) {
		this.visibleIndices = indices != null ? new ArrayList<>(indices) : null;
		dirty = true;
		refresh();
	}

	public void setPresets(List<Preset> presets) {
		this.presets = presets != null ? new ArrayList<>(presets) : new ArrayList<>();
		dirty = true;
	}

	/** Sets the presets and rebuilds the display. */
	public void applyPresets(List<Preset> presets) {
		setPresets(presets);
		refreshDisplay();
	}

	public List<Preset> getPresets() {
		return Collections.unmodifiableList(presets);
	}

	/** Sets what is drawn besides the items: their axes, the highlights, the filters. */
	public void applyDisplayFlags(boolean axes, boolean highlights, boolean filters) {
		boolean changed = axes != showAxes || highlights != showHighlights || filters != showFilters;
		this.showAxes = axes;
		this.showHighlights = highlights;
		this.showFilters = filters;
		if (changed) {
			refreshDisplay();
		}
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public boolean isShowFilters() {
		return showFilters;
	}

	/** The screen position of a point of the document (NaN when behind the eye). */
	public MutablePoint2d project(Tuple3Base point) {
		GameHost host = host();
		MapScale transform = getTransform();
		MutablePoint3d world = transform != null ? PathKey.toWorld(point, transform) : point.toPoint3d();
		return host != null ? host.project((Tuple3Base) world) : new MutablePoint2d(Double.NaN, Double.NaN);
	}
}
