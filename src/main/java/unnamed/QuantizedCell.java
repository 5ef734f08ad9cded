package unnamed;

import java.util.List;
import java.util.Map;

// Compact cell variant that can store only one quantized point.
//
// The point is kept as byte offsets from the cell center in steps
// of size / 256.
public class QuantizedCell implements Cell {

    // Type id used by Cell.createCell
    public static final int TYPE_QUANTIZED = 120;

    // Quantized offsets relative to center
    private byte quantX, quantY, quantZ;

    // 1 when the cell stores a point, 0 otherwise
    private byte quantized = 0;

    // Cell center and edge length
    private float[] center = new float[3];
    private float size = 0;

    // Index assigned to the cell
    private int index = -1;

    // Optional group and metadata
    private CellGroup group;
    private Object userData;

    public QuantizedCell() { }

    public QuantizedCell(double[] origin, float s) {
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
        // Only the first point is kept; later calls do nothing.
        if (this.quantized == 1) return;

        // Step example: size 2 gives 2/256 = 0.0078125 per unit.
        double step = this.size / 256.0f;

        this.quantized = 1;
        this.quantX = (byte)Math.min(Math.max((int)((point.getX() - center[0]) / step), Byte.MIN_VALUE), Byte.MAX_VALUE);
        this.quantY = (byte)Math.min(Math.max((int)((point.getY() - center[1]) / step), Byte.MIN_VALUE), Byte.MAX_VALUE);
        this.quantZ = (byte)Math.min(Math.max((int)((point.getZ() - center[2]) / step), Byte.MIN_VALUE), Byte.MAX_VALUE);
    }

    /**
     * Each call rebuilds the point from the quantized offsets, so it differs from the added point
     * by up to one step.
     */
    @Override
    public List<Point2> getPoints() {
        if (this.quantized != 1) return null;

        double step = this.size / 256.0f;

        Vec3 p = new Vec3(this.center[0] + quantX * step, this.center[1] + quantY * step, this.center[2] + quantZ * step);

        return CollectionUtil.toList(new Vec3[]{p});
    }

    @Override
    public boolean hasPoints() {
        if (this.quantized == 1) return true;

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
