/*
 * Keeps a Java 3D scene graph in step with a set of documents and viewports: one Renderer per
 * document lives in itemViews under itemsGroup, while groups built by other viewports sit in
 * objectsGroup and are rebuilt before rendering when flagged. Change, payload, selection and
 * settings callbacks from several listener interfaces route into those renderers, into the shared
 * hover, selection and marker switches, or into deferred view refreshes posted to the Swing event
 * thread. A static single-thread scheduler runs a periodic update task and, through scheduleTask
 * and flushPendingEvents, drains queued TransformPair events. Many handlers read Viewport2's
 * measurement name: when it is non-null each matching case stops after its own work, and when it
 * is null control falls through into the following cases. Many entry points return early until the
 * scene context reports ready.
 */
package unnamed;

import annotations2.SceneContext;
import annotations2.Type3D;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector3Double;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BoundingBox;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Listens for document changes (onPayload, onModelChanged), options, data events from other
 * viewports, render phases through accepts, graph edges and selection; each instance owns one
 * scene root, returned by getRootGroup, for its GameHost.
 */
public class ModelViewManager implements PayloadListener, OptionsListener, ContextListener, DataListener, ObjectFilter, GraphListener, SelectionListener {
    protected View3D gridManager;
    protected SpinnerOverlay annotationLayer;
    /**
     * Bridges java.util.Observable notifications into onSettingsChanged; it is kept in a field so
     * setSelectionSource can register the same instance again.
     */
    private final Observer observer = (obs,obj) -> onSettingsChanged(obs,obj);
    /**
     * Both settings models get the shared observer; onSettingsChanged reacts only when the
     * notifying object is one of these two.
     */
    protected final ProgressModel displaySettings = new ProgressModel(observer);
    protected final CounterModel renderSettings = new CounterModel(observer);

    /**
     * Filled once by the static block below and read by position as log messages, node names and
     * property keys; each index is fixed by the order of the encoded entries.
     */
    private static final String[] strings;

    static {
        // One array of 43 slots is shared by both blocks through count, so the second block
        // continues where the first stopped.
        String[] decoded = new String[43];
        int count = 0;
        // first block: each entry is prefixed by its length, the first length is given here
        String data = "";
        int dataLength = data.length();
        // Length of the first entry; each later length is read from the character that follows the
        // previous entry.
        int partLength = 41;
        int position = -1;
        // Parses length-prefixed entries: position starts at -1 so the increment lands on 0; with
        // the first length 41 the entry is chars 0 to 40, position moves to 41, the character
        // there gives the next length, and the next increment skips that prefix so the entry
        // starts at 42. If the data holds nothing, every slot is filled with an empty string
        // instead.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            decoded[count++] = decodeString(data.substring(position, position + partLength), 3);
            position += partLength;
            // The loop ends when an entry finishes at or past the end of the data; otherwise a
            // length character must follow.
            if (position >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
        }
        // second block, decoded with another key
        data = "";
        dataLength = data.length();
        partLength = 23;
        position = -1;
        // Same parser as above, with its own first length and key, writing on from the current
        // count.
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            decoded[count++] = decodeString(data.substring(position, position + partLength), 64);
            position += partLength;
            if (position >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
        }
        strings = decoded;
    }

    /**
     * XORs every character with key ^ mask, where mask cycles through seven fixed values by index
     * modulo 7, so position 7 reuses the mask of position 0; interning lets equal results share
     * one String instance.
     */
    private static String decodeString(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static int maxItems = 100000;
    @SceneContext
    private GameHost sceneContext;
    /**
     * One Renderer per document key; createLayer is the only place entries are added and this
     * class never removes them. HashMap iteration order is undefined, so every per-layer loop here
     * visits layers in no set order.
     */
    private Map<PathKey,Renderer> itemViews = new HashMap<PathKey,Renderer>();
    // root panel group
    private BranchGroup rootGroup = null;
    /**
     * Parent of both itemsGroup and contentGroup, so one transform moves all shown content.
     */
    private TransformGroup viewTransform = null;
    // group containing renderers
    private BranchGroup itemsGroup = null;
    // content root group
    private BranchGroup contentGroup = null;
    private TransformGroup contentTransform = null;
    /**
     * Holds contentTransform and is attached under contentGroup after the pick group.
     */
    private BranchGroup overlayGroup = null;
    // holds the hover, selection and marker transforms
    private TransformGroup overlayTransform = null;
    /**
     * Parent of overlayTransform, which holds the five marker transforms.
     */
    private BranchGroup pickGroup = null;
    /**
     * Hover marker: its child 0 is a Switch whose first child is the marker shape and second is
     * empty, so selecting index 1 hides it.
     */
    private TransformGroup hoverTransform = null;
    private TransformGroup selectionTransform = null;
    @SceneContext
    private final TransformGroup hoverOutlineTransform;
    @SceneContext
    private final TransformGroup selectionOutlineTransform;
    /**
     * Marker for the focused object or the active ItemSelection, shown through
     * SceneNodes.showObject and hidden through hideGroup.
     */
    private TransformGroup markerTransform = null;
    private BranchGroup auxGroup = null;
    // holds the camera graph of a panorama view
    private TransformGroup cameraTransform = new TransformGroup();
    // holds the groups built by the other viewports
    private BranchGroup objectsGroup = null;
    /**
     * Parent of helperTransform, attached under contentGroup in the constructor.
     */
    private final BranchGroup helperGroup;
    private TransformGroup helperTransform = null;
    /**
     * Receives label content; replaceContent leaves exactly one child in it.
     */
    private BranchGroup labelGroup;
    /**
     * Sits between helperTransform and itemsTransform.
     */
    private BranchGroup wrapperGroup;

    /**
     * Container transform group for the item groups.
     * It is not accessed directly from outside.
     */
    private TransformGroup itemsTransform;

    /**
     * thread safe flag that determines if there are any updates pending.
     */
    private final AtomicBoolean updatePending = new AtomicBoolean(false);

    /**
     * Names the scheduler's worker thread from strings[24]; the scheduler is static, so every
     * instance shares that one thread.
     */
    private static final ThreadFactory threadFactory = r -> {
        Thread thread = new Thread(r);
        thread.setName(ModelViewManager.strings[24]);
        return thread;
    };
    private static final ScheduledExecutorService scheduler;

    static {
        // A single worker means the periodic update tasks and flush tasks of all instances run one
        // at a time.
        scheduler = Executors.newSingleThreadScheduledExecutor(threadFactory);
    }

    /**
     * Filled by scheduleTask and replaced by a fresh list each time flushPendingEvents takes a
     * batch.
     */
    private ArrayList<TransformPair> pendingEvents = new ArrayList<>();

    // scheduled update task
    final Runnable updateTask = new SyncTask(this);
    // scheduled update task handle
    private ScheduledFuture<?> updateFuture = scheduler.scheduleAtFixedRate(updateTask, 0, 500, TimeUnit.MILLISECONDS);

    // events list
    static final int eventMask = CollectionUtil.toMask(new EventType4[]{EventType4.EVT_TYPE_FADED_IN, EventType4.EVT_TYPE_FOV_CHANGE, EventType4.EVT_TYPE_OPEN, EventType4.EVT_TYPE_CLOSE, EventType4.EVT_TYPE_PICK, EventType4.EVT_TYPE_MOUSEPOS_CHANGE, EventType4.EVT_TYPE_FINISHED, EventType4.EVT_TYPE_ORIENT_CHANGE});
    /**
     * Maps other viewports to their SceneHolder: holder.group is the group they last built under
     * objectsGroup and holder.visible marks it for rebuild. addItem skips the document's own
     * viewport.
     */
    final Map<Viewport2, SceneHolder> itemGroups = new HashMap<Viewport2, SceneHolder>();

    /**
     * Dispatches a document change binding. Bindings whose handler is not an Item2, and ITEM_ADDED
     * bindings, are rewrapped as a ModelChangeEvent for onModelChanged; the rest go through the
     * switch. Example with a null name, view mode POV and MATRIX_MODIFIED: the item is updated
     * with MATRIX_MODIFIED, then the top-view case finds the mode is not TOP_VIEW and returns.
     */
    @Override
    public void onPayload(Binding binding) {
        // Read once up front; every later test in this method only checks it against null.
        String measurementName = Viewport2.getMeasurementName();
        if (!this.isReady()) {
            return;
        }
        if (!(binding.getHandler() instanceof Item2) || binding.getConfig() == ChangeType.ITEM_ADDED) {
            // a change of the document's model (an item joins or leaves a group, a group changes): the item concerned
            // is the change's payload, or the item that tells it
            final Object changed = binding.getPayload() instanceof Item2 ? binding.getPayload() : binding.getHandler();
            // The payload wins when it is an Item2, otherwise the handler is used; anything that
            // is not an Item2 becomes a null item, which onModelChanged's item cases return on.
            this.onModelChanged(new ModelChangeEvent(binding.getConfig(), changed instanceof Item2 ? (Item2) changed : null, null, null, null));
            return;
        }
        Item2 item = binding.getHandler();
        if (item == null) {
            return;
        }
        switch (binding.getConfig()) {
            // Logs an error and handles nothing else for this type.
            case DISPLAY_DISTANCE_THRESHOLD_MODIFIED: {
                Log.LOG.error(strings[8]);
                return;
            }
            case MATRIX_MODIFIED: {
                // Renderer of the document owning the item; items of documents without a layer are
                // ignored.
                Renderer renderer = this.itemViews.get(item.getOwner());
                if (renderer == null) {
                    return;
                }
                renderer.updateItem(item, ChangeType.MATRIX_MODIFIED, false, true, null);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case DRAWN_ON_TOP_VIEW_MODIFIED: {
                // Each view-specific case acts only when the document shows that view and picking
                // is not manual; a failed guard returns, which also ends any fall-through chain.
                if (this.getDocument().getViewMode() != ViewMode.TOP_VIEW) {
                    return;
                }
                if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                    return;
                }
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                renderer.updateItem(item, null, false, true, null);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case DRAWN_ON_POV_MODIFIED: {
                if (this.getDocument().getViewMode() != ViewMode.POV) {
                    return;
                }
                if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                    return;
                }
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                renderer.updateItem(item, null, false, true, null);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case DRAWN_ON_3D_MODIFIED: {
                if (this.getDocument().getViewMode() != ViewMode.VIEW3D) {
                    return;
                }
                if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                    return;
                }
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                renderer.updateItem(item, null, false, true, null);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case SRC_LOCATOR_NAME_MODIFIED:
            // Source locator and transparency changes share one update that passes true as the
            // third updateItem argument, unlike the view-specific updates above.
            case TRANSPARENCY_MODIFIED: {
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                renderer.updateItem(item, null, true, true, null);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case NAME_MODIFIED:
            case COMMENTS_MODIFIED: {
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                // Name and comment changes only refresh the item's label in its layer.
                renderer.refreshLabel(item);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case SELECTED_VERTEX_INDEX_MODIFIED:
            case APPEARANCE_MODIFIED: {
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                // updateItems takes a set, so the single item is wrapped in a one-element HashSet.
                HashSet<Item2> items = new HashSet<Item2>();
                items.add(item);
                renderer.updateItems(items, true, true);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case STRUCTURE_MODIFIED:
            case RECALCULATE_SHAPE:
            case SPECIFIC_DATA_MODIFIED: {
                Renderer renderer = this.itemViews.get(item.getOwner());
                if (renderer == null) {
                    return;
                }
                // Shape-level changes pass RefreshOption.NOP as the refresh option.
                renderer.updateItem(item, null, false, true, RefreshOption.NOP);
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case ITEM_DELETED: {
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                // Removes the item from its layer, then refreshes the document; a null document
                // ends the handling there.
                renderer.removeItem(item, null, true);
                if (this.getDocument() == null) {
                    return;
                }
                this.getDocument().refresh();
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case DISPLAY_OVERLAY_NAME_MODIFIED:
            case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
            case RECALCULATE_OVERLAY_SHAPE: {
                Renderer renderer = this.getRenderer(item.getOwner());
                if (renderer == null) {
                    return;
                }
                // Overlay-only changes rebuild the item's overlay; with a null name the chain ends
                // by logging the same message as the threshold case.
                renderer.updateOverlay(item);
                if (measurementName != null) {
                    return;
                }
                Log.LOG.error(strings[8]);
                return;
            }
            // Other change types are ignored.
            default: {
                return;
            }
        }
    }

    /**
     * Casts one pick request into every layer and keeps the hit nearest the ray origin. Each
     * renderer's hit is moved to world space with its transform before measuring. The
     * not-less-than test skips a NaN distance and keeps the earlier layer's hit on a tie: hits at
     * 5.0 and 3.0 yield the 3.0 one, and a later 3.0 changes nothing. Returns null when no layer
     * reports a hit.
     */
    @Type3D
    public PickState pickItem(PickRequest request) {
        double minDistance = Double.MAX_VALUE;
        // One ValueStyle is filled in again each time a closer hit is found and handed to the new
        // PickState.
        ValueStyle bestResult = new ValueStyle();
        PickState bestState = null;
        for (Map.Entry<PathKey, Renderer> entry : this.itemViews.entrySet()) {
            Renderer renderer = entry.getValue();
            PickState state = renderer.pick(request);
            if (state == null) continue;
            MutablePoint3d point = PathKey.toWorld(state.getPosition(), renderer.getTransform());
            double distance = Geometry2.distance((Tuple3Base) point, (Tuple3Base) request.ray.origin);
            if (!(distance < minDistance)) continue;
            bestResult.setValue(state.getItem());
            bestResult.setPoint(point);
            bestState = new PickState(state, bestResult);
            // Indices and extra data are carried over from the layer's own state.
            bestState.setIndices(state.getPrimaryIndex(), state.getSecondaryIndex());
            bestState.extra = state.extra;
            minDistance = distance;
        }
        return bestState;
    }

    /**
     * Intersects a world ray with every candidate item of every layer. Origin and direction are
     * moved into the layer's local frame, so the distance compared is measured there, while the
     * stored point is converted back to world space. The holder object and one-element array exist
     * because the lambda can only capture effectively final locals. Returns null when nothing is
     * hit.
     */
    @Type3D
    public PickState pickItemAt(MutablePoint3d origin, Vector3Double direction) {
        DoubleHolder minDistance = new DoubleHolder(Double.MAX_VALUE);
        // create intersection tracker
        ValueStyle bestResult = new ValueStyle();
        PickState[] best = new PickState[]{null};
        for (Map.Entry<PathKey, Renderer> entry : this.itemViews.entrySet()) {
            Renderer renderer = entry.getValue();
            renderer.forEachCandidate(candidate -> {
                Item2 item = candidate.getItem();
                MutablePoint3d localOrigin = AppContext3.toLocal(origin, null, renderer.getTransform());
                IntersectionResult hit = item.intersect(localOrigin, AppContext3.toLocalDirection(direction, null, renderer.getTransform()));
                if (hit == null) {
                    return;
                }
                double distance = Geometry2.distance((Tuple3Base) hit.getPoint(), (Tuple3Base) localOrigin);
                if (distance == Double.NaN) {
                    return;
                }
                MutablePoint3d worldPoint = PathKey.toWorld(hit.getPoint(), renderer.getTransform());
                if (distance < minDistance.getValue()) {
                    bestResult.setPoint(worldPoint);
                    best[0] = new PickState(bestResult);
                    minDistance.setValue(distance);
                }
            });
        }
        return best[0];
    }

    public View3D getGridManager() {
        return this.gridManager;
    }

    /**
     * Only the two settings models trigger a view update; other Observables using this observer
     * are ignored.
     */
    private void onSettingsChanged(final Observable observable, final Object arg) {
        if (observable != this.displaySettings && observable != this.renderSettings) {
            return;
        }
        notifyViewChanged();
    }

    /**
     * Broadcasts UPDATE_3DVIEW through AppContext; when no instance exists the notice is dropped.
     */
    private void notifyViewChanged() {
        final AppContext context;
        if ((context = AppContext.getInstance()) != null) {
            context.fireEvent(ChangeType2.UPDATE_3DVIEW, null);
        }
    }

    @Deprecated
    public void setPreviewEnabled(final boolean enabled) {
    }

    public boolean isActive() {
        return true;
    }

    public ProgressModel getDisplaySettings() {
        return this.displaySettings;
    }

    /**
     * Hands each renderer to the consumer in map order; a consumer that adds layers changes
     * itemViews during the loop, which its fail-fast iterator may reject with
     * ConcurrentModificationException.
     */
    public void forEachLayer(final @SceneContext Consumer<Renderer> consumer) {
        for (final Map.Entry<PathKey, Renderer> entry : this.itemViews.entrySet()) {
            consumer.accept(entry.getValue());
        }
    }

    /**
     * True as soon as one renderer reports active; false when there are no layers.
     */
    public boolean hasActiveLayer() {
        for (Map.Entry<PathKey,Renderer> entry : this.itemViews.entrySet()) {
            if (!entry.getValue().isActive()) continue;
            return true;
        }
        return false;
    }

    /**
     * A key with no renderer counts as visible; only a known but inactive layer gives false.
     */
    public boolean isItemVisible(final PathKey key) {
        final Renderer renderer = this.itemViews.get(key);
        return renderer == null || renderer.isActive();
    }

    /**
     * The scene context's viewport; handlers here read view mode and pick mode through it.
     */
    @Deprecated
    public @Type3D Viewport2 getDocument() {
        return this.sceneContext.getViewport();
    }

    public @SceneContext GameHost getSceneContext() {
        return this.sceneContext;
    }

    public BranchGroup getRootGroup() {
        return this.rootGroup;
    }

    public TransformGroup getCameraTransform() {
        return this.cameraTransform;
    }

    public BranchGroup getObjectsGroup() {
        return this.objectsGroup;
    }

    public TransformGroup getHelperTransform() {
        return this.helperTransform;
    }

    public BranchGroup getLabelGroup() {
        return this.labelGroup;
    }

    public void clearLabels() {
        this.labelGroup.removeAllChildren();
    }

    public void clearItems() {
        this.itemsTransform.removeAllChildren();
    }

    /**
     * Java 3D errors, such as adding a group that already has a parent, are logged instead of
     * thrown, so setItemGroups goes on adding the remaining groups.
     */
    public void addItemGroup(final BranchGroup bg) {
        try {
            this.itemsTransform.addChild(bg);
        } catch (Exception e) {
            Log.LOG.error(strings[40]);
            Log.LOG.error(Log.formatException(e));
        }
    }

    /**
     * Detach failures are logged and swallowed, leaving the group where it was.
     */
    public void detachGroup(final BranchGroup bg) {
        try {
            bg.detach();
        } catch (Exception e) {
            Log.LOG.error(strings[26]);
            Log.LOG.error(Log.formatException(e));
        }
    }

    /** Same as {@link #setItemGroups(Collection, Matrix4Double)}: shows the groups under the given transform. */
    public void setTransform(final Collection<BranchGroup> colBg, final Matrix4Double matrix) {
        this.setItemGroups(colBg, matrix);
    }

    /** The renderer of the document of the given key, or null (same as {@link #getRenderer(PathKey)}). */
    public Renderer lookup(final PathKey key) {
        return this.getRenderer(key);
    }

    /**
     * Replaces every child of itemsTransform with the given groups, then sets its transform; a
     * null matrix leaves the new Transform3D at identity. Clearing first matters because a group
     * still attached under itemsTransform could not be added a second time.
     */
    public void setItemGroups(final Collection<BranchGroup> colBg, final Matrix4Double matrix) {
        this.clearItems();
        for (final BranchGroup bg : colBg) {
            this.addItemGroup(bg);
        }
        final Transform3D trans = new Transform3D();
        if (matrix != null) {
            trans.set(matrix);
        }
        this.itemsTransform.setTransform(trans);
    }

    /**
     * Progress value of the display settings model, cast to int.
     */
    public int getDisplayMode() {
        return (int)this.displaySettings.getBytesDone();
    }

    /**
     * Quality and flags are the primary and secondary values of the same CounterModel.
     */
    public int getRenderQuality() {
        return this.renderSettings.getPrimary();
    }

    public int getRenderFlags() {
        return this.renderSettings.getSecondary();
    }

    public AtomicBoolean getPendingUpdate() {
        return this.updatePending;
    }

    /**
     * Runs on the scheduler thread. The batch is taken by swapping in a fresh list, so
     * scheduleTask can keep appending while the batch is handled; only the newest event is passed
     * on, so a batch A, B, C gives onTaskFinished(C). Throwables are caught because a fixed-rate
     * task that throws is never run again.
     */
    public void flushPendingEvents() {
        try {
            ArrayList<TransformPair> events = null;
            synchronized (this.pendingEvents) {
                if (this.pendingEvents.size() > 0) {
                    events = this.pendingEvents;
                    this.pendingEvents = new ArrayList<>();
                    // Cleared only when a non-empty batch was taken.
                    this.updatePending.set(false);
                }
            }
            if (!CollectionUtil.isEmpty(events)) {
                this.onTaskFinished(events.get(events.size() - 1));
            }
        } catch (Throwable t) {
            Log.LOG.error(Log.formatException(t));
        }
    }

    /**
     * Registers another viewport: a holder it had before is replaced and its group detached from
     * objectsGroup, the new holder is built at once by updateItem, and only then is this manager
     * added as its listener. The document's own viewport is skipped.
     */
    public void addItem(final Viewport2 viewport) {
        if (viewport == this.getDocument()) {
            return;
        }
        this.removeGroup(this.itemGroups.put(viewport, new SceneHolder(viewport)));
        this.updateItem(viewport);
        viewport.addListener(this);
    }

    /**
     * Reverses addItem: drops the holder, detaches its group and stops listening; the document's
     * own viewport is ignored here too.
     */
    public void removeItem(final Viewport2 viewport) {
        if (viewport == this.getDocument()) {
            return;
        }
        this.removeGroup(this.itemGroups.remove(viewport));
        viewport.removeListener(this);
    }

    /**
     * A holder without a built group leaves the scene untouched.
     */
    private void removeGroup(final SceneHolder holder) {
        if (holder != null && holder.group != null) {
            final BranchGroup group = holder.group;
            this.objectsGroup.removeChild(group);
        }
    }

    /**
     * Reacts only to events carrying one of the eventMask types. The viewport's holder is flagged
     * for rebuild on the next pre-render pass, and the document is refreshed when the viewport is
     * linked to it or already has a built group; a viewport without a holder still triggers a
     * refresh when linked.
     */
    @Override
    public void onEvent(final DataEvent e) {
        final Viewport2 viewport = e.getScene();
        if (!e.hasFlag(eventMask)) {
            return;
        }
        final SceneHolder holder = this.itemGroups.get(viewport);
        if (holder != null) {
            holder.visible = true;
        }
        final boolean docMatches = viewport.isLinkedTo(this.getDocument());
        // A null holder maps to a null group.
        final BranchGroup group = CollectionUtil.map(holder, sceneHolder -> sceneHolder.group, null);
        if (docMatches || group != null) {
            this.getDocument().refresh();
        }
    }

    /**
     * Called from accepts during PRE_RENDER; updateItem rebuilds only holders flagged since the
     * last pass or never built.
     */
    private void refreshItemGroups() {
        this.itemGroups.forEach((viewport, holder) -> {
            if (viewport == this.getDocument()) {
                return;
            }
            this.updateItem(viewport);
        });
    }

    /**
     * Flags every holder so the next pre-render pass rebuilds every viewport group.
     */
    public void markAllDirty() {
        this.itemGroups.forEach((viewport, holder) -> {
            if (holder == null) {
                return;
            }
            holder.visible = true;
        });
    }

    /**
     * Rebuilds one viewport's group under the holder's lock when its flag is set or no group
     * exists. buildGroup gets the previous group and may return it (no scene change), a new group
     * (the old one detached if attached, the new one added) or null (old one detached, and the
     * null group forces a rebuild next time). The flag is cleared in every case.
     */
    public void updateItem(final Viewport2 viewport) {
        final SceneHolder holder = this.itemGroups.get(viewport);
        if (holder == null) {
            return;
        }
        synchronized (holder) {
            BranchGroup bg = holder.group;
            if (holder.visible || bg == null) {
                final BranchGroup updatedGroup = viewport.buildGroup(this.getDocument(), bg);
                final BranchGroup objectsGroup = this.objectsGroup;
                if (updatedGroup != bg) {
                    // The index check avoids removing a group that is no longer a child of
                    // objectsGroup.
                    if (holder.group != null && objectsGroup.indexOfChild(bg) != -1) {
                        objectsGroup.removeChild(bg);
                    }
                    if (updatedGroup != null) {
                        objectsGroup.addChild(updatedGroup);
                    }
                }
                holder.group = updatedGroup;
            }
            holder.visible = false;
        }
    }

    /**
     * Acts only for a PanoramaView source with a non-null name: the camera transform is emptied
     * and given the panorama's camera graph, and stays empty when that graph is null.
     */
    public void updateSelection(final PickHandler handler) {
        final String measurementName = Viewport2.getMeasurementName();
        if (handler == null) {
            return;
        }
        final Viewport2 source = handler.getViewport();
        if (source instanceof PanoramaView && measurementName != null) {
            final PanoramaView panorama = (PanoramaView) source;
            this.cameraTransform.removeAllChildren();
            final BranchGroup cameraGroup = panorama.buildCameraGraph();
            if (cameraGroup == null) {
                return;
            }
            this.cameraTransform.addChild(cameraGroup);
        }
    }

    /**
     * Builds the fixed scene graph: rootGroup holds viewTransform, which holds itemsGroup for
     * renderer branches and contentGroup; contentGroup holds the pick group with the marker
     * transforms, the overlay group, the aux group with the camera transform, objectsGroup and the
     * helper group with the item and label groups. A layer is then created for every Document3
     * known to AppContext3.
     */
    public ModelViewManager(final @SceneContext GameHost context) {
        // Null is rejected at once because getDocument and isReady dereference sceneContext.
        this.sceneContext = Objects.requireNonNull(context);
        //-------------------------------------------------------------------------------------------------------------------------
        // create panel root group
        this.rootGroup = SceneNodes.createBranchGroup(strings[37], true);
        //-------------------------------------------------------------------------------------------------------------------------
        this.viewTransform = SceneNodes.createTransformGroup(strings[17], true);
        TransformGroup t = this.viewTransform;
        // Capabilities must be set before the graph goes live; once live, Java 3D refuses writes
        // that lack them.
        t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.rootGroup.addChild(t);
        //-------------------------------------------------------------------------------------------------------------------------
        // create items group
        this.itemsGroup = SceneNodes.createBranchGroup(strings[19], true);
        this.viewTransform.addChild(this.itemsGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create content group
        this.contentGroup = SceneNodes.createBranchGroup(strings[9], true);
        this.viewTransform.addChild(this.contentGroup);
        //-------------------------------- PICK AND SELECTION GROUPS -------------------------------------------------------------
        // create main pick group node
        this.pickGroup = SceneNodes.createBranchGroup(strings[20], false);
        // create overlay transform
        this.overlayTransform = SceneNodes.createTransformGroup(strings[4], false);
        // add to pick group node
        this.pickGroup.addChild(this.overlayTransform);
        // add pick node to content group
        this.contentGroup.addChild(this.pickGroup);
        //-------------------------------- SELECTION MARKERS  --------------------------------------------------------------------
        // create hover transform
        this.hoverTransform = new TransformGroup(Item2.DEFAULT_TRANSFORM);
        this.hoverTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add to overlay group
        this.overlayTransform.addChild(this.hoverTransform);
        // Each marker gets its own appearance from the HOVERED or SELECTED colour and a name from
        // strings.
        final Appearance hoverMarker = GameHost.createAppearance(Colors.HOVERED, strings[7], "", false, null, null, context, false);
        // create marker shape
        final Shape3D hoverMarkerShape = new Shape3D();
        // Appearance writes stay allowed so the marker's look can change on the live graph.
        hoverMarkerShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        GeometryUtil.applyGeometry(hoverMarkerShape, strings[39]);
        // apply appearance template
        hoverMarkerShape.setAppearance(hoverMarker);
        // Markers are excluded from Java 3D picking so pick rays pass through them.
        hoverMarkerShape.setPickable(false);
        hoverMarkerShape.setUserData(null);
        // create switch node
        final Switch hoverSwitch = new Switch();
        // Write access lets the shown child change later; the switch holds the shape at index 0
        // and an empty child at index 1, and selecting 1 starts the marker hidden.
        // applyDisplayFlags relies on this layout when it selects index 1 again.
        hoverSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        // add model to switch node
        hoverSwitch.addChild(hoverMarkerShape);
        // add empty node to switch node
        hoverSwitch.addChild(null);
        // select empty node
        hoverSwitch.setWhichChild(1);
        // add switch node to group node
        this.hoverTransform.addChild(hoverSwitch);
        // create selection transform
        this.selectionTransform = new TransformGroup(Item2.DEFAULT_TRANSFORM);
        this.selectionTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add to group node
        this.overlayTransform.addChild(this.selectionTransform);
        final Appearance selectionMarker = GameHost.createAppearance(Colors.SELECTED, strings[16], "", false, null, null, context, false);
        // create marker shape
        final Shape3D selectionMarkerShape = new Shape3D();
        selectionMarkerShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        // The selection marker and both outlines share the geometry named by strings[31]; the
        // hover and corner markers use their own.
        GeometryUtil.applyGeometry(selectionMarkerShape, strings[31]);
        // apply appearance template
        selectionMarkerShape.setAppearance(selectionMarker);
        selectionMarkerShape.setPickable(false);
        selectionMarkerShape.setUserData(null);
        // create switch node
        final Switch selectionSwitch = new Switch();
        selectionSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        // add model to switch node
        selectionSwitch.addChild(selectionMarkerShape);
        // add empty node to switch node
        selectionSwitch.addChild(null);
        // select empty node
        selectionSwitch.setWhichChild(1);
        // add switch node to group node
        this.selectionTransform.addChild(selectionSwitch);
        //=============================================================================================================
        // create hover outline transform
        this.hoverOutlineTransform = new TransformGroup(Item2.DEFAULT_TRANSFORM);
        // The outline transforms are final and written at runtime through SceneNodes.updateGroup.
        this.hoverOutlineTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add to overlay group
        this.overlayTransform.addChild(hoverOutlineTransform);
        final Appearance hoverOutline = GameHost.createAppearance(Colors.HOVERED, strings[33], "", false, null, null, context, false);
        // create marker shape
        final Shape3D hoverOutlineShape = new Shape3D();
        hoverOutlineShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        GeometryUtil.applyGeometry(hoverOutlineShape, strings[31]);
        // apply appearance template
        hoverOutlineShape.setAppearance(hoverOutline);
        hoverOutlineShape.setPickable(false);
        hoverOutlineShape.setUserData(null);
        // create switch node
        final Switch hoverOutlineSwitch = new Switch();
        hoverOutlineSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        // add model to switch node
        hoverOutlineSwitch.addChild(hoverOutlineShape);
        // add empty node to switch node
        hoverOutlineSwitch.addChild(null);
        // select empty node
        hoverOutlineSwitch.setWhichChild(1);
        // add switch node to group node
        this.hoverOutlineTransform.addChild(hoverOutlineSwitch);
        // create selection outline transform
        this.selectionOutlineTransform = new TransformGroup(Item2.DEFAULT_TRANSFORM);
        this.selectionOutlineTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add to overlay group
        this.overlayTransform.addChild(selectionOutlineTransform);
        final Appearance selectionOutline = GameHost.createAppearance(Colors.SELECTED, strings[18], "", false, null, null, context, false);
        // create marker shape
        final Shape3D selectionOutlineShape = new Shape3D();
        selectionOutlineShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        GeometryUtil.applyGeometry(selectionOutlineShape, strings[31]);
        // apply appearance template
        selectionOutlineShape.setAppearance(selectionOutline);
        // disable picking
        selectionOutlineShape.setPickable(false);
        selectionOutlineShape.setUserData(null);
        // create switch node
        final Switch selectionOutlineSwitch = new Switch();
        selectionOutlineSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        // add model to switch node
        selectionOutlineSwitch.addChild(selectionOutlineShape);
        // add empty node to switch node
        selectionOutlineSwitch.addChild(null);
        // select empty node
        selectionOutlineSwitch.setWhichChild(1);
        // add switch node to group node
        this.selectionOutlineTransform.addChild(selectionOutlineSwitch);
        //=============================================================================================================
        // create marker transform
        this.markerTransform = new TransformGroup(Item2.DEFAULT_TRANSFORM);
        // The corner marker follows the same shape-and-empty-switch layout and is placed by
        // SceneNodes.showObject.
        this.markerTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add to overlay group
        this.overlayTransform.addChild(this.markerTransform);
        final Appearance markerCorner = GameHost.createAppearance(Colors.SELECTED, strings[30], "", false, null, null, context, false);
        // create marker shape
        final Shape3D markerCornerShape = new Shape3D();
        markerCornerShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        GeometryUtil.applyGeometry(markerCornerShape, strings[15]);
        // apply appearance template
        markerCornerShape.setAppearance(markerCorner);
        markerCornerShape.setPickable(false);
        markerCornerShape.setUserData(null);
        // create switch node
        final Switch markerCornerSwitch = new Switch();
        markerCornerSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        // add model to switch node
        markerCornerSwitch.addChild(markerCornerShape);
        // add empty node to switch node
        markerCornerSwitch.addChild(null);
        // select empty node
        markerCornerSwitch.setWhichChild(1);
        // add switch node to group node
        this.markerTransform.addChild(markerCornerSwitch);
        //-------------------------------------------------------------------------------------------------------------------------
        this.overlayGroup = SceneNodes.createBranchGroup(strings[36], false);
        // overlayGroup holds contentTransform and is added to contentGroup after the pick group.
        this.contentTransform = SceneNodes.createTransformGroup(strings[12], false);
        this.overlayGroup.addChild(this.contentTransform);
        this.contentGroup.addChild(this.overlayGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create aux group
        this.auxGroup = SceneNodes.createBranchGroup(strings[42], false);
        this.contentGroup.addChild(this.auxGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create camera transform
        this.cameraTransform = SceneNodes.createTransformGroup(strings[41], false);
        // Replaces the field's initial TransformGroup; only this named one is placed in the scene.
        this.auxGroup.addChild(this.cameraTransform);
        //-------------------------------------------------------------------------------------------------------------------------
        // create objects group
        this.objectsGroup = SceneNodes.createBranchGroup(strings[25], true);
        // Groups built by other viewports are added here by updateItem.
        this.contentGroup.addChild(this.objectsGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create helper group
        this.helperGroup = SceneNodes.createBranchGroup(strings[5], true);
        // create helper transform
        this.helperTransform = SceneNodes.createTransformGroup(strings[27], true);
        // add transform to group
        this.helperGroup.addChild(this.helperTransform);
        // add helper group to content group
        this.contentGroup.addChild(this.helperGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create wrapper group
        this.wrapperGroup = SceneNodes.createBranchGroup(strings[38], true);
        // create items transform
        this.itemsTransform = SceneNodes.createTransformGroup(strings[2], true);
        // Transform read and write are both allowed so setItemGroups can set it after the graph is
        // live.
        this.itemsTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.itemsTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // add items transform to wrapper group
        this.wrapperGroup.addChild(this.itemsTransform);
        // add wrapper group to helper transform
        this.helperTransform.addChild(this.wrapperGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // create label group
        this.labelGroup = SceneNodes.createBranchGroup(strings[22], true);
        // Labels sit beside wrapperGroup under helperTransform, so they share its transform.
        this.helperTransform.addChild(this.labelGroup);
        //-------------------------------------------------------------------------------------------------------------------------
        // add a layer for each document
        for (final Object document : AppContext3.getInstance().getAll(Document3.class)) {
            // Both refresh flags are false, so no presets are applied and refreshLayer is not
            // called; createLayer still refreshes the new renderer, and with a null name every
            // existing layer is refreshed as well.
            this.addLayer((Document3) document, false, false, null);
        }
        // Without a current Settings4 a measurement name is set on Viewport2; handlers here only
        // test that name against null.
        if (Settings4.getCurrent() == null) {
            Viewport2.setMeasurementName("");
        }
    }

    /**
     * Null for keys without a layer.
     */
    public Renderer getRenderer(final PathKey key) {
        return this.itemViews.get(key);
    }

    /**
     * Creates or refreshes a layer. When the current viewport is a PanoramaView its renderer is
     * refreshed first. With a document, createLayer builds or refreshes its renderer, applying
     * presets when multiRefresh is set, and a null name also refreshes every layer; a null
     * document refreshes all layers. Example: addLayer(doc, false, true, presets) with a null name
     * refreshes doc's renderer twice and applies the presets to it twice.
     */
    public void addLayer(final Document3 document, boolean singleRefresh, final boolean multiRefresh, final List<Preset> list) {
        String measurementName = Viewport2.getMeasurementName();
        final Viewport2 viewport = this.getDocument();
        if (viewport instanceof PanoramaView) {
            final PanoramaView panorama = (PanoramaView)viewport;
            panorama.refreshRenderer();
        }
        if (document != null) {
            this.createLayer(document, multiRefresh, list);
            if (measurementName == null) {
                this.refreshLayers(multiRefresh, list);
            }
        } else {
            this.refreshLayers(multiRefresh, list);
        }
        if (singleRefresh) {
            this.refreshLayer(document);
        }
    }

    public void updateLayers() {
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().update();
        }
    }

    /**
     * The flag decides whether the presets are applied before each renderer's refresh.
     */
    private void refreshLayers(final boolean singleRefresh, final List<Preset> list) {
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            final Renderer r = mapEntry.getValue();
            if (singleRefresh) {
                r.applyPresets(list);
            }
            r.refresh();
        }
    }

    /**
     * computeIfAbsent with a function returning null records nothing, so this acts as a plain
     * lookup. A new renderer is stored, registered on the document's change support, and its
     * branch, when present, attached under itemsGroup. Every call refreshes the renderer; unlike
     * refreshLayers, the presets are applied after the refresh.
     */
    private void createLayer(final Document3 document, final boolean singleRefresh, final List<Preset> list) {
        Renderer renderer = this.itemViews.computeIfAbsent(document, key -> null);
        if (renderer == null) {
            renderer = new Renderer(document, this);
            this.itemViews.put(document, renderer);
            document.getChangeSupport().addListener(this);
            if (renderer.getBranchGroup() != null) {
                this.itemsGroup.addChild(renderer.getBranchGroup());
            }
        }
        renderer.refresh();
        if (singleRefresh) {
            renderer.applyPresets(list);
        }
    }

    /**
     * Reloads the given document's layer, or every layer when the name is null or no document is
     * given, then schedules the annotation layer. A given document must have a layer, since its
     * renderer is used directly.
     */
    private void refreshLayer(final Document3 document) {
        String measurementName = Viewport2.getMeasurementName();
        if (document != null) {
            this.itemViews.get(document).reload();
            if (measurementName != null) {
                this.refreshAnnotationLayer();
                return;
            }
        }
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().reload();
        }
        this.refreshAnnotationLayer();
    }

    public void onTaskFinished(final TransformPair pair) {
    }

    /**
     * Queues an event for flushPendingEvents and marks an update pending. A 50 ms flush task is
     * scheduled only when the current future is cancelled or done; a fixed-rate future becomes
     * done only through cancellation or a thrown exception, so while the 500 ms update task is
     * live no flush task is added here.
     */
    public void scheduleTask(final TransformPair pair) {
        synchronized (this.pendingEvents) {
            synchronized (this.updateFuture) {
                if (this.updateFuture == null || this.updateFuture.isCancelled() || this.updateFuture.isDone()) {
                    this.updateFuture = scheduler.scheduleAtFixedRate(this::flushPendingEvents, 0, 50, TimeUnit.MILLISECONDS);
                }
            }
            this.pendingEvents.add(pair);
            // lazySet may reach other threads slightly later than a plain set; the flag is only
            // polled.
            this.updatePending.lazySet(true);
        }
    }

    /**
     * Layers paint in HashMap order, so the stacking between layers is not defined.
     */
    public void paintLayers(final Graphics2D g2d) {
        for (final Map.Entry<PathKey, Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().paint(g2d);
        }
    }

    /**
     * A known key refreshes that layer's display, and with a null name every layer's display as
     * well; an unknown key does nothing and a null key refreshes all.
     */
    public void refreshItem(final PathKey key) {
        String measurementName = Viewport2.getMeasurementName();
        if (!this.isReady()) {
            return;
        }
        if (key != null) {
            final Renderer renderer = this.itemViews.get(key);
            if (renderer == null) {
                return;
            }
            renderer.refreshDisplay();
            if (measurementName != null) {
                return;
            }
        }
        for (Map.Entry<PathKey, Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().refreshDisplay();
        }
    }

    /**
     * Returns the first hit in map order without comparing depth between layers; null when no
     * layer reports one.
     */
    public Item2 findHitAt(int xCoord, final int yCoord) {
        for (Map.Entry<PathKey, Renderer> mapEntry : this.itemViews.entrySet()) {
            final Item2 result = mapEntry.getValue().findItemAt(xCoord, yCoord);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Unions each layer's valid bounds after transforming them by the key's matrix (no matrix for
     * a null key), plus the bounds of itemsTransform when includeItemGroups is set. With nothing
     * valid the fresh empty box is returned, so callers test it with BoundingBox2.isValid.
     */
    public BoundingBox2 getBounds(final boolean visibleOnly, final boolean includeItemGroups) {
        BoundingBox2 bounds = new BoundingBox2();
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            final BoundingBox2 itemBounds = mapEntry.getValue().computeBounds(visibleOnly);
            if (BoundingBox2.isValid(itemBounds)) {
                final PathKey key = mapEntry.getKey();
                bounds.union(itemBounds.transform(key != null ? key.getMatrix(false) : null));
            }
        }
        if (includeItemGroups) {
            final BoundingBox2 importBounds = this.computeBounds();
            if (BoundingBox2.isValid(importBounds)) {
                bounds.union(importBounds);
            }
        }
        return bounds;
    }

    /**
     * Null when itemsTransform has no children or reading its bounds fails. The Java 3D bounds are
     * converted to a BoundingBox and its two corners fed into a BoundingBox2, so a sphere bound
     * becomes its enclosing box.
     */
    public BoundingBox2 computeBounds() {
        if (this.itemsTransform.numChildren() == 0) {
            return null;
        }
        BoundingBox2 bounds = null;
        try {
            final BoundingBox boundingBox = new BoundingBox(this.itemsTransform.getBounds());
            final MutablePoint3d lower = new MutablePoint3d();
            boundingBox.getLower(lower);
            final MutablePoint3d upper = new MutablePoint3d();
            boundingBox.getUpper(upper);
            bounds = new BoundingBox2();
            bounds.extend(lower);
            bounds.extend(upper);
        } catch (Exception ex) {
            Log.LOG.error(strings[0]);
            Log.LOG.error(Log.formatException(ex));
        }
        return bounds;
    }

    /**
     * A header string and the scene context's description, then one line for each layer whose
     * renderer returns a non-null description, in map order.
     */
    public String describe(boolean withItems, boolean withGroups, final boolean withBounds, final boolean withDetails) {
        String info = this.getSceneContext().getDescription();
        String result = strings[11] + info;
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            final String description = mapEntry.getValue().describe(withItems, withGroups, withBounds, withDetails);
            if (description == null) continue;
            result += "\n" + description;
        }
        return result;
    }

    public void redrawLayers() {
        if (!this.isReady()) {
            return;
        }
        for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().redraw();
        }
    }

    /**
     * Null groups are ignored; others go straight under contentGroup.
     */
    public void addContentGroup(final BranchGroup bg) {
        if (bg != null) {
            this.contentGroup.addChild(bg);
        }
    }

    /**
     * The holder's group may be null, which addContentGroup ignores.
     */
    public void addNodeGroup(final AbstractBranchHolder holder) {
        this.addContentGroup(holder.createGroup());
    }

    /**
     * Any options change posts an items-only refresh to the Swing event thread.
     */
    @Override
    public void onOptionsChanged(Options3 event) {
        this.requestRefreshAll();
    }

    /**
     * Used as a hook: during PRE_RENDER it rebuilds flagged viewport groups, and it accepts no
     * phase, returning false in all cases.
     */
    @Override
    public boolean accepts(final RenderPhase phase) {
        if (phase == RenderPhase.PRE_RENDER) {
            this.refreshItemGroups();
        }
        return false;
    }

    /**
     * False for a null item or one whose owner has no layer; otherwise the owner's renderer
     * decides.
     */
    public boolean handleSelection(final Document2 item) {
        if (item == null) {
            return false;
        }
        final Renderer renderer = itemViews.get(item.getOwner());
        if (renderer == null) {
            return false;
        }
        return renderer.handleSelection(item);
    }

    /**
     * Sends a change straight to the owning layer's renderer after a debug log line; null items
     * and items without a layer are ignored.
     */
    @Deprecated
    public void applyChange(Item2 item, final ChangeType type, final boolean flag1, final boolean flag2, final RefreshOption option) {
        if (item == null) {
            return;
        }
        final Renderer renderer = this.itemViews.get(item.getOwner());
        if (renderer == null) {
            return;
        }
        Log.LOG.debug(strings[6]);
        renderer.updateItem(item, type, flag1, flag2, option);
    }

    /**
     * Passes the three flags to every renderer; with highlights set, each of the five marker
     * switches is reset to its empty child and its user data cleared, hiding hover, selection,
     * both outlines and the corner marker. The checks skip a transform without a switch.
     */
    public void applyDisplayFlags(boolean wrAxes, final boolean highlights, final boolean filters) {
        for (Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            final Renderer renderer = mapEntry.getValue();
            renderer.applyDisplayFlags(wrAxes, highlights, filters);
        }
        if (highlights) {
            if( (this.hoverTransform.numChildren() > 0) && ((Switch)this.hoverTransform.getChild(0)) != null) {
                final Switch hoverSwitch = (Switch)this.hoverTransform.getChild(0);
                hoverSwitch.setWhichChild(1);
                hoverSwitch.setUserData(null);

            }
            if( (this.selectionTransform.numChildren() > 0) && ((Switch)this.selectionTransform.getChild(0)) != null) {
                final Switch selectionSwitch = (Switch)this.selectionTransform.getChild(0);
                selectionSwitch.setWhichChild(1);
                selectionSwitch.setUserData(null);
            }
            if( (this.hoverOutlineTransform.numChildren() > 0) && ((Switch)this.hoverOutlineTransform.getChild(0)) != null) {
                final Switch hoverOutlineSwitch = (Switch)this.hoverOutlineTransform.getChild(0);
                hoverOutlineSwitch.setWhichChild(1);
                hoverOutlineSwitch.setUserData(null);
            }
            if( (this.selectionOutlineTransform.numChildren() > 0) && ((Switch)this.selectionOutlineTransform.getChild(0)) != null) {
                final Switch selectionOutlineSwitch = (Switch)this.selectionOutlineTransform.getChild(0);
                selectionOutlineSwitch.setWhichChild(1);
                selectionOutlineSwitch.setUserData(null);
            }
            if( (this.markerTransform.numChildren() > 0) && ((Switch)this.markerTransform.getChild(0)) != null) {
                final Switch markerSwitch = (Switch)this.markerTransform.getChild(0);
                markerSwitch.setWhichChild(1);
                markerSwitch.setUserData(null);
            }
        }
    }

    /**
     * Fits the view to all layers plus the item groups, holding the itemViews lock while bounds
     * are gathered and the view fitted; an invalid box leaves the view as it is.
     */
    public void fitToBounds() {
        if (!this.isReady()) {
            return;
        }
        synchronized (this.itemViews) {
            final BoundingBox2 bbox = getBounds(false, true);
            if (BoundingBox2.isValid(bbox)) {
                getSceneContext().fitView(bbox, null, true);
            }
        }
    }

    /**
     * Unknown keys are ignored.
     */
    public void selectItems(@SceneContext Set<Item2> ids, final PathKey key, final boolean flag) {
        final Renderer renderer = this.itemViews.get(key);
        if (renderer == null) {
            return;
        }
        renderer.selectItems(ids, flag);
    }

    /**
     * False when the item's owner has no layer.
     */
    public boolean hasItem(@SceneContext final Item2 id) {
        final Renderer renderer = this.itemViews.get(id.getOwner());
        if (renderer == null) {
            return false;
        }
        return renderer.contains(id);
    }

    /**
     * Null for a key without a layer, which callers must tell apart from an empty set.
     */
    @Deprecated
    public Set<SceneGroup> getItemMarkers(final PathKey key) {
        final Renderer renderer = this.itemViews.get(key);
        if (renderer == null) {
            return null;
        }
        return renderer.getMarkers();
    }

    /**
     * Sends every item of each layer back through updateItems, then refreshes the document when
     * there is one.
     */
    public void fitLayers() {
        if (!this.isReady()) return;
        for (Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            final Renderer renderer = mapEntry.getValue();
            renderer.updateItems(renderer.getItems(), false, true);
        }
        if (this.getDocument() != null) {
            this.getDocument().refresh();
        }
    }

    /**
     * Posts a refresh of items and highlights, without refitting the view, to the Swing event
     * thread.
     */
    public void scheduleRefresh(final PathKey key) {
        if (!this.isReady()) {
            return;
        }
        SwingUtilities.invokeLater(() -> refreshView(false));
    }

    /**
     * Same pattern as refreshItem: the keyed layer gets the presets, and all layers get them too
     * when the name is null or the key is unknown.
     */
    public void setLayerData(final PathKey key, final List<Preset> list) {
        String measurementName = Viewport2.getMeasurementName();
        final Renderer renderer = itemViews.get(key);
        if (renderer != null) {
            renderer.setPresets(list);
            if (measurementName != null) {
                return;
            }
        }
        for (Renderer layer : this.itemViews.values()) {
            layer.setPresets(list);
        }
    }

    public void setVisibleIndices(final List<Integer> indices) {
        if (!this.isReady()) {
            return;
        }
        for (Renderer layer : this.itemViews.values()) {
            layer.setVisibleIndices(indices);
        }
    }

    /**
     * Enables or disables one layer; unknown keys are ignored.
     */
    public synchronized void setLayerFlag(final PathKey key, final boolean flag) {
        final Renderer renderer = this.itemViews.get(key);
        if (renderer == null) {
            return;
        }
        renderer.setEnabled(flag);
    }

    @Deprecated
    public ShapeContainer getItemState(AppState state, PathKey key) {
        final Renderer renderer = this.itemViews.get(key);
        return (renderer == null) ? null : renderer.getShape(state);
    }

    /**
     * Creates the selection view on first use with no initial states, adds the given states, and
     * notifies the view only when flag is set.
     */
    public void setSelectedModels(final List<AppState> list, final boolean flag) {
        if (this.gridManager == null) {
            this.gridManager = new View3D(null, this.sceneContext, this.displaySettings);
        }
        this.gridManager.addStates(list, true);
        if (flag) {
            this.notifyViewChanged();
        }
    }

    /**
     * Without a selection view nothing is removed, but flag still triggers the notification.
     */
    public void removeModels(final List<AppState> list, final boolean flag) {
        if (this.gridManager != null) {
            this.gridManager.removeStates(list, flag);
        }
        if (flag) {
            this.notifyViewChanged();
        }
    }

    /**
     * Refreshes an existing selection view and notifies; without one nothing happens.
     */
    public void hideSelection() {
        if (!this.isReady()) {
            return;
        }
        if (this.gridManager == null) {
            return;
        }
        this.gridManager.refresh(true);
        this.notifyViewChanged();
    }

    /**
     * Replaces the selection view: the old one is disposed, and a new one wraps the source's
     * single state, or none remains for a null source. Observable.addObserver ignores an observer
     * it already holds, so repeated calls do not multiply notifications.
     */
    public void setSelectionSource(final Bounds2 source) {
        if (!this.isReady()) {
            return;
        }
        if (this.gridManager != null) {
            this.gridManager.dispose();
        }
        this.gridManager = ((source != null) ? new View3D(Arrays.asList(new AppState[]{source.getState()}), this.getSceneContext(), this.displaySettings) : null);
        this.displaySettings.addObserver(this.observer);
    }

    /**
     * Stores the new scale, then posts a refresh of items and highlights.
     */
    public void setDisplayScale(int progress) {
        this.displaySettings.setProgress(progress);
        SwingUtilities.invokeLater(() -> refreshView(false));
    }

    /**
     * requestRefresh, requestRefreshAll and requestRefreshOverlay all post the same items-only
     * refreshState(true, false, false) to the Swing event thread.
     */
    public void requestRefresh() {
        SwingUtilities.invokeLater(() -> refreshState(true, false, false));
    }

    public void requestRefreshAll() {
        SwingUtilities.invokeLater(() -> refreshState(true, false, false));
    }

    public void requestRefreshOverlay() {
        SwingUtilities.invokeLater(() -> refreshState(true, false, false));
    }

    /**
     * Skipped in manual pick mode. The refresh is posted to the Swing thread while the layer state
     * is reset at once on the caller's thread, so when the caller is the event thread the reset
     * always comes first.
     */
    public void requestViewRefresh(final boolean doc) {
        if (this.getDocument().getPickMode() == PickMode.MANUAL) {
            return;
        }
        SwingUtilities.invokeLater(() -> refreshView(doc));
        this.resetLayerState();
    }

    /**
     * Skipped before ready; resets the state of every layer.
     */
    public void resetLayerState() {
        if (!this.isReady()) {
            return;
        }
        for (Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().resetState();
        }
    }

    /**
     * Refreshes items and highlights; doc decides whether the view is refitted.
     */
    public void refreshView(final boolean doc) {
        this.refreshState(true, true, doc);
    }

    /**
     * Optionally refits the view to the visible bounds of every layer, unless the host locks the
     * view, then refreshes highlights and the annotation layer. After a fit both run at once; a
     * non-null name ends there, otherwise the flags below run them again. Example:
     * refreshState(true, true, true) with a fit and a null name updates the selection twice and
     * schedules the annotation layer twice.
     */
    public void refreshState(final boolean refreshItems, final boolean refreshHighlights, final boolean refreshView) {
        final String measurementName = Viewport2.getMeasurementName();
        if (!this.isReady()) {
            return;
        }
        boolean fitted = false;
        if (refreshView && !this.sceneContext.isViewLocked()) {
            final BoundingBox2 visibleBounds = new BoundingBox2();
            for (final Map.Entry<PathKey,Renderer> mapEntry : this.itemViews.entrySet()) {
                final Renderer r = mapEntry.getValue();
                final BoundingBox2 curBby = r.computeBounds(true);
                if (!BoundingBox2.isValid(curBby)) continue;
                // Each layer's box is moved by its renderer's matrix before the union.
                visibleBounds.union(curBby.transform(r.getMatrix()));
            }
            if (BoundingBox2.isValid(visibleBounds)) {
                this.sceneContext.fitView(visibleBounds, null, false);
                fitted = true;
            }
        }
        if (fitted) {
            this.updateSelectionState();
            this.refreshAnnotationLayer();
            if (measurementName != null) {
                return;
            }
        }
        if (refreshHighlights) {
            this.updateSelectionState();
        }
        if (refreshItems) {
            this.refreshAnnotationLayer();
        }
    }

    /**
     * Refreshes the selection view if one exists; isReady is already known true at that call.
     */
    public void updateSelectionState() {
        if (!this.isReady()) {
            return;
        }
        if(hasSelection()) {
            this.gridManager.refresh(this.isReady());
        }
    }

    public boolean hasSelection() {
        return this.gridManager != null;
    }

    public boolean hasAnnotations() {
        return this.annotationLayer != null;
    }

    /**
     * Unlike the weight and radius setters this does not check hasSelection, so a selection view
     * must exist first.
     */
    public void setSelectionIndex(final int index) {
        this.gridManager.setIndex(index);
    }

    /**
     * False without a selection; otherwise the selection view's own result.
     */
    public boolean setSelectionWeight(final float weight) {
        return this.hasSelection() && this.gridManager.setWeight(weight);
    }

    public void setSelectionRadius(final double radius) {
            if (this.hasSelection()) {
                this.gridManager.setRadius(radius);
            }
    }

    /**
     * Updates the selection groups first; a selected item hides the hover groups before they are
     * updated for the hovered item. A focused object shows the corner marker at its bounds: with a
     * non-null name that is final, while with a null name control reaches the hide call and the
     * marker ends hidden. With no focused object the marker is hidden.
     */
    public void updateHighlight(final Item2 selected, final Item2 hovered, final Item3 focusedObject) {
        String measurementName = Viewport2.getMeasurementName();
        SceneNodes.updateGroup(selected, focusedObject, selectionTransform, selectionOutlineTransform, getDocument());
        if (selected != null) {
            // reset previous hover group
            SceneNodes.hideGroup(hoverTransform);
            SceneNodes.hideGroup(hoverOutlineTransform);
        }
        SceneNodes.updateGroup(hovered, focusedObject, hoverTransform, hoverOutlineTransform, getDocument());
        if (focusedObject != null) {
            SceneNodes.showObject(focusedObject.getBounds(), focusedObject.getOwner(), markerTransform, getDocument(), focusedObject);
            if (measurementName != null) return;
        }
        // hide the marker group
        SceneNodes.hideGroup(markerTransform);
    }

    /**
     * Reads the current state from the SelectionManager singleton and does nothing when there is
     * none. An active ItemSelection shows the corner marker around its values; with a non-null
     * name that ends the update, otherwise updateHighlight runs with the manager's selected,
     * hovered and focused items.
     */
    public void updateCurrentHighlight() {
        String measurementName = Viewport2.getMeasurementName();
        final SelectionManager manager = SelectionManager.getInstance();
        if (manager == null) {
            return;
        }

        final Accessor active = manager.getActiveObject();
        if (active instanceof ItemSelection) {
            final ItemSelection selection = (ItemSelection)active;
            SceneNodes.showObject(selection.collectValues(), selection.getParent(), this.markerTransform, this.getDocument(), selection);
            if (measurementName != null) {
                return;
            }
        }
        this.updateHighlight(manager.getSelectedItem(), manager.getHoveredItem(), manager.getFocusedObject());
    }

    /**
     * Marker-only variant used for multi-selection; nothing happens unless the active object is an
     * ItemSelection.
     */
    private void updateHighlightFor(final SelectionManager manager) {
        final Accessor active = manager.getActiveObject();
        if (active instanceof ItemSelection) {
            final ItemSelection selection = (ItemSelection)active;
            SceneNodes.showObject(selection.collectValues(), selection.getParent(), this.markerTransform, this.getDocument(), selection);
        }
    }

    public void finishLayers() {
        for (Map.Entry<PathKey, Renderer> mapEntry : this.itemViews.entrySet()) {
            mapEntry.getValue().finish();
        }
    }

    public boolean isReady() {
        return this.getSceneContext().isReady();
    }

    /**
     * Handles model changes in a fall-through switch like onPayload: a non-null name stops after
     * the matching case's work, a null one continues until a guard returns. ITEM_ADDED never falls
     * through, because after the update it returns on the not-ITEM_REMOVED test; ITEM_REMOVED with
     * a null name removes the item and then runs the ITEM_MOVED update for it. Exceptions are
     * logged rather than passed on.
     */
    public void onModelChanged(ModelChangeEvent event) {
        String measurementName = Viewport2.getMeasurementName();
        try {
            if (!this.isReady() || event == null) {
                return;
            }
            switch (event.getChangeType()) {
                case ITEM_ADDED:
                case ITEM_REMOVED: {
                    Item2 item = event.getItem();
                    if (item == null) {
                        return;
                    }
                    // Manual pick mode leaves added or removed items as they are drawn.
                    if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                        return;
                    }
                    Renderer renderer = this.getRenderer(item.getOwner());
                    if (renderer == null) {
                        return;
                    }
                    if (event.getChangeType() == ChangeType.ITEM_ADDED) {
                        renderer.updateItem(item, null, false, true, null);
                        if (measurementName != null) {
                            return;
                        }
                    }
                    if (event.getChangeType() != ChangeType.ITEM_REMOVED) {
                        return;
                    }
                    renderer.removeItem(item, null, true);
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case ITEM_MOVED: {
                    Item2 item = event.getItem();
                    if (item == null) {
                        return;
                    }
                    Renderer renderer = this.getRenderer(item.getOwner());
                    if (renderer == null) {
                        return;
                    }
                    renderer.updateItem(item, null, false, true, null);
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case GROUP_ADDED:
                case GROUP_REMOVED:
                case GROUP_DRAWN_MODIFIED:
                case GROUPS_REMOVED: {
                    if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                        return;
                    }
                    // Group changes only post a view refresh to the Swing thread.
                    SwingUtilities.invokeLater(() -> refreshView(false));
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case MATRIX_MODIFIED: {
                    ChangedElement element = event.getElement();
                    if (element == null) {
                        return;
                    }
                    // The renderer is found from the changed element's key, not from an item
                    // owner.
                    Renderer renderer = this.itemViews.get(AppContext3.keyFor(element));
                    if (renderer == null) {
                        return;
                    }
                    // Edit phases: BEGIN opens an edit on an EditableViewport and starts the
                    // change, MIDDLE continues it, END and ABORT commit and finish it and post a
                    // refresh. With a non-null name each phase breaks after its own step; with a
                    // null name BEGIN also runs continue, commit, finish and the default finish.
                    switch (event.getPhase()) {
                        case BEGIN:
                            if (this.getDocument() instanceof EditableViewport) {
                                ((EditableViewport) this.getDocument()).beginEdit();
                            }
                            renderer.beginChange(element.getTarget());
                            if (measurementName != null) {
                                break;
                            }
                            // falls through
                        case MIDDLE:
                            renderer.continueChange(element.getTarget(), event);
                            if (measurementName != null) {
                                break;
                            }
                            // falls through
                        case END:
                        case ABORT:
                            renderer.commitChange(element.getTarget());
                            renderer.finishChange(element.getTarget());
                            SwingUtilities.invokeLater(() -> refreshView(false));
                            if (measurementName != null) {
                                break;
                            }
                            // falls through
                        default:
                            renderer.finishChange(element.getTarget());
                            break;
                    }
                    // After any phase the highlights follow the edited element and the document is
                    // refreshed.
                    this.updateCurrentHighlight();
                    if (this.getDocument() == null) {
                        return;
                    }
                    this.getDocument().refresh();
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case GROUP_MODIFIED: {
                    ChangedElement element = event.getElement();
                    if (element == null) {
                        return;
                    }
                    if (this.itemViews.get(AppContext3.keyFor(element)) == null) {
                        return;
                    }
                    SwingUtilities.invokeLater(() -> refreshView(false));
                    this.updateCurrentHighlight();
                    if (this.getDocument() == null) {
                        return;
                    }
                    this.getDocument().refresh();
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case GROUPS_MODIFIED: {
                    // A missing or empty object list ends the handling.
                    if (CollectionUtil.isEmpty(event.getObjects())) {
                        return;
                    }
                    SwingUtilities.invokeLater(() -> refreshView(false));
                    this.updateCurrentHighlight();
                    if (this.getDocument() == null) {
                        return;
                    }
                    this.getDocument().refresh();
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case STRUCTURE_MODIFIED: {
                    ChangedElement element = event.getElement();
                    if (element == null) {
                        return;
                    }
                    if (this.itemViews.get(AppContext3.keyFor(element)) == null) {
                        return;
                    }
                    SwingUtilities.invokeLater(() -> refreshView(false));
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case GROUP_COLOR_MODIFIED: {
                    List<?> objects = event.getObjects();
                    if (CollectionUtil.isEmpty(objects)) {
                        return;
                    }
                    // Collects every member of every changed group, casting each object to Item3.
                    final Set<Item2> items = new HashSet<>();
                    for (Object object : objects) {
                        ((Item3) object).forEachMember(member -> items.add(member));
                    }
                    if (CollectionUtil.isEmpty(items)) {
                        return;
                    }
                    // owner of the first collected item
                    Document3 owner = null;
                    // With a non-null name the loop stops once an owner is set, keeping the first
                    // member's owner in HashSet order; with a null name it runs to the end and
                    // keeps the last member's owner.
                    for (Item2 member : items) {
                        if (owner != null && measurementName != null) {
                            break;
                        }
                        owner = member.getOwner();
                    }
                    Renderer renderer = this.itemViews.get(AppContext3.keyFor((Object) owner));
                    if (renderer == null) {
                        return;
                    }
                    // The collected items go to a SelectionWorker together with that one renderer.
                    new SelectionWorker(this, renderer, items).execute();
                    if (measurementName != null) {
                        return;
                    }
                }
                // falls through
                case STRUCTURE_RESET: {
                    // The chain ends here: a view refresh is posted and the method returns.
                    SwingUtilities.invokeLater(() -> refreshView(false));
                    return;
                }
                default: {
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure in the handling is logged with a fixed message and its stack trace.
            Log.LOG.error(strings[35]);
            Log.LOG.error(Log.formatException(e));
        }
    }

    @Override
    public void onEventA(EventArgs event) {
    }

    @Override
    public void onEventB(EventArgs event) {
    }

    @Override
    public void onEventC(EventArgs event) {
    }

    @Override
    public void onEventD(EventArgs event) {
    }

    @Override
    public void onEventE(EventArgs event) {
    }

    @Override
    public void onEventF(EventArgs event) {
    }

    /**
     * Like onEventJ, K, M, N and O, marks the source's layer dirty; the remaining onEvent handlers
     * do nothing.
     */
    @Override
    public void onEventG(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventH(EventArgs event) {
    }

    @Override
    public void onEventI(EventArgs event) {
    }

    @Override
    public void onEventJ(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventK(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventL(EventArgs event) {
    }

    @Override
    public void onEventM(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventN(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventO(EventArgs event) {
        this.markItemDirty(AppContext3.keyFor(event.getSource()));
    }

    @Override
    public void onEventP(EventArgs event) {
    }

    @Override
    public void onEventQ(EventArgs event) {
    }

    @Override
    public void onEventR(EventArgs event) {
    }

    @Override
    public void onEventS(EventArgs event) {
    }

    @Override
    public void onEventT(EventArgs event) {
    }

    @Override
    public void onNodeAdded(Event2 event) {
    }

    @Override
    public void onNodeRemoved(Event2 event) {
    }

    @Override
    public void onEdgeAdded(PropertyHolder holder) {
    }

    /**
     * Ignored before ready, for a null key and for a key without a layer.
     */
    private void markItemDirty(final PathKey key) {
        if (!this.isReady()) {
            return;
        }
        if (key == null) {
            return;
        }
        final Renderer renderer = this.itemViews.get(key);
        if (renderer == null) {
            return;
        }
        renderer.markDirty();
    }

    /**
     * Reloads the layer named by the event's key; null events and unknown keys are ignored.
     */
    @Override
    public void onGroupChanged(final GroupEvent event) {
        if (event == null) {
            return;
        }
        Renderer renderer = getRenderer(event.getKey());
        if (renderer == null) {
            return;
        }
        renderer.reload();
    }

    @Override
    public void onEdgeRemoved(PropertyHolder holder) {
    }

    /**
     * Takes a list of points from the edge's properties and passes it to the document. Of the
     * three boolean properties read, only one is kept, and when it is set the annotation layer is
     * scheduled first. A missing store or list returns early, so the later property calls only run
     * on a non-null store.
     */
    @Override
    public void onEdgeUpdated(PropertyHolder holder) {
        if (!this.isReady()) {
            return;
        }
        final PropertyStore properties = holder.getProperties();
        final List points = (properties != null) ? (List)properties.getValue(strings[3]) : null;
        if (points == null) {
            return;
        }
        properties.getBoolean(strings[21], false);
        final boolean rebuild = properties.getBoolean(strings[23], false);
        properties.getBoolean(strings[10], false);
        if (rebuild) {
            this.refreshAnnotationLayer();
        }
        // The document receives the points with true as the second argument, then the view is
        // notified.
        this.getDocument().setValues(points, true);
        this.notifyViewChanged();
    }

    /**
     * Does nothing without a selection view.
     */
    public void updateAnnotations() {
        if (hasSelection()) {
            gridManager.refreshAnnotations();
        }
    }

    /**
     * Skipped before ready and in manual pick mode; otherwise creates the annotation overlay on
     * first use with the render settings, asks it to run, and notifies the view.
     */
    private void refreshAnnotationLayer() {
            if (!this.isReady()) {
                return;
            }
            if (this.getDocument().getPickMode() == PickMode.MANUAL) {
                return;
            }
            if (this.annotationLayer == null) {
                this.annotationLayer = new SpinnerOverlay(this.getSceneContext(), this.renderSettings);
            }
            this.annotationLayer.scheduleRun();
            this.notifyViewChanged();
    }

    /**
     * Handles selection changes, skipped before ready and in manual pick mode. Multi-selection
     * applies the model's primary and secondary items to every layer; SELECTION_CHANGED rebuilds
     * each layer's selected set; HOVER_CHANGED goes straight to the tail, which refreshes
     * highlights and applies anchor and lead to every layer. With a non-null name both selection
     * cases return before the tail; with a null name they fall into it.
     */
    @Override
    public void onSelectionChanged(final SelectionModel model) {
        String measurementName = Viewport2.getMeasurementName();
        if (!this.isReady()) {
            return;
        }
        if (this.getDocument().getPickMode() == PickMode.MANUAL) {
            return;
        }
        switch (model.getState()) {
            case MULTI_SELECTION:
            case MULTI_SELECTION_LIGHT: {
                this.updateHighlightFor(SelectionManager.getInstance());
                for (final Map.Entry<PathKey,Renderer> entry : this.itemViews.entrySet()) {
                    final Renderer renderer = entry.getValue();
                    if (renderer == null && measurementName != null) {
                        continue;
                    }
                    renderer.applySelection(model.getPrimaryItems(), model.getSecondaryItems());
                }
                if (this.getDocument() == null) {
                    return;
                }
                this.getDocument().refresh();
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case SELECTION_CHANGED: {
                // timing output, switched off
                boolean logTiming = false;
                // The timing messages below are guarded by this local flag.
                if (logTiming) {
                    Log.message(this.getDocument().getName() + strings[34]);
                }
                final Stopwatch total = new Stopwatch();
                final Stopwatch grouping = new Stopwatch();
                this.updateCurrentHighlight();
                // Groups keyed by owning document; filled only when Settings2.invertControls is
                // set, otherwise empty so only the model's item lists count.
                final Map<Document3, List<Item3>> primaryGroups = new HashMap<>();
                final Map<Document3, List<Item3>> secondaryGroups = new HashMap<>();
                if (Settings2.invertControls) {
                    List<?> primaryList = model.getPrimaryGroups();
                    List<?> secondaryList = model.getSecondaryGroups();
                    if (!CollectionUtil.isEmpty(primaryList)) {
                        for (final Object object : primaryList) {
                            final Item3 group = (Item3) object;
                            final Document3 owner = group.getOwner();
                            if (owner == null && measurementName != null) continue;
                            List<Item3> groups = primaryGroups.get(owner);
                            if (groups == null) {
                                groups = new ArrayList<Item3>();
                                primaryGroups.put(owner, groups);
                            }
                            groups.add(group);
                        }
                    }
                    if (!CollectionUtil.isEmpty(secondaryList)) {
                        for (final Object object : secondaryList) {
                            final Item3 group = (Item3) object;
                            final Document3 owner = group.getOwner();
                            if (owner == null && measurementName != null) continue;
                            List<Item3> groups = secondaryGroups.get(owner);
                            if (groups == null) {
                                groups = new ArrayList<Item3>();
                                secondaryGroups.put(owner, groups);
                            }
                            groups.add(group);
                        }
                    }
                }
                if (logTiming) {
                    Log.message(this.getDocument().getName() + strings[28] + grouping.getElapsed() + strings[1]);
                }
                final Stopwatch updating = new Stopwatch();
                // Builds each layer's selected set from the members of that layer's primary and
                // secondary groups plus every primary and secondary item of the model, which goes
                // to every layer whatever its owner. Example: group g owned by layer A and item i
                // selected: A gets g's members and i, layer B gets only i.
                for (final Map.Entry<PathKey, Renderer> mapEntry : this.itemViews.entrySet()) {
                    final Renderer r = mapEntry.getValue();
                    if (r == null && measurementName != null) continue;
                    final Set<Item2> ids = new HashSet<Item2>();
                    // Lookup by the map key works because the groups are keyed by their owning
                    // Document3, the same objects createLayer uses as keys.
                    final List<Item3> primaryForLayer = primaryGroups.get(mapEntry.getKey());
                    if (!CollectionUtil.isEmpty(primaryForLayer)) {
                        for (Item3 group : primaryForLayer) {
                            group.forEachItem(id -> ids.add(id));
                        }
                    }
                    final List<?> primaryItems = model.getPrimaryItems();
                    if (!CollectionUtil.isEmpty(primaryItems)) {
                        for (Object id : primaryItems) {
                            ids.add((Item2) id);
                        }
                    }
                    final List<Item3> secondaryForLayer = secondaryGroups.get(mapEntry.getKey());
                    if (!CollectionUtil.isEmpty(secondaryForLayer)) {
                        for (Item3 group : secondaryForLayer) {
                            group.forEachItem(id -> ids.add(id));
                        }
                    }
                    final List<?> secondaryItems = model.getSecondaryItems();
                    if (!CollectionUtil.isEmpty(secondaryItems)) {
                        for (Object id : secondaryItems) {
                            ids.add((Item2) id);
                        }
                    }
                    r.updateItems(ids, true, false);
                }
                if (logTiming) {
                    Log.message(this.getDocument().getName() + strings[32] + updating.getElapsed() + strings[13]);
                }
                if (logTiming) {
                    Log.message(this.getDocument().getName() + strings[14] + total.getElapsed() + strings[13]);
                }
                if (this.getDocument() == null) {
                    return;
                }
                this.getDocument().refresh();
                if (measurementName != null) {
                    return;
                }
            }
            // falls through
            case HOVER_CHANGED:
                break;
            default:
                return;
        }
        // Tail shared by HOVER_CHANGED and by the selection cases when they fall through.
        this.updateCurrentHighlight();
        // Anchor and lead go out as lists of at most one item; a missing one gives an empty list.
        final List<Item2> anchors = new ArrayList<>();
        if (model.getAnchor() != null) {
            anchors.add(model.getAnchor());
        }
        final List<Item2> leads = new ArrayList<>();
        if (model.getLead() != null) {
            leads.add(model.getLead());
        }
        for (Map.Entry<PathKey,Renderer> entry : this.itemViews.entrySet()) {
            final Renderer renderer = entry.getValue();
            if (renderer == null && measurementName != null) {
                continue;
            }
            renderer.applySelection(anchors, leads);
        }
    }

    /**
     * Makes the surface's group the only child of the label group. An already attached group is
     * logged, and removing all children first detaches it, so adding it again avoids Java 3D's
     * multiple-parent error.
     */
    public synchronized void replaceContent(@SceneContext final Surface surface) {
        final BranchGroup group = this.getLabelGroup();
        final BranchGroup content = surface.branchGroup;
        if (group.indexOfChild(content) != -1) {
            Log.LOG.error(strings[29] + content.getName());
        }
        group.removeAllChildren();
        group.addChild(content);
    }

    /**
     * Needs the annotation layer, which refreshAnnotationLayer creates on first use; check
     * hasAnnotations before calling.
     */
    public String getItemLabel(final PathKey key) {
        return this.annotationLayer.describe(key);
    }
}
