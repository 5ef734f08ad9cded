/*
 * BaseTarget that also indexes Cells by their cell key in a private HashMap, and whose getTarget
 * returns its protected target field instead of null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class NamedItemSet extends BaseTarget {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final float[] EMPTY_FLOATS = new float[0];
    protected BoundingBox2 target;
    private Map<String, Cell> byName = new HashMap();

    public Map<String, Cell> getByName() {
        return byName;
    }

    @Override
    public BoundingBox2 getTarget() {
        return this.target;
    }

    public NamedItemSet(Owner2 owner) {
        super(owner);
    }

    public void addEntry(Cell cell) {
        if (cell != null) {
            // Null cells are skipped, and a cell whose key is already present replaces the earlier
            // one.
            this.byName.put(cell.getCellKey(), cell);
        }
    }

    public static NamedItemSet fromContext(Owner2 owner) {
        // The cast throws ClassCastException when the owner's item set is another kind of object.
        return (NamedItemSet) owner.getItemSet();
    }
}
