/*
 * Adapts a list of Document2 rows to a Swing table whose columns are a left key and a right key
 * followed by the PropertyKey3 columns the caller supplies. Cell lookups in getValueAt and
 * getCellValue match the column key against fixed strings to choose between a markup or display
 * column, a name column, or the row's own value for that key. The model owns its row and column
 * lists, and each mutator fires the matching AbstractTableModel event so attached views refresh. A
 * static debug flag, set to false when the class loads, decides whether Item2 markup is returned
 * at once. The static string table is filled during class initialization, before any constructor
 * reads it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

/**
 * render a table of Items
 *
 */
public class NodeTableModel extends  AbstractTableModel  {

	/**
	 * Column order is always left key, right key, then the supplied columns; setColumns replaces
	 * the whole list.
	 */
	private List<PropertyKey3> columns;
	 private final List<Document2> rows;

	public List<Document2> getRows() {
		return rows;
	}

	/**
	 * Items are copied into the model's own list, so later changes to the caller's list are not
	 * seen; the columns stream is consumed here and cannot be reused.
	 */
	public NodeTableModel(List<Document2> items, Stream<PropertyKey3> columns) {

		leftKey = strings[4];
		rightKey = strings[3];
		rows = new ArrayList<>();
        final PropertyKey3 left = new LeftColumnKey(this, leftKey);
        final PropertyKey3 right = new RightColumnKey(this, rightKey);
		List<PropertyKey3> allColumns = Stream.concat(List.of(left, right).stream(), columns).toList();
		// keep the column list modifiable for addColumns/removeColumns
		this.columns = new ArrayList<>(allColumns);
		if (!CollectionUtil.isEmpty((Collection<?>) (items)))
	     {
	      rows.addAll(items);
	     }

		if (isDebug())
	     {
	    	Settings4.check(new Settings4[1]);
	     }
	}

    public Document2 getRow(int rowIndex)
    {
	  // An index at or past the end gives null, but a negative index still throws.
	  return rows.size() <= rowIndex ? null : rows.get(rowIndex);
    }

    public int getRowCount() { return rows.size();}

    public int getColumnCount() { return columns.size(); }

    public String getColumnName(int columnIndex) { return columns.get(columnIndex).toString(); }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
	 // Read the flag once so one call uses one setting throughout.
	 final boolean release = isRelease();
	 // With no rows there is nothing to index, so every cell reads as null.
	 if (rows.isEmpty())
	 {
   	   return null;
	 }
	 final PropertyKey3 column = columns.get(columnIndex);
     final Document2 row = rows.get(rowIndex);
	 // Markup column: in release mode an Item2 with a body returns its HTML at once. In debug mode
	 // it falls through, so a row that is also an Item3 shows its display value instead. Otherwise
	 // the result is the HTML, or an empty string when there is no body.
	 if (column.matches(strings[2]))
	 {
		String html = "";
		if (row instanceof Item2)
	    {
		 final Item2 ri = (Item2)row;
		 if (ri.getBody() != null)
		 {
		  html = ri.toHtml(true);
		  if (release)
		  {
		   return html;
		  }
		 }
	    }
		if (row instanceof Item3)
		{
		  return ((Item3)row).getDisplayValue();
		}
		return html;
	 }
	 if (column.matches(strings[0]))
	 {
		return row.getName();
	 }
     // Any other column is looked up on the row by its key.
     return row.getValue(column);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

    public void setValueAt(Object o, int rowIndex, int columnIndex)
    {
	   // Cells are read-only, matching isCellEditable, so any write attempt fails.
	   throw new UnsupportedOperationException(strings[1]);
    }

    public void addRows(List<Document2> rows)
    {
      // The old size is the first new index: with 3 rows, adding 2 fires an insert for rows 3 to
      // 4. An empty list fires no event.
      int firstRow = this.rows.size();
      if (rows.size() > 0)
      {
       this.rows.addAll(rows);
       fireTableRowsInserted(firstRow, this.rows.size()-1);
      }
    }

    public void addColumns(List<PropertyKey3> columns)
    {
    	if (columns.size() <= 0)
      	{
		   return;
      	}
    	// No event when the list did not change.
    	if (!this.columns.addAll(columns))
      	{
		   return;
      	}
        fireTableStructureChanged();
    }

    public void removeColumns(List<PropertyKey3> columns)
    {
    	// The structure event fires whenever the argument is non-empty, even if none of its
    	// columns were present.
    	if (columns.size() > 0)
    	{
       	  this.columns.removeAll(columns);
          fireTableStructureChanged();
    	}
    }


    public void addRow(Document2 row)
    {
      int firstRow = rows.size();
      // The event covers just the one appended row, at the old size.
      if (rows.add(row))
      {
       fireTableRowsInserted(firstRow, rows.size() - 1);
      }
    }

    public void removeRow(int rowIndex)
    {
       // An invalid index throws here, before any event is fired.
       rows.remove(rowIndex);
       fireTableRowsDeleted(rowIndex, rowIndex);
    }

    /**
     * Works like getValueAt but matches the stored left and right keys. It does not check the
     * Item2 body, and it returns the HTML only when debug is off.
     */
    public Object getCellValue(int rowIndex,PropertyKey3 key)
    {
      String html = "";

   	  final Document2 row = rows.get(rowIndex);

	  if (key.matches(leftKey))
	  {

		if (row instanceof Item2)
		{
		 final Item2 ri = (Item2)row;

		 html = ri.toHtml(true);
		 if (!isDebug())
		 {
          return html;
		 }
		}
		if (row instanceof Item3)
		{
		  return ((Item3)row).getDisplayValue();
		}
		return html;
	  }
	  if (key.matches(rightKey))
	  {
		return row.getName();
	  }

	  // This guard comes after rows.get, so on an empty model that call has already thrown.
	  if (rows.isEmpty())
	  {
 	    return null;
	  }

	  return row.getValue(key);
    }

    public void clearRows()
    {
		  if (rows.size() > 0)
		  {
           rows.clear();
		  }
          // The data-changed event fires even if the model was already empty.
          fireTableDataChanged();
    }

    public void setColumns(List<PropertyKey3> columns)
    {
       // Copied so that later add and remove calls do not change the caller's list.
       this.columns =  new ArrayList<>(columns);
      fireTableStructureChanged();

    }
    private static final String[] strings;

    private static boolean debug;

    public static void setDebug(boolean debug) {
		NodeTableModel.debug = debug;
	}



    public static boolean isDebug() {
		return debug;
    }

    /**
     * Always the opposite of isDebug.
     */
    public static boolean isRelease() {
		if (!isDebug())
		{
			return true;
		}
		return false;
    }

     private final String leftKey;
     private final String rightKey;


    /**
     * Builds the string table. Each chunk starts one character after pos and is chunkLength long.
     * Each character is XORed with xorKey combined with a mask chosen by its position modulo 7.
     * The character after a chunk gives the length of the next chunk. When the first part runs
     * out, a second part is read with its own key and starting length, and the loop stops once
     * that part is used up too.
     */
    static
    {
    	final String[] decoded = new String[5];
    	setDebug(false);
    	int count = 0;
    	String data = "";
    	int dataLength = data.length();
    	int chunkLength = 7;
    	int pos = -1;
    	int xorKey = 124;
    	boolean secondPart = false;
    	
    	if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    	{
    		pos++;
    		char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
    		int k = 0;
    		do
    		{
    			int mask;
    			switch (k % 7)
    			{
    			case 0: mask = 13; break;
    			case 1: mask = 85; break;
    			case 2: mask = 103; break;
    			case 3: mask = 46; break;
    			case 4: mask = 28; break;
    			case 5: mask = 80; break;
    			default: mask = 117; break;
    			}
    			chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
    		}
    		while (++k < chars.length);
    		decoded[count++] = new String(chars).intern();
    		
    		if ((pos += chunkLength) < dataLength)
    		{
    			// The length of the next chunk is read from the data itself.
    			chunkLength = data.charAt(pos);
    			continue;
    		}
    		if (secondPart)
    		{
    			break;
    		}
    		// the table is stored in two parts with different keys
    		secondPart = true;
    		data = "";
    		dataLength = data.length();
    		chunkLength = 7;
    		pos = -1;
    		xorKey = 26;
    	}
    	strings = decoded;
    }
}
