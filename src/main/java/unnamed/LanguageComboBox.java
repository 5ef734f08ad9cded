/*
 * Combo box offering three fixed rows drawn by LanguageRenderer. Each row is a String array from a
 * table built at class load, and its third element is the row's code. selectByCode picks the row
 * whose code equals the lowercased argument, getCode reads the code from the selection, and an
 * unmatched code is retried with strings[1].
 */
package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class LanguageComboBox extends JComboBox<Object> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Ten entries, filled in catalog order; the constructor and selectByCode refer to them by
	 * fixed index.
	 */
	private final static String[] strings;
	
	/* Decodes the string table from two catalogs. */
	static {
		String[] strs = new String[10];
		int strsIdx = 0;
		
		String catalog = "";
		int catalogLen = "".length();
		int segLen = 2;
		int catalogIdx = -1;
		int k = 74;
		boolean lastCatalog = false;
		
		// The first segment has length segLen, and each later segment's length is the value of the
		// char just before it.
		if (catalog.isEmpty()) java.util.Arrays.fill(strs, ""); else while(true) {
			catalogIdx++;
			char[] segBuf = catalog.substring(catalogIdx, catalogIdx + segLen).toCharArray();
			int segBufIdx = 0;
			
			do {
				int key;
				// The key repeats every seven positions of a segment and is combined with k before
				// the XOR.
				switch(segBufIdx % 7) {
				case 0x0:
					key = 75;
					break;
				case 0x1:
					key = 43;
					break;
				case 0x2:
					key = 32;
					break;
				case 0x3:
					key = 123;
					break;
				case 0x4:
					key = 55;
					break;
				case 0x5:
					key = 106;
					break;
				case 0x6:
				default:
					key = 31;
					break;
				}
				
				segBuf[segBufIdx] ^= (k ^ key);
				segBufIdx++;
			} while(segBufIdx < segBuf.length);
			
			strs[strsIdx++] = new String(segBuf).intern();
			
			if((catalogIdx += segLen) < catalogLen) {
				segLen = catalog.charAt(catalogIdx);
				continue;
			}
			
			if(lastCatalog)
				break;
			
			/* The remaining entries come from the second catalog with another key. */
			lastCatalog = true;
			// Index -1 and a first segment length of 7 read the second catalog in the same layout
			// as the first.
			catalog = "";
			catalogLen = "".length();
			segLen = 7;
			catalogIdx = -1;
			k = 24;
		}
		
		strings = strs;
	}
	
	/**
	 * Rows of three strings; index 2 holds the code that selectByCode matches.
	 */
	String[][] items;
	private ComboBoxModel<Object> model;
	
	public LanguageComboBox() {
		super();
		
		items = (new String[][] {
			{ strings[8], strings[9], strings[3] },
			{ strings[6], strings[2], strings[4] },
			{ strings[7], strings[5], strings[0] }
		});
		
		model = new DefaultComboBoxModel<>();
		setModel(model);
		setRenderer(new LanguageRenderer());
		// Rows are added only after setModel, because addItems writes to the model field.
		addItems(items);
	}
	
	/**
	 * Appends each row as one model element, in array order.
	 */
	public void addItems(String[][] items) {
		Settings4[] tokens = ColorPickerPanel.getTokens();
		int sarrlen = items.length;
		
		/* Without tokens the first bound check is skipped. */
		boolean skipCheck = tokens == null;
		
		for(int i = 0; skipCheck || i < sarrlen; i++) {
			skipCheck = false;
			((DefaultComboBoxModel<Object>) model).addElement(items[i]);
		}
	}
	
	/**
	 * Without tokens every row is scanned and the last match stays selected; with tokens the first
	 * match ends the scan.
	 */
	public void selectByCode(String str) {
		Settings4[] tokens = ColorPickerPanel.getTokens();
		boolean found = false;
		String lower = str.toLowerCase();
		int icount = getItemCount();
		
		boolean skipCheck = tokens == null;
		
		for(int i = 0; skipCheck || i < icount; i++) {
			skipCheck = false;
			String[] sarr2 = (String[]) getItemAt(i);
			
			if(lower.equals(sarr2[2])) {
				setSelectedItem(sarr2);
				found = true;
				
				if(tokens != null)
					break;
			}
		}
		
		// The retry uses strings[1] and is skipped when lower is that same interned reference.
		if(!found && lower != strings[1])
			selectByCode(strings[1]);
	}
	
	public String getCode() {
		return ((String[]) getSelectedItem())[2];
	}
}
