/*
 * Accepts only Item2 candidates that report themselves visible in the scene of the parent
 * overlay's host.
 */
package unnamed;

import java.util.function.Predicate;

class ItemFilter implements Predicate<Candidate> {

    final SpinnerOverlay parent;

    ItemFilter(SpinnerOverlay parent) {
        this.parent = parent;
    }

    @Override
    public boolean test(Candidate candidate) {
        if (!(candidate instanceof Item2 i)) {
            return false;
        }
        return i.isVisibleIn(parent.host.getScene());
    }
}
