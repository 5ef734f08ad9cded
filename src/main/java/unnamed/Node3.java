package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import geometry.MapScale;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

/**
 * A node of an octree over a box of space (tiles of a point cloud, chunks of a layer): its bounds,
 * its parent and its children (each in one octant), its level, the candidates (items) it holds, and
 * what it belongs to (the layer, the owner and the context of the tree). Subclasses that hold points
 * implement {@link PointSource}; the searches of this class then look at those points.
 */
public class Node3 {

	private static final AtomicLong ids = new AtomicLong();
	/** Whether the trees are read in their optimised form (a setting). */
	private static boolean flag;
	/** The name of the tree being built; none unless reported. */
	private static String currentName;
	/** The seed of the trees; none unless set. */
	private static Settings4[] seed;

	private final long id = ids.incrementAndGet();
	private BoundingBox2 bounds;
	private BoundingBox2 cachedBounds;
	private Node3 parent;
	/** The children that are set, each at its own octant. */
	protected final List<Node3> children = new CopyOnWriteArrayList<>();
	/** The candidates (items) held by this node itself. */
	private final List<Candidate> candidates = new CopyOnWriteArrayList<>();
	private byte octant = -1;
	/** The level of the node when it has no parent. */
	private byte level;
	private int state;
	private long changeStamp;
	private ChunkLayer layer;
	private Object owner;
	protected Candidate2 context;
	private AbstractPanel view;
	private boolean active = true;

	public Node3(BoundingBox2 bounds) {
		this.bounds = bounds;
		this.changeStamp = System.currentTimeMillis();
	}

	/** A copy of {@code other}'s bounds, place in the tree and state, without children. */
	public Node3(Node3 other) {
		this.bounds = other.bounds;
		this.parent = other.parent;
		this.octant = other.octant;
		this.level = other.level;
		this.state = other.state;
		this.layer = other.layer;
		this.owner = other.owner;
		this.context = other.context;
		this.active = other.active;
		this.changeStamp = other.changeStamp;
	}

	public Node3 copy() {
		return new Node3(this);
	}

	// ------------------------------------------------------------------ settings and reports

	public static boolean isFlagSet() {
		return flag;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	public static Settings4[] getSeed() {
		return seed;
	}

	public static void setSeed(Settings4[] value) {
		seed = value;
	}

	/** The name of the tree being built, as last reported; null when none was. */
	public static String currentName() {
		return currentName;
	}

	/** Reports the name of the tree being built. */
	public static void report(String name) {
		currentName = name;
	}

	// ------------------------------------------------------------------ identity

	public long getId() {
		return id;
	}

	/** The code of the node: the octants from the root down to it. */
	public String getCode() {
		StringBuilder code = new StringBuilder();
		for (Node3 n = this; n != null && n.octant >= 0; n = n.parent) {
			code.insert(0, n.octant);
		}
		return code.toString();
	}

	public String getLabel() {
		return getLevel() + ":" + getCode();
	}

	/** The name of the node in reports: its label. */
	public String getName() {
		return getLabel();
	}

	public int getIndex() {
		return octant;
	}

	public void setOctant(byte octant) {
		this.octant = octant;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		touch();
	}

	/**
	 * Gives {@code state} to the node, and to the nodes below it when {@code down} is set and to those
	 * above it when {@code up} is set.
	 */
	public void applyState(byte state, boolean down, boolean up) {
		setState(state);
		if (down) {
			for (Node3 child : children) {
				child.applyState(state, true, false);
			}
		}
		if (up && parent != null) {
			parent.applyState(state, false, true);
		}
	}

	public long getChangeStamp() {
		return changeStamp;
	}

	protected void touch() {
		changeStamp = System.currentTimeMillis();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	// ------------------------------------------------------------------ the tree

	public Object getOwner() {
		return owner != null ? owner : parent != null ? parent.getOwner() : null;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public Candidate2 getContext() {
		return context != null ? context : parent != null ? parent.getContext() : null;
	}

	public void setContext(Candidate2 context) {
		this.context = context;
	}

	/** Whether the node or one of its parents has a context. */
	public boolean hasConfig() {
		return getContext() != null;
	}

	public ChunkLayer getLayer() {
		return layer != null ? layer : parent != null ? parent.getLayer() : null;
	}

	public void setLayer(ChunkLayer layer) {
		this.layer = layer;
	}

	/** The document of the tree: the owner's when it is a document, else that of the point cloud it belongs to. */
	public Document3 getDocument() {
		Object o = getOwner();
		return o instanceof Document3 d ? d : getContext() instanceof Bounds2 cloud ? cloud.getContext() : null;
	}

	public AbstractPanel getView() {
		return view;
	}

	public void setView(AbstractPanel view) {
		this.view = view;
	}

	public Node3 getParent() {
		return parent;
	}

	/** Hangs the node under {@code parent} (null: makes it a root); it leaves its former parent. */
	public void setParent(Node3 parent) {
		if (this.parent == parent) {
			return;
		}
		if (this.parent != null) {
			this.parent.children.remove(this);
			this.parent.clearBoundsCache();
		}
		this.parent = null;
		if (parent != null) {
			parent.setChild(octant >= 0 ? octant : parent.octantOf(getBounds()), this);
		}
	}

	/** The depth of the node: its own level at a root, one more than its parent's below. */
	public int getLevel() {
		return parent != null ? parent.getLevel() + 1 : level;
	}

	/** Sets the level the node has as a root. */
	public void setLevel(byte level) {
		this.level = level;
		touch();
	}

	/** Brings the node and those below it up to date after a change of place in the tree. */
	public void update() {
		clearBoundsCache();
		touch();
		for (Node3 child : children) {
			child.update();
		}
	}

	/** Empties the node: its candidates and its children go. */
	public void reset() {
		candidates.clear();
		removeAllChildren();
	}

	public int getDepth() {
		return getLevel();
	}

	/** The child at the octant {@code index}; null when none is set there. */
	public Node3 getChild(int index) {
		for (Node3 child : children) {
			if (child.octant == index) {
				return child;
			}
		}
		return null;
	}

	public Node3 childAt(int index) {
		return getChild(index);
	}

	public Node3 childAt(byte octant) {
		return getChild(octant);
	}

	/** Puts {@code child} at {@code octant} (null: empties the octant). */
	public void setChild(byte octant, Node3 child) {
		Node3 old = getChild(octant);
		if (old != null && old != child) {
			old.parent = null;
			children.remove(old);
		}
		if (child != null) {
			if (child.parent != null && child.parent != this) {
				child.parent.children.remove(child);
				child.parent.clearBoundsCache();
			}
			child.parent = this;
			child.octant = octant;
			if (!children.contains(child)) {
				children.add(child);
			}
		}
		clearBoundsCache();
		touch();
	}

	/** Puts {@code child} at the octant of its centre. */
	public void addChild(Node3 child) {
		if (child == null) {
			return;
		}
		byte o = child.octant >= 0 ? child.octant : octantOf(child.getBounds());
		setChild(o, child);
	}

	private byte octantOf(BoundingBox2 box) {
		if (!BoundingBox2.isValid(bounds) || !BoundingBox2.isValid(box)) {
			for (byte i = 0; i < 8; i++) {
				if (getChild(i) == null) {
					return i;
				}
			}
			return 0;
		}
		double cx = 0.5 * (bounds.getMin().x + bounds.getMax().x);
		double cy = 0.5 * (bounds.getMin().y + bounds.getMax().y);
		double cz = 0.5 * (bounds.getMin().z + bounds.getMax().z);
		double bx = 0.5 * (box.getMin().x + box.getMax().x);
		double by = 0.5 * (box.getMin().y + box.getMax().y);
		double bz = 0.5 * (box.getMin().z + box.getMax().z);
		return (byte) ((bx >= cx ? 1 : 0) | (by >= cy ? 2 : 0) | (bz >= cz ? 4 : 0));
	}

	/** The children that are set. */
	public List<Node3> getChildren() {
		return new ArrayList<>(children);
	}

	public int numChildren() {
		return children.size();
	}

	public void removeAllChildren() {
		for (Node3 child : children) {
			child.parent = null;
		}
		children.clear();
		clearBoundsCache();
		touch();
	}

	public void forEachChild(Consumer<? super Node3> action) {
		for (Node3 child : children) {
			action.accept(child);
		}
	}

	/** Gives this node and each node below it to {@code action}. */
	public void visit(Consumer<? super Node3> action) {
		action.accept(this);
		for (Node3 child : children) {
			child.visit(action);
		}
	}

	/**
	 * Gives this node and the nodes below it, from the top down, to {@code visitor}; the nodes below
	 * a node are visited only when the visitor answers true for it.
	 */
	public void forEachCandidate(Predicate<? super Node3> visitor) {
		if (visitor.test(this)) {
			for (Node3 child : children) {
				child.forEachCandidate(visitor);
			}
		}
	}

	// ------------------------------------------------------------------ candidates

	/**
	 * Adds {@code candidate} to the tree below this node: to the child whose box holds the candidate's
	 * box, else to this node. A node that then holds more than {@link ChunkLayer#capacity} candidates
	 * and is above {@link ChunkLayer#level} hands those that fit in one octant down to new children.
	 */
	public void add(Candidate candidate) {
		if (candidate == null) {
			return;
		}
		BoundingBox2 box = candidate.getBox();
		for (Node3 child : children) {
			if (holds(child.getBounds(), box)) {
				child.add(candidate);
				clearBoundsCache();
				return;
			}
		}
		candidates.add(candidate);
		clearBoundsCache();
		touch();
		if (candidates.size() > ChunkLayer.capacity && getLevel() < ChunkLayer.level) {
			split();
		}
	}

	/** Moves the candidates that fit in one octant to the child there, made when missing. */
	private void split() {
		if (!BoundingBox2.isValid(bounds)) {
			return;
		}
		for (Candidate candidate : candidates) {
			BoundingBox2 box = candidate.getBox();
			if (!BoundingBox2.isValid(box)) {
				continue;
			}
			byte o = octantOf(box);
			BoundingBox2 childBox = childBounds(o);
			if (!holds(childBox, box)) {
				continue;
			}
			Node3 child = getChild(o);
			if (child == null) {
				ChunkLayer chunkLayer = getLayer();
				child = chunkLayer != null ? chunkLayer.createChunk(childBox) : new Node3(childBox);
				setChild(o, child);
			}
			candidates.remove(candidate);
			child.add(candidate);
		}
		clearBoundsCache();
	}

	/** Whether {@code outer} holds all of {@code inner}. */
	private static boolean holds(BoundingBox2 outer, BoundingBox2 inner) {
		if (!BoundingBox2.isValid(outer) || !BoundingBox2.isValid(inner)) {
			return false;
		}
		return inner.getMin().x >= outer.getMin().x && inner.getMin().y >= outer.getMin().y
				&& inner.getMin().z >= outer.getMin().z && inner.getMax().x <= outer.getMax().x
				&& inner.getMax().y <= outer.getMax().y && inner.getMax().z <= outer.getMax().z;
	}

	/** The number of candidates this node holds itself. */
	public long getCount() {
		return candidates.size();
	}

	/** Gives each candidate this node holds itself to {@code action}. */
	public void forEachItem(Consumer<? super Candidate> action) {
		for (Candidate candidate : candidates) {
			action.accept(candidate);
		}
	}

	/**
	 * The candidates below this node that {@code filter} takes and that the pick viewport {@code view}
	 * sees, each as a pick at the centre of its box (placed by {@code scale}, the transform of the
	 * tree's document, when there is one), coming from {@code source}. The nodes whose content the
	 * view does not see at {@code minSize} pixels are skipped. With {@code drillDown} all picks are
	 * given, nearest first; without, only the nearest.
	 */
	public List<PickState> pick(Viewport view, Viewport2 source, Predicate<Candidate> filter, MapScale scale, boolean drillDown,
			int minSize) {
		List<PickState> picks = new ArrayList<>();
		if (view == null || !view.hasTarget()) {
			return picks;
		}
		forEachCandidate(node -> {
			BoundingBox2 content = node.getBounds(true);
			if (!view.isVisibleTo(content, minSize)) {
				return false;
			}
			node.forEachItem(candidate -> {
				if (filter != null && !filter.test(candidate)) {
					return;
				}
				BoundingBox2 box = candidate.getBox();
				if (!BoundingBox2.isValid(box) || view.visibilityScore(box) <= 0) {
					return;
				}
				MutablePoint3d center = new MutablePoint3d(box.getCenter());
				if (scale != null) {
					scale.transform(center);
				}
				PickState pick = new PickState(center, PickPolicy.DEFAULT);
				pick.setPayload(candidate, PickMode2.ITEM);
				pick.source = source;
				picks.add(pick);
			});
			return true;
		});
		MutablePoint3d eye = view.getSourceWorld();
		if (eye != null && picks.size() > 1) {
			PickState.sortByDistance(picks, eye);
			if (!drillDown) {
				picks.subList(1, picks.size()).clear();
			}
		}
		return picks;
	}

	// ------------------------------------------------------------------ bounds

	public BoundingBox2 getBounds() {
		return bounds;
	}

	public void setBounds(BoundingBox2 bounds) {
		this.bounds = bounds;
		clearBoundsCache();
	}

	/** The bounds of the node, or those of its children together when {@code content} is set. */
	public BoundingBox2 getBounds(boolean content) {
		if (!content) {
			return bounds;
		}
		if (cachedBounds == null) {
			cachedBounds = getStats(true);
		}
		return cachedBounds;
	}

	/** The bounds of the content below the node (the children's), or the node's own box. */
	public BoundingBox2 getStats(boolean content) {
		if (!content) {
			return bounds;
		}
		BoundingBox2 box = null;
		for (Candidate candidate : candidates) {
			BoundingBox2 b = candidate.getBox();
			if (BoundingBox2.isValid(b)) {
				if (box == null) {
					box = new BoundingBox2();
				}
				box.include(b);
			}
		}
		for (Node3 child : children) {
			BoundingBox2 b = child.getBounds(true);
			if (BoundingBox2.isValid(b)) {
				if (box == null) {
					box = new BoundingBox2();
				}
				box.include(b.getMin().x, b.getMin().y, b.getMin().z);
				box.include(b.getMax().x, b.getMax().y, b.getMax().z);
			}
		}
		return box != null ? box : bounds;
	}

	public void clearBoundsCache() {
		cachedBounds = null;
		if (parent != null) {
			parent.clearBoundsCache();
		}
	}

	/** The box of the octant {@code octant}: the eighth of the node's box on that side of its centre. */
	public BoundingBox2 childBounds(byte octant) {
		double[] lo = { bounds.getMin().x, bounds.getMin().y, bounds.getMin().z };
		double[] hi = { bounds.getMax().x, bounds.getMax().y, bounds.getMax().z };
		BoundingBox2 box = new BoundingBox2();
		double[] a = new double[3];
		double[] b = new double[3];
		for (int axis = 0; axis < 3; axis++) {
			double mid = 0.5 * (lo[axis] + hi[axis]);
			boolean upper = (octant & (1 << axis)) != 0;
			a[axis] = upper ? mid : lo[axis];
			b[axis] = upper ? hi[axis] : mid;
		}
		box.include(a[0], a[1], a[2]);
		box.include(b[0], b[1], b[2]);
		return box;
	}

	/** The sizes of the node's box. */
	public double[] getDimensions() {
		if (!BoundingBox2.isValid(bounds)) {
			return new double[3];
		}
		return new double[] { bounds.getSizeX(), bounds.getSizeY(), bounds.getSizeZ() };
	}

	/** The size of the node: the largest side of its box. */
	public double getSize() {
		double[] d = getDimensions();
		return Math.max(d[0], Math.max(d[1], d[2]));
	}

	// ------------------------------------------------------------------ points

	/** The number of points below the node. */
	public long getPointCount() {
		long count = this instanceof PointSource source ? source.getCount() : 0L;
		for (Node3 child : children) {
			count += child.getPointCount();
		}
		return count;
	}

	/** {@code creator} applied to each point of the node. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List collect(Function creator) {
		List list = new ArrayList();
		if (this instanceof PointSource source) {
			Iterator<Point2> it = source.iteratorAt(1);
			while (it != null && it.hasNext()) {
				list.add(creator.apply(it.next()));
			}
		}
		return list;
	}

	/** Adds to {@code nodes} the nodes below this one that {@code filter} takes and whose boxes the ray meets. */
	@SuppressWarnings("unchecked")
	public <N extends Node3> void collectAlongRay(MutablePoint3d origin, Vector3Double dir, Predicate<Node3> filter, Set<N> nodes) {
		if (!hitByRay(getBounds(), origin, dir)) {
			return;
		}
		if (filter == null || filter.test(this)) {
			nodes.add((N) this);
		}
		for (Node3 child : children) {
			child.collectAlongRay(origin, dir, filter, nodes);
		}
	}

	private static boolean hitByRay(BoundingBox2 box, MutablePoint3d o, Vector3Double d) {
		if (!BoundingBox2.isValid(box)) {
			return false;
		}
		double[] origin = { o.x, o.y, o.z };
		double[] dir = { d.x, d.y, d.z };
		double[] lo = { box.getMin().x, box.getMin().y, box.getMin().z };
		double[] hi = { box.getMax().x, box.getMax().y, box.getMax().z };
		double tNear = Double.NEGATIVE_INFINITY, tFar = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			if (dir[i] == 0.0) {
				if (origin[i] < lo[i] || origin[i] > hi[i]) {
					return false;
				}
				continue;
			}
			double t1 = (lo[i] - origin[i]) / dir[i];
			double t2 = (hi[i] - origin[i]) / dir[i];
			tNear = Math.max(tNear, Math.min(t1, t2));
			tFar = Math.min(tFar, Math.max(t1, t2));
		}
		return tNear <= tFar && tFar >= 0.0;
	}

	/**
	 * The point of the nodes below this one nearest to the ray from {@code origin} along {@code dir},
	 * within {@code length} along the ray and {@code threshold} from it; null when there is none.
	 * {@code ignore} is a distance from the origin within which points are skipped, {@code visibleOnly}
	 * keeps to active nodes, {@code filter} chooses the points and {@code tileFilter} the nodes.
	 */
	public Point2 pickWithin(MutablePoint3d origin, Vector3Double dir, double length, double threshold, double ignore,
			boolean visibleOnly, Predicate<Point2> filter, Predicate<Point2> tileFilter) {
		Vector3Double d = new Vector3Double(dir);
		if (d.length() == 0.0) {
			return null;
		}
		d.normalize();
		Point2[] best = { null };
		double[] bestDistance = { threshold };
		visit(node -> {
			if (visibleOnly && !node.isActive() || !(node instanceof PointSource source)) {
				return;
			}
			Iterator<Point2> it = source.iteratorAt(1);
			while (it != null && it.hasNext()) {
				Point2 p = it.next();
				if (filter != null && !filter.test(p) || tileFilter != null && !tileFilter.test(p)) {
					continue;
				}
				double px = p.getX() - origin.x, py = p.getY() - origin.y, pz = p.getZ() - origin.z;
				double t = px * d.x + py * d.y + pz * d.z;
				if (t < ignore || t > length) {
					continue;
				}
				double qx = px - t * d.x, qy = py - t * d.y, qz = pz - t * d.z;
				double distance = Math.sqrt(qx * qx + qy * qy + qz * qz);
				if (distance <= bestDistance[0]) {
					bestDistance[0] = distance;
					best[0] = p;
				}
			}
		});
		return best[0];
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
