/*
 * Runs a task on a SwingWorker and reports its progress, status and life-cycle events to a
 * ProgressPanel, a status label, a Sink view and a list of ContextSource listeners. The
 * constructor registers the panel as a property-change listener, so setProgress values reach it,
 * and it creates the Stopwatch and the ChangeMode storage. doInBackground starts the storage, and
 * done notifies listeners, drops them, closes the panel, runs the onDone callback and finishes the
 * storage, in that order. pause, resume, stop and fireReset each send one DragEvent to every
 * registered listener. Weighted progress sums increments scaled by a per-key weight and a
 * multiplier, and it pushes an update only when the whole-number part changes.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

public class ProgressTask extends SwingWorker<Integer, Integer>  {
/**
 * Checked by stop: cancellation happens only while this is true.
 */
protected boolean interruptible = true;		                 //allow interruption
protected boolean stopRequested = false;	                 //request to stop
protected volatile boolean paused = false;					 //is paused
/**
 * Starts false and has no setter here, so pause does nothing until a subclass sets it.
 */
protected boolean pausable = false;						 //is pausable
/**
 * Set at the end of doInBackground, so it shows whether the base storage start ran to completion.
 */
protected boolean backgroundDone = false;
protected String status = "";								 //status
protected @TypeUseMarker Task task;                     //the task being done
protected @TypeUseMarker ProgressPanel listener;      //GUI changer
protected PropertyStore context = new PropertyStore();
protected String label = ""; //what the progress represents
protected String description = "";
protected String summary = "";
protected Date startTime, endTime;
protected @TypeUseAnnotation Log2 storage;
protected Stopwatch workspace;
//weighted progress variables
protected List<String> names;		                        //names of the weighted parts
protected PropertyStore weights; 			//weight of each part, normalized to add up to 1
protected String key;						    //key of current weight
/**
 * Running weighted progress; advance compares its integer part before and after each step.
 */
protected float accumulator = 0;
/**
 * Scales every weighted increment; at its initial 0, advance adds nothing.
 */
protected int multiplier = 0;

public static ProgressTask create() {
        return new ProgressTask();
    }

    public @TypeUseMarker Task getTask() {
        return task;
    }

    public  @TypeUseMarker TaskBase getTaskDetails() {
        // Returns null instead of failing when no task is set.
        return task == null ? null : task.getDetails();
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public @TypeUseMarker ProgressPanel getListener() {
        return listener;
    }

    /** The progress bar of the panel that shows the task, or null. */
    public JProgressBar getProgressBar() {
        return listener == null ? null : listener.getProgressBar();
    }


    //show status text on the label and the progress view
    protected void showStatus(final String s) {
        // Each UI target is optional; a null label or view is skipped.
        if(statusLabel != null)
        	statusLabel.setText(s + " ");
    
        if(progressView != null) {
        	progressView.onStatus(s);
        }
    }

    /** passes the messages on to the current task */
    public boolean process(@TypeUseMarker Messages messages) {
        final TaskBase tracker = getTask();
        // Without a task the messages are dropped and false is returned.
        if (tracker == null) return false;
        return tracker.advance(messages);
    }

    /** allows interruption */
    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    /** stop was requested */
    public boolean isStopRequested() {
        return stopRequested;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Stopwatch getWorkspace() {
        return workspace;
    }

    public void setWorkspace(Stopwatch workspace) {
        this.workspace = workspace;
    }

    public @TypeUseAnnotation Log2 getStorage() {
        return storage;
    }

    public boolean setStorage(@TypeUseAnnotation Log2 storage) {
        // A null storage is rejected and the current one is kept, so later calls to storage keep a
        // non-null value.
        if(storage == null) return false;
        this.storage = storage;
        return true;
    }

    public boolean loadStorage(String label, String key) {
        // Only a result that is a Log2 is accepted; anything else leaves storage unchanged and
        // returns false.
        if(EventDispatcher.createObject(label, key, 0.0f) instanceof Log2 loaded) {
            setStorage(loaded);
            return true;
        }

        return false;
    }

    @Deprecated
    public void setNames(List<String> names) {
        this.names = names;
    }

    @Deprecated
    public void setWeights(PropertyStore weights) {
        this.weights = normalizeWeights(weights);
    }

    //normalize weights so they add up to 1
    private static PropertyStore normalizeWeights(PropertyStore weights) {
        // Works on a copy, so the caller's store is not rescaled.
        PropertyStore copy = new PropertyStore(weights);

        float sum = 0;
        for(int i = 0; i < copy.size(); i++) {
            // Each value must be a Float, or the cast throws.
            Float value = (Float)copy.getValue(
                (String)copy.keyAt(i));
            sum += value;
        }

        //normalize must add up to 1, in case they don't
        if(sum != 0) {
            // Example: weights 1 and 3 give a sum of 4 and a factor of 0.25, so they become 0.25
            // and 0.75. With a sum of 0 the copy keeps its values.
            float remainder = 1f/sum;
            for(int i = 0; i < copy.size(); i++) {
                String key = (String)copy.keyAt(i);
                copy.put(key, remainder * (Float)copy.getValue(key));
            }
        }

        return copy;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMultiplier(int value) {
        multiplier = value;
    }

    public PropertyStore getContext() {
        return context;
    }

    public void setContext(PropertyStore context) {
        this.context = context;
    }

    //
    // listener methods
    //
    public void addListener(ContextSource cr) {
        final ContextSource[] listeners =
            listenerList.getListeners(ContextSource.class);

        // Compares by identity, so adding the same listener twice registers it once.
        for(int i = 0; i < listeners.length; i++)
            if(listeners[i] == cr) return;     //already on the list

        listenerList.add(ContextSource.class, cr);
    }
    public void removeAllListeners() {
        // Takes a snapshot of the listeners first, so removing entries does not disturb the loop.
        final ContextSource[] listeners =
            listenerList.getListeners(ContextSource.class);
        for(int i = 0; i < listeners.length; i++)
            listenerList.remove(ContextSource.class, listeners[i]);
    }
    public void removeListener(ContextSource cr) {
        listenerList.remove(ContextSource.class, cr);
    }
    public ContextSource[] getListeners() {
        return listenerList.getListeners(ContextSource.class);
    }

    public ProgressTask() {
        // The default constructor always creates a new panel, so the property-change registration
        // below takes place.
        this(new ProgressPanel());
    }
    /**
     * Sets the listener and records the start time.
     */
    public ProgressTask(@TypeUseMarker ProgressPanel listener) {
        this.listener = listener;
        startTime = new Date();
        status = strings[1];
        workspace = new Stopwatch();
        storage = new ChangeMode();


        // Registering the panel makes it receive SwingWorker property changes, including the
        // progress set by setProgress.
        if(this.listener != null)
            addPropertyChangeListener(this.listener);
    }

    public ProgressTask(PropertyStore context,
                        ProgressPanel listener) {
        this(listener);
        setContext(context);
    }

    private Runnable onDone;
    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    //return percent (0..100)
    public int getPercent() {
        return getProgress();
    }

    public boolean updateProgress(@TypeUseMarker Float value) {
        if(value == null) return false;

        // Limits the value to 0..100 and drops the fraction, e.g. 120.5 becomes 100 and 37.9
        // becomes 37.
        int percent =
            (int)MathUtil.clamp(value,
                     0f,
                     100f);

    	if(progressView != null) {
    		// The view receives a fraction from 0 to 1, e.g. 37 becomes 0.37.
    		progressView.onProgress(percent / 100f);
    	}

        //the event is created once and shared by all listeners
        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            context.put(strings[2], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onUpdate(ev);
        }

        // SwingWorker fires a progress property change, which the registered panel receives.
        setProgress(percent);
        return true;
    }

    public void updateStatus(@TypeUseMarker String newStatus) {
        // getStorage may still be null here when a subclass cleared it, since only setStorage
        // guards against null.
        getStorage().setStatus(newStatus);
        showStatus(newStatus);
    }

    public void update(@TypeUseMarker Float progress,
                       @TypeUseMarker String newStatus) {
        // Null arguments are skipped, so either part can be updated alone.
        if(progress != null)
            getStorage().setProgress(progress);
        if(newStatus != null)
            updateStatus(newStatus);
    }

    @Override
    public Integer doInBackground() {
        // Prepares, then starts the storage; subclasses call this first, as ExportTask does.
        storage.prepare();
        storage.start();
        backgroundDone = true;
        return null;
    }

    @Override
    public void done() {
        endTime = new Date();

        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            context.put(strings[2], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onDone(ev);
        }
        // Listeners are dropped after being told of completion, so later events from this task
        // reach none of them.
        removeAllListeners();

        if(listener != null)
            listener.close();

        if(onDone != null) {
            onDone.run();
        }

        // Storage is finished only after the listeners, the panel and the onDone callback have
        // run, and before the afterDone hook.
        storage.finish();

        afterDone();
    }

    //hook for subclasses to clean up after completion; does nothing by default
    public void afterDone() {

    }

    public final void pause() {
        if(!pausable) return;
        // A paused or finished task is left as is, so listeners are not told twice.
        if(isPaused() || isDone()) return;

        paused = true;

        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            // Unlike the other events, pause stores this task under the first table key.
            context.put(strings[0], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onExit(ev);
        }
    }

    public void fireReset() {
        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            context.put(strings[2], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onOpen(ev);
        }
    }

    public final void setStatus(String status) {
        this.status = status;

        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            context.put(strings[2], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onUpdate(ev);
        }

    }

    public final void resume() {
        // Only a paused task that is not yet done resumes, and listeners hear onEnter.
        if(!isPaused() || isDone()) return;

        paused = false;

        DragEvent ev = null;
        for(ContextSource cr : getListeners()) {
            PropertyStore context = new PropertyStore();
            context.put(strings[2], this);

            if(ev == null)
                ev = new DragEvent(context);
            cr.onEnter(ev);
        }
    }

    public void stop() {
        // A finished task is left alone and stopRequested stays unchanged.
        if(isDone()) return;
        stopRequested = true;

        //keeps waiting until the task could be cancelled
        boolean cancelled = false;
        while(!cancelled) {
            if(interruptible) {
                // Cancels with interruption and tells every listener of the failure; the loop ends
                // after this pass.
                cancelled = true;
                cancel(true);

                DragEvent ev = null;
                for(ContextSource cr : getListeners()) {
                    PropertyStore context = new PropertyStore();
                    context.put(strings[2], this);

                    if(ev == null)
                        ev = new DragEvent(context);
                    cr.onFail(ev);
                }
            }

            try {
                // Each pass waits 10 ms, so while interruptible is false the call blocks and
                // checks again every 10 ms.
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
                Log.LOG.debug(Log.describe(ignore));
            }
        }
    }

    /** has this been paused? */
    public final boolean isPaused() {
        return paused;
    }

    public final boolean isBackgroundDone() {
        return backgroundDone;
    }

    /**
     * Holds the ContextSource listeners used by every event method.
     */
    private final @TypeUseAnnotation EventListenerList listenerList = new EventListenerList();
    /**
     * Adds the weighted increment for the current key and returns the accumulated progress.
     * @param increment progress increment
     */
    public float advance(final float increment) {
        // Example: accumulator 2.7, multiplier 1, weight 0.5 and increment 1 give 3.2; the integer
        // part moves from 2 to 3, so updateProgress(3.2) runs and sets 3 percent.
        int integerPart = (int)accumulator;

        float weight = 0;

        // An unknown key logs an error and counts with weight 0, so the accumulator does not move.
        if(weights.hasKey(key))
            weight = (Float)weights.getValue(key);
        else
            Log.LOG.error(strings[3] + key + "");
        
        accumulator += multiplier * weight * increment;

        if(integerPart != (int)accumulator)
            updateProgress(accumulator);

        return accumulator;
    }
    protected Sink progressView;
	@Deprecated
	protected JLabel statusLabel;
	
    /**
     * Shared by all instances; getFlag returns 69 only when mode is 0, so with the starting value
     * of 42 it returns 0.
     */
    private static int mode = 42;
    public static int getMode() {
		return ProgressTask.mode;
    }
    public static void setMode(int value) {
    	ProgressTask.mode = value;
    }
    public static int getFlag() {
        return getMode() == 0 ? 69 : 0;
    }         
    /**
     * Four-entry table set once at class load, holding the event context keys and the log prefix
     * for a missing weight.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[4];
        int cnt = 0;
        //two encoded blocks, each a run of length-prefixed chunks
        if ("".isEmpty()) Arrays.fill(decoded, ""); else for (String s : new String[] {"", ""}) {
            char c = 4;
            int i = -1;
            while (true) {
                i++;
                char[] charArray = s.substring(i, i + c).toCharArray();
                int j = 0;
                do {
                    charArray[j] = (char) (charArray[j] ^ (16 ^ (new int[] {
                        44, 44, 90, 85, 75, 127, 3
                    })[j % 7]));
                    j++;
                } while (j < charArray.length);
                decoded[cnt++] = new String(charArray).intern();
                i += c;
                if (i >= s.length())
                    break;
                c = s.charAt(i);
            }
        }
        strings = decoded;
    }
}
