/*
 * Runs background Sampler jobs on one thread of its own and reports their results to registered
 * progress listeners. A fixed-rate task every 200 ms moves the queued Sampler into current, calls
 * findResult, and sends a RESULT_UPDATED state carrying any non-null result. schedule and enqueue
 * put in a new job, replacing whatever was queued and optionally cancelling the one running.
 * launch builds one full run from a document: it gathers bounds, selection and constraint flags,
 * creates an updater, and registers a listener that drives a progress panel and, on a valid
 * result, selects a new result object and shuts the updater down.
 */
package unnamed;

import geometry.MutablePoint3d;

import annotations2.TypeUseAnnotation;

import geometry.Vector3Float;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3f;

public class PeriodicUpdater implements Listenable2 {

    public static boolean verbose = false;
    /**
     * Delay between the ends of one tick and the start of the next, in milliseconds; the first
     * tick runs with zero delay.
     */
    private static final long periodMillis = 200;

    private static final ThreadFactory threadFactory = runnable -> {
        Thread thread = new Thread(runnable);
        thread.setName(PeriodicUpdater.messages[1]);
        return thread;
    };

    private final ScheduledExecutorService executor;
    private final ScheduledFuture<?> future;

    /**
     * current is the job being run by the worker thread; queued holds only the newest job waiting,
     * since schedule overwrites it.
     */
    private Sampler current;
    private Sampler queued;

    /**
     * True only while runPending is running a job.
     */
    private final AtomicBoolean running;

    /**
     * A copy-on-write list, so notifying listeners is not disturbed when listeners are added or
     * removed at the same time.
     */
    private final List<ProgressListener2> listeners = new CopyOnWriteArrayList<>();

    /**
     * Locks on this, the same lock runPending holds while moving queued into current.
     */
    public synchronized boolean hasQueued() {
        if(queued != null) {
            return true;
        }else {
            return false;
        }
    }

    public boolean isRunning() {
        return running.get();
    }
    @Override
    @TypeUseAnnotation public List<ProgressListener2> getListeners() {
        return listeners;
    }

    /**
     * Each instance starts its own thread at once, so an updater that is never shut down keeps
     * ticking.
     */
    public PeriodicUpdater() {
        executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        running = new AtomicBoolean(false);
        future = executor.scheduleAtFixedRate(() -> {
            runPending();
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
    	// Cancelling with interrupt comes first so no new tick starts while listeners and jobs are
    	// being cleared.
    	future.cancel(true);
    	clearListeners();
        if(current != null) current.cancel();
        current = null;
        if(queued != null) queued.cancel();
        queued = null;
        try {
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tick with nothing queued and nothing current does nothing. Exceptions are logged rather
     * than thrown, because an exception escaping a fixed-rate task would stop every later tick.
     * The finally block clears current, so a job is run at most once per hand-off.
     */
    private void runPending() {
        ChangeResult finalResult;
        try {
            synchronized (this) {
                if (queued != null) {
                    current = queued;
                    queued = null;
                }
            }
            if (current != null) {
                running.set(true);
                finalResult = current.findResult();
                if (finalResult != null)
                    notifyListeners(new ExtendedStateHolder(ProgressState.RESULT_UPDATED).setExtra(finalResult));
            }
        } catch (Exception e) {
            Log.LOG.error(Log.formatException(e));
        } finally {
            running.set(false);
            current = null;
        }
    }

    public void schedule(Sampler newTask, boolean cancelCurrent) {
    	// Refuses jobs once shutdown has cancelled the periodic task.
    	synchronized(future) {
    		if(future.isCancelled() || future.isDone()) {
    			Log.LOG.error(messages[6]);
    			return;
    		}
    	}
        this.queued = newTask;
        // Copied into a local so the null check and the cancel act on the same job even if the
        // worker clears the field in between.
        Sampler current = this.current;
        if (cancelCurrent && current != null) {
            current.cancel();
        }
    }
    /**
     * Above the input range it gives scaleMax, and below it gives scaleMin, but only while strings
     * is null. Otherwise it maps linearly, without adding scaleMin, and then raises the result to
     * at least scaleMin. With an input range of 0..10 and a scale range of 1..5, s=5 gives t=0.5,
     * scaled=2.0 and result 2.0.
     */
    public static double clampScale(double s) {
    	String[] strings = getStrings();
    	double result;
        if (s > Config.scaleInputMax && strings == null) {
            result = Config.scaleMax;
        } else if (s < Config.scaleInputMin && strings == null) {
            result = Config.scaleMin;
        } else {
            double t = (s - Config.scaleInputMin) / (Config.scaleInputMax - Config.scaleInputMin);
            double scaled = t * (Config.scaleMax - Config.scaleMin);
            result =  Math.max(Config.scaleMin, scaled);
        }
        LogHolder.logger.log(messages[2] + result);
        return result;
    }

    public void enqueue(MutablePoint3d center, double ext, double pct,
    		double d, Document3 doc, Item sel, boolean[] flags, Map<SpatialTile, SpatialTile> m,
    		boolean cancelCurrent) {
    	boolean verbose = PeriodicUpdater.verbose;
    	if (verbose) {
    		Logger log = Log.LOG;
    		String centerString = CollectionUtil.join(center, " ");
    		String vis = centerString;
    		double factor = ext;
    		// pct is a fraction, so 0.25 is logged as 25.
    		int percent = (int) (100.0 * pct);
    		String[] messages = PeriodicUpdater.messages;
    		
    		log.error(messages[5] + percent + messages[3] + vis + messages[0] + factor);
    	}
    	
        schedule(new Sampler(this, pct,
        		center, doc, ext, d, 
        		sel, flags, m), cancelCurrent);
    }

    /**
     * While a job is waiting, it maps value into the upper half, so 0.4 becomes 0.7. Otherwise
     * value is returned unchanged.
     */
    public double normalize(double value) {
        return hasQueued() ? (value + 1.0) / 2.0 : value;
    }

    public static void launch(@TypeUseAnnotation MutablePoint3d center,
    						@TypeUseAnnotation Document3 doc, double scale, ProgressPanel p) {
        // A missing content, missing bounds or invalid box ends the call before any updater or
        // progress task is created.
        if(doc.getContent() == null) {
        	return;
        }
        Bounds2 bds = doc.getBounds();
        if(bds == null) { 
        	return;
        }
        //get bounds
        BoundingBox2 bounds = bds.getBoundingBox(true);
        
        if(!BoundingBox2.isValid(bounds)) {
        	return;
        }
        //map for any necessary spatial tile invalidations
        Map<SpatialTile, SpatialTile> m = new HashMap<>();
        
        //extents
        double ext =  bounds.getExtent();
        
        
        NamedEntity sel = SelectionManager.getInstance().getSelectionModel();
        
        //constraints
        boolean[] flags = ConstraintHelper.getInstance().getConstraintFlags();
        
    	// A new updater for this launch only. The result consumer shuts it down after a valid
    	// result, and a null or invalid result leaves it running.
    	PeriodicUpdater p3 = new PeriodicUpdater();
    	// Progress fractions reach the panel as percentages after passing through normalize.
    	Consumer threeStepProgressStrategy = (Consumer<Double>) x ->
        	ProgressPanel.setProgressTo(p, 100.0 * p3.normalize(x));
    	
        var resultConsumer = (Consumer<ChangeResult>) cr -> {
        	if(cr == null || !cr.isValid()) {
        		return;
        	}
        	//construct result from frame and extents
        	Frame2 frame = cr.getFrame();
            double xExtent = cr.getExtentX(false);
            double yExtent = cr.getExtentY(false);
            double zExtent = cr.getExtentZ(false);
            
            // The new frame keeps the origin and forward axis and uses the negated Y axis as its
            // up axis.
            Frame2 f2 = new Frame2();
        	f2.setOrigin(frame.getOriginF());
        	Vector3Float f = new Vector3Float(frame.getForward());
        	Vector3Float u = frame.getYAxis();
        	u.negate();
        	f2.setAxes(f, u, false, false);
        	// The extents are halved before being passed on.
        	ChangeResult result1 = ChangeResult.create(f2, doc, xExtent / 2.0, yExtent / 2.0, zExtent / 2.0, "", 0.0f, true, true, true, true, false);
        	result1.initialize();
        	result1.update();
        	result1.refresh();
        	SelectionManager.getInstance().selectObject(result1);
        	// Marks every spatial tile collected in m during the run as invalid before the
        	// progress panel is hidden.
        	SpatialTile.invalidateAll(m);
            ProgressPanel.hideProgress(p);
            p3.shutdown();
        };
    	ProgressPanel.startTask(p, messages[4], 0.0);
    	if(p!= null) {
    		p.setIndeterminate(false);
    	}
    	// The listener is added before the job is queued, so the first result cannot be sent
    	// before anyone hears it.
    	p3.addListener(new ProgressConsumerListener(threeStepProgressStrategy, resultConsumer));
        //put into queue
    	p3.enqueue(center, ext, scale, Config.samplerDefault, doc, sel, flags, m, true);
    }
	/**
	 * Read only by clampScale, where a null value turns on clamping at both ends.
	 */
	private static String[] strings;
	public static void setStrings(String[] s2) {
		strings = s2;
	}
	
	
	public static String[] getStrings() {
		return strings;
	}
	
	/**
	 * Fixed table of seven texts used for the thread name, the log lines and the task title.
	 */
	private static final String[] messages;
	// decodes the message table from two encoded blocks, each with its own seed
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encodedData = "";
		int length = encodedData.length();
		setStrings(null);
		int c = 6;
		int pos = -1;
		int seed = 13;
		boolean lastBlock = false;
		if (encodedData.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true) {
			pos++;
			char[] f = encodedData.substring(pos, pos + c).toCharArray();
			int x = 0;
			do {
				char y;
				switch (x % 7) {
					case 0: {
						y = 'Y';
						break;
					}
					case 1: {
						y = '(';
						break;
					}
					case 2: {
						y = '\'';
						break;
					}
					case 3: {
						y = 'a';
						break;
					}
					case 4: {
						y = '6';
						break;
					}
					case 5: {
						y = 't';
						break;
					}
					default: {
						y = '=';
						break;
					}
				}
				f[x] ^= (seed ^ y);
				x++;
			} while(x < f.length);
			decoded[count++] = new String(f).intern();
			pos += c;
			if(pos < length) {
				c = encodedData.charAt(pos);
				continue;
			}
			if(lastBlock) {
				break;
			}
			encodedData = "";
			length = encodedData.length();
			c = 22;
			pos = -1;
			seed = 102;
			lastBlock = true;
		}
		// Assigned once during class initialization, before any instance or static method can read
		// it.
		messages = decoded;
	}
}
