package unnamed;

/**
 * A block of consecutive rows of a dataset, held column by column: {@code values[column][row]}
 * for the first {@code length} of its {@code capacity} rows.
 */
public class Chunk {

	/** Rows a chunk holds at most. */
	public static final int CAPACITY = 1000;

	final Dataset dataset;
	/** Index of the chunk in its dataset. */
	final int index;
	final int capacity;
	final Number[][] values;
	/** Number of rows read into the chunk. */
	int length;

	public Chunk(Dataset dataset, int index) {
		this.dataset = dataset;
		this.index = index;
		this.capacity = CAPACITY;
		this.values = new Number[dataset.columnCount()][CAPACITY];
		this.length = 0;
	}

	/** The value of the column at the row. */
	public Number valueAt(int row, int column) {
		return values[column][row];
	}
}
