package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class CampaignTablePanel extends AbstractTablePanel {
    private static final String[] TEXTS;

    static {
        // XOR-scrambled texts; every chunk after the first is preceded by its length.
        String[] texts = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000e';
        int pos = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(texts, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (52 ^ mask));
                k++;
            } while (k < chars.length);
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        TEXTS = texts;
    }

    protected CampaignTablePanel(GroupParameterWidget parent) {
        super(parent);
    }

    @Override
    protected JTable createTable() {
        JTable table = new ItemTable3(this);

        table.setShowGrid(false);
        table.setShowHorizontalLines(true);
        table.setRowSelectionAllowed(true);

        table.addMouseListener(new CampaignRowHandler(this));

        this.populateTable(table);
        return table;
    }

    private void populateTable(JTable table) {
        Accessor source = this.getAccessor();
        List<Document3> entries = (List<Document3>) source.get(CampaignKind.CAMPAIGN_LIST);
        List<PropertyKey3> fields = this.getContext().getPropertyKeys();

        Object[][] rows = new Object[entries.size()][fields.size()];
        for (int i = 0; i < entries.size(); i++) {
            this.fillRow(rows, entries.get(i), i);
        }

        table.setModel(this.createModel(rows, fields));

        this.configureNameColumn(table);
        this.configureColorColumn(table);
        this.configureActiveColumn(table);
        if (source instanceof SelectionGroup)
            this.configureLoadedColumn(table);
    }

    private void configureLoadedColumn(JTable table) {
        table.getColumn(PropertyName.IS_LOADED.name()).setPreferredWidth(23);
        table.getColumn(PropertyName.IS_LOADED.name()).setHeaderValue(PropertyName.IS_LOADED.getLabel().toString());
    }

    private void configureActiveColumn(JTable table) {
        table.getColumn(PropertyName.IS_ACTIVE.name()).setPreferredWidth(12);
        table.getColumn(PropertyName.IS_ACTIVE.name()).setHeaderValue(PropertyName.IS_ACTIVE.getLabel().toString());
    }

    private void configureColorColumn(JTable table) {
        table.getColumn(PropertyName.COLOR.name()).setPreferredWidth(12);
        table.getColumn(PropertyName.COLOR.name()).setCellRenderer(this.colorRenderer());
        table.getColumn(PropertyName.COLOR.name()).setHeaderValue(PropertyName.COLOR.getLabel().toString());
    }

    private void configureNameColumn(JTable table) {
        table.getColumn(PropertyName.DISPLAY_NAME.name()).setPreferredWidth(100);
        table.getColumn(PropertyName.DISPLAY_NAME.name()).setHeaderValue(PropertyName.DISPLAY_NAME.getLabel().toString());
    }

    private TableCellRenderer colorRenderer() {
        return (t, value, isSelected, hasFocus, row, column) -> {
            Color color = (Color) value;
            JLabel label = new JLabel("", SwingConstants.CENTER);
            label.setOpaque(true);
            if (color != null) {
                label.setBackground(color);
                label.setVisible(true);
                label.setToolTipText(Shading.format(color));
                label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
            } else {
                label.setText(TEXTS[1]);
                label.setToolTipText(TEXTS[0]);
            }
            return label;
        };
    }

    private DefaultTableModel createModel(Object[][] data, List<PropertyKey3> fields) {
        return new ClassedTableModel(this, data, fields.toArray(), fields);
    }

    private void fillRow(Object[][] rows, Document3 entry, int row) {
        List<PropertyKey3> fields = this.getContext().getPropertyKeys();
        for (int j = 0; j < fields.size(); j++) {
            PropertyKey3 field = fields.get(j);
            rows[row][j] = entry.getValue(field);
        }
    }

    @Override
    protected void apply(IndexedItem selectedValue) {
        if (table == null) {
            table = this.createTable();
        } else {
            this.populateTable(table);
        }

        Rectangle rect = table.getCellRect(table.getSelectedRow(), table.getSelectedRow(), true);
        table.scrollRectToVisible(rect);
    }

    @Override
    protected IndexedItem fetchValue() {
        Accessor source = getAccessor();
        if (!(source instanceof SelectionGroup))
            return null;
        SelectionGroup vm = (SelectionGroup) getAccessor();
        return new IndexedItem(ItemKind2.FULL_LIST, vm);
    }
}
