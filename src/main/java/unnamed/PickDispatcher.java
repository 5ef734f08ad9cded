package unnamed;

import java.util.Arrays;

import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.FilterType;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Canvas3D;

/**
 * Dispatches mouse pick events on a single scheduler thread and runs timed tasks.
 */
public class PickDispatcher {

    private static final String[] strings;

    static {
        // Decode the string table: two packed blocks of length-prefixed parts, each XOR-ed with a key.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '%';
        int pos = -1;
        int key = 104;
        boolean secondBlock = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            String part = packed.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            partLength = '\u001b';
            pos = -1;
            key = 100;
            secondBlock = true;
        }
        strings = decoded;
    }

    private static long interval = 50L;
    private static final ThreadFactory threadFactory = r -> { Thread t = new Thread(r); t.setName(strings[1]); return t; };
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    private static @TypeUseAnnotation List<ClickEvent> pendingEvents = new ArrayList<>();
    static private ScheduledFuture<?> drainFuture = executor.scheduleAtFixedRate(PickDispatcher::drainEvents, 0L, interval, TimeUnit.MILLISECONDS);
    static private ScheduledFuture<?> timedFuture = executor.scheduleAtFixedRate(PickDispatcher::runTimedTasks, 0L, 100L, TimeUnit.MILLISECONDS);
    public static int dragThreshold = 5;
    public static int moveThreshold = 5;
    private static final List<DelayedTask> timedTasks = Collections.synchronizedList(new ArrayList<>(50));
    public static int limit = 1;

    /**
     * Submit a task that returns a value.
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * Submit a task that returns no value.
     */
    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    private static void runTimedTasks() {
        try {
            // Monotonic time, not subject to system clock changes.
            long now = System.nanoTime();
            List<Runnable> toRun = new ArrayList<>();

            // removeIf is used to both collect the due tasks and drop the ones that do not recur
            timedTasks.removeIf(jb -> {
                if (jb.isDue(now)) {
                    toRun.add(jb.task);
                    return !jb.isRecurring(); // remove one-shot
                }
                return false;
            });
            // Executing outside the mutation block.
            toRun.forEach(Runnable::run);
        } catch (Error | Exception e) {
            Log.LOG.debug(Log.describe(e));
        }
    }

    /**
     * Processes all pending events, grouping related events and dispatching them.
     */
    private static void drainEvents() {
        try {
            List<ClickEvent> batch = null;
            synchronized (pendingEvents) {
                if (pendingEvents.isEmpty()) return;
                batch = pendingEvents;
                pendingEvents = new ArrayList<>();
            }

            // local compacting state
            ClickEvent currentDrag = null;    // pending drag or move
            ClickEvent currentMove = null;    // pending wheel

            for (ClickEvent e : batch) {
                // handler changed -> flush
                if (currentDrag != null && e.handler != currentDrag.handler) {
                    currentDrag.handler.dispatch(currentDrag);
                    currentDrag = null;
                }
                if (currentMove != null && e.handler != currentMove.handler) {
                    currentMove.handler.dispatch(currentMove);
                    currentMove = null;
                }
                // wheel accumulation
                if (e.type == MouseEventType.MOUSE_WHEEL_MOVED) {
                    if (currentMove != null) {
                        e.wheelRotation += currentMove.wheelRotation;
                    }
                    currentMove = e;
                    continue;
                }

                // group drags & moves - keep only latest
                if (e.type == MouseEventType.MOUSE_DRAGGED ||
                        e.type == MouseEventType.MOUSE_MOVED) {
                    if (currentMove != null) {
                        currentMove.x = e.x;
                        currentMove.y = e.y;
                    }
                    currentDrag = e;
                } else {
                    // discrete event breaks groups
                    if (currentDrag != null) {
                        currentDrag.handler.dispatch(currentDrag);
                        currentDrag = null;
                    }
                    // dispatch this event immediately
                    if (currentMove != null) {
                        currentMove.x = e.x;
                        currentMove.y = e.y;
                        currentMove.handler.dispatch(currentMove);
                    }
                    currentMove = null;
                    e.handler.dispatch(e);
                }
            }

            // flush remaining aggregated events at batch end
            if (currentDrag != null) currentDrag.handler.dispatch(currentDrag);
            if (currentMove != null) currentMove.handler.dispatch(currentMove);

        } catch (Exception e) {
            Log.LOG.error(Log.describe(e));
        }
    }

    /**
     * Enqueues an event to the list of pending events to be processed later by {@code drainEvents()}.
     *
     * @param mev event to enqueue.
     * @param e   originating mouse event.
     */
    public static void enqueueEvent(ClickEvent mev, MouseEvent e) {
        synchronized (pendingEvents) {
            // start timer on demand
            synchronized (drainFuture) {
                if (drainFuture == null || drainFuture.isCancelled() || drainFuture.isDone()) {
                    Log.LOG.debug(strings[4]);
                    drainFuture = executor.scheduleAtFixedRate(() -> {
                                PickDispatcher.drainEvents();
                            },
                            0L,
                            50L,
                            TimeUnit.MILLISECONDS);
                }
            }
            pendingEvents.add(mev);
        }
    }

    public static void pickAndApply(ClickEvent e, Document2 contentEntry, AppContext appContext, GameHost host, ViewMode viewMode, String filepath, SceneNode2 p, boolean dbg0, boolean dbg1, boolean dbg2) {
        Viewport2 viewport = host.getViewport();

        ViewSettings viewParams = host.getViewSettings();
        Attribute viewMode2 = viewParams == null ? null : viewParams.getSecondary();

        if (contentEntry == null) return;

        boolean viewCheck = false;
        if (viewport != null) {
            viewCheck = contentEntry.acceptsViewport(viewport);
        } else {
            viewCheck = contentEntry.acceptsViewMode(viewMode);
        }

        if (!contentEntry.acceptsLayer(viewMode2) || (!viewCheck)) {
            return;
        }

        MutablePoint3d located = p.state.getShape();
        boolean focused = p.state.selected;
        boolean dirty = p.state.dirty;
        boolean chosen = p.state.visible;
        String label = p.state.label;

        int x = -1;
        int y = -1;
        if (p.indexBuffer != null) {
            x = p.indexBuffer[0];
            y = p.indexBuffer[1];
        }
        applyPick(contentEntry, false, e, x, y, located, focused, dirty, true, true,
                false, true, chosen, label, appContext, host);
    }

    /**
     * Updates the hover and target trackers of p from the current pick state.
     *
     * @param appContext current app context, may be null.
     * @param x          x screen coordinate.
     * @param y          y screen coordinate.
     * @param host       Game host.
     * @param p          node holding the trackers.
     */
    public static void pickAt(AppContext appContext, int x, int y, GameHost host, SceneNode2 p) {
        PickHandler pickHandler = appContext != null ? appContext.getPickHandler() : null;

        Document2 backing = p.content;
        if (backing == null) {
            return;
        }

        PickTracker track = p.getPrimaryTrack();
        double radius = host.getPickSetting(PickSetting.PICK_PRECISE);
        double limit = host.getSnapRadius();
        if (track.getDetail() != null) {
            radius = 20.0;
            limit = 20.0;
        }

        if (backing.is3D()) {
            track.clear();
            track.setCanvas(host);
            track.setSceneVertex(backing.getSelectedIndex());
            track.setOverlayVertex(backing.getHoverIndex((Canvas3D) host));
        }

        PickTracker flagTrack = p.getSecondaryTrack();
        flagTrack.setCanvas(host);

        int flagged = track.getOverlayVertex();
        int target = track.getSceneVertex();

        if (flagged != -1) {
            MutablePoint2i det = backing.getScreenPoint(flagged, host);
            if (det != null) {
                double dist = Math.sqrt((det.x - x) * (det.x - x) + (det.y - y) * (det.y - y));
                if (dist < limit) {
                    flagTrack.setOverlayVertex(flagged);
                    return;
                }
            }
            flagTrack.setOverlayVertex(-1);
            return;
        }

        if (target != -1) {
            MutablePoint3d ax = backing.getPoint(target);
            // before accepting the target, check that the mouse pick is near its location
            if (isNearPoint(x, y, host, p, backing, radius, ax)) {
                flagTrack.setSceneVertex(target);
                double dist2 = Geometry2.distance((Tuple3Distance) ax, (Tuple3Distance) host.getEyePosition(null));
                if (pickHandler != null) {
                    pickHandler.setDistance(dist2);
                }
            } else {
                flagTrack.setSceneVertex(-1);
            }
        }
    }

    private static boolean isNearPoint(int x, int y, GameHost host, SceneNode2 p, Document2 backing, double radius,
                                       MutablePoint3d ax) {
        if (ax == null) {
            return false;
        }
        if (backing.is3D()) { // 3D
            // get effective pick range
            double vdc = backing.getPickRange();
            // get eye point
            MutablePoint3d eye = host.getEyePosition(null);
            // get vector from the eye to the point
            Vector3Double sight = new Vector3Double(ax.x - eye.x, ax.y - eye.y, ax.z - eye.z);
            Vector3Double no = new Vector3Double();
            no.normalize(sight);
            // calculate end point of sight vector
            MutablePoint3d end = Geometry2.rayEnd(ax, no, eye, p.listener);
            // determine distance from hit to view end point
            double distance = Geometry2.distance((Tuple3Distance) end, (Tuple3Distance) ax);

            if (distance < vdc) {
                return true;
            }
            return false;
        }
        MutablePoint2d local = host.toScreen((Tuple3Distance) ax);
        // compute distance
        double detdist = Math.sqrt((x - local.x) * (x - local.x) + (y - local.y) * (y - local.y));

        if (detdist < radius) {
            return true;
        }
        return false;
    }

    private static void createAndApply(boolean canMod, ClickEvent e, int[] idx, MutablePoint3d location, boolean focused, boolean dirty,
                                       AppContext appContext, GameHost host, ViewMode viewMode, String filepath,
                                       Document2 detail, boolean chosen, String anchor, Path content, Document3 contentGroup) {
        Document2 point = null;

        if (appContext == null) {
            return;
        }
        MutablePoint3d originInTopView = PathKey.toTopView(location, contentGroup);

        DataSet dataset = contentGroup.getDataSet();
        Viewport2 viewport = host.getViewport();

        // selected
        ConstraintHelper ki = ConstraintHelper.getInstance();
        Document2 sel = ki.getDefaultNode();
        Item2 selTarget = ki.getTarget();

        boolean applied = true;
        if (sel != null) {
            // reuse the default node only for a detail of the target's type
            if (detail != null && detail.getClass().equals(selTarget.getClass())) {
                point = sel;
                // check view mode for the detail
                ViewSettings viewParams = host.getViewSettings();
                Attribute vm = null;
                if (viewParams != null) {
                    vm = viewParams.getSecondary();
                }
                applied = detail.acceptsLayer(vm);
                if (viewport != null ? !detail.acceptsViewport(viewport) : !detail.acceptsViewMode(viewMode)) {
                    applied = false;
                }
            }
        } else {
            boolean allowed = true;
            if (viewport != null) {
                allowed = selTarget.acceptsViewport(viewport);
            } else {
                allowed = selTarget.acceptsViewMode(viewMode);
            }
            if (selTarget == null || !allowed) {
                applied = false;
            } else if (focused || !selTarget.isComplete(ki, host)) {
                // set up the target as a newly created item
                String effDate = null;

                if (viewMode == ViewMode.TOP_VIEW) {
                    // in top view take the name of the attribute nearest to the pick location
                    AttributeGroup anc = contentGroup.getInfoList().find(content);
                    if (anc != null && anc.getAttributes() != null) {
                        double best = Double.POSITIVE_INFINITY;
                        Attribute nearest = null;
                        for (Attribute s : anc.getAttributes()) {
                            double dx = (s.getPosition().x - originInTopView.x);
                            double dz = (s.getPosition().z - originInTopView.z);
                            double d2 = dx * dx + dz * dz;
                            if (d2 < best) {
                                best = d2;
                                nearest = s;
                            }
                        }
                        if (nearest != null) {
                            effDate = nearest.getName();
                            content = null;
                        }
                    }
                } else {
                    Attribute view = (host.getViewSettings() != null) ? host.getViewSettings().getSecondary() : null;
                    effDate = (view != null) ? view.getName() : null;
                }
                selTarget.setLayerName(effDate, false);
                selTarget.setCreated(new Date());
                selTarget.setPrimaryValue(selTarget.getDefaultPrimaryValue(), false);
                selTarget.setSecondaryValue(selTarget.getDefaultSecondaryValue(), false);
                selTarget.setSource(appContext.getSource());

                Item3 gsScaleOrigin = dataset.getDefaultEntry(true);

                if (content != null) {
                    selTarget.setPath(content.toString(), true, false);
                }

                boolean doCreateItem = true;
                boolean doCreateGroup = true;
                boolean makeTopBtm = viewMode == ViewMode.TOP_VIEW;
                selTarget.setShown(doCreateItem);
                selTarget.setActive(doCreateGroup);
                selTarget.setTopView(makeTopBtm);

                dataset.add(selTarget, gsScaleOrigin.getParentGroup());
                // select item
                SelectionManager.getInstance().select(selTarget);
                showNameDialog(appContext, selTarget);
                appContext.recordChange(ChangeType2.CREATE_ITEM, selTarget);
                appContext.setActiveItem(selTarget);

                point = selTarget;
            }
        }

        if (point == null) {
            return;
        }
        if (applied) {
            int x = -1;
            int y = -1;
            if (idx != null) {
                x = idx[0];
                y = idx[1];
            }
            applyPick(point, canMod, e, x, y, location, focused, dirty, false, false,
                    true, false, chosen, anchor, appContext, host);
            if (point.needsRefresh()) {
                appContext.refresh(host);
            }
        }
    }

    /**
     * Prompts for a name of the item.
     */
    private static void showNameDialog(AppContext appContext, Object item) {
        if(item instanceof Record){
            Record item2 = (Record) item;
            SceneNode3 sceneGroup = item2.getSceneGroup();
            if(sceneGroup != null && sceneGroup.getListener() != null) {
                String title = Messages.format(strings[0], new Object[0]);
                String initialNameText = item2.getValue(sceneGroup.getListener()).toString();
                TextInputDialog nameDlg = new TextInputDialog(
                        appContext.getFrame(), null, item2.getTitle(), title,
                        initialNameText);
                nameDlg.setVisible(true);
                if (nameDlg.isConfirmed()) {
                    item2.setValue(sceneGroup.getListener(), (Object) nameDlg.getInputText(), true);
                }
            }
        }
    }

    /**
     * Handles pick behavior triggered by a {@link ViewState} post. Proxies the standard
     * {@link #applyPick} method with fields resolved from the state object.
     *
     * @param fx         Encapsulated view state with pick data and configuration.
     * @param p          node that receives the pick state.
     * @param appContext Current app context.
     * @param host       Render/event host.
     * @return {@code true} if the content handled the pick.
     */
    public static boolean pickFromRequest(ViewState fx, SceneNode2 p,
                                          AppContext appContext, GameHost host) {
        // list state
        Document2 contentEntry = fx.owner;
        ClickEvent e = fx.listener;
        MutablePoint3d location = fx.getFocus();
        boolean focused = fx.hasFocus();
        boolean dirty = fx.dirty;
        boolean dbg0 = fx.hidden;
        boolean dbg1 = fx.locked;
        boolean dbg2 = fx.selected;
        boolean deps = fx.expanded;
        boolean st = fx.enabled;

        int[] bounds = fx.bounds;

        Object currentGroup = fx.data;
        boolean chosen = fx.checked;
        String filepath = fx.label;
        p.size = null;
        if (chosen) {
            p.size = fx.getFocus();
        }
        p.label = filepath;
        p.owner = currentGroup;
        int x = -1;
        int y = -1;
        if (bounds != null) {
            x = bounds[0];
            y = bounds[1];
        }
        return applyPick(contentEntry, st, e, x, y, location, focused, dirty, dbg0, dbg1, dbg2, deps, chosen, filepath,
                appContext, host);
    }

    /**
     * Lets the content handle the pick and optionally moves the pick focus.
     *
     * @param contentEntry    the picked content
     * @param definedExternal passed on to the content's pick handling
     * @param e               source event
     * @param x               x screen coordinate from pick
     * @param y               y screen coordinate from pick
     * @param loc             resolved world location from pick/focus
     * @param focused         whether loc is used as the new focus
     * @param dirty           whether a focused request is always handled
     * @param hidden          passed on to the content's pick handling
     * @param deps            whether the pick focus is updated
     * @param appContext      current app context
     * @param host            render/interaction host
     * @return true if the content handled the pick
     */
    private static boolean applyPick(Document2 contentEntry, boolean definedExternal, ClickEvent e,
                                     int x, int y, MutablePoint3d loc, boolean focused, boolean dirty, boolean hidden,
                                     boolean locked, boolean selected, boolean deps, boolean chosen, String anchorGroup,
                                     AppContext appContext, GameHost host) {
        boolean requiresUpdate = false;
        ConstraintHelper kh = ConstraintHelper.getInstance();
        if (contentEntry != null && kh != null) {
            ConstraintHelper.getInstance().setOrigin(host.getEyePosition(null));

            boolean isValidSelectedContentState = contentEntry.isComplete(kh, host);
            boolean isValidRequest = dirty && focused;
            boolean canUpdatePoly = !isValidSelectedContentState || (isValidRequest);
            if (canUpdatePoly) {
                requiresUpdate = contentEntry.onPointerEvent(definedExternal, host, e, x, y, loc, focused, hidden);
            }
        }

        PickHandler pickHandler = appContext != null ? appContext.getPickHandler() : null;
        if (pickHandler != null && deps) {
            if (focused) {
                pickHandler.setFocus(loc, null);
            } else {
                pickHandler.setFocus(host.toWorld(e.x, e.y, null), null);
            }
        }

        return requiresUpdate;
    }

    /**
     * Starts a transform on the current content if possible, otherwise updates the selection.
     *
     * @param ev              Mouse click event.
     * @param doPick          whether a transform may be started.
     * @param doItem          whether the selection is updated when no transform is started.
     * @param ctrl            passed to the selection update.
     * @param definedExternal passed on to the transform pick.
     * @param fb              pick distance passed on to the transform pick.
     * @return {@code true} if a transform was started.
     */
    private static boolean tryTransformPick(ClickEvent ev, boolean doPick, boolean doItem, boolean ctrl,
                                            SceneNode2 p, AppContext appContext, GameHost host, ViewMode mode,
                                            boolean definedExternal, double fb) {
        boolean diduseP0fp = false;
        if (appContext == null) {
            return diduseP0fp;
        }
        Viewport2 VXP = host.getViewport();
        boolean hasSelected = false;
        Document2 item = p.content;

        host.getViewVectors(new Vector3Double(),  new MutablePoint3d(), new Vector3Double(), null);

        if (item != null) {
            if (VXP != null) {
                hasSelected = item.acceptsViewport(VXP);
            } else {
                hasSelected = item.acceptsViewMode(mode);
            }
        }

        // Attempt transform if an item is shown and a pick is eligible.
        if (doPick && item != null && hasSelected && item.isTransformable() && !item.isLocked()) {
            diduseP0fp = tryTransform(ev, p, appContext, host, mode, definedExternal, fb);
        } else if (doItem) {
            updateSelection(ev, p, appContext, host, ctrl);
        }
        return diduseP0fp;
    }

    /**
     * Attempts to start a transform of the current content.
     *
     * @param e               Mouse click event.
     * @param viewMode        current view mode.
     * @param definedExternal passed on to the target pick.
     * @param fb              pick distance passed on to the target pick.
     * @return {@code true} if a transform was initiated, {@code false} otherwise.
     */
    private static boolean tryTransform(ClickEvent e, SceneNode2 p, AppContext appContext,
                                        @TypeUseAnnotation GameHost host, ViewMode viewMode,
                                        boolean definedExternal, double fb) {
        if (appContext == null) {
            return false;
        }
        Viewport2 VXP = host.getViewport();
        boolean enabled = false;
        ConstraintHelper kh = ConstraintHelper.getInstance();
        if (kh == null) {
            return enabled;
        }
        Document2 item = p.content;
        if (!(item instanceof Item2)) {
            return enabled;
        }

        ViewSettings viewParams = host.getViewSettings();
        Attribute vm = null;
        if (viewParams != null) {
            vm = viewParams.getSecondary();
        }

        boolean accept = item.acceptsLayer(vm);
        if (VXP != null) {
            accept = accept && item.acceptsViewport(VXP);
        } else {
            accept = accept && item.acceptsViewMode(viewMode);
        }
        if (!accept) {
            return enabled;
        }
        if (!item.isTransformable()) {
            return enabled;
        }
        if (item.isLocked()) {
            return enabled;
        }
        Marker2 tracked =
                p.state;
        host.toWorld(e.x, e.y, null);
        MutablePoint3d loc = null;
        host.getViewVectors(new Vector3Double(),  new MutablePoint3d(), new Vector3Double(), null);
        if (host.isPickingEnabled()) {
            Marker2 pick = PickUtil.pickTarget(
                    e.x, e.y,
                    host,
                    null,
                    definedExternal, false, false,
                    0.0,
                    fb,
                    appContext.getPickFilter(), true);
            loc = pick.getShape();
            if (loc != null && loc.x == 0 && loc.y == 0 && loc.z == 0) {
                loc = null;
            }
        }
        ((Item2) item).beginTransform(e, loc);
        ((Item2) item).setCommitted(false);
        enabled = true;
        return enabled;
    }

    /**
     * Updates selection based on mouse interaction and pick results.
     *
     * @param e      Mouse click event.
     * @param doItem Whether to select at the mouse location when the content has no selection.
     */
    private static void updateSelection(ClickEvent e, SceneNode2 p, AppContext appContext, GameHost host,
                                        boolean doItem) {
        if (appContext == null) {
            return;
        }
        Document2 item = p.content;
        Marker2 tracked =
                p.state;
        host.getViewVectors(new Vector3Double(),  new MutablePoint3d(), new Vector3Double(), null);
        boolean didSelect = false;
        if (item != null) {
            PickTracker detailTrack = p.getSecondaryTrack();
            item.applyTracker(detailTrack);
            didSelect = item.hasSelection();
        }
        if (!didSelect) {
            if (!doItem) {
                return;
            }
            selectAtContext(e, appContext, host, tracked);
            Item2 subject = SelectionManager.getSelected();
            if (subject != null) {
                int i = subject.getSelectedIndex();
                if (i != -1) {
                    MutablePoint3d local = subject.getPoint(i);
                    appContext.getPickHandler().setFocus(local, null);
                }
            }
            return;
        }
        if (item.isAppearanceDirty()) {
            item.refreshAppearance();
            item.fireChange(ChangeType.APPEARANCE_MODIFIED, false);
        }
    }

    /**
     * Selects an Item at the mouse location or from pick result.
     *
     * @param e          Mouse click event.
     * @param appContext Render and app state provider.
     * @param tracked    Contextual pick tracking.
     */
    private static void selectAtContext(ClickEvent e, AppContext appContext, GameHost host,
                                        Marker2 tracked) {
        if (appContext == null) {
            return;
        }
        Item2 hit = PickUtil.findTarget(tracked, host);
        if (hit == null) {
            hit = host.findItemAt(e.x, e.y);
        }
        // null is passed on as well and clears the selection
        if (hit == null || (hit.isSelectable(host))) {
            SelectionManager.getInstance().select(hit);
        }
    }

    /**
     * Resolves the picked item, updates the selection target and optionally shows the pick menu.
     *
     * @param x       Mouse x screen coordinate.
     * @param y       Mouse y screen coordinate.
     * @param ii      Whether groups containing the current layer are skipped.
     * @param doItem  Whether to display a pick-based popup.
     * @param tracked Contextual pick tracking.
     */
    public static void pickInContext(int x, int y, AppContext appContext, GameHost host, SceneNode2 p,
                                     boolean ii, boolean doItem,
                                     Marker2 tracked) {
        Attribute vm = host.getViewSettings() != null ? host.getViewSettings().getSecondary() : null;
        Item2 papa = PickUtil.findTarget(tracked, host);
        SceneGroup multiple = null;
        Item2 item = null;
        if (papa != null) {
            item = papa;
            if (item instanceof SceneGroup) {
                multiple = (SceneGroup) item;
                if (ii) {
                    if (vm != null) {
                        if (multiple.getLayers().contains(vm)) {
                            item = null;
                        }
                    }
                }
            }
        }

        updateGroupState(p, ii, multiple, item);
        if (item != null && !(item instanceof SceneGroup) ? item.isStandalone() : true) {
            SelectionManager.getInstance().setTarget((Object) item);
        } else {
            doItem = false;
        }
        p.setParent(item);
        if (doItem) {
            List<Item2> targets = PickUtil.filterBehaviors(tracked.getTargets());
            showPickMenu(x, y, host, targets, true);
        }
    }

    private static void updateGroupState(SceneNode2 p, boolean ii,
                                         SceneGroup multiple, Item2 papa) {
        Item2 item = p.getParent();
        p.root = null;
        if (item == null) {
            if (papa != null) {
                if (multiple != null && ii) {
                    p.root = multiple;
                } else {
                    p.root = null;
                }
            } else {
                p.root = null;
            }
        } else {
            if (papa != item) {
                if (papa != null && multiple != null && ii) {
                    p.root = multiple;
                }
            } else {
                if (papa != null && multiple != null && ii) {
                    p.root = multiple;
                }
            }
        }
    }

    /**
     * Displays a popup showing pick targets.
     * <p>
     * Builds an {@link ItemGroup} and uses {@link PopupManager} to display it, or hides the
     * current popup if it cannot be shown for the targets.
     * </p>
     *
     * @param x       Mouse x screen coordinate.
     * @param y       Mouse y screen coordinate.
     * @param comp    Component the popup is positioned on.
     * @param items   List of resolved targets.
     * @param enabled Whether the popup items should be enabled.
     */
    public static void showPickMenu(int x, int y, Component comp,
                                    @TypeUseAnnotation List<Item2> items,
                                    boolean enabled) {
        List<Item2> filteredItems = filterPickable(items);
        ItemGroup ctx = PopupManager.currentContext();
        if (PopupManager.canShowFor(ctx, filteredItems)) {
            ctx = buildPickMenu(filteredItems, enabled);
            PopupManager.show(ctx, comp, x, y);
        } else {
            PopupManager.hide(ctx);
        }
    }

    /**
     * Keeps all groups and at most {@code limit} other items.
     *
     * @param items Original candidate list from pick.
     * @return Filtered list.
     */
    private static @TypeUseAnnotation List<Item2> filterPickable(List<Item2> items) {
        int pickCount = 0;
        List<Item2> filtered = new ArrayList<>();
        for (int idx = 0; idx < items.size(); idx++) {
            Item2 iv = items.get(idx);
            if (iv instanceof SceneGroup) {
                filtered.add(iv);
            } else if (pickCount < limit) {
                pickCount++;
                filtered.add(iv);
            }
        }
        return filtered;
    }

    /**
     * Constructs an ItemGroup of pick targets. A title and separator are added when there is
     * more than one item and the group is not enabled.
     *
     * @param items List of selected targets under the mouse.
     * @param enabled Whether items in the popup should be interactive.
     * @return A populated ItemGroup popup menu.
     */
    private static @TypeUseAnnotation ItemGroup buildPickMenu(List<Item2> items, boolean enabled) {
        boolean cardinality = items.size() <= 1;
        ItemGroup ctx = new ItemGroup().setEnabled(enabled);
        if (!cardinality && !enabled) {
            ctx.addItem(new TitleMenuEntry(new Messages(strings[2])));
            ctx.addItem(new SeparatorItem());
        }
        for (Item2 ib : items) {
            // prefer the menu source of the item if it has one
            Item3 entry = ib.getMenuSource();
            if (entry != null) {
                entry.addMenuItems(ctx);
            } else {
                ib.addMenuItems(ctx);
            }
        }
        if (enabled && ctx.hasItems()) {
            ctx.addItem(new TitleMenuEntry(new Messages(strings[3])));
        }
        return ctx;
    }

    /**
     * Picks the target of the event and either creates and applies a new item, starts a transform,
     * or starts editing the current content.
     *
     * @param e   Mouse click event.
     * @param phm Marker used to store pick results.
     * @return {@code true} if an item was created or a transform was started.
     */
    public static boolean pickAndRecord(ClickEvent e, Document2 contentEntry, AppContext appContext,
                                        GameHost host, ViewMode viewMode, String filepath,
                                        SceneNode2 p, boolean dbg0, boolean dbg1, boolean isCFGride,
                                        boolean intialized, Marker2 phm, Path content, double fb,
                                        boolean hdi, Document3 contentGroup) {
        Viewport2 VXP = host.getViewport();
        boolean diduseP0fp = false;

        phm.reset();
        phm.copyFrom(pickContext(e.x, e.y, contentEntry, appContext, host,
                intialized, false, fb, true));
        MutablePoint3d location = phm.getShape();

        boolean dirty = phm.dirty;
        Object groupTag = phm.owner;

        boolean chosen = phm.visible;
        String label = phm.label;

        p.size = null;
        if (chosen) {
            p.size = location;
        }

        p.label = label;
        p.owner = groupTag;

        if (Viewport2.debug) {
            Log.LOG.error(strings[5]);
        }
        PickTracker secondaryTrack =
                p.getSecondaryTrack();
        secondaryTrack.setDetail(phm.state);

        ConstraintHelper constraints = ConstraintHelper.getInstance();
        boolean haltPropagation = constraints.isXLocked();
        if (!constraints.snapEnabled) {
            if (haltPropagation) {
                if (!dbg0) {
                    return diduseP0fp;
                }
                createAndApply(true, e, null, location, phm.selected, dirty, appContext, host, viewMode, filepath, p.content, chosen, label, content, contentGroup);
                diduseP0fp = true;
                return diduseP0fp;
            }
            diduseP0fp = tryTransformPick(e, dbg0, dbg1, isCFGride, p, appContext, host, viewMode, intialized, fb);
            return diduseP0fp;
        }
        Document2 entry = p.content;
        if (!haltPropagation) {
            if (dbg0 && entry != null) {
                boolean accept;
                if (VXP != null) {
                    accept = entry.acceptsViewport(VXP);
                } else {
                    accept = entry.acceptsViewMode(viewMode);
                }
                boolean isCFGMipped = entry.getSelectedIndex() >= 0
                        || entry.getHoverIndex((Canvas3D) host) >= 0;
                if (accept && isCFGMipped) {
                    if (hdi) {
                        entry.startEditing();
                    }
                }
            }
        }
        return diduseP0fp;
    }

    /**
     * Picks a target and populates the marker accordingly.
     *
     * @param x            Mouse x screen coordinate.
     * @param y            Mouse y screen coordinate.
     * @param contentEntry content passed to the target pick.
     * @param appContext   Render and app state provider.
     * @param fb           pick distance passed to the target pick.
     * @return The pick marker; its shape is set only for a non-zero hit.
     */
    public static Marker2 pickContext(int x, int y, @TypeUseMarker Document2 contentEntry,
                                      AppContext appContext, GameHost host,
                                      boolean ii, boolean didDimple,
                                      double fb, boolean didCorrupt) {
        PickHandler pickHandler = null;
        if (appContext != null) {
            pickHandler = appContext.getPickHandler();
        }
        MutablePoint3d detailLoc = null;
        boolean requireSync = false;
        ViewBounds view =
                new ViewBounds(host, new MutablePoint2d(x, y), new MutablePoint2d(x, y), null);
        double fmg = 0.0;
        if (pickHandler != null) {
            try {
                pickHandler.clear();
            } catch (Exception e) {
                // ignored
            }
        }

        ConstraintHelper tool = ConstraintHelper.getInstance();
        Marker2 phm;
        if (!host.isPickingEnabled()) {
            phm = new Marker2(host);
        } else {
            boolean filter2C = false;
            if (appContext != null) {
                filter2C = tool.snapEnabled;
            }
            ModeFilter sid = appContext != null ? appContext.getPickFilter()
                    : FilterType.pickableFilterPointQuality;
            phm = PickUtil.pickTarget(x, y, host, contentEntry, ii, didDimple, filter2C, 20.0, fb, sid, didCorrupt);
            if (Viewport2.debug) {
                if (phm.hasAnyNote()) {
                    Log.LOG.debug(phm.toString());
                }
            }
            MutablePoint3d worldPt = null;
            if (phm != null) {
                worldPt = phm.getShape();
            }
            if (worldPt != null) {
                if ((worldPt.x != 0 || worldPt.y != 0 || worldPt.z != 0)) {

                    detailLoc = worldPt;
                    requireSync = true;

                    if (Viewport2.debug) {
                        MutablePoint2d prt = host.toScreen((Tuple3Distance) worldPt);
                        // compute distance
                        if (prt != null) {
                            double dist = Math.sqrt((prt.x - x) * (prt.x - x) + (prt.y - y) * (prt.y - y));
                            Log.LOG.debug(strings[6] + dist);
                        }
                    }
                }
            }
        }
        phm.setShape(detailLoc);
        return phm;
    }

    public static DelayedTask findTimedTask(Runnable task) {
        for (DelayedTask jb : timedTasks) {
            if (jb.task.equals(task)) {
                return jb;
            }
        }
        return null;
    }

    // Return the remaining time in nanoseconds
    public static Long remainingDelay(Runnable task) {
        DelayedTask existing = findTimedTask(task);
        if (existing != null) {
            return existing.deadline - System.nanoTime();
        }
        return null;
    }

    public static void addTimedTask(Runnable r, long interval) {
        RecurringTask task = new RecurringTask(r, interval);
        timedTasks.add(task);
    }

    // remove a task (by identity)
    public static void removeTimedTask(Runnable r) {
        timedTasks.removeIf(jb -> jb.task == r);
    }

    public static void updateTimedTask(Runnable zd, long delay, long period) {
        DelayedTask existing = findTimedTask(zd);
        if (existing == null){
            scheduleTimedTask(zd, delay, period);
        } else {
            existing.reschedule(delay, period);
        }
    }

    public static long scheduleTimedTask(Runnable zd, long delay, long period) {
        DelayedTask jb = new DelayedTask(zd, delay, period);
        timedTasks.add(jb);
        return jb.deadline;
    }

}
