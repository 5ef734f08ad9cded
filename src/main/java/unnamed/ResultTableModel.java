package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of ConfigPanel's result table: the designer-made model whose first
 * column holds a check mark and whose other columns are read-only text.
 */
public class ResultTableModel extends DefaultTableModel {

    public ResultTableModel(ConfigPanel owner, Object[][] data, String[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Boolean.class : Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }
}
