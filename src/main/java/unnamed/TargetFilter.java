/*
 * Accepts candidates that are items visible in one viewport.
 */
package unnamed;

import java.util.function.Predicate;

class TargetFilter implements Predicate<Candidate> {
    private final Viewport2 target;

    TargetFilter( Viewport2 target) {
        this.target = target;
    }

    @Override
    public boolean test(Candidate maybe) {
        Settings4[] hr=PickState.getKindTable();

        // Rejects everything while the kind table is null, and rejects any candidate that is not
        // an Item2.
        if (! (maybe instanceof Item2)|| hr==null) return false;

        Item2 h=   (Item2) maybe;
        // Imported cloud nodes are rejected even when visible.
        if ( maybe instanceof ImportedCloudNode) return false;
        return h.isVisibleIn(target);
    }
}
