package app.stitch;

import java.util.Set;

/**
 * The largest group of poses that agree with each other, found by
 * {@link Config#findConsensus(java.util.List, int)}.
 */
public class ConsensusResult {
    /** Levels (camera ids) of the poses in the group. */
    final Set<Integer> inliers;
    /** Mean distance of the group's poses from the group's reference pose. */
    final double error;

    ConsensusResult(Set<Integer> inliers, double error) {
        this.inliers = inliers;
        this.error = error;
    }
}
