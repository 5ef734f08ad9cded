package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timeline implements Runnable {

    private Row2 track;
    private Calendar calendar = Calendar.getInstance();
    private final TimerDialog window;

    private List<PairVisitor> listeners = new ArrayList<PairVisitor>();
    private double lastTickMillis = System.currentTimeMillis();
    private double elapsedMillis = 0;
    private long periodMillis = 0;

    private Calendar anchorTime = Calendar.getInstance();
    private Calendar currentTime = Calendar.getInstance();
    private Calendar minTime = Calendar.getInstance();
    private Calendar maxTime = Calendar.getInstance();

    private PlaybackState direction = PlaybackState.FORWARD;
    private int speedFactor = 1;
    private TimeUnit2 speedUnit = TimeUnit2.MILLISECONDS;
    private PlaybackState state = PlaybackState.STOP;

    private String primaryMode;
    private String secondaryMode;
    private String tertiaryMode;
    private String status;
    private String statusDetail;
    private int statusCount;

    public Timeline(long periodMillis, Map<String, String> items, Map<String, String> datasetsUrl) {
        this.periodMillis = periodMillis;
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName(STRINGS[0]);
            return thread;
        });
        executor.scheduleAtFixedRate(this, 0, periodMillis, TimeUnit.MILLISECONDS);
        window = new TimerDialog(this, STRINGS[3], items, datasetsUrl);
    }

    /**
     * Gets the Calendar used in this Timer instance.
     *
     * @return the calendar used
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Returns a copy of the List of TimerListeners attached to this instance.
     *
     * @return the list of all TimeListeners attached to the timer
     */
    private List<PairVisitor> copyListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Gets the dialog window where the controls of the Timer are installed
     *
     * @return the dialog window housing the timer controls
     */
    public TimerDialog getWindow() {
        return window;
    }

    /**
     * Returns whether the timer dialog window is visible
     *
     * @return <code>true</code> if visible
     */
    public boolean isWindowVisible() {
        return window.isVisible();
    }

    /**
     * Displays the window housing the timer controls
     */
    public void showWindow() {
        window.setVisible(true);
    }

    /**
     * Modifies the current playback state if the one requested differs from the current one.
     *
     * @param newState the new state
     */
    private void changeState(PlaybackState newState) {
        if (state == newState) return;
        PlaybackState oldState = state;
        setState(newState);
        fireStateChanged(oldState, state);
    }

    /**
     * Modifies the current state.
     *
     * @param newState the new state
     */
    private void setState(PlaybackState newState) {
        state = newState;
    }

    /**
     * Plays or resumes the playing of the timer. This is equivalent to setting the playback state to PlaybackState.PLAY.
     */
    public void play() {
        changeState(PlaybackState.PLAY);
    }

    /**
     * Pauses the timer. This is equivalent to setting the playback state to PlaybackState.PAUSE.
     */
    public void pause() {
        changeState(PlaybackState.PAUSE);
    }

    /**
     * Stops the timer. This is equivalent to setting the playback state to PlaybackState.STOP and setting the time to the anchor time.
     */
    public void stop() {
        changeState(PlaybackState.STOP);
        currentTime.setTime(anchorTime.getTime());
    }

    /**
     * Sets the direction to backward.
     */
    public void setBackward() {
        direction = PlaybackState.BACKWARD;
    }

    /**
     * Sets the direction to forward.
     */
    public void setForward() {
        direction = PlaybackState.FORWARD;
    }

    /**
     * Sets the speed factor of the timer, expressed in the current speed unit.
     *
     * @param speedFactor the factor to set the speed to
     */
    public void setSpeed(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    /**
     * Sets the speed unit of the timer.
     *
     * @param speedUnit the unit the speed factor is expressed in
     */
    public void setSpeedUnit(TimeUnit2 speedUnit) {
        this.speedUnit = speedUnit;
    }

    /**
     * Sets the time of the timer.
     *
     * @param newTime the new time
     */
    public void setTime(@TypeUseAnnotation Date newTime) {
        setCurrentTime(newTime);
        fireTimeChanged(newTime);
    }

    /**
     * Adds a listener to this timer.
     *
     * @param timeListener the listener to add to this timer
     */
    public void addListener(@TypeUseAnnotation PairVisitor timeListener) {
        List<PairVisitor> list = new ArrayList<PairVisitor>();
        list.add(timeListener);
        addListeners(list);
    }

    public void addListeners(@TypeUseAnnotation List<PairVisitor> timeListeners) {
        for (PairVisitor timeListener : timeListeners) {
            if (!listeners.contains(timeListener)) {
                listeners.add(timeListener);
            }
        }
    }

    public void removeListener(@TypeUseAnnotation PairVisitor timeListener) {
        List<PairVisitor> list = new ArrayList<PairVisitor>();
        list.add(timeListener);
        removeListeners(list);
    }

    public void removeListeners(@TypeUseAnnotation List<PairVisitor> timeListeners) {
        for (PairVisitor timeListener : timeListeners) {
            if (listeners.contains(timeListener)) {
                listeners.remove(timeListener);
            }
        }
    }

    /**
     * Binds a part of the window to the timer so that it follows the time: a part that listens to
     * the timer itself becomes one of its listeners; a session context updates its 3D views, and
     * any other component is repainted, each time the time or the playback state changes.
     *
     * @param part the part to bind; null binds nothing
     */
    public void bind(Object part) {
        if (part instanceof PairVisitor) {
            addListener((PairVisitor) part);
        } else if (part instanceof AppContext) {
            AppContext context = (AppContext) part;
            addListener(new RefreshingVisitor(() -> context.fire(ChangeType2.UPDATE_3DVIEW, currentTime.getTime())));
        } else if (part instanceof java.awt.Component) {
            addListener(new RefreshingVisitor(((java.awt.Component) part)::repaint));
        }
    }

    /** A listener that runs a refresh each time the time or the playback state changes. */
    private static final class RefreshingVisitor implements PairVisitor {
        private final Runnable refresh;

        RefreshingVisitor(Runnable refresh) {
            this.refresh = refresh;
        }

        @Override
        public void link(PlaybackState current, PlaybackState next) {
            refresh.run();
        }

        @Override
        public boolean isInRange(long from, long to) {
            refresh.run();
            return true;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void attach(PairVisitor sub) {
            refresh.run();
        }
    }

    /**
     * Sets the modes of the planning the timer plays, as its controller gives them.
     */
    public void setModes(String primary, String secondary, String tertiary) {
        this.primaryMode = primary;
        this.secondaryMode = secondary;
        this.tertiaryMode = tertiary;
    }

    public String getPrimaryMode() {
        return primaryMode;
    }

    public String getSecondaryMode() {
        return secondaryMode;
    }

    public String getTertiaryMode() {
        return tertiaryMode;
    }

    /**
     * Stops the timer, detaches its track and clears the elapsed time.
     */
    public void reset() {
        stop();
        if (track != null) {
            detachTrack(track);
        }
        elapsedMillis = 0;
    }

    /**
     * Takes the status of the planning: its text, its detail and the number of its items; the
     * window of the timer shows it.
     */
    public void update(String status, String detail, int count) {
        this.status = status;
        this.statusDetail = detail;
        this.statusCount = count;
        window.showStatus(status, detail);
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public int getStatusCount() {
        return statusCount;
    }

    /**
     * Passes the currently attached track to every listener.
     */
    public void notifyListenersOfTrack() {
        for (PairVisitor timeListener : copyListeners()) {
            timeListener.attach(track);
        }
    }

    /**
     * Gets the track attached to the timer.
     *
     * @return the track attached to the timer; null if none.
     */
    public Row2 getTrack() {
        return track;
    }

    private void setCurrentTime(Date time) {
        currentTime.setTime(time);
    }

    private void fireTimeChanged(Date time) {
        anchorTime.setTime(time);
        for (PairVisitor timeListener : copyListeners()) {
            try {
                timeListener.isInRange(anchorTime.getTimeInMillis(), currentTime.getTimeInMillis());
            } catch (Exception e) {
                AppLogger.LOG.error(e.getMessage());
            }
        }
        changeState(PlaybackState.STOP);
    }

    private void setMaxTime(Calendar max) {
        maxTime.setTimeInMillis(max.getTimeInMillis());
    }

    private void setMinTime(Calendar min) {
        minTime.setTimeInMillis(min.getTimeInMillis());
    }

    private void fireStateChanged(PlaybackState oldPlaybackState, PlaybackState playbackState) {
        for (PairVisitor timeListener : copyListeners()) {
            try {
                timeListener.link(oldPlaybackState, playbackState);
            } catch (Exception e) {
                AppLogger.LOG.error(e.getMessage());
            }
        }
    }

    @Override
    public void run() {
        double now = System.currentTimeMillis();
        double timeDifference = (now - lastTickMillis)
                * new Measure<>(speedUnit, speedFactor).convertTo(TimeUnit2.SECONDS).doubleValue();
        if (!(timeDifference >= 1.0)) {
            return;
        }
        lastTickMillis = now;
        elapsedMillis += timeDifference;

        if (state == PlaybackState.PLAY) {
            double currentTimeMillis = currentTime.getTimeInMillis();
            double delta = direction == PlaybackState.FORWARD ? timeDifference : -timeDifference;
            currentTime.setTimeInMillis((long) (currentTimeMillis + delta));
            long timerCurrentTimeMillis = currentTime.getTimeInMillis();
            if (timerCurrentTimeMillis > maxTime.getTimeInMillis() || timerCurrentTimeMillis < minTime.getTimeInMillis()) {
                changeState(PlaybackState.PAUSE);
            }
            for (PairVisitor timeListener : listeners) {
                long anchorTimeMillis = anchorTime.getTimeInMillis();
                try {
                    timeListener.isInRange(anchorTimeMillis, timerCurrentTimeMillis);
                } catch (Exception e) {
                    AppLogger.LOG.error(e.getMessage());
                }
            }
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table of this class
    static {
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u001d';
        int offset = -1;
        int key = 125;
        boolean lastBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            offset++;
            strings[count++] = decode(data.substring(offset, offset + chunkLength), key);
            if ((offset += chunkLength) < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\r';
            offset = -1;
            key = 106;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 21;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Attaches a track to the timer.
     *
     * @param track the track to attach
     */
    public void attachTrack(Row2 track) {
        AppLogger.LOG.debug(STRINGS[7]);
        track.setAttached(true);
        removeListener((PairVisitor) track);
        for (CameraEntry item : track.getKeys()) {
            ((CameraKey) item).onAttach();
        }
        addListener((PairVisitor) track);
        this.track = track;
        track.onAttached();
    }

    /**
     * Removes a track currently attached to the timer
     *
     * @param track the track to detach
     */
    public void detachTrack(@TypeUseAnnotation Row2 track) {
        track.setAttached(false);
        removeListener((PairVisitor) track);
        this.track = null;
        track.onDetached();
    }

    public String validateTrack(@TypeUseAnnotation Row2 track, boolean todo, List<Row2> elements,
                                Calendar minTime, Calendar maxTime) {
        if (state != PlaybackState.STOP) {
            return (todo ? STRINGS[2] : STRINGS[6])
                    + STRINGS[4];
        }
        if (!todo) {
            detachTrack(track);
            setRange(elements, minTime, maxTime);
            return null;
        }
        if (!CollectionUtil.isNotEmpty(track.matchingItems(elements))) {
            return STRINGS[5];
        }
        // Validate all elements
        for (CameraEntry element : track.getKeys()) {
            CameraKey trackElement = (CameraKey) element;
            if (trackElement.getValue() == null
                    || trackElement.getTarget() == null) {
                return STRINGS[1];
            }
        }
        // Attach track if all is OK
        attachTrack(track);
        setRange(elements, minTime, maxTime);
        return null;
    }

    /**
     * Sets the playback range and moves the timer to its start. An empty element list
     * collapses the range to the anchor time.
     *
     * @param elements the elements the range is set for
     * @param minTime  the start of the range
     * @param maxTime  the end of the range
     */
    public void setRange(List<Row2> elements, Calendar minTime, Calendar maxTime) {
        setMinTime(elements.size() == 0 ? anchorTime : minTime);
        setMaxTime(elements.size() == 0 ? anchorTime : maxTime);
        setCurrentTime(this.minTime.getTime());
        fireTimeChanged(this.minTime.getTime());
    }

}
