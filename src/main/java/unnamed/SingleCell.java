package unnamed;

import java.util.List;
import java.util.Map;

// Cell that can contain a single point.
//
// Only the first point added is kept.
public class SingleCell implements Cell {

    // Single point stored by this cell
    private Point2 point;

    // Cell center and edge length
    private float[] center = new float[3];
    private float size = 0;

    // Index assigned to the cell
    private int index = -1;

    // Type id used by Cell.createCell
    public static final int TYPE_SINGLE = 110;

    // Group info
    private CellGroup group;

    // User data
    private Object userData;

    public SingleCell() { }

    public SingleCell(double[] origin, float s) {
        this.setSize(s);
        this.center[0] = (float)(origin[0] + (0.5 * s));
        this.center[1] = (float)(origin[1] + (0.5 * s));
        this.center[2] = (float)(origin[2] + (0.5 * s));
    }

    @Override
    public void setSize(double sz) {
        this.size = (float)sz;
    }

    @Override
    public float getX() {
        return this.center[0];
    }

    @Override
    public float getY() {
        return this.center[1];
    }

    @Override
    public float getZ() {
        return this.center[2];
    }

    // Returns the size of a cell, used to determine if a point
    // is inside of a cell or not
    @Override
    public float getSize() {
        return this.size;
    }

    // Adds an element to the cell
    @Override
    public void addPoint(Point2 point) {
        // Only the first point is stored, as a copy; later additions are ignored.
        if (this.point == null) this.point = new Vec3(point);
    }

    @Override
    public List<Point2> getPoints() {
        // A new one-element list is built on every call; null when empty.
        return (point == null ? null : CollectionUtil.toList(new Point2[]{point}));
    }

    @Override
    public boolean hasPoints() {
        if (this.point != null) return true;

        return false;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }
    // Returns the index of the cell

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public CellGroup getGroup() {
        return this.group;
    }

    @Override
    public void setGroup(CellGroup group) {
        this.group = group;
    }

    @Override
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public Object getUserData() {
        return this.userData;
    }

    @Override
    public Map<Integer, Cell> getSubCells() {
        return null;
    }

    @Override
    public void setSubCells(Map<Integer, Cell> subCells) { }

}
