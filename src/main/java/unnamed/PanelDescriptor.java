package unnamed;

/**
 * The layout of a table panel, as the three constraint texts of its MigLayout: the layout, the
 * columns and the rows.
 */
public class PanelDescriptor {

	private final String layoutConstraints;
	private final String columnConstraints;
	private final String rowConstraints;

	public PanelDescriptor(String layoutConstraints, String columnConstraints, String rowConstraints) {
		this.layoutConstraints = layoutConstraints;
		this.columnConstraints = columnConstraints;
		this.rowConstraints = rowConstraints;
	}

	public String getLayoutConstraints() {
		return layoutConstraints;
	}

	public String getColumnConstraints() {
		return columnConstraints;
	}

	public String getRowConstraints() {
		return rowConstraints;
	}
}
