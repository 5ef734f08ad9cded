package unnamed;

import geometry.Tuple3Distance;
import geometry.Vector3;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class VertexTablePanel extends AbstractTablePanel {
    private static final String[] TEXTS;

    static {
        // XOR-scrambled texts; every chunk after the first of a packed string is preceded by its length.
        String[] texts = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int base = 18;
        boolean secondPart = false;
        int pos = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(texts, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ mask));
                k++;
            } while (k < chars.length);
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The remaining texts come from a second packed string with another base key.
            packed = "";
            packedLength = packed.length();
            chunkLength = '/';
            base = 104;
            secondPart = true;
            pos = -1;
        }
        TEXTS = texts;
    }

    protected VertexTablePanel(GroupParameterWidget parent) {
        super(parent);
        if (parent.getPropertyType() != PropertyType.VERTEX_LIST) {
            throw new IllegalArgumentException(TEXTS[5]);
        }
    }

    @Override
    protected JTable createTable() {
        JTable table = new JTable();
        String title = Messages2.get(TEXTS[1]);
        String unitLabel = Unit.getDefault().getLabel();
        String coordinateHeader = title + TEXTS[3] + unitLabel + "";

        String distanceHeader = Messages2.get(TEXTS[2]);
        table.setModel(new StringTripleTableModel(this, new Object[][]{}, new String[]{"", coordinateHeader, distanceHeader}));

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(String.class, centerRenderer);

        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        table.getColumnModel().getColumn(0).setPreferredWidth(23);
        table.getColumnModel().getColumn(1).setPreferredWidth(195);
        table.getColumnModel().getColumn(2).setPreferredWidth(61);
        table.getColumnModel().getColumn(2).setCellRenderer(rightRenderer);

        String pivotLabel = Unit.PIVOT.getLabel();
        String text = CollectionUtil.formatMessage(TEXTS[4], new Object[]{pivotLabel});

        IntFunction<Vector3> provider = this::vertexAt;
        CopyMenus.addTableMenuItems(table, provider, text);

        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this, null, TEXTS[0], table));
        return table;
    }

    private Vector3 vertexAt(int index) {
        return CoordinateSystemUtil.toVector(model().getVertex(index, false));
    }

    private Plane model() {
        return (Plane) getAccessor();
    }

    @Override
    protected void apply(IndexedItem selectedValue) {
        try {
            Plane entity = model();
            int selectedIndex = entity.getSelectedIndex();
            List<Vector3> vertices = entity.getVertices(false);

            updateDistanceTable(this.table, this.scrollPane, this.panel,
                    entity.getAppContext(), vertices, entity.isClosed(), selectedIndex, entity.getDocument().getInfoList());

        } catch (Exception ex) {
            String stackTrace = Log.getStackTrace(ex);
            Log.LOG.error(TEXTS[6] + stackTrace);
        }
    }

    public static float updateDistanceTable(JTable table,
                                            JScrollPane scrollPane,
                                            JPanel panel,
                                            AppContext context,
                                            List<Vector3> vertices,
                                            boolean includeExtraInDistances,
                                            int selectedIndex,
                                            InfoList asset) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        if (CollectionUtil.isEmpty((Collection) vertices))
            return 0;
        final int rowHeight = 20;
        final int headerHeight = 34;
        String lengthFormat = CollectionUtil.format(0f);

        float cumulativeLength = 0f;
        int size = vertices.size();
        Vector3 lastVector = includeExtraInDistances ? vertices.get(size - 1) : null;
        for (int i = model.getRowCount() - 1; i >= size; i--) {
            model.removeRow(i);
        }

        NamedEntity sel = SelectionManager.getInstance()
                .getSelectionModel();

        for (int i = 0; i < size; i++) {
            Vector3 vector = vertices.get(i);
            if (vector == null) {
                continue;
            }
            String setIndexForModel = String.valueOf(i + 1);
            String idxFormattedForDisplay = Painter.formatCoordinate(
                    vector,
                    asset.getDisplayOption(),
                    sel
            ).replace(" " + Unit.getDefault().getLabel(), "");

            if (lastVector != null) {
                //Actual distances
                float val = (float) Geometry2.distance((Tuple3Distance) vector, (Tuple3Distance) lastVector);
                cumulativeLength += val;
                lengthFormat = CollectionUtil.format(val, Unit.METRE);
            }

            if (model.getRowCount() > i) {
                model.setValueAt(setIndexForModel, i, 0);
                model.setValueAt(idxFormattedForDisplay, i, 1);
                model.setValueAt(lengthFormat, i, 2);
            } else {
                model.addRow(new Object[]{setIndexForModel, idxFormattedForDisplay, lengthFormat});
            }

            lastVector = (vector);
        }

        int visible = vertices.size() > 5 ? 5 : vertices.size();
        int prefHeight = headerHeight + (rowHeight * visible);
        Rectangle bounds = panel.getBounds();
        panel.setPreferredSize(new Dimension(bounds.width, prefHeight));
        panel.setBounds(bounds.x, bounds.y, bounds.width, prefHeight);
        scrollPane.setBounds(bounds.x, bounds.y, bounds.width, prefHeight);

        if (selectedIndex >= 0 && selectedIndex < vertices.size()) {
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
            Rectangle rect = table.getCellRect(selectedIndex, 0, true);
            rect.setLocation(rect.x, rect.y);
            table.scrollRectToVisible(rect);
        }

        panel.updateUI();
        return cumulativeLength;
    }

    @Override
    protected IndexedItem fetchValue() {
        Plane vm = model();
        if (vm == null)
            return null;
        return new IndexedItem(ItemKind2.FULL_LIST, vm.getVertexData(false));
    }
}
