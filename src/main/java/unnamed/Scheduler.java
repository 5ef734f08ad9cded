package unnamed;

import java.util.Date;

/**
 * Target of an {@link EditSession}.
 */
public interface Scheduler {

    /**
     * Returns whether this target is paused.
     */
    boolean isPaused();

    /**
     * Returns whether this target is running.
     */
    boolean isRunning();

    /**
     * Returns whether the given session can be accepted by this target.
     * 
     * @param es the session
     * @return <code>true</code> if the session is accepted, <code>false</code> otherwise
     */
    boolean canAccept(EditSession es);

    /**
     * Returns whether the given session can be accepted at the given date.
     * 
     * @param es
     *            the session
     * @param start
     *            the date
     * @return <code>true</code> if the session is accepted, <code>false</code> otherwise
     */
    public boolean canAcceptAt(EditSession es, Date start);

    /**
     * Returns whether the given session can be removed at the given date.
     * 
     * @param es
     *            the session
     * @param start
     *            the date
     * @return <code>true</code> if the session can be removed, <code>false</code>
     *         otherwise
     */
    public boolean canRemoveAt(EditSession es, Date start);

    /**
     * Returns whether the given session can be removed.
     */
    boolean canRemove(EditSession es);

    /**
     * Returns whether the given session can be moved.
     */
    boolean canMove(EditSession es);

    /**
     * Returns whether the given date is due for this target.
     */
    boolean isDue(Date timestamp);

}
