/*
 * Keeps a list of distinct cells tied to a RegionGraph, with helpers to gather all of their points
 * and to build one mesh from them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

// Mutable group of cells.
public class CellGroup {
    /**
     * setCells may replace or null this list; both add methods rebuild it when it is null.
     */
    private List<Cell> cells = new ArrayList();
    public long version;
    private RegionGraph world;
    public RegionGraph getWorld() { return world; }

    public CellGroup(RegionGraph world) {
        this.world = world;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    public void addCell(Cell cell) {
        if (cell == null) return;

        if (cells == null) cells = new ArrayList();

        // Duplicates are detected with List.contains, a linear scan that uses equals.
        if (!cells.contains(cell))
        {
            cells.add(cell);
        }
    }

    public void addCells(List<Cell> cells2) {
        if (cells2 == null || cells2.isEmpty()) return;

        if (cells == null) cells = new ArrayList();

        for (Cell cell : cells2) {
            if (!cells.contains(cell))
            {
                cells.add(cell);
            }
        }
    }

    /**
     * Returns null only when the list itself is null; cells whose getPoints is null add nothing.
     */
    public List<Point2> collectPoints() {
        List<Cell> localCells = this.getCells();
        if (localCells == null) return null;

        List<Point2> out = new ArrayList();
        for (Cell cell : localCells) {
            List<Point2> pts = cell.getPoints();
            if (pts == null) continue;
            out.addAll(pts);
        }

        return out;
    }

    /**
     * Returns null when the group has no cells.
     */
    public Mesh toMesh() {
        return Cell.buildMesh(world,getCells());
    }
}
