package filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import unnamed.ChunkLayer;
import unnamed.Item2;
import unnamed.Node3;
import unnamed.Point2;

/**
 * Selects points contained in any item found near them in the source layer.
 */
class ContainmentFilter implements Predicate<Point2> {

    private final ChunkLayer source;

    ContainmentFilter(ChunkLayer src) {
        this.source = src;
    }

    @Override
    public boolean test(Point2 p) {
        double x = p.getX();
        double y = p.getY();
        double z = p.getZ();

        // Gather candidate nodes near this point
        List<Node3> candidates = source.itemsNear(x, y, z);

        // Use the leaf items via a Set to avoid duplicates.
        Set<Item2> seen = new HashSet<>();
        for (Node3 node : candidates) {
            node.forEachItem(entry -> {
                if (entry instanceof Item2 m) seen.add(m);
            });
        }

        for (Item2 item : seen) {
            if (item.contains(x, y, z)) return true;
        }
        return false;
    }
}
