/*
 * Picks scene shapes for a target off the UI thread. start bumps the version, stores the target
 * and submits runSelection to the viewport executor; runSelection casts a pick ray, projects it
 * into the target and hands off to pickCandidates. pickCandidates checks the view's size, asks the
 * subclass to collect hits, sorts them and shows the best ones. cancel and invalidate bump the
 * version too, and that version is passed to collectHits so it can be checked with isCurrent.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.Vector3Double;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Screen-space picking of scene shapes for the current target.
 *
 * <p>Runs asynchronously on the viewport executor. A version counter is bumped
 * on every restart or cancellation so that stale runs can be recognised.</p>
 */
public abstract class SelectionTask {

    /**
     * Limit for the view diagonal s when no available 3D target is active; HALF_PI is used
     * otherwise.
     */
    protected static final double MAX_ANGLE = 2.748893571891069;
    protected static final double HALF_PI = Math.PI/2;

    /**
     * Shared by all instances and compared with the current time minus 1500 ms to choose the DEBUG
     * state.
     */
    public static long lastShownTime = 0, lastHiddenTime = 0;
    public boolean recentlyShown = false;
    protected Future<Boolean> pendingTask;

    protected final Viewport2 context;

    /**
     * Incremented by start, cancel and invalidate; runSelection captures it before picking.
     */
    private long version = 0;
    public static void toggleDebug() {
        debugMode = !debugMode;
    }

    /** Whether the given version is still the current one. */
    protected boolean isCurrent(long taskVersion) {
        return version == taskVersion;
    }
    protected Attribute target;

    public abstract void render(Surface s);
    private final List<AbstractAnimatedShape> candidates = new ArrayList<>();

    protected static boolean debugMode = false;

    protected SelectionTask(Viewport2 context) {
        this.context = context;
    }

    /**
     * Interrupts a running future. With st true it also clears target, so runSelection returns
     * false until start is called again.
     */
    public void cancel(boolean st) {
        bumpVersion();
        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(true);
        }
        if (st) {
            target = null;
            onCancelled();
        }
    }

    public boolean runSelection() {
        // Does no work without a context, without a target, or when the viewport is not blocked;
        // otherwise it returns true even if picking throws.
        if (context == null || target == null || !context.isBlocked()) {
            return false;
        }
        long taskVersion = version;
        final Viewport2 vp = context;
        // The rendering flag stays set while picking and is cleared in the finally block,
        // including on exceptions.
        vp.setRendering(true);
        Vector3Double rayStart = new Vector3Double();
        context.getHost().pickRay(rayStart, null, null, target.getVersionStamp());
        MutablePoint2d ptInShape = target.project(rayStart, Math.PI);
        try {
            pickCandidates(vp, ptInShape, taskVersion);
        } catch (Exception e) {
            Logging.LOG.debug(Logging.describe(e));
        } finally {
            vp.setRendering(false);
        }
        return true;
    }

    protected abstract void onCancelled();

    public void start(Attribute shape, Surface scene) {
        bumpVersion();
        target = shape;
        submitTask();
    }

    protected void bumpVersion() { version++; }

    protected Future<Boolean> submitTask() {
        // The Future is kept so that cancel can stop this run.
        pendingTask = context.getExecutor().submit(this::runSelection);
        return pendingTask;
    }

    public void invalidate() { bumpVersion(); }


    protected boolean pickCandidates(
            Viewport2 vp, MutablePoint2d t1, long taskVersion) {
        int[] staticIndices = ViewSettings.getStaticIndices();
        if (!isReady()) return false;
        Attribute active = vp.getActiveTarget();
        boolean has3D = active != null && active.isAvailable();
        DisplayMode2 mode = vp.getImages().get(ImageLayout.ORIG);
        // evaluated, but not used further
        boolean matched = has3D || getPicker().matches(mode);
        GameHost view = vp.getHost();
        double w = view.getPixelSize();
        // Example: a pixel size of 0.4 on a 400x300 view gives h = 0.3 and s = 0.5.
        double h = w * view.getHeight() / view.getWidth();
        double s = Math.sqrt(w * w + h * h);
        double limit = has3D ? HALF_PI : MAX_ANGLE;
        // When s exceeds the limit, every scene shape is hidden and nothing is collected.
        if (s > limit) {
            getScene().getShapes().forEach(s1 -> s1.setState(VisibilityState.HIDDEN));
            return false;
        }
        SelectionBounds bounds = new SelectionBounds(w, h, s);
        candidates.clear();
        if (collectHits(bounds, t1, candidates, taskVersion)) {
            Collections.sort(candidates);
            int max = Session.limitFor(has3D);
            long last = has3D ? lastShownTime : lastHiddenTime;
            // Example: with the relevant timestamp 1000 ms ago, recentlyShown is true and shapes
            // get the DEBUG state unless staticIndices is non-null.
            recentlyShown = last > System.currentTimeMillis() - 1500;

            VisibilityState t = debugMode || recentlyShown ?
                    VisibilityState.DEBUG : VisibilityState.SHOWN;
            if (staticIndices != null) t = VisibilityState.SHOWN;
            int upto = 0;
            Iterator<AbstractAnimatedShape> hit = candidates.iterator();
            // show the best-ranked candidates up to the limit, hide the rest
            boolean b = staticIndices == null;
            while (true) {
                if (b) {
                    if (!hit.hasNext()) {
                        getScene().finish(context.getHost(), true);
                        return true;
                    }
                    b = false;
                    continue;
                }
                AbstractAnimatedShape sh = hit.next();
                // With staticIndices null, ranks 1 to max-1 get state t and are added to the
                // scene, and later ranks are hidden; for example, max 3 shows two candidates. Once
                // the iterator is exhausted, the scene is finished and true is returned.
                boolean a = ++upto < max;
                if (a) {
                    sh.setState(t);
                    getScene().addShape(sh);
                    if (staticIndices == null) {
                        b = true;
                        continue;
                    }
                }
                sh.setState(VisibilityState.HIDDEN);
                b = true;
            }
        }
        // Reached when collectHits reports false.
        return false;
    }

    protected abstract Surface getScene();

    protected abstract ImageSource getPicker();

    /**
     * startVersion is the version captured by runSelection and can be compared with isCurrent.
     */
    protected abstract boolean collectHits(SelectionBounds bounds, MutablePoint2d ptInShape, List<AbstractAnimatedShape> out, long startVersion);

    protected abstract boolean isReady();
}
