package unnamed;

import java.util.Date;

/**
 * Concrete representation of an edit session, which may be only incomplete.
 */
public class EditSession {

    public Scheduler active = null; // currently active target for the session

    /** New target for the session, if any. */
    public Scheduler pending = null;

    public boolean started = false; // session was already started

    /** Associated operation. */
    public EditAction action = null;

    /** Current date, if any. */
    public Date timestamp = null;

    /** The owning context. */
    public AppContext host = null;

    /**
     * Creates a new instance.
     * 
     * @param host
     *            an instance of {@code AppContext}
     */
    public EditSession(AppContext host) {
	this.host = host;
    }

    /**
     * Resets the contents of this instance.
     */
    public void reset() {
	active = null;
	pending = null;

	started = false;

	timestamp = null;
	action = null;
    }

    /**
     * Returns <code>true</code> if this session is complete with all parameters set
     * for execution.
     * 
     * @return <code>true</code> if the session is complete, <code>false</code> otherwise
     */
    public boolean isComplete() {
	// The checks run in order, so the null tests guard the isDue and canAccept calls that follow.
	if (!started) {
	    return false;
	}
	if (host == null) {
	    return false;
	}

	// active recipient should be present
	if (active == null) {
	    return false;
	}

	// pending recipient should be present
	if (pending == null) {
	    return false;
	}

	// date should be present
	if (timestamp == null) {
	    return false;
	}

	// neither target may be due at the date
	if (active.isDue(timestamp)) {
	    return false;
	}
	// Both targets must be free at the timestamp; if either is due, the session is incomplete.
	if (pending.isDue(timestamp)) {
	    return false;
	}

	if (!pending.canAccept(this)) {
	    return false;
	}

	return true;
    }

    /**
     * Initialises the edit session with the given data.
     * 
     * @param action
     *            an instance of {@code EditAction}
     * @param target
     *            an instance of {@code Scheduler}
     * @param due
     *            an instance of {@code Date}
     * @return {@code true} if all criteria are met and the operation is permitted,
     *         {@code false} otherwise
     */
    public boolean begin(EditAction action, Scheduler target, Date due) {
	started = false;

	// target must be set
	if (target == null) {
	    return false;
	}

	// different criteria, depending on the type of operation
	switch (action) {
	case CUT:
	    // the target must be paused
	    if (!target.isPaused()) {
		return false;
	    }
	    break;
	default:
	    break;
	}

	// the target must be running
	if (!target.isRunning()) {
	    return false;
	}

	// Only reached when every check passes, so a failed begin leaves action, active and timestamp
	// unchanged.
	this.action = action;
	this.active = target;
	this.timestamp = due;

	return true;
    }

    /**
     * Starts the session: from now on {@link #isComplete()} checks its parameters.
     */
    public void start() {
	started = true;
    }

    /**
     * Returns whether the given <code>date</code> is expired.
     * 
     * @param date
     *            a {@code Date} instance
     * @return always <code>false</code>
     */
    public boolean isExpired(Date date) {
	return false;
    }

}
