package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * The component that implements the standard filter functionality.
 * Methods are provided to reset the filter and to enable or disable
 * its controls.
 */
@SuppressWarnings("serial")
public class FilterPanel extends JPanel {

	/**
	 * A reference to the application.
	 */
	AppContext owner;
	
	private JButton clearButton;
	private JButton applyButton;
	private JToggleButton toggleButton;
	
	/**
	 * The text field used to filter the tree.
	 */
	JTextField searchField;
	
	/**
	 * The placeholder for this search field 
	 * that hints at what users are allowed to search for.
	 */
	String placeholder = Messages.get(labels[23], new Object[0]);
	
	Color highlightColor = null;

	/**
	 * The font that is used in the search field.
	 */
	private static final Font font;
	
	/**
	 * This flag signals whether this panel is currently 
	 * providing a search filter or not.
	 */
	private boolean active;
	
	/**
	 * Foreground colors of the search field while idle and while a filter is active.
	 */
	private Color idleColor = Color.GRAY;
	private Color activeColor = Color.BLUE;
	
	/**
	 * A list of predefined filters.
	 */
	private ArrayList<PropertyStore> filters = null;
	
	/**
	 * Custom event listeners are registered in and fired from here.
	 */
	private final EventListenerList listeners = new EventListenerList();
	
	/**
	 * The values of properties that are selected by default.
	 */
	private String[] selectedValues = null;
	
	private static final String keyPrefix;
	private static final String keyClear;
	private static final String keyDefault;
	private static final String keyFocus;
	private static final String keyHint;
	private static final String keySearch;

	
	/**
	 * Binds the panel to a tree table: the table is told of each filter applied or cleared here.
	 */
	public void setTable(DraggableTreeTable table) {
		
		table.setController(this);
		this.addFilterListener(table);
	}
	
	public void addFilterListener(NodeListener l) {
		
		NodeListener[] l0 = this.listeners.getListeners(NodeListener.class);
		for(int i=0; i<l0.length; i++) {
			
			if(l0[i] == l) return;
		}
		
		this.listeners.add(NodeListener.class, l);
	}
	
	public void removeFilterListener(NodeListener l) {
		
		this.listeners.remove(NodeListener.class, l);
	}
	
	public NodeListener[] getFilterListeners() {
		
		return this.listeners.getListeners(NodeListener.class);
	}
	
	/**
	 * Escape clears the active filter and notifies the owner.
	 */
	ActionListener escapeAction = evt -> {

		if(!this.searchField.getText().equals(this.placeholder)) {
			
			this.reset();
			
			this.searchField.setText(this.placeholder);
		}
		
		if(this.owner != null) this.owner.handleEscape(); 
	};
	
	private void bindEscapeKey() {
		
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		
		this.registerKeyboardAction(this.escapeAction, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	private void unbindEscapeKey() {
		
		this.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}
	
	public FilterPanel(AppContext o, @TypeUseAnnotation String[] filters) {
		
		this(o, filters, null);
	}
	
	public FilterPanel(AppContext o, @TypeUseAnnotation String[] f, String[] s) {
		
		int[] guard = FilterPanel.getGuardState();
		
		this.owner = o;
		
		this.filters = FilterPanel.parseFilters(f);
		
		this.selectedValues = s;
		
		this.buildLayout();
		
		if(guard == null) Entry.setGuard(new Entry[5]);
	}
	
	/**
	 * @param filters The predefined filter definitions.
	 */
	private static ArrayList<PropertyStore> parseFilters(@TypeUseAnnotation String[] filters) {

		ArrayList<PropertyStore> result = new ArrayList<PropertyStore>();
		
		for(int i=0; i<filters.length; i++) {
			
			String[] d = filters[i].trim().split("");
			
			PropertyStore store = new PropertyStore();
			
			for(int j=0; j<d.length; j++) {
				
				String[] pair = d[j].trim().split("");
				
				if(pair.length != 2) continue;
				
				String k = pair[0].trim();
				String v = pair[1].trim();
				
				if(k.equals(labels[35])) {
					
					store.put((Object)labels[1], (Object)v);
				}
				else if(k.equals(labels[11])) {
					
					store.put(labels[44], FilterCondition.parseOperator(v));
				}
				else if(k.equals(labels[27])) {
					
					store.put(labels[30], FilterCondition.parseMatcher(v));
				}
				else if(k.equals(labels[26])) {
					
					String text = Messages.get(labels[46] + v, new Object[0]);
					if(text.startsWith("")) text = v;
					store.put((Object)labels[43], (Object)text);
				}
				else {
					
					Log.LOG.warn(labels[19], k);
				}
			}
			
			result.add(store);
		}
		
		return result;
	}

	/**
	 * Format the panel for rendering on the screen.
	 */
	private void buildLayout() {
		
		setLayout(new MigLayout(labels[34], labels[39], labels[6]));
		
		JPanel searchPanel = new JPanel();
		add(searchPanel, labels[5]);
		searchPanel.setLayout(new MigLayout(labels[10], labels[17], labels[9])); // holds the search field and the buttons.
		
		buildSearchField(searchPanel);
		
		buildFilterBoxes(searchPanel);
			
		buildApplyButton(searchPanel);

		buildClearButton(searchPanel);
	}
	
	/**
	 * Set up the text field where filter keywords can be entered.
	 */
	private void buildSearchField(JPanel panel) {
		
		searchField = new JTextField();
		searchField.setFont(font);
		searchField.setText(placeholder);
		searchField.setToolTipText(Messages.get(labels[22], new Object[0]));
		searchField.setForeground(this.idleColor);
		
		panel.add(searchField, labels[25]);
		searchField.setColumns(10);
		searchField.addFocusListener(this.createFocusHandler());
		searchField.addKeyListener(new SearchFieldKeyAdapter(this));
	}
	
	/**
	 * Creates the focus handler of the search field.
	 */
	private FocusAdapter createFocusHandler() {
		
		return new SearchFieldFocusAdapter(this);
	}
	
	/**
	 * The button to run the search operation.
	 */
	private void buildApplyButton(JPanel panel) {
		
		applyButton = new JButton();
		applyButton.setFocusPainted(false);
		
		applyButton.setIcon(IconLoader.getIcon(labels[8], labels[24], 12));
		applyButton.setToolTipText(Messages.get(labels[0], new Object[0]));
		applyButton.setEnabled(true);
		applyButton.addActionListener(evt -> this.submit());
		
		panel.add(applyButton, labels[21]);
	}
	
	/**
	 * Include a button that allows users to clear the active filter.
	 */
	private void buildClearButton(JPanel panel) {
		
		clearButton = new JButton();
		clearButton.setFocusPainted(false);
		
		clearButton.setIcon(IconLoader.getIcon(labels[8], labels[29], 12));
		clearButton.setToolTipText(Messages.get(labels[38], new Object[0]));
		clearButton.setEnabled(false);
		clearButton.addActionListener(evt -> {
			
			this.reset();

			searchField.setText(placeholder);
			searchField.setForeground(idleColor);
		});
		
		panel.add(clearButton, labels[28]);
	}
	
	private void buildFilterBoxes(JPanel panel) {
		
		JPanel tagPanel = new JPanel();
		tagPanel.setBorder(null);
		tagPanel.setVisible(false); // shown while the toggle button is selected.
		tagPanel.setLayout(new MigLayout("", labels[45], labels[12]));
		add(tagPanel, labels[18]);
		
		JCheckBox[] checkBoxes = new JCheckBox[filters.size()];
		
		int index = 0;
		for(PropertyStore store : this.filters) {
			
			String name = (String)store.getValue(labels[42]);
			String value = (String)store.getValue(labels[2]);
			
			checkBoxes[index] = new JCheckBox(name);
			store.put(labels[15], checkBoxes[index]);
			
			checkBoxes[index].addActionListener(evt -> this.submit());
			checkBoxes[index].setSelected(this.isPreselected(value));
			
			tagPanel.add(checkBoxes[index], labels[3].isEmpty() ? null : labels[3] + index + labels[32]);
			index++;
		}
		
		toggleButton = new JToggleButton();
		toggleButton.setFocusPainted(false);
		
		toggleButton.setIcon(IconLoader.getIcon(labels[13], labels[4], 12));
		toggleButton.setRolloverIcon(IconLoader.getIcon(labels[8], labels[37], 12));
		toggleButton.setSelectedIcon(IconLoader.getIcon(labels[8], labels[7], 12));
		toggleButton.setToolTipText(Messages.get(labels[33], new Object[0]));
		toggleButton.addActionListener(evt -> tagPanel.setVisible(toggleButton.isSelected()));
		
		panel.add(toggleButton, labels[36]);
	}
	
	/**
	 * Checks whether the specified filter should be preselected based on the configuration.
	 * @param k The filter value.
	 * @return True if no default values have been configured in the constructor or it matches one of them.
	 */
	private boolean isPreselected(String k) {
		
		if(CollectionUtil.isEmpty(this.selectedValues)) {
			
			return true;
		}
		
		if(Arrays.asList(this.selectedValues).indexOf(k) != -1) {
			
			return true;
		}
		
		return false;
	}
	
	private boolean hasUserInput() {
		
		if(searchField.getText().isBlank()) {

			return false;
		}
		
		if(searchField.getText().equals(placeholder)) {

			return false;
		}
		
		return true;
	}
	
	/**
	 * Applies the text of the search field as filter and marks the panel as active.
	 * A blank text or the placeholder resets the filter instead.
	 */
	void submit() {
		
		if(searchField.getText().equals(this.placeholder) || searchField.getText().isBlank()) {
			
			this.reset();
			return;
		}
		
		this.notifyFilterChanged(searchField.getText().trim());

		if(!this.active) {

			searchField.setForeground(this.activeColor);
			searchField.setFont(new Font(labels[14], Font.BOLD, 11));
			
			active = true;
			
			this.bindEscapeKey();
			
			clearButton.setEnabled(true);
		}
		
		if(this.owner != null) this.owner.refresh((Object)null);
	}
	
	/**
	 * Resets the UI to indicate that no search operation has been defined currently.
	 */
	public void reset() {
		
		notifyFilterCleared();
		
		active = false;
		
		searchField.setText(placeholder);
		
		this.unbindEscapeKey();
		
		clearButton.setEnabled(false);
		searchField.setForeground(this.idleColor);
		searchField.setFont(font); // the font is reset to plain.

		Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
		if(this.owner != null && this.owner.getRootComponent() != null) {
			
			this.owner.getRootComponent().setCursor(c);
		} 
		
		this.setCursor(c);
		
		if(Entry.getGuard() == null) FilterPanel.setGuardState(new int[2]);
	}
	
	private void notifyFilterChanged(String s) {

		Filter3 root = null;
		Filter3 current = null;
		FilterCondition c;
		Filter3 f;
		
		if(!CollectionUtil.isEmpty(s)) {
			
			for(PropertyStore store : this.filters) {
				
				// the keys come from the string table; a value stored under another key (the same empty key) counts as missing
				String key = store.getValue(labels[1]) instanceof String k ? k : null;
				FilterOperator operator = store.getValue(labels[41]) instanceof FilterOperator o ? o : null;
				FilterMatcher matcher = store.getValue(labels[40]) instanceof FilterMatcher m ? m : null;
				
				JCheckBox cT = (JCheckBox)store.getValue(labels[16]);
				if(cT == null || !cT.isSelected()) continue; // skip filters whose check box is not selected.
				
				c = new FilterCondition(key, operator, s, matcher);
				f = new Filter3(c);
				
				if(root == null) {
					
					root = f;
					current = root;
					continue;
				}

				current.append(f, FilterConnective.L_OR);
				current = f;
			}
		}
		
		PropertyStore store = new PropertyStore();
		store.put(labels[20], root);
		
		FilterEvent filterEvent = new FilterEvent(store);
		NodeListener[] list = this.getFilterListeners();
		for(NodeListener li : list) {
			
			li.applyFilter(filterEvent);
		}
	}
	
	private void notifyFilterCleared() {
		
		FilterEvent filterEvent = new FilterEvent(null);
		NodeListener[] list = this.getFilterListeners();
		for(NodeListener li : list) {
			
			li.clearFilter(filterEvent);
		}
	}

	public void enableControls() {
		
		this.searchField.setEditable(true);
		this.searchField.setEnabled(true);
		this.applyButton.setEnabled(true);
		this.toggleButton.setEnabled(true);
		
		if(this.hasUserInput()) {
			
			this.clearButton.setEnabled(true);
		}
	}
	
	public void disableControls() {
		
		this.searchField.setEditable(false);
		this.searchField.setEnabled(false);
		this.applyButton.setEnabled(false);
		this.toggleButton.setEnabled(false);
		this.clearButton.setEnabled(false);
	}
	
	private static int[] guardState;
	public static void setGuardState(int[] data) {
		
		guardState = data;
	}
	public static int[] getGuardState() {
		
		return guardState;
	}

	private static final String[] labels;
	static {
		
		String[] decoded = new String[47];
		int count = 0;
		setGuardState(new int[4]);
		
		// the string table is stored in two encoded blocks of length-prefixed chunks.
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001d';
		int key = 2;
		boolean lastBlock = false;
		int index = -1;
		if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true) {
			
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			
			int pos = 0;
			do {
				
				int salt;
				switch(pos % 7) {
					case 0: salt = 121; break;
					case 1: salt = 8; break;
					case 2: salt = 88; break;
					case 3: salt = 20; break;
					case 4: salt = 2; break;
					case 5: salt = 64; break;
					default: salt = 113; break;
				}
				chars[pos] = (char)(chars[pos] ^ (key ^ salt));
				pos++;
			} while(pos < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			index += chunkLength;
			if(index < encodedLength) {
				
				chunkLength = encoded.charAt(index);
				continue;
			}
			
			if(lastBlock) break;
			
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0012';
			index = -1;
			key = 68;
			lastBlock = true;
		}
		
		labels = decoded;
		
		keyDefault = labels[41];
		keyPrefix = labels[43];
		keySearch = labels[8];
		keyClear = labels[1];
		keyFocus = labels[40];
		keyHint = labels[16];
		font = new Font(labels[31], Font.PLAIN, 11);
	}
}
