package unnamed;

import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

/**
 * Builds the layout of a dialog panel from its layout, column and row constraints.
 */
public class AbsoluteLayout {
    private final String layoutConstraints;
    private final String columnConstraints;
    private final String rowConstraints;

    public AbsoluteLayout(String layoutConstraints, String columnConstraints, String rowConstraints) {
        this.layoutConstraints = layoutConstraints;
        this.columnConstraints = columnConstraints;
        this.rowConstraints = rowConstraints;
    }

    public LayoutManager build() {
        return new MigLayout(layoutConstraints, columnConstraints, rowConstraints);
    }
}
