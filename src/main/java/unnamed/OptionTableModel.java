/*
 * Holds a fixed 5 by 5 grid of option cells for a Swing table, with names, an Integer column and a
 * Boolean column. The first two columns are read-only. Each edit writes into this instance's own
 * array and fires a cell update. When the DebugConfig is enabled, edits are logged and the grid is
 * printed. The column names and cell values come from a static string table, which is filled when
 * the class initializes, before any instance fields are set.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

class OptionTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private String columnNames[] =
     {
        strings[24]
       ,strings[20]
       ,strings[25]
       ,strings[9]
       ,strings[22]
     };

    /**
     * Instance arrays, so edits made through one model do not change another.
     */
    private Object cells[][] = 
     {
        {strings[18], strings[3], strings[13], new Integer(5), new Boolean(false)}
       ,{strings[1], strings[4], strings[2], new Integer(3), new Boolean(true)}
       ,{strings[21], strings[19], strings[26], new Integer(2), new Boolean(false)}
       ,{strings[11], strings[6], strings[23], new Integer(20), new Boolean(true)}
       ,{strings[14], strings[8], strings[10], new Integer(10), new Boolean(false)}
     };
	
    final DebugConfig config;
  
    OptionTableModel(DebugConfig config)
    {
	   this.config = config;
    }

    public int getColumnCount() { return columnNames.length; }
    public int getRowCount() { return cells.length; }
    public String getColumnName(int i) { return columnNames[i]; }
    public Object getValueAt(int i, int j) { return cells[i][j]; }

    /**
     * Column types come from row 0: columns 0 to 2 are String, 3 is Integer and 4 is Boolean,
     * which lets the table choose numeric and checkbox editors.
     */
    public Class<? extends Object> getColumnClass(int c) { return getValueAt(0,c).getClass(); }
    /**
     * Columns 0 and 1 are read-only; all later columns can be edited.
     */
    public boolean isCellEditable(int i, int j) { return j < 2 ? false : true; }

    public void setValueAt(Object value, int i, int j)
    {
	 if (config.enabled)
	 {
	    // Logs the target cell and the new value with its runtime class before the write.
	    System.out.println(strings[15] + i + "" + j + strings[12] + value + strings[7] + value.getClass() + "");	
	 }
	 cells[i][j] = value;
	 // The event fires after the write, so listeners see the new value.
	 fireTableCellUpdated(i,j);
	 if (config.enabled)
	 {
	   System.out.println(strings[17]);	
	   dump();
	 }
    }

    private void dump()
    {
		// Prints one line per row, each cell prefixed by a separator, and then a closing line.
		int r = getRowCount();
		int c = getColumnCount();
		int i, j;
		
		for (i = 0;i < r;i++)
		{
			System.out.print(strings[5] + i + "");
			for (j = 0; j < c;j++)
            {
				System.out.print(strings[0] + cells[i][j]);
			}
			System.out.println();
		}
		System.out.println(strings[16]);	
    }
    private static final String[] strings;
    
    /**
     * Decodes 27 strings in two parts, each with its own key and starting chunk length. Each
     * chunk's characters are XORed with the key combined with a position-based mask, and the
     * character after a chunk gives the length of the next chunk.
     */
    static
    {
    	final String[] decoded = new String[27];
    	int count = 0;
    	String data = "";
    	int dataLength = data.length();
    	int chunkLength = 2;
    	int pos = -1;
    	int xorKey = 12;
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
    			case 0: mask = 83; break;
    			case 1: mask = 21; break;
    			case 2: mask = 112; break;
    			case 3: mask = 19; break;
    			case 4: mask = 45; break;
    			case 5: mask = 61; break;
    			default: mask = 47; break;
    			}
    			chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
    		}
    		while (++k < chars.length);
    		decoded[count++] = new String(chars).intern();
    		
    		if ((pos += chunkLength) < dataLength)
    		{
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
    		chunkLength = 5;
    		pos = -1;
    		xorKey = 35;
    	}
    	strings = decoded;
    }
     
}
