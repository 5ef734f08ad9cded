package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class HighlightTable extends JTable {
    private static final long serialVersionUID = 1L;
	final ConfigLoader ownerLocator5;
	
	private static final String[] colorKeys;

	HighlightTable(final ConfigLoader ownerLocator6, TableModel tm) {
		super(tm);
		this.ownerLocator5 = ownerLocator6;
	}

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component rendererComp = super.prepareRenderer(renderer, row, col);

        if (!isRowSelected(row)) {
            rendererComp.setBackground(getBackground());
            int mRow = convertRowIndexToModel(row);
            String criMandatory = (String) getModel().getValueAt(mRow, 0);
            if (colorKeys[0].equals(criMandatory)) {
                rendererComp.setBackground(Color.GREEN);
            }
            if (colorKeys[1].equals(criMandatory)) {
                rendererComp.setBackground(Color.YELLOW);
            }
        }

        return rendererComp;
    }

	static {
	    final String[] values = new String[2];
	    int i = 0;
	    final String data = "";
	    final int length = data.length();
	    char segmentLength = '\u0003';
	    int base = -1;
	    if (data.isEmpty()) java.util.Arrays.fill(values, ""); else while (true) {
	        base++;
	        final char[] chars = data.substring(base, base + segmentLength).toCharArray();
	        int j = 0;
	        do {
	            final int mask;
	            switch (j % 7) {
	                case 0:
	                    mask = 82;
	                    break;
	                case 1:
	                    mask = 45;
	                    break;
	                case 2:
	                    mask = 32;
	                    break;
	                case 3:
	                    mask = 82;
	                    break;
	                case 4:
	                    mask = 74;
	                    break;
	                case 5:
	                    mask = 112;
	                    break;
	                default:
	                    mask = 89;
	                    break;
	            }
	            chars[j] ^= (char)(75 ^ mask);
	            j++;
	        } while (j < chars.length);

	        values[i++] = new String(chars).intern();
	        if ((base += segmentLength) < length) {
	            segmentLength = data.charAt(base);
	            continue;
	        }
	        break;
	    }
	    colorKeys = values;
	}
}
