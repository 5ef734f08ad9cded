/*
 * Runs background rebuild passes that decide which weighted items each model's renderer should
 * hold, and draws a busy spinner while a pass runs. scheduleRun submits a job to a one-thread
 * executor, and a generation counter lets a newer request cancel older jobs. Each pass rebuilds
 * one ChunkScheduler per model, scans what the renderers have placed, then measures in the items
 * the schedulers choose and reports count and weight to the progress sink. processSelection only
 * adds items, while processOverlays also detaches rejected items and frees removable ones when the
 * weight limit would be exceeded. A static headless flag decides whether missing renderers,
 * queries, layers or schedulers are skipped.
 */
package unnamed;

import java.util.Arrays;

import annotations2.NotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Field initializers run in textual order, so threadId is taken from the static counter before the
 * executor's thread factory captures it. Each worker name is built from the string table around
 * that id.
 */
public class SpinnerOverlay implements RenderHook, CanvasOverlay {

    // canvas this overlay draws on
    @NotNull final GameHost host;

    // item eligibility filter for scheduler building
    private final Predicate<Candidate> filter;

    // chosen removal strategy for build pass
    private static RemovalPolicy removalPolicy;

    // used to assign unique worker thread numbers
    private static final AtomicInteger threadCounter;

    // thread id for naming workers
    private int threadId = threadCounter.incrementAndGet();

    // background executor used to run jobs
    final ExecutorService executor = Executors.newFixedThreadPool(
            1,
            r -> new Thread(r, strings[11] + threadId + strings[10])
    );

    // receives the written item count and total weight
    private final CounterModel progressSink;

    // currently scheduled job
    Future<?> pending = null;

    // generation token for cancellation
    AtomicLong generation = new AtomicLong(0);

    // busy indicator shown in ui
    private boolean active = false;

    // visual progress (0..1)
    private double progress = 0.0;

    // oversize flag (>limit)
    private boolean flagged = false;

    // per-model schedulers
    private final Map<PathKey, ChunkScheduler> overlays = new HashMap<>();

    // global flag set during class initialization; decides whether the guard checks skip missing parts
    private static boolean headless = true;

    // ---- constructor ----
    public SpinnerOverlay(@NotNull GameHost host,
                          @NotNull CounterModel progressSink) {
        // The headless flag is read before registration; when Settings4 has no cache, the static
        // flag is set to the inverse of this value, which changes it for every instance.
        boolean ioMode = isHeadless();
        this.host = host;
        this.progressSink = progressSink;

        // register with the host and the application context
        this.host.register(this);
        AppContext.getCurrent().register(this);

        // item-level filter
        this.filter = new ItemFilter(this);

        // without a cache the global flag is inverted
        if (Settings4.getCache() == null) setHeadless(!ioMode);
    }

    // set removal policy for build pass
    public static void setRemovalPolicy(RemovalPolicy policy) {
        // Static, so one policy applies to all instances and is read anew by every runJob.
        SpinnerOverlay.removalPolicy = policy;
    }

    // ---- public api ----

    // schedule a rebuild pass (or wait for ready)
    public synchronized void scheduleRun() {
        // The job runs a full pass when the host is ready, or at any time while the static flag is
        // not headless; otherwise it only flushes the host.
        boolean io = isWindowed();
        boolean ready = host.isReady();
        // Raising the generation makes checkState report JOB_CANCELLED to any job still holding an
        // older token.
        final long selfToken = generation.incrementAndGet();
        Future<?> prev = pending;
        Runnable job = ready || io ? () -> runJob(selfToken) : () -> tickHost(selfToken);
        pending = executor.submit(job);
        // cancel(false) does not interrupt a running job, so an older pass stops only at its next
        // token check. The single worker thread keeps the new job queued behind it.
        if (prev != null) prev.cancel(false);
    }

    // runs while the host is not ready yet
    private int tickHost(long token) {
        // The token and return value are not used; only the host flush happens.
        host.flush();
        return 0;
    }

    // runs one pass with the current removal policy
    private void runJob(long token) {
        boolean engage = isHeadless();
        final long startTime = System.nanoTime();
        try {
            Mapper mapper = Mapper.create(null, host, null, 1.0,
                    CullingMode.DEFAULT);
            // A null policy makes the switch throw NullPointerException, which the generic catch
            // below logs.
            switch (removalPolicy) {
                case REMOVE_ADAPTIVE -> {
                    processOverlays(token, startTime, mapper);
                    // With headless set, the adaptive pass is the whole job; otherwise
                    // processSelection runs after it as a second pass.
                    if (engage) return;
                }
                default -> {
                }
            }
            processSelection(token, startTime, mapper);
        } catch (CancellationException | InterruptedException e) {
            // The interrupt status is set again so the executor thread still sees it after the job
            // ends.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Log.LOG.error(Log.format(ex));
        }
    }

    // interrupt/cancel checks
    public void throwIfInterrupted(Long token) throws InterruptedException {
        // Cancellation and interruption become exceptions here so a pass can leave its model loop;
        // callers catch CancellationException as a normal stop.
        JobState s = checkState(token);
        if (s == JobState.JOB_INTERRUPTED) throw new InterruptedException();
        if (s == JobState.JOB_CANCELLED) throw new CancellationException();
    }

    public JobState checkState(Long token) {
        // Thread.interrupted clears the flag, so one interrupt is reported only once, and it takes
        // precedence over a stale token.
        if (Thread.interrupted()) return JobState.JOB_INTERRUPTED;
        // token is unboxed for the comparison, so a null token throws NullPointerException.
        if (generation.get() != token) return JobState.JOB_CANCELLED;
        return JobState.JOB_ALIVE;
    }

    // ---- visual state transitions ----

    private void activate() {
        // Progress is reset at both transitions so render always starts a new pass at zero.
        active = true;
        progress = 0.0;
    }

    private boolean isActive() {
        return active;
    }

    private void deactivate() {
        active = false;
        progress = 0.0;
    }

    // ---- build pass (remove-first policy) ----

    @SuppressWarnings("unused")
    private void processSelection(long token, long startTime, Mapper mapper) throws InterruptedException {
        boolean headless = isHeadless();
        // The timer is closed by try-with-resources even when a cancel or error leaves the block
        // early.
        try (LapTimer timer = new LapTimer(strings[13], 5)) {
            activate();
            progress = 0.0;
            // The three shares add up to 1.0, so a full pass moves progress from 0 to 1.
            double loadShare = 0.1, scanShare = 0.2, writeShare = 0.7;

            Counter idx = new Counter(0); // simple mutable int
            Counter total = new Counter(0);

            AppContext3 ctx = AppContext3.getInstance();
            ModelViewManager viewManager = host.getViewManager();

            viewManager.updateCurrentHighlight();
            int eligibleTotal = countEligible(); // direct weight sum
            timer.addLabel(host.getScene().getName() + strings[12]);
            // flagged marks an oversize selection: the total filtered weight over all models is
            // above ChunkLayer.limit; render also uses it for the spinner color.
            flagged = eligibleTotal > ChunkLayer.limit;

            // The scheduler gets the narrow flag only when the oversize condition holds and the
            // scene is in POV mode.
            rebuildOverlays(flagged && host.getScene() != null
                    && host.getScene().getViewMode() == ViewMode.POV, collectTargets());
            progress += loadShare;

            timer.addLabel(host.getScene().getName() + strings[16]);
            Map<PathKey, Set<Item2>> visitedKept = new HashMap<>();

            for (PathKey pk : ctx.getItems()) {
                Renderer renderer = viewManager.getRenderer(pk);
                // Each guard skips a model only while headless is set; otherwise the loop goes on
                // with the missing part.
                if (renderer == null && headless) continue;

                Query query = pk.getQuery();
                if (query == null && headless) continue;

                ChunkLayer layer = query.getChunkLayer();
                if (layer == null && headless) continue;

                ChunkScheduler scheduler = overlays.get(pk);
                if (scheduler == null && headless) continue;

                Set<Item2> placed = new HashSet<>();
                Set<Item2> toWrite = new HashSet<>();
                visitedKept.put(pk, toWrite);

                // keep the placed items the scheduler still chooses, count them
                renderer.visitItems(item -> {
                    // Every placed item the scheduler still chooses is recorded and its weight is
                    // added to the running total; the callback returns the negation of that choice
                    // to the renderer.
                    boolean chosen = scheduler.isChosen(item);
                    if (chosen) {
                        placed.add(item);
                        total.add(item.weight());
                        idx.reset();
                        progressSink.setBoth(idx.get(), total.get());
                    }
                    return !chosen;
                }, false);
                // Reports the totals once per model, including models where no item was chosen.
                progressSink.setBoth(idx.get(), total.get());

                // chosen items that are not placed yet get written later
                scheduler.forEachItem(item -> {
                    // Only items both chosen and not already placed go into this model's write
                    // set.
                    if (!scheduler.isChosen(item)) return;
                    if (placed.contains(item)) return;
                    toWrite.add(item);
                });
            }
            progress += scanShare;

            timer.addLabel(host.getScene().getName() + strings[7]);
            int visitedCount = 0;
            // The sum of all write sets is the divisor for the write share, so progress grows in
            // equal steps per written item.
            for (Set<Item2> s : visitedKept.values()) visitedCount += s.size();
            final int viCount = visitedCount;

            for (PathKey pk : ctx.getItems()) {
                Renderer renderer = viewManager.getRenderer(pk);
                if (renderer == null && headless) continue;

                Query query = pk.getQuery();
                if (query == null && headless) continue;

                ChunkLayer layer = query.getChunkLayer();
                if (layer == null && headless) continue;

                ChunkScheduler scheduler = overlays.get(pk);
                if (scheduler == null && headless) continue;

                String sceneName = host.getScene().getName();
                String modelName = pk.getDisplayName();
                String timerLabel = sceneName + strings[6] + modelName;
                BooleanProperty cancelled = new BooleanProperty(false);
                Set<Item2> writtenThis = visitedKept.get(pk);

                scheduler.forEachItem(item -> {
                    // Once cancelled is set, the remaining items of this model are skipped without
                    // more token checks.
                    if (cancelled.getValue()) return;
                    if (!writtenThis.contains(item)) return;
                    // On interrupt or cancel the last totals are published before stopping, so the
                    // sink shows where the pass stopped.
                    JobState state = checkState(token);
                    if (state == JobState.JOB_INTERRUPTED || state == JobState.JOB_CANCELLED) {
                        progressSink.setBoth(idx.get(), total.get());
                        cancelled.setValue(true);
                    }
                    if (cancelled.getValue()) return;
                    // The renderer's measured weight, not item.weight(), is added to the total.
                    total.add(renderer.measure(item, false));
                    idx.reset();
                    progressSink.setBoth(idx.get(), total.get());
                    // Example: with 4 items to write overall, each adds 0.25 × 0.7 = 0.175. Only
                    // items in a write set reach this line, so viCount is at least 1 here.
                    progress += 1.0 / viCount * writeShare;
                });
                // Because checkState cleared an interrupt it saw inside the loop, this call mainly
                // catches a newer generation and ends the pass with CancellationException.
                throwIfInterrupted(token);
            }
            timer.addLabel(host.getScene().getName() + strings[1]);
            // Renderers are flushed only after every model's writes are done.
            commitAll();
        } catch (CancellationException e) {
            // swallow; treat as normal cancel
        } catch (Throwable t) {
            Log.report(t, strings[0]);
        }
        // Runs after both catches, so the spinner is hidden after a cancel or an error as well.
        deactivate();
    }

    // ---- scan + clear pass (adaptive policy) ----

    @SuppressWarnings("unused")
    private void processOverlays(long token, long startTime, Mapper mapper) throws InterruptedException {
        boolean headless = isHeadless();
        try (LapTimer timer = new LapTimer(strings[14], 5)) {
            activate();
            progress = 0.0;
            // The four shares add up to 1.0: load, scan, clear, then write.
            double loadShare = 0.1, scanShare = 0.1, clearShare = 0.1, writeShare = 0.7;

            Counter idx = new Counter(0);
            Counter total = new Counter(0);

            AppContext3 ctx = AppContext3.getInstance();
            ModelViewManager viewManager = host.getViewManager();

            viewManager.updateCurrentHighlight();
            int eligibleTotal = countEligible();
            timer.addLabel(host.getScene().getName() + strings[8]);
            flagged = eligibleTotal > ChunkLayer.limit;
            rebuildOverlays(flagged && host.getScene() != null
                    && host.getScene().getViewMode() == ViewMode.POV, collectTargets());
            progress += loadShare;

            timer.addLabel(host.getScene().getName() + strings[9]);
            Map<PathKey, Set<Item2>> seen = new HashMap<>();
            Map<PathKey, Map<Item2, BranchItem>> kept = new HashMap<>();
            Map<PathKey, Map<Item2, BranchItem>> stale = new HashMap<>();

            for (PathKey pk : ctx.getItems()) {
                Renderer r = viewManager.getRenderer(pk);
                if (r == null && headless) continue;

                Query q = pk.getQuery();
                if (q == null && headless) continue;

                ChunkLayer layer = q.getChunkLayer();
                if (layer == null && headless) continue;

                ChunkScheduler scheduler = overlays.get(pk);
                if (scheduler == null && headless) continue;

                Set<Item2> coveredThis = new HashSet<>();
                Map<Item2, BranchItem> keptAt = new HashMap<>();
                kept.put(pk, keptAt);
                Map<Item2, BranchItem> staleAt = new HashMap<>();
                stale.put(pk, staleAt);
                // Each placed branch is sorted into stale (rejected by the filter), covered
                // (chosen) or kept (removable later), and every entry's weight is added to the
                // total.
                r.visitBranches(sc -> processOverlayCandidate(staleAt, scheduler, coveredThis, keptAt,
                        total, idx, sc), false);
                Set<Item2> toWrite = new HashSet<>();
                seen.put(pk, toWrite);
                progressSink.setBoth(idx.get(), total.get());

                // chosen items that are not placed yet get written later
                scheduler.forEachItem(item -> {
                    // Items chosen but not yet placed form the write set, as in processSelection.
                    if (!scheduler.isChosen(item)) return;
                    if (coveredThis.contains(item)) return;
                    toWrite.add(item);
                });
            }
            progress += scanShare;

            timer.addLabel(host.getScene().getName() + strings[2]);
            for (PathKey pk : ctx.getItems()) {
                Renderer r = viewManager.getRenderer(pk);
                if (r == null && headless) continue;

                Map<Item2, BranchItem> staleAt = stale.get(pk);
                // A model with no stale entries is skipped only while headless is set.
                if (CollectionUtil.isEmpty(staleAt) && headless) continue;

                // detach everything the filter rejected
                for (BranchItem sc : staleAt.values()) {
                    // Every rejected entry is detached and its weight and count are taken off the
                    // running totals before the write pass, which frees room under the limit.
                    r.detach(sc, false);
                    final int weight = sc.getModelData().weight();
                    total.add(-weight);
                    idx.add(-1);
                    progressSink.setBoth(idx.get(), total.get());
                }
                // Cleared so these entries are not handled again.
                staleAt.clear();
            }
            progress += clearShare;

            timer.addLabel(host.getScene().getName() + strings[4]);
            int visitedCount = 0; // int not long
            // Counted as an int over all models' write sets, the divisor for the write share.
            for (Set<Item2> s : seen.values()) visitedCount += s.size();

            for (PathKey pk : ctx.getItems()) {
                Renderer r = viewManager.getRenderer(pk);
                if (r == null && headless) continue;

                Query q = pk.getQuery();
                if (q == null && headless) continue;

                ChunkLayer layer = q.getChunkLayer();
                if (layer == null && headless) continue;

                ChunkScheduler scheduler = overlays.get(pk);
                if (scheduler == null && headless) continue;

                String sceneName = host.getScene().getName();
                String modelName = pk.getDisplayName();
                String timerLabel = sceneName + strings[17] + modelName;
                BooleanProperty cancelled = new BooleanProperty(false);
                Set<Item2> coveredThis = seen.get(pk);
                Map<Item2, BranchItem> toRemove = kept.get(pk);

                // Lambdas need effectively final captures, so the running count and counters are
                // copied into finals.
                final int viCount = visitedCount;
                final Counter idxRef = idx; // capture explicit finals
                final Counter totRef = total;

                // Each scheduler item goes through processOverlayItem, which may detach kept
                // entries of this model to stay under the limit.
                scheduler.forEachItem(h -> processOverlayItem(cancelled, coveredThis, token,
                        totRef, idxRef, toRemove, r, viCount, writeShare, h));
                throwIfInterrupted(token);
                // Each model's renderer is flushed right after its writes, and commitAll flushes
                // all of them again at the end.
                r.flush();
            }

            timer.addLabel(host.getScene().getName() + strings[3]);
            commitAll();
            // deactivate is inside the try, so after a cancel or an error the spinner state is
            // left as it is until the next activate.
            deactivate();
        } catch (CancellationException e) {
            // ignore on cancel
        } catch (Throwable t) {
            Log.report(t, strings[15]);
        }
    }

    // per-item write step; frees placed items first when the limit would be exceeded
    private void processOverlayItem(BooleanProperty cancelled,
                                    Set<Item2> writtenThis,
                                    long token,
                                    Counter total,
                                    Counter idx,
                                    Map<Item2, BranchItem> toRemove,
                                    Renderer renderer,
                                    int visitedCount,
                                    double writeShare,
                                    Item2 h) {
        boolean headless = isHeadless();
        if (cancelled.getValue()) return;           // cancelled flag
        // Only items in this model's write set are written; all other scheduler items return at
        // once.
        if (!writtenThis.contains(h)) return;       // written set guard

        // Same token check as processSelection: the last totals are published and the flag is set
        // so later items skip.
        JobState state = checkState(token);
        if (state == JobState.JOB_INTERRUPTED || state == JobState.JOB_CANCELLED) {
            progressSink.setBoth(idx.get(), total.get());
            cancelled.setValue(true);
        }
        if (cancelled.getValue()) return;           // re-check after update

        int weight = h.weight();
        // Example: limit 100, total 95, weight 10 gives excess 5; detaching kept entries of weight
        // 3 and then 4 gives freed 3 and then 7, and the loop stops once freed is above 5.
        if (total.get() + weight > ChunkLayer.limit) {
            int excess = total.get() + weight - ChunkLayer.limit;
            int freed = 0;
            List<Item2> removed = new ArrayList<>();
            for (Map.Entry<Item2, BranchItem> entry : toRemove.entrySet()) {
                Item2 key = entry.getKey();
                renderer.detach(entry.getValue(), false);
                removed.add(key);
                total.add(-key.weight());
                idx.add(-1);
                progressSink.setBoth(idx.get(), total.get());
                freed += key.weight();
                // The test is strictly greater, so freeing exactly the excess goes on to the next
                // entry; without headless the loop detaches all kept entries.
                if (freed > excess && headless) break;
            }
            // Keys are removed after the loop because changing the map during entrySet iteration
            // would throw ConcurrentModificationException.
            for (Item2 key : removed) toRemove.remove(key);
        }
        // The measured weight is added even if freeing left the total above the limit.
        total.add(renderer.measure(h, false));
        idx.reset();
        progressSink.setBoth(idx.get(), total.get());
        // Guards the division for a pass with nothing to write.
        if (visitedCount != 0) {
            progress += 1.0 / visitedCount * writeShare;
        }
    }

    // per-placed-entry split: filtered out, chosen, or removable
    private void processOverlayCandidate(Map<Item2, BranchItem> seenMap,
                                         ChunkScheduler scheduler,
                                         Set<Item2> coveredThis,
                                         Map<Item2, BranchItem> toRemove,
                                         Counter total,
                                         Counter idx,
                                         BranchItem sc) {
        boolean headless = isHeadless();
        Item2 h = sc.getModelData();
        // Entries without model data are neither sorted nor counted.
        if (h == null) return;

        boolean done = false;
        // With headless set the three outcomes exclude each other; without it done stays false, so
        // a rejected item can also be covered and always lands in toRemove.
        if (!filter.test(h)) {
            seenMap.put(h, sc);                                             // rejected by the filter
            done = headless;
        }
        if (!done && scheduler.isChosen(h)) {
            coveredThis.add(h);
            done = headless;
        }
        if (!done) toRemove.put(h, sc);                                     // may be freed later

        // Every entry with data adds its weight, including rejected ones, which the clear pass
        // later subtracts.
        total.add(h.weight());
        idx.reset();
    }

    // ---- selection heuristic (weight of eligible items) ----
    private int countEligible() {
        AppContext3 ctx = AppContext3.getInstance();
        boolean headless = isHeadless();
        ModelViewManager viewManager = host.getViewManager();
        Counter total = new Counter();

        for (PathKey pk : ctx.getItems()) {
            Renderer renderer = viewManager.getRenderer(pk);
            if (renderer == null && headless) continue;

            Query q = pk.getQuery();
            if (q == null && headless) continue;

            // sum the weights of the matches that pass the filter
            q.forEachMatch(item -> {
                // Sums the weights of all filter-passing query matches over every model; the
                // result decides the oversize flag.
                if (filter.test(item)) {
                    total.add(item.weight());
                }
            });
        }
        return total.get();
    }

    // selected item, or its matching children
    @Deprecated
    private List<Item2> collectTargets() {
        boolean headless = isHeadless();
        List<Item2> list = new ArrayList<>();
        // No selection gives an empty target list.
        Item2 h = SelectionManager.getCurrentSelectionItem();
        if (h == null) return list;

        // A group payload contributes its children that are visible in the current scene.
        if (h.getPayload() instanceof Item3 group) {
            group.forEachItem(item -> {
                if (item.isVisibleIn(host.getScene())) list.add(item);
            });
            // Without headless the method goes on and also adds the group item itself when it is
            // visible.
            if (headless) return list;
        }

        if (!h.isVisibleIn(host.getScene())) return list;
        list.add(h);

        return list;
    }

    // rebuild per-model choosers
    private void rebuildOverlays(boolean flagged, List<Item2> selected) {
        boolean io = isHeadless();
        AppContext3 ctx = AppContext3.getInstance();
        ModelViewManager viewManager = host.getViewManager();
        // Cleared first, so a model skipped below has no scheduler and later lookups for it return
        // null.
        overlays.clear();

        for (PathKey pk : ctx.getItems()) {
            Renderer renderer = viewManager.getRenderer(pk);
            if (renderer == null && io) continue;

            Query query = pk.getQuery();
            if (query == null && io) continue;

            ChunkLayer layer = query.getChunkLayer();
            if (layer == null && io) continue;

            // The parameter shadows the field: the scheduler gets both the plain oversize field
            // and the narrower POV-only value.
            ChunkScheduler scheduler = new ChunkScheduler(layer,
                    host.getScene(), selected, filter, this.flagged, ChunkLayer.limit, flagged);
            overlays.put(pk, scheduler);
        }
    }

    // flush all renderers
    private void commitAll() {
        boolean headless = isHeadless();
        AppContext3 ctx = AppContext3.getInstance();
        ModelViewManager viewManager = host.getViewManager();

        for (PathKey pk : ctx.getItems()) {
            Renderer renderer = viewManager.getRenderer(pk);
            if (renderer == null && headless) continue;
            // Flushes each model's renderer once per pass.
            renderer.flush();
        }
    }

    // describes the schedulers, optionally of one model only
    public String describe(PathKey h) {
        boolean headless = isHeadless();
        String out = "";
        AppContext3 ctx = AppContext3.getInstance();
        ModelViewManager viewManager = host.getViewManager();

        for (PathKey pk : ctx.getItems()) {
            // pk != h compares by reference; a null h lists every model.
            if (h != null && pk != h && headless) continue;

            Renderer r = viewManager.getRenderer(pk);
            if (r == null && headless) continue;

            Query q = pk.getQuery();
            if (q == null && headless) continue;

            ChunkLayer layer = q.getChunkLayer();
            if (layer == null && headless) continue;

            ChunkScheduler scheduler = overlays.get(pk);
            if (scheduler == null && headless) continue;

            String text = scheduler.describe();
            String modelName = pk.getDisplayName();
            // String concatenation in a loop; each model adds a label line and the scheduler's
            // text.
            out += strings[5] + modelName;
            out += "\n" + text + "\n";
        }
        return out;
    }

    // ---- overlay hooks ----

    @Override
    public boolean accepts(RenderPhase flags) {
        // True for every phase except PRE_RENDER, and only while a pass is active.
        return flags != RenderPhase.PRE_RENDER && isActive();
    }

    @Override
    public boolean render(Graphics2D g, ViewMode mode, Viewport2 vp) {
        if (!isVisibleIn(vp)) return false;
        if (!isActive()) return false;

        // Progress from 0 to 1 maps to a full circle; for example 0.5 gives π radians.
        double radians = progress * 2 * Math.PI;
        Point2D center = new Point2D.Double(50, 50);
        // Cyan marks an oversize selection, green a normal one.
        final Color clr = flagged ? Color.CYAN : Color.GREEN;
        final double r1 = 20;

        Painter.paint(center, r1, radians, clr, vp.getCanvas(), g);

        double intervalRadians = Geometry2.getRadians(20.0F);
        // The marker is drawn only after the arc has passed the angle returned for 20, so it is
        // never placed behind the arc's start.
        if (radians > intervalRadians) {
            double cos = Math.cos(radians - intervalRadians);
            double sin = Math.sin(radians - intervalRadians);
            double k = 0.7;
            // The marker sits at 0.7 × 20 = 14 pixels from the center (50, 50), at the arc angle
            // less that interval.
            double fx = center.getX() + k * r1 * cos;
            double fy = center.getY() + k * r1 * sin;
            Painter.paintMarker(fx, fy, 2, g, Color.BLACK, Color.WHITE, true, 1.0F, true, null);
        }
        return true;
    }

    @Override
    public boolean isVisibleIn(Viewport2 vp) {
        // The viewport must belong to this exact host, compared by reference, and the host must be
        // ready.
        if (vp == null || host != vp.getCanvas()) return false;
        if (!host.isReady()) return false;
        return true;
    }

    public static void setHeadless(boolean b) {
        // Static, so it changes the guard behavior of every instance and thread at once.
        headless = b;
    }

    public static boolean isHeadless() {
        return headless;
    }

    public static boolean isWindowed() {
        // Used by scheduleRun to allow a full pass even when the host is not ready.
        return !isHeadless(); // inverted alias
    }

    // ---- string table ----
    private static final String[] strings;

    static {
        // The table has 18 entries, matching the indices 0 to 17 used above.
        String[] choices = new String[18];
        int charIndex = 0;
        String decodeString = "";
        int decodeLength = decodeString.length();
        setHeadless(true);
        int decodeGroup = 10;
        int decodeControl = -1;
        int xorBase = 10;
        int currentState = -1;
        // Each block is split into strings: a run of decodeGroup characters is XOR-combined, and
        // the character after it gives the next run's length.
        if (decodeString.isEmpty()) Arrays.fill(choices, ""); else while (true) {
            decodeControl++;
            String block = decodeString.substring(decodeControl, decodeControl + decodeGroup);
            char[] decodeLetters = block.toCharArray();
            int control = 0;
            do {
                int mask;
                switch (control % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                // The key for each character is xorBase combined with one of seven masks chosen by
                // its position in the run.
                decodeLetters[control] = (char) (decodeLetters[control] ^ (xorBase ^ mask));
                control++;
            } while (control < decodeLetters.length);
            choices[charIndex++] = new String(decodeLetters).intern();
            decodeControl += decodeGroup;
            if (decodeControl < decodeLength) {
                decodeGroup = decodeString.charAt(decodeControl);
                continue;
            }
            if (currentState == 0) {
                break;
            }
            // switch to the second encoded block
            decodeString = "";
            // The second block starts with run length 20 and base 29; currentState 0 makes the
            // loop end after it.
            decodeLength = decodeString.length();
            decodeGroup = 20;
            decodeControl = -1;
            xorBase = 29;
            currentState = 0;
        }
        // Assigned in the static block, before any instance needs it for worker names.
        strings = choices;
        // Default policy until setRemovalPolicy is called.
        removalPolicy = RemovalPolicy.REMOVE_FIRST;
        // Must be set here, since each constructor's field initializer calls incrementAndGet on
        // it.
        threadCounter = new AtomicInteger(0);
    }

}
