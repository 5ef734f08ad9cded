/*
 * Editable font chooser that lists FontSample entries: recently chosen fonts first, then one
 * sample with no name, then every sorted family name that FontLookup.find resolves. rebuildItems
 * recreates all entries after any change to size, preview text or the recent list, and records
 * them in two name maps that selectFont searches to restore a selection. Selecting an entry moves
 * its name to the front of recentFonts through itemStateChanged, which then rebuilds and
 * reselects. The updating flag keeps selectFont from selecting again when it is reentered through
 * the item listener.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FontComboBox extends JComboBox<Object> implements ItemListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at a plain JLabel's font size; setFontSize rebuilds every sample.
	 */
	int fontSize;
	String previewText = defaultText;
	/**
	 * Cap on recentFonts; zero or less turns off recent tracking in itemStateChanged.
	 */
	private int maxRecent = 5;
	List<String> fontNames;
	private HashMap<String, FontSample> availableFonts = new HashMap<>();
	/**
	 * Most recent name first; names stay unique because itemStateChanged removes a name before
	 * adding it at the front.
	 */
	private LinkedList<String> recentFonts;
	private HashMap<String, FontSample> recentFontMap = new HashMap<>();
	private boolean updating;

	private final static String defaultText;
	
	/* Decodes the default preview text. */
	static {
		char[] strBuf = "".toCharArray();
		int len = strBuf.length;
		int strIdx = 0;
		int k = 110;
		
		if (len > 0) do {
			int key;
			switch(strIdx % 7) {
			case 0x0:
				key = 40;
				break;
			case 0x1:
				key = 104;
				break;
			case 0x2:
				key = 85;
				break;
			case 0x3:
				key = 95;
				break;
			case 0x4:
				key = 25;
				break;
			case 0x5:
				key = 85;
				break;
			case 0x6:
			default:
				key = 82;
				break;
			}
			
			strBuf[strIdx] ^= (k ^ key);
			strIdx++;
		} while(strIdx < len);
		
		defaultText = new String(strBuf).intern();
	}
	
	public FontComboBox()
	  {
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Arrays.sort(names);
		fontNames = Arrays.asList(names);
		// Must exist before rebuildItems runs, since it reads this list's size.
		recentFonts = new LinkedList<String>();
		int sz = (new JLabel ()).getFont().getSize();
		fontSize = sz;
		rebuildItems(null);
		setEditable(true);
		setEditor(new FontEditor(this));
		setRenderer(new FontRenderer(this));
		// The listener is added last, so building the initial items records no recent font.
		addItemListener(this);
	  }
	
	private boolean isFontAvailable(String name) {
		if(FontLookup.find(name) == null) return false;
		return true;
	}
	
	public int getFontSize()
	  {
		return fontSize;
	  }
	
	public void setFontSize(int size)
	  {
		fontSize = size;
		rebuildItems(getSelectedFontName());
	  }
	
	public String getPreviewText()
	  {
		return previewText;
	  }
	
	public void setPreviewText(String text)
	  {
		// Null and empty text are both stored as null.
		previewText = (text != null && text.length() > 0) ? text : null;
		rebuildItems(getSelectedFontName());
	  }
	
	public int getMaxRecent()
	  {
		return maxRecent;
	  }
	
	public void setMaxRecent(int max)
	  {
		Registry2[] tokens = FileUtils2.getTokens();
		maxRecent = max;
		boolean changed = false;
		
		/* With tokens the first size check is skipped. */
		boolean skipCheck = tokens != null;
		
		// Drops the oldest names from the end until at most max remain; the items are rebuilt only
		// when something was removed.
		while (skipCheck || recentFonts.size() > max) {
		  skipCheck = false;
		  recentFonts.removeLast();
		  changed = true;
		}
		
		if (changed) {
		  rebuildItems(getSelectedFontName());
		}
	  }
	
	@Override
	public void itemStateChanged(ItemEvent ev)
	  {
		String name = getSelectedFontName();
		
		// Stops when no font is selected, tracking is off, or the name already heads the list. The
		// last case also ends the item event raised by the reselect inside rebuildItems.
		if (name == null || maxRecent <= 0 || (recentFonts.size() > 0 && recentFonts.getFirst().equals(name))) {
		  return;
		}
		
		// Example: with [A, B, C] and maxRecent 3, choosing B gives [B, A, C]; choosing D gives
		// [D, A, B, C], which is trimmed to [D, A, B].
		recentFonts.remove(name);
		recentFonts.addFirst(name);
		
		if (recentFonts.size() > maxRecent) {
		  recentFonts.removeLast();
		}
		
		rebuildItems(name);
	  }
	
	private void rebuildItems(String selected)
	  {
		removeAllItems();
		Registry2[] tokens = FileUtils2.getTokens();
		// The maps are cleared along with the items, so selectFont finds only samples that are in
		// the box now.
		availableFonts.clear();
		recentFontMap.clear();
		
		if(recentFonts.size() > 0) {
			Iterator<String> I = recentFonts.iterator();
			boolean skipCheck = tokens != null;
			
			while(skipCheck || I.hasNext()) {
				skipCheck = false;
				String name = I.next();
				FontSample sample = new FontSample(this, name);
				addItem(sample);
				recentFontMap.put(name, sample);
			}
			
			// A sample with no name follows the recent fonts and marks where the full list begins.
			addItem(new FontSample(this, null));
		}
		
		Iterator<String> I = fontNames.iterator();
		boolean skipCheck = tokens != null;
		
		while(skipCheck || I.hasNext()) {
			skipCheck = false;
			String name = I.next();
			
			if(isFontAvailable(name)) {
				FontSample sample = new FontSample(this, name);
				addItem(sample);
				availableFonts.put(name, sample);
			}
		}
		
		// A null selection, as passed by the constructor, leaves the model's own choice in place.
		if(selected != null) {
			selectFont(selected);
		}
	  }
	
	public String getSelectedFontName()
	  {
		// Entries whose font is null yield null.
		if (getSelectedItem() != null && ((FontSample)getSelectedItem()).font != null) {
		  return ((FontSample)getSelectedItem()).font.getFontName();
		}
		
		return null;
	  }
	
	@Override
	public Dimension getPreferredSize()
	  {
		// Height comes from a new default JComboBox, so the box keeps a standard height whatever
		// fonts the samples use.
		return new Dimension(super.getPreferredSize().width, new JComboBox ().getPreferredSize().height);
	  }
	
	public void selectFont(String name)
	  {
		if (!updating) {
		  updating = true;
		  // Recent samples take precedence over full-list samples of the same name.
		  FontSample sample = recentFontMap.get(name);
		  
		  if (sample == null) {
			sample = availableFonts.get(name);
		  }
		  
		  // Reselecting the current item is skipped, so no extra item event fires.
		  if (sample != null && sample.equals(getSelectedItem())) {
			updating = false;
			return;
		  }
		  if (sample != null) {
			setSelectedItem(sample);
		  }
		}
		
		updating = false;
	  }
}
