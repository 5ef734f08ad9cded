/*
 * Runs a resumable breadth-first search over a RegionGraph from a root Cell, using the visited
 * list itself as the queue, with cursor as its head. Each expand call resumes at the cursor and
 * appends the neighbours that graph.findNeighbors returns. It stops when its own point total
 * passes a limit or the queue runs out, which sets exhausted. expandBy and expandToArea drive
 * expand, and the outline methods flatten the points of the visited cells or of the last call's
 * batch. All state sits in instance fields shared across calls, and reset restarts the search from
 * root.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Expands cells breadth first from a root cell through a region graph,
 * counting the points of every cell found
 * */
public class FrontierSearch implements Listenable2 {
    /**
     * Every cell reached, in discovery order; cells before cursor have already had their
     * neighbours fetched.
     */
    private final List<Cell> visited;
    private final RegionGraph graph;
    private Cell root;
    /**
     * Index into visited of the next cell to expand; zero means the next expand call starts over
     * by reseeding root.
     */
    private int cursor;
    /**
     * Handed to graph.findNeighbors on each step; it gets root under its key when a search starts
     * and is cleared by reset.
     */
    private final Map<String, Cell> nodesById = new HashMap<>();
    /**
     * Set once the cursor passes the end of visited; expand then returns null until reset.
     */
    private boolean exhausted;
    /**
     * Holds only the cells found by the most recent expand call.
     */
    private final List<Cell> newlyFound;
    private final List<ProgressListener2> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list, so it keeps changing as the search continues.
     */
    public List<Cell> getVisited() {
        return visited;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    @TypeUseAnnotation
    @Override
    public List<ProgressListener2> getListeners() {
        return listeners;
    }

    public FrontierSearch(
            @TypeUseAnnotation
            final RegionGraph graph,
            /* tells where to start */
            final Cell root
    ) {
        // Both lists must be assigned before reset runs, since reset clears them.
        newlyFound = new ArrayList<>();
        this.graph = graph;
        this.root = root;
        this.visited = new ArrayList<>();
        reset();
    }

    /**
     * Leaves root alone, so the next expand starts the same search again from it.
     */
    public void reset() {
        this.nodesById.clear();
        this.visited.clear();
        this.newlyFound.clear();
        cursor = 0;
        exhausted = false;
    }

    public List<Cell> expandBy(int ttl) {
        // A cell-count difference becomes the points limit for expand: with ttl 10 and 4 cells
        // visited, the call stops once its cells hold more than 6 points.
        int uups = (ttl - visited.size());
        if (uups <= 0) return null;
        return expand(uups, null, new AtomicBoolean(false));
    }

    /**
     * Expands from the cursor until the points limit is passed or no cell is left
     * @param pointsDistance -1 means ignore, whereas anything else is the points limit
     * @return the cells found by this call, or null if canceled or nothing can be expanded
     * */
    public List<Cell> expand(
            int pointsDistance,
            /* can be null */
            final @TypeUseMarker Predicate<Cell> spiderFilter,
            final @TypeUseAnnotation AtomicBoolean isCanceled
    ) {
        newlyFound.clear();
        if (exhausted) {
            return null;
        }
        if (root == null)
            return null;
        if (spiderFilter != null) {
            if (!spiderFilter.test(root))
                return null;
        }

        int remainingPoints = 0;
        // A zero cursor means a fresh search, so state is cleared and root is seeded; root's
        // points count toward this call's limit.
        if (cursor == 0) {
            reset();
            visited.add(root);
            nodesById.put(root.getCellKey(), root);
            remainingPoints += root.getPointCount();
            newlyFound.add(root);
        }

        final int bxi = graph.getCellCount();
        while (true){
            if (isCanceled.get()) {
                return null;
            }

            // When cursor equals visited.size(), every discovered cell has been expanded.
            final Cell spider = cursor < visited.size()
                    ? visited.get(cursor)
                    : null;

            boolean shouldStop;
            // No cell left at the cursor: the search is exhausted
            if (spider == null) {
                shouldStop = true;
                /* MARK EXHAUST */
                exhausted = true;
            } else {
                shouldStop = false;
            }

            if (spider != null) {
                final List<Cell> cells = graph.findNeighbors(
                            spider,
                            spiderFilter,
                            nodesById
                        );
                if (!CollectionUtil.isEmpty(cells)) {
                    visited.addAll(cells);
                    newlyFound.addAll(cells);
                    for (
                            int l = 0, size = cells.size(); l < size; l++
                    ) {
                        final Cell neuron = cells.get(l);
                        remainingPoints += neuron.getPointCount();
                    }
                }
            }
            // Advances even when spider is null; that step still ends the loop through shouldStop.
            cursor ++;

            // remainingPoints counts only this call's cells, so the limit is per call: with a
            // limit of 10 and batches of 4, 5 and 3 points, the loop stops after the third step at
            // 12.
            if (pointsDistance == -1) {
                // keep going
            } else if (remainingPoints > pointsDistance) {
                shouldStop = true;
            }
            // Weight compares this call's batch with the whole graph: 5 new cells in a 20-cell
            // graph give 0.25, and Math.max avoids dividing by zero.
            notifyListeners(
                    new StateHolder(
                            ProgressState.ON_GOING
                    )
                            .setWeight(
                                    newlyFound.size() / Math.max(bxi, 1d)
                            )
            );

            /* BREAK */
            if (shouldStop) {
                break;
            }
        }
        // If exhaustion ended this call, its last batch is still returned.
        return newlyFound;
    }

    public List<Point2> collectOutlines(int maxCount, int maxPoints) {
        // Yields the points of every visited cell, not just the final batch.
        final List<Cell> cells = expandToArea(
                maxCount,
                maxPoints,
                null,
                new AtomicBoolean(false)
        );
        if (CollectionUtil.isEmpty(cells)) {
            return null;
        }
        return collectVisitedOutlines();
    }

    public List<Point2> outlinesFor(
            int typicalPointsCount
    ) {
        return collectOutlines(
                Config.DEFAULT_MAX_COUNT,
                typicalPointsCount
        );
    }

    public List<Cell> expandToArea(
            int maxCount,
            int maximumPoints,
            @TypeUseMarker Predicate<Cell> cellEnforcer,
            @TypeUseAnnotation AtomicBoolean isCanceled
    ) {
        // After reset the first expand seeds root; each later expand resumes at the cursor with
        // maxCount as its own points limit.
        reset();
        int remainingPoints2 = 0;
        while (true) {
            if (isCanceled.get()) {
                break;
            }
            expand(
                    maxCount,
                    cellEnforcer,
                    isCanceled
            );
            // Breaks before counting the final batch, whose cells nonetheless stay in visited.
            if (exhausted) {
                break;
            }
            if (newlyFound != null) {
                for (Cell cell : newlyFound) {
                    remainingPoints2 += cell.getPointCount();
                }
            }
            // The sum runs across calls: with maximumPoints 50 and batches of 20, 20 and 15, the
            // loop stops after the third batch at 55.
            if (remainingPoints2 >= maximumPoints) {
                break;
            }
        }
        return visited;
    }

    public List<Point2> collectVisitedOutlines() {
        if (CollectionUtil.isEmpty(visited)) {
            return null;
        }
        final List<Point2> outlines = new ArrayList<>();
        for (Cell cell : visited) {
            // Cells without a point list are skipped.
            List<Point2> points = cell.getPoints();
            if (points != null) {
                outlines.addAll(points);
            }
        }
        return outlines;
    }

    public List<Point2> collectNewOutlines() {
        // Covers only the last expand call's batch.
        if (CollectionUtil.isEmpty(newlyFound)) {
            return null;
        }
        final List<Point2> outlines = new ArrayList<>();
        for (Cell cell : newlyFound) {
            List<Point2> points = cell.getPoints();
            if (points != null) {
                outlines.addAll(points);
            }
        }
        return outlines;
    }
}
