package unnamed;

import java.io.Serializable;

/**
 * The cell values of one block, one float per cell, kept in memory or serialised while the block
 * is spilled.
 */
public class Snapshot implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float[] cells;

	public Snapshot(int cellCount) {
		this.cells = new float[cellCount];
	}

	public int getCellCount() {
		return cells.length;
	}

	public float get(int index) {
		return cells[index];
	}

	public void set(int index, float value) {
		cells[index] = value;
	}

	/**
	 * Bytes the cell values take.
	 */
	public int getByteSize() {
		return cells.length * Float.BYTES;
	}
}
