/*
 * Builds point predicates from a group of isolation and category filters, and manages which items
 * are isolated or excluded. Filters live in the inherited item list. Mode changes go through
 * setMode or updateMode into updateRule and applyRule, which fire change events. buildPredicate
 * splits the list into containers (isolates) and the rest (excludes). combinePredicates then
 * merges the isolates by the group operator and ANDs each exclude on top. Plain items are isolated
 * through a generated WrappedItem, recorded in a weak map so that findFeature can reach the item's
 * filter from the original function. A static context array, when set, changes how items are
 * grouped and how predicates are combined.
 */
package filter;

import geometry.Matrix4;
import geometry.Matrix4Double;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javafx.util.Pair;

import unnamed.AbstractFeature;
import unnamed.AppContext3;
import unnamed.Attribute;
import unnamed.Binding;
import unnamed.BoundingBox2;
import unnamed.ChangeKind3;
import unnamed.ChangeType;
import unnamed.ChildWrapper;
import unnamed.ChunkLayer;
import unnamed.Containment;
import unnamed.CollectionUtil;
import unnamed.Document3;
import unnamed.FilterNode;
import unnamed.Flags;
import unnamed.ImplicitFunction;
import unnamed.Item2;
import unnamed.Owner;
import unnamed.Log;
import unnamed.Options3;
import unnamed.PanoramaView;
import unnamed.PathKey;
import unnamed.Point2;
import unnamed.SetMode;
import unnamed.Settings4;
import unnamed.TransformUtil;
import unnamed.WrappedItem;

// FilterGroup implements filters for a set of items, and controls if
// any of them is applied and whether the disjunction or the intersection
// of their predicates needs to be used.

public class FilterGroup extends Flags {

  /**
   * Shared sentinel instances: combinePredicates compares against them by identity to drop a no-op
   * filter or to short-circuit to an empty result.
   */
  public static final Predicate<Point2> MATCH_ALL = p -> true;
  public static final Predicate<Point2> MATCH_NONE = p -> false;

  private SetMode operator = SetMode.UNION;  // union (logical or) by default

  /** The wrapper each item was isolated or excluded through: its filter is the item's filter. */
  private final Map<ImplicitFunction, WrappedItem> wrappers = new WeakHashMap<>();

  public FilterGroup() {
    initialize();
  }

  public SetMode getOperator() { return operator; }
  /**
   * Every filter's contribution depends on the operator, so all items are reported as modified.
   */
  public void setOperator(SetMode op) {
    operator = op;
    fireChange(getItems(), ChangeKind3.MODIFY);
  }

  /**
   * A null rule becomes NONE, which makes the filter match everything. Events fire only if the
   * filter belongs to this group, yet the method still returns true when it does not.
   */
  public boolean applyRule(@TypeUseMarker IsolationFilter filter, @TypeUseMarker IsolationMode rule) {
    if (filter == null) return false;  // safeguard
    
    if (rule == null) rule = IsolationMode.NONE;
    filter.setMode(rule);
    if (containsFeature(filter)) {
      fireChange(getItems(), ChangeKind3.MODIFY);
      updateFeature(filter, getItems());
    }
    return true;
  }

  @Override
  protected void dispatchEvent(@TypeUseAnnotation List<? extends AbstractFeature> list, ChangeType event) {
    // The event is the same for every element, so either the whole list is collected or none of it
    // is. Only RECALCULATE_SHAPE triggers a MODIFY event and a refresh.
    List<AbstractFeature> filters = new ArrayList<AbstractFeature>();
    boolean i = false;;
    for (AbstractFeature f : list)
      switch (event) {
      case RECALCULATE_SHAPE:
        filters.add(f);
        i = true;
      }

    if (!CollectionUtil.isEmpty(filters)) {
      fireChange(filters, ChangeKind3.MODIFY);
    }
    if (i) refreshItems(getItems());
  }

  @Override
  public boolean canAdd(List<AbstractFeature> list) { return false; }

  @Override
  public void handleStateChange(Binding h) {
    super.handleStateChange(h);
    switch (h.getConfig()) {
    default:
      break;
    }
  }

  @Override
  public void handleUpdate(Options3 v) {
    super.handleUpdate(v);
    // Failures in handling the update are logged with their stack trace and not rethrown.
    try
      {
      switch (v.getChangeType()) {
        default:
          break;
      }
    } catch (Exception e) {
        Log.LOG.error(labels[2]);
        Log.LOG.error(Log.stackTrace(e));
    }
  }

  @Override
  protected boolean applyChange(PanoramaView pov, boolean active) { return false; }

  @Override
  public String getTypeName() { return labels[3]; }

  @Override
  public String getLabel() { return labels[0]; }

  @Override
  public String getHelpText() { return labels[1]; }

  public boolean addItem(@TypeUseAnnotation ImplicitFunction fn, @TypeUseAnnotation PathKey key) {
    return addFeature(new IsolationFilter(fn, key));
  }

  /** Isolates the function, in the coordinates of its item when it is one (else in world coordinates). */
  public boolean addItem(@TypeUseAnnotation ImplicitFunction fn) {
    // Non-item functions get a null path key.
    return addItem(fn, fn instanceof Item2 ? ((Item2) fn).getPathKey() : null);
  }

  public boolean addItemWithMode(@TypeUseAnnotation ImplicitFunction fn, @TypeUseAnnotation PathKey key, IsolationMode mode) {
    return addFeature(new IsolationFilter(fn, key, mode));
  }

  @Override
  public List<AbstractFeature> getItems() {
    return items;
  }

  /**
   * Category filters count under every mode except ISOLATE. So countExcluded and getExcluded
   * include them, and so does a query for NONE.
   */
  public List<AbstractFeature> getItemsByMode(IsolationMode mode) {
    List<AbstractFeature> items = getItems();
    List<AbstractFeature> modeItems = new ArrayList<>(items.size());
    for (AbstractFeature item : items) {
      if (item instanceof IsolationFilter && ((IsolationFilter) item).mode == mode
          || item instanceof CategoryFilter && mode != IsolationMode.ISOLATE) {
        modeItems.add(item);
      }
    }
    return modeItems;
  }

  public int countIsolated() { return getItemsByMode(IsolationMode.ISOLATE).size(); }
  public int countExcluded() { return getItemsByMode(IsolationMode.EXCLUDE).size(); }

  public List<AbstractFeature> getExcluded() {
    return getItemsByMode(IsolationMode.EXCLUDE);
  }

  public List<AbstractFeature> getIsolated() {
    return getItemsByMode(IsolationMode.ISOLATE);
  }

  @Override
  public String getShortName() { return labels[4]; }

  @Override
  public boolean addNode(Item2 fn) {
    // Refuses a function already wrapped by a filter here, so one item never gets two filters.
    if (!canAccept(fn) || containsFunction((ImplicitFunction) fn)) return false;
    return insertFeature(new IsolationFilter(fn, fn.getPathKey()), true);
  }

  /** The feature wrapping the function, or that of the wrapper the item was isolated or excluded through. */
  @Override
  public AbstractFeature findFeature(ImplicitFunction fn) {
    // The wrapper lookup runs only when no filter wraps the function directly. An item isolated
    // through a generated wrapper then resolves to the wrapper's filter.
    AbstractFeature found = super.findFeature(fn);
    WrappedItem wrapper = found == null ? wrappers.get(fn) : null;
    return wrapper != null ? super.findFeature(wrapper) : found;
  }

  /** The filter of the item, or null when it has none. */
  public FilterNode find(Item2 item) {
    return findFeature((ImplicitFunction) item);
  }

  /** Tells the filters that the function changed; false when no filter wraps it. */
  public boolean updateNode(ImplicitFunction fn) {
    AbstractFeature feature = findFeature(fn);
    // Short-circuits, so no change is signalled when the function has no filter.
    return feature != null && onFeatureChanged(feature, ChangeKind3.MODIFY);
  }

  /** Drops every filter and tells about it. */
  public void reset() {
    // The list is copied before clearing so listeners receive the removed filters. No event fires
    // when the group was already empty.
    List<AbstractFeature> removed = new ArrayList<>(getItems());
    getItems().clear();
    if (!removed.isEmpty()) {
      fireChange(removed, ChangeKind3.REMOVE);
    }
  }

  public Predicate<Point2> getPredicate() {
    // Returns null when the group has no filters, so callers must treat null as "no filtering".
    return buildPredicate(getItems(), getOperator(), null, null, null);
  }

  public Predicate<Point2> getFilteredPredicate(Predicate<Point2> predicate, BoundingBox2 bbx, Document3 doc) {
    return buildPredicate(getItems(), getOperator(), predicate, bbx, doc);
  }

  @Override
  public Owner getOwner() { return null; }

  public boolean isExcluded(ImplicitFunction fn) {
    AbstractFeature find = findFeature(fn);
    // Decided by the container flag, not the stored mode: any non-container isolation filter
    // counts as excluded.
    return find instanceof IsolationFilter ? !((IsolationFilter) find).isContainer() : false;
  }

  public boolean isIsolated(ImplicitFunction fn) {
    AbstractFeature find = findFeature(fn);
    return find instanceof IsolationFilter ? ((IsolationFilter) find).isContainer() : false;
  }

  public static Predicate<Point2> buildDefaultPredicate(List<AbstractFeature> items, SetMode operator, Predicate<Point2> predicate) {
    return buildPredicate(items, operator, predicate, null, null);
  }

  public static Predicate<Point2> buildPredicate(List<AbstractFeature> items, SetMode operator, Predicate<Point2> predicate,
                                                 @TypeUseMarker BoundingBox2 bbx, Document3 doc) {
    Settings4[] ctx = FilterGroup.getContext();
    // Empty or null input yields null rather than MATCH_ALL.
    if (CollectionUtil.isEmpty(items)) return null;   // no items

    List<AbstractFeature> group0 = new ArrayList<>();
    List<AbstractFeature> group1 = new ArrayList<>();
    for (AbstractFeature item: items) {
      // With no context, non-selectable items are skipped. Containers go only to the isolate group
      // and all others to the exclude group. With a context set, nothing is skipped and containers
      // land in both groups.
      if (!item.isSelectable() && ctx == null) continue;       // skip non-selectable
      if (item.isContainer()) {
        group0.add(item);
        if (ctx == null) continue;
      }
      group1.add(item);
    }
    return combinePredicates(group0, group1, operator, predicate, bbx, doc);
  }

  public static Predicate<Point2> distancePredicate(Item2 isolate, double d) {
    if (isolate == null) return null;
    return new MaxDistanceFilter(isolate, d);
  }

  public static Predicate<Point2> rangePredicate(Item2 isolate, double min, double max) {
    if (isolate == null) return null;
    return new RangeFilter(isolate, min, max);
  }

  public static Predicate<Point2> rangeOutsidePredicate(Item2 isolate, double min, double max) {
    if (isolate == null) return null;
    return new ValueRangeFilter(isolate, min, max);
  }

  public static Predicate<Point2> layerPredicate(ChunkLayer layer) {
    if (layer == null) return null;
    return new ContainmentFilter(layer);
  }

  public static Predicate<Point2> combineDefaultPredicates(List<AbstractFeature> group0, List<AbstractFeature> group1,
                                                    SetMode operator, Predicate<Point2> predicate) {
    return combinePredicates(group0, group1, operator, predicate, null, null);
  }

  public static Predicate<Point2> combinePredicates(List<AbstractFeature> group0, List<AbstractFeature> group1,
    SetMode operator, Predicate<Point2> predicate, @TypeUseMarker BoundingBox2 bbx, Document3 doc) {
    Settings4[] ctx = FilterGroup.getContext();
    // The caller's predicate seeds the result. When it is null, the first usable item predicate
    // becomes the seed.
    Predicate<Point2> current = predicate;
    if (group0 != null) {
      for (AbstractFeature item: group0) {
        Predicate<Point2> itemPredicate = itemPredicate(item, IsolationMode.ISOLATE, bbx, doc);
        // Without a context, null and MATCH_ALL predicates add nothing and are skipped.
        if (itemPredicate == null || (itemPredicate == MATCH_ALL && ctx == null)) continue;
        else {
          if (itemPredicate == MATCH_NONE) {
            // An empty isolate empties the result under intersection, or when it is the only
            // isolate. Under union it is kept only as the seed when nothing came before, so later
            // isolates are ORed onto it.
            if (operator == SetMode.INTERSECTION || group0.size() == 1) return MATCH_NONE;
            if (current != null) continue;
            current = itemPredicate;
            if (ctx == null) continue;
          }
          if (current == null) {
            current = itemPredicate;
            if (ctx == null) continue;
          }
          // Example with no context: isolates A and B under UNION give A.or(B); under INTERSECTION
          // they give A.and(B).
          if (operator == SetMode.INTERSECTION) {
            current = current.and(itemPredicate);
            if (ctx == null) continue;
          }

          current = current.or(itemPredicate);
        }
      }
    }

    if (group1 != null) {
      for (AbstractFeature item: group1) {
        Predicate<Point2> itemPredicate = itemPredicate(item, IsolationMode.EXCLUDE, bbx, doc);
        if (itemPredicate == null || (itemPredicate == MATCH_ALL && ctx == null)) continue;
        else {
          // Excludes are always ANDed. One that rejects everything makes the whole result
          // MATCH_NONE whatever came before.
          if (itemPredicate == MATCH_NONE) return MATCH_NONE;
          if (current == null) {
            current = itemPredicate;
            if (ctx == null) continue;
          }
          current = current.and(itemPredicate);
        }
      }
    }

    // finished building up the predicate
    return current;
  }

  private static Predicate<Point2> itemPredicate(@TypeUseAnnotation AbstractFeature feature,
                                                @TypeUseAnnotation IsolationMode isolationMode,
                                                @TypeUseMarker BoundingBox2 bbx,
                                                PathKey path) {
    // a wrapped item is tested through its child item and that child's transform
    Pair<Item2, Matrix4> pair = ChildWrapper.childAndTransform(feature);
    Matrix4 itemLocal = pair != null ? pair.getValue() : null;

    Matrix4Double itemTransform = AppContext3.computeTransform(path, feature.getStyle());
    itemTransform = TransformUtil.combine(itemLocal, itemTransform);
    Item2 item = pair != null ? pair.getKey() : null;
    if (item == null) return modePredicate(feature.getHost(), isolationMode, bbx, itemTransform);
    return modePredicate(item, isolationMode, bbx, itemTransform);
  }

  private static Predicate<Point2> modePredicate(@TypeUseAnnotation ImplicitFunction fn,
                                                 @TypeUseAnnotation IsolationMode mode,
                                                 @TypeUseMarker BoundingBox2 bbx,
                                                 @TypeUseMarker Matrix4Double Matrix4D) {
    // The box, when valid, prunes the work. For EXCLUDE, a box wholly inside a bounded function
    // rejects everything, and a box that misses the function accepts everything. For ISOLATE, a
    // box that misses the function rejects everything.
    if (mode == IsolationMode.NONE) return MATCH_ALL;
    boolean hasBox = BoundingBox2.isValid(bbx);
    boolean overlaps = hasBox && fn.intersects(bbx, Matrix4D);
    switch(mode) {
    case EXCLUDE:
      boolean enclosed = false; // box entirely inside the function?
      if (hasBox && fn.isBounded()) {
        // The box corners are taken through the function's own matrix combined with the item
        // transform before classification, so both are in the same space.
        enclosed = fn.classify(bbx.transformedCorners(TransformUtil.combine(fn.getMatrix(), Matrix4D))) == Containment.INCLUDED;
        }

      if (enclosed) return MATCH_NONE;  // reject all inside
      if (hasBox && !overlaps) return MATCH_ALL;  // no overlap with the box

      // Without a transform the function's own negation is used. Otherwise each point is tested
      // through the transform.
      if (Matrix4D == null) return fn.negate();
      return (Point2 p) -> !fn.contains(p, Matrix4D);
    case ISOLATE:
      if (hasBox && !overlaps) return MATCH_NONE; // skip overlap test: no overlap!
      // Without a transform the function itself serves as the isolate predicate.
      if (Matrix4D == null) return fn;

      return (Point2 p) -> fn.containsPoint(p.toPoint3d(), Matrix4D);
    case NONE: return MATCH_ALL;
    }
    return MATCH_ALL;  // never happens
  }

  public static Predicate<Point2> andFilter(Predicate<Point2> predicate, Attribute attr, boolean check, int visId) {
    Settings4[] ctx = FilterGroup.getContext();
    Predicate<Point2> newPredicate = predicate;
    // With no context, each test is ANDed onto the incoming predicate. With a context, or a null
    // input, the test replaces it. Example: check true, an attribute with key 3 and a non-null
    // predicate give predicate && matchesMask(visId) && group == 3.
    if (check) {
      newPredicate = newPredicate != null && ctx == null ? newPredicate.and(vertex -> vertex.matchesMask(visId))
        : vertex -> vertex.matchesMask(visId);
    }
    if (attr != null) {
      // The key is read once so the lambda captures a plain int rather than the attribute.
      final int attrKey = attr.getKey();
      newPredicate = newPredicate != null && ctx == null ? newPredicate.and(vertex -> vertex.getGroup() == attrKey)
                                          : vertex -> (vertex.getGroup() == attrKey);
    }
    return newPredicate;
  }

  public boolean setMode(IsolationMode isolateMode, @TypeUseAnnotation WrappedItem wrapper) {
    AbstractFeature t = findFeature(wrapper);
    IsolationFilter filter = null;
    if (t instanceof IsolationFilter) {
      filter = (IsolationFilter) t;
    } else {
      // A wrapper without a filter first gets one in NONE mode. updateRule then moves it from NONE
      // to the requested mode.
      filter = new IsolationFilter(wrapper, IsolationMode.NONE);
      addFeature(filter);
    }
    IsolationMode previousMode = filter.getIsolation();
    return updateRule(wrapper, isolateMode, previousMode, filter);
  }

  public boolean updateMode(IsolationMode mode, @TypeUseAnnotation WrappedItem wrapper) {
    Settings4[] ctx = FilterGroup.getContext();
    AbstractFeature t = findFeature(wrapper);
    if (t instanceof IsolationFilter && ctx == null) {
      IsolationFilter filter = (IsolationFilter) t;
      // Asking for the current mode is a no-op and returns false. This method also does nothing
      // while a context is set.
      if (filter.getIsolation() == mode) return false;
      return applyRule(filter, mode);
    }
    return false;
  }

  public boolean includeItem(@TypeUseAnnotation WrappedItem wrapper) {
    AbstractFeature t = findFeature(wrapper);
    if (t instanceof IsolationFilter) { return false; }
    // Adds nothing when the wrapper already has a filter. A new filter takes the mode stored on
    // the wrapper.
    return addItemWithMode(wrapper, wrapper.getPathKey(), wrapper.getMode());
  }

  public boolean isolateItem(WrappedItem wrapper) { return setMode(IsolationMode.ISOLATE, wrapper); }

  public boolean excludeItem(WrappedItem wrapper) { return setMode(IsolationMode.EXCLUDE, wrapper); }

  public boolean updateRule(Item2 item, IsolationMode mode, IsolationMode previousMode, IsolationFilter filter) {
    boolean isWrapped = item instanceof WrappedItem;
    // A plain item leaving NONE gets a generated wrapper filter, recorded in the weak map so
    // findFeature can resolve it. A plain item asked for the mode it already has is removed, which
    // toggles it off.
    if (!isWrapped && previousMode == IsolationMode.NONE) {
      WrappedItem wrapper = WrappedItem.createWrapper(item, WrappedItem.class);
      wrappers.put((ImplicitFunction) item, wrapper);
      return addItemWithMode(wrapper, item.getPathKey(), mode);
    }
    else if (!isWrapped && previousMode == mode) {
      return removeFunction((ImplicitFunction) item);
    }
    // For a wrapper, a different mode is applied as given and a repeat of the current mode resets
    // it to NONE. Example: isolating an already isolated wrapper sets NONE.
    IsolationMode newMode = previousMode != mode ? mode : IsolationMode.NONE;   // set, toggle or default
    return applyRule(filter, newMode);
  }

/**
 * The context is static, so it is shared by every group and affects all predicate building and
 * mode updates.
 */
public static void setContext(Settings4[] address) {
                        FilterGroup.address = address;
                 }
                 public static Settings4[] getContext() {
                                     return address;
                 }
private static Settings4[] address;

   private static final String[] labels;
   static {
    // Runs once at class load and fills the five labels. Slot 0 backs getLabel, slot 1
    // getHelpText, slot 2 the update error log, slot 3 getTypeName and slot 4 getShortName. It
    // also resets the shared context to null.
    String[] result = new String[5];
    int slot = 0;
    setContext(null);
    String data = "";
    int dataLength = data.length();
    char delta = 9;
    int ord = -1;
    int mask = 58;
    boolean last = false;
    if (data.isEmpty()) java.util.Arrays.fill(result, ""); else while (true) {
      ord++;
      String part = data.substring(ord, ord + delta);
      char[] chars = part.toCharArray();
      int steps = 0;
      do {
        int num;
        switch (steps % 7) {
        case 0:
          num = 0x25;
          break;
        case 1:
          num = 0x3e;
          break;
        case 2:
          num = 0x79;
          break;
        case 3:
          num = 8;
          break;
        case 4:
          num = 0x17;
          break;
        case 5:
          num = 0x26;
          break;
        default:
          num = 0x2f;
        }
        chars[steps] = (char) (chars[steps] ^ (num ^ mask));
        steps++;
      } while (steps < chars.length);
      result[slot++] = new String(chars).intern();
      if ((ord += delta) < dataLength) {
        delta = data.charAt(ord);
        continue;
      }
      if (last) break;
      // second block of encoded strings, decoded with another mask
      data = "";
      dataLength = data.length();
      delta = 19;
      ord = -1;
      mask = 81;
      last = true;
    }
    labels = result;
   }

  /**
   * Equals 0.3.
   */
  public static final float DEFAULT_THRESHOLD = 30f / 100f;
}
