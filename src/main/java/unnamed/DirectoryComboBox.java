/*
 * Combo box whose model is filled with DiagnosticInfo entries drawn by ProfileRenderer, with
 * lookup of entries by a lowercase code. setProfiles appends to the model. selectByCode and
 * getCode read each entry as a String array whose third element is the code. loadDirectory lists a
 * directory through a DirectoryFilter built with this box. A two-entry string table built at class
 * load supplies the stop value and the fallback code that selectByCode uses.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class DirectoryComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Index 0 is compared by reference in selectByCode, and index 1 is the code it retries with.
	 */
	private final static String[] strings;
	
	/* Decodes the string table. */
	static {
		// Segments lie back to back: the first is segLen chars long, and each later one is
		// preceded by one char whose value gives its length. That is why catalogIdx starts at -1
		// and is stepped past that char before each substring.
		String[] strs = new String[2];
		int strsIdx = 0;
		
		String catalog = "";
		int catalogLen = "".length();
		int segLen = 2;
		int catalogIdx = -1;
		int k = 66;
		
		if (catalog.isEmpty()) java.util.Arrays.fill(strs, ""); else while(true) {
			catalogIdx++;
			char[] segBuf = catalog.substring(catalogIdx, catalogIdx + segLen).toCharArray();
			int segBufIdx = 0;
			
			do {
				int key;
				// Each char is XORed with k combined with a key that repeats every seven positions
				// of the segment.
				switch(segBufIdx % 7) {
				case 0x0:
					key = 47;
					break;
				case 0x1:
					key = 47;
					break;
				case 0x2:
					key = 65;
					break;
				case 0x3:
					key = 51;
					break;
				case 0x4:
					key = 23;
					break;
				case 0x5:
					key = 38;
					break;
				case 0x6:
				default:
					key = 6;
					break;
				}
				
				segBuf[segBufIdx] ^= (k ^ key);
				segBufIdx++;
			} while(segBufIdx < segBuf.length);
			
			// Interning lets selectByCode compare against these entries by reference.
			strs[strsIdx++] = new String(segBuf).intern();
			
			if((catalogIdx += segLen) >= catalogLen)
				break;
			
			segLen = catalog.charAt(catalogIdx);
		}
		
		strings = strs;
	}
	
	/**
	 * Cleared by loadDirectory; the constructor passes it to setProfiles while it is still empty,
	 * so the model starts with no entries.
	 */
	private List<DiagnosticInfo> profiles = new ArrayList<>();
	private ComboBoxModel<Object> m = new DefaultComboBoxModel<>();
	
	public DirectoryComboBox() {
		super();
		
		setModel(m);
		setRenderer(new ProfileRenderer());
		setProfiles(profiles);
	}

	/**
	 * Appends every entry of prf to the model without clearing the entries already there; the list
	 * itself is not kept.
	 */
	public void setProfiles(List<DiagnosticInfo> prf) {
		// When Environment2.isSkipCheck() is true, the first element is fetched without a hasNext
		// test.
		boolean skipCheck = Environment2.isSkipCheck();
		Iterator<DiagnosticInfo> I = prf.iterator();
		
		while(skipCheck || I.hasNext()) {
			skipCheck = false;
			DiagnosticInfo dinfo = I.next();
			
			((DefaultComboBoxModel<Object>) m).addElement(dinfo);
		}
	}
	
	/**
	 * Lowercases lang and selects each matching entry in turn, so the last match stays selected
	 * unless Environment2.isStopOnMatch() ends the scan at the first.
	 */
	public void selectByCode(String lang) {
		boolean bdx = false;
		lang = lang.toLowerCase();
		boolean stopOnMatch = Environment2.isStopOnMatch();
		int size = getItemCount();
		
		boolean skipCheck = !stopOnMatch;
		
		for(int idx = 0; skipCheck || idx < size; idx++) {
			skipCheck = false;
			
			String info[] = (String[]) getItemAt(idx);
			
			if(lang.equals(info[2])) {
				setSelectedItem(info);
				bdx = true;
				
				if(stopOnMatch)
					break;
			}
		}
		
		// With no match, retries once with strings[1]; the != is a reference test against the
		// interned strings[0].
		if(bdx == false && lang != strings[0])
			selectByCode(strings[1]);
	}
	
	/**
	 * Reads the selected entry as a String array and returns its third element as the code.
	 */
	public String getCode() {
		return ((String[]) getSelectedItem())[2];
	}
	
	public void loadDirectory(String path) {
		profiles.clear();
		File dbdir  = new File(path);
		boolean skipCheck = Environment2.isSkipCheck();
		File[] dbfiles = dbdir.listFiles(new DirectoryFilter(this));
		int len = dbfiles.length;
		
		/* The listed files are not used any further. */
		for(int i = 0; skipCheck || i < len; i++) {
			skipCheck = false;
			File dbfile = dbfiles[i];
		}
	}
}
