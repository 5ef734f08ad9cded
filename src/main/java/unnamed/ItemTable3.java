package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ItemTable3 extends JTable
{
  AbstractTablePanel source;
  private static final long serialVersionUID = 214361953553552250L;

  public ItemTable3(final AbstractTablePanel source)
  {
    super();
    this.source = source;
    setup();
  }

  private void setup()
  {
    final StringPairTableModel tm = new StringPairTableModel(this, new Object[0][], buildColumnNames());
    setModel(tm);

    final DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
    tcr.setHorizontalAlignment(SwingConstants.LEFT);
    setDefaultRenderer(String.class, tcr);

    final DefaultTableCellRenderer cellRenderCenter = new DefaultTableCellRenderer();
    cellRenderCenter.setHorizontalAlignment(SwingConstants.CENTER);

    if (getColumnModel().getColumnCount() > 0) {
        getColumnModel().getColumn(0).setPreferredWidth(160);
    }
    for (int i = 1; i < getColumnModel().getColumnCount(); i++)
    {
      getColumnModel().getColumn(i).setPreferredWidth(50);
      getColumnModel().getColumn(i).setCellRenderer(cellRenderCenter);
    }

    installSelectionListener();
    installMouseListeners();
  }

  protected String[] buildColumnNames()
  {
    // Builds the column names from the panel's displayed columns.

    final List columns = source.getContext().getDisplayedColumns();
    final String[] res = new String[columns.size()];
    for (int i = 0; i < res.length; i++) {
        res[i] = ((ColumnDescriptor) columns.get(i)).getLabel().toString();
    }

    return res;
  }

  private void installSelectionListener()
  {
    final TableRowSelectionListener selListener = new TableRowSelectionListener(
        this, null, strings1[0], this);
    final ListSelectionModel selModel = getSelectionModel();
    selModel.addListSelectionListener(selListener);
  }

  /**
   * Builds the list of items for the given row, for use in pick operations.
   * @param row the index of the displayed row.
   * @return a list holding the row's item, or empty if the row has none.
   */
  @TypeUseAnnotation
  public List<Item2> selectedItems(final int row)
  {
    final List<Item2> res = new ArrayList<>();
    if (rowAt(row) instanceof Item2 perl)
    {
      res.add(perl);
    }
    else
    {
      Log.LOG.debug(strings1[1]);
    }

    return res;
  }

  /**
  * Retrieve the item at the specified table row.
  * @param row a row index in the viewed coordinate system
  * @return the {@link AbstractTreeNode} at the row, or null if none can be determined.
  */
  public AbstractTreeNode rowAt(final int row)
  {
    if ((Object) source.get() instanceof IndexedItem z) {
        if (z.value instanceof List)
        {
          final List<?> vals = (List<?>)z.value;
          final AxisSpec spec = (AxisSpec) vals.get(row);
          if (spec instanceof AbstractTreeNode q) {
              return q;
          }
        }
    }

    return null;
  }

  AtomicInteger hoverRow;

  protected void installMouseListeners() {
      final MouseListener handler = new TableRowMouseListener(this);
      addMouseListener(handler);

      hoverRow = new AtomicInteger(-1);

      final MouseMotionListener motionHandler = new TableRowHoverListener(this);
      addMouseMotionListener(motionHandler);
  }

  public void showPopup(final int row, final MouseEvent event)
  {
    event.translatePoint(0, 80);
    final List items = selectedItems(row);
    PickDispatcher.showPickMenu(event.getX(), event.getY(), event.getComponent(),
        items, true);
  }

  private boolean updateHover(final MouseEvent event) {
      if (!PopupManager.isAvailable()) return false;
      this.hoverRow.set(-1);
      final Point locationOnScreen = event.getLocationOnScreen();
      return Viewport2.containsScreenPoint(locationOnScreen.x, locationOnScreen.y);
  }

  private final static String[] strings1;

  static
  {
    final String[] values = new String[2];
    int i = 0;
    final String data = "";
    final int length = data.length();
    char segmentLength = '\u0005';
    int base = -1;
    if (data.isEmpty()) java.util.Arrays.fill(values, ""); else while (true) {
        base++;
        final char[] chars = data.substring(base, base + segmentLength).toCharArray();
        int j = 0;
        do {
            final int mask;
            switch (j % 7) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[j] ^= (char)(105 ^ mask);
            j++;
        } while (j < chars.length);

        values[i++] = new String(chars).intern();
        if ((base += segmentLength) < length) {
            segmentLength = data.charAt(base);
            continue;
        }
        break;
    }
    strings1 = values;
  }


}
