/*
 * Shows a TreeNode hierarchy in a SwingX tree table with a text column and an expanded-flag
 * column. Nodes marked selectable are leaves and report no children, whatever their child list
 * holds. Column 0 text comes from invoking a Clickable value, or from a String value. Column names
 * live in a static array that the static block fills, and any constructor given a non-null array
 * replaces those names for every instance.
 */
package unnamed;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class NodeTreeTableModel extends AbstractTreeTableModel
{

	  /**
	   * Static, so the names are shared by all instances of this model.
	   */
	  static protected String[] columnNames;

	public TreeNode getDataRoot() {
		return root;
	}
	/**
	 * Kept as a TreeNode so getDataRoot can return it without a cast.
	 */
	private  TreeNode root;

	    public NodeTreeTableModel(TreeNode root, String[] columns)
	    {
	      this(root);
	      if (columns != null)
	      {
	       columnNames = columns;
	      }
	    }

	    public NodeTreeTableModel(TreeNode root) {
	      super(root);
	      this.root = root;
	    }

	    public int getChildCount(Object node) {
	      TreeNode t = (TreeNode) node;
	      // Selectable nodes are treated as leaves, so they hide their children, matching isLeaf.
	      return (t.isSelectable()? 0 : t.getChildren().size());
	    }

	    public Object getChild(Object node, int i) {
	      return ((TreeNode)node).getChildren().get(i);
	    }

	    public boolean isLeaf(Object node) {
	      return ((TreeNode)node).isSelectable();
	    }

	    public int getColumnCount() {
	        return columnNames.length;
	    }

	    public String getColumnName(int column) {
	        return columnNames[column];
	    }

	    public Class getColumnClass(int column) {
	        // The classes match getValueAt: text in column 0 and the expanded flag in column 1.
	        // Other columns have no class.
	        switch (column) {
	        case 0:
	            return String.class;
	        case 1:
	            return Boolean.class;
	        default:
	            return null;
	        }
	    }

	    public Object getValueAt(Object node, int column)
	    {
			 String _html = "";

		     TreeNode treeNode = ((TreeNode)node);

			    // The text is worked out before the column is checked, so it is computed even when
			    // only column 1 is asked for. Any other value type leaves it empty.
			    if (treeNode.getValue() instanceof Clickable)
			    {
			     // The result of invoke is cast to String, so a value of another type throws
			     // ClassCastException.
			     _html = (String)((Clickable)treeNode.getValue()).invoke(strings[1]);
			    }
			    else if (treeNode.getValue() instanceof String)
			    {
			     _html = (String)treeNode.getValue();
			    }

	        switch (column) {
		        case 0:
		            return _html;
		        case 1:
		            return ((TreeNode)node).isExpanded();
		        default: return null;
	        }
	    }

	    public int getIndexOfChild(Object o, Object o1) {
	      return 0;
	    }
	    private static final String[] strings;
	    
	    /**
	     * Builds the string table the same way as the other models, but in one part only: chunks
	     * of XORed characters, each followed by the length of the next chunk. It then takes the
	     * default column names from two of the entries.
	     */
	    static
	    {
	    	final String[] decoded = new String[3];
	    	int count = 0;
	    	String data = "";
	    	int dataLength = data.length();
	    	int chunkLength = 3;
	    	int pos = -1;
	    	int xorKey = 118;
	    	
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
	    			case 0: mask = 31; break;
	    			case 1: mask = 48; break;
	    			case 2: mask = 59; break;
	    			case 3: mask = 119; break;
	    			case 4: mask = 18; break;
	    			case 5: mask = 24; break;
	    			default: mask = 69; break;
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
	    		break;
	    	}
	    	
	    	strings = decoded;
	    	columnNames = new String[] 
     		          {
    		        	strings[0]
    		       	   ,strings[2]
     		          };

	    }
	}
