/*
 * Visitor contract that links consecutive PlaybackState pairs, tests a range of longs, reports
 * readiness and accepts nested visitors.
 */
package unnamed;

public interface PairVisitor {
    public abstract void link(PlaybackState current, PlaybackState next);

    public abstract boolean isInRange(long from, long to);

    public abstract boolean isReady();

    public abstract void attach(PairVisitor sub);

}
