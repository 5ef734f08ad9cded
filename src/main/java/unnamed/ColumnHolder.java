package unnamed;

/**
 * A tree node that stands for a column source.
 */
public class ColumnHolder implements MenuProvider {
	private final ColumnSource data;

	public ColumnHolder(ColumnSource data) {
		this.data = data;
	}

	public ColumnSource getData() {
		return data;
	}
}
