package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Cell that can store any number of attached points.
public class ListCell implements Cell {

    // Backing list for every point added to the cell
    private List<Point2> points;

    // Cell center and edge length
    private float[] center = new float[3];
    private float size = 0;

    // Index assigned to the cell
    private int index = -1;

    // Type id used by Cell.createCell
    public static final int TYPE_LIST = 100;

    // Optional group and metadata
    private CellGroup group;
    private Object userData;

    public ListCell() { }

    /**
     * The origin is the minimum corner; the center is placed half a size further along each axis.
     */
    public ListCell(double[] origin, float s) {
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
        // The list is created lazily, so getPoints returns null until the first point is added.
        if (points == null) points = new ArrayList();

        points.add(new Vec3(point));
    }

    @Override
    public List<Point2> getPoints() {
        return this.points;
    }

    @Override
    public boolean hasPoints() {
        return !CollectionUtil.isEmpty(this.points);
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
        // This type never has sub cells; setSubCells ignores its argument.
        return null;
    }

    @Override
    public void setSubCells(Map<Integer, Cell> subCells) { }
}
