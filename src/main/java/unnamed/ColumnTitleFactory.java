/*
 * Column factory that rewrites each column title into sentence case with spaces, e.g.
 * "PROJECT_NAME" becomes "Project name".
 */
package unnamed;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;

class ColumnTitleFactory extends ColumnFactory {
    @Override
    public void configureTableColumn(TableModel model, TableColumnExt columnExt) {
        super.configureTableColumn(model, columnExt);
        Object value = columnExt.getIdentifier();
        columnExt.setIdentifier(value);
        String header = columnExt.getTitle();
        // Requires a non-empty title; substring(0, 1) throws on an empty one.
        columnExt.setTitle((header.substring(0, 1).toUpperCase() + header.substring(1).toLowerCase()).replace('_', ' '));
    }
}
