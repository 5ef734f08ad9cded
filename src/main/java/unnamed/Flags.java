package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of features (filters, overlays) kept for the items of a document: features are added,
 * found by the function they wrap, changed and removed, and every change is dispatched to the
 * subclass and to the triggers registered with the set.
 */
public abstract class Flags {

	private static int[] codes;

	/** Shared state the background workers test; not set unless assigned. */
	public static int[] getCodes() {
		return codes;
	}

	public static void setCodes(int[] value) {
		codes = value;
	}

	public static boolean isPrimarySet() {
		return codes != null && codes.length > 0;
	}

	public static boolean isSecondarySet() {
		return codes != null && codes.length > 1;
	}

	/** Triggers run when the set asks its users to refresh. */
	public static final class Triggers {
		private final List<TriggerListener> listeners = new CopyOnWriteArrayList<>();

		public void register(TriggerListener listener) {
			listeners.add(listener);
		}

		public void fire() {
			for (TriggerListener listener : listeners) {
				listener.onTrigger();
			}
		}
	}

	protected List<AbstractFeature> items = new CopyOnWriteArrayList<>();
	protected Triggers registry;
	private boolean initialized;

	/** Prepares an empty set. */
	public void initialize() {
		items.clear();
	}

	/** Creates the triggers; returns whether the set was not initialized before. */
	public synchronized boolean init() {
		if (registry == null) {
			registry = new Triggers();
		}
		boolean first = !initialized;
		initialized = true;
		return first;
	}

	/** Runs after {@link #init()}. */
	public void postInit() {
	}

	public List<AbstractFeature> getItems() {
		return items;
	}

	/** A copy of the features. */
	public List<AbstractFeature> getFeatureList() {
		return new ArrayList<>(items);
	}

	public boolean containsFeature(AbstractFeature feature) {
		return feature != null && items.contains(feature);
	}

	/** The feature wrapping the function; null when there is none. */
	public AbstractFeature findFeature(ImplicitFunction function) {
		for (AbstractFeature feature : items) {
			if (feature.getHost() == function || (feature.getHost() != null && feature.getHost().equals(function))) {
				return feature;
			}
		}
		return null;
	}

	public boolean containsFunction(ImplicitFunction function) {
		return findFeature(function) != null;
	}

	/** Whether the item can be added: it must be a function. */
	public boolean canAccept(Item2 item) {
		return item instanceof ImplicitFunction;
	}

	/** Whether features can be added by the user. */
	public boolean canAdd(List<AbstractFeature> list) {
		return true;
	}

	/** Adds a feature for the item; false when it cannot be added or is there already. */
	public boolean addNode(Item2 item) {
		return false;
	}

	/** Adds the feature and tells about it. */
	public boolean addFeature(AbstractFeature feature) {
		return insertFeature(feature, true);
	}

	/**
	 * Adds the feature unless it is there already; with {@code notify}, tells about it. A function has
	 * one feature ({@link #findFeature} and {@link #removeFunction} find one): the new feature takes the
	 * place of the one the function had.
	 */
	public boolean insertFeature(AbstractFeature feature, boolean notify) {
		if (feature == null || items.contains(feature)) {
			return false;
		}
		AbstractFeature previous = findFeature(feature.getHost());
		if (previous != null) {
			items.set(items.indexOf(previous), feature);
		} else {
			items.add(feature);
		}
		if (notify) {
			fireChange(List.of(feature), ChangeKind3.ADD);
		}
		return true;
	}

	/** Adds the features; with {@code notify}, tells about them. */
	public void addFeatures(List<AbstractFeature> list, boolean notify) {
		List<AbstractFeature> added = new ArrayList<>();
		for (AbstractFeature feature : list) {
			if (insertFeature(feature, false)) {
				added.add(feature);
			}
		}
		if (notify && !added.isEmpty()) {
			fireChange(added, ChangeKind3.ADD);
		}
	}

	/** Removes the feature wrapping the function; false when there is none. */
	public boolean removeFunction(ImplicitFunction function) {
		AbstractFeature feature = findFeature(function);
		if (feature == null) {
			return false;
		}
		items.remove(feature);
		fireChange(List.of(feature), ChangeKind3.REMOVE);
		return true;
	}

	/** Tells that the feature changed, in the context of the given features. */
	public void updateFeature(AbstractFeature feature, List<AbstractFeature> context) {
		if (feature != null) {
			onFeatureChanged(feature, ChangeKind3.MODIFY);
		}
	}

	/** Called when a feature changed; returns whether it is one of this set. */
	public boolean onFeatureChanged(AbstractFeature feature, ChangeKind3 kind) {
		boolean known = containsFeature(feature);
		if (known && registry != null) {
			registry.fire();
		}
		return known;
	}

	/** Asks the users of the features to refresh them. */
	public void refreshItems(List<AbstractFeature> list) {
		if (registry != null) {
			registry.fire();
		}
	}

	/** Tells the triggers and the session's views about a change of the features. */
	public void fireChange(List<? extends AbstractFeature> list, ChangeKind3 kind) {
		if (registry != null) {
			registry.fire();
		}
		AppContext.ifAvailable(AppContext::refresh);
	}

	/** Handles an event about the features. */
	protected void dispatchEvent(List<? extends AbstractFeature> list, ChangeType event) {
	}

	public void handleStateChange(Binding binding) {
	}

	public void handleUpdate(Options3 options) {
	}

	/** Applies the set to a panorama view; returns whether it changed the view. */
	protected abstract boolean applyChange(PanoramaView view, boolean active);

	public abstract String getTypeName();

	public abstract String getLabel();

	public abstract String getHelpText();

	public abstract String getShortName();

	/** The owner of the set; none by default. */
	public Object getOwner() {
		return null;
	}

	/** Drops every feature. */
	public void dispose() {
		items.clear();
	}

	/** Marks the features to be shown again. */
	public void invalidate() {
		if (registry != null) {
			registry.fire();
		}
	}
}
