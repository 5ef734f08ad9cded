/*
 * Builds a Swing search frame that lists a group's records in a nine-column table, with filter
 * controls above it. The frame overrides EntryFrame's build hooks. buildDateRow fills the filter
 * area by calling populateCombos and then buildExtendedPanel, and that order matters because the
 * second reads nameCombo and itemMap, which the first sets up. loadRows fills the table, and
 * buildButtonPanel adds the bottom buttons. Every label, layout constraint, column title and date
 * pattern is an index into strings4, which the static initializer builds. Listener objects receive
 * this frame, and most widget fields are package-visible.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class RecordSearchFrame extends EntryFrame implements KeyFilter, MouseListener {
	/**
	 * Maps each non-group child's name to that child; populateCombos fills it and
	 * buildExtendedPanel looks up nameCombo's selection in it. If two children share a name, the
	 * later one replaces the earlier in the map, while both names stay in the combo arrays.
	 */
	HashMap<String, CameraKey> itemMap = new HashMap<>();
	private HashMap<String, Account> otherMap = new HashMap<>();
    AdjustRow leftOption = null;
    
    AdjustRow rightOption = null;
    
    private List<Category3> categories;
    
    JComboBox nameCombo;
    
    JComboBox choiceCombo = null;
	private JTextField searchField;
	private JComboBox modeCombo;
	
	private JComboBox sortCombo;
    
    JTextField valueField;
    
    private String[] names;
    
    JComboBox oneCombo;
    
    JComboBox twoCombo;
    
    /**
     * Marker label to marker, taken from the group's own category in buildExtendedPanel; oneCombo
     * shows the same labels.
     */
    HashMap<String, Marker3> oneEntries = new HashMap<>();
    
    /**
     * Marker label to marker, taken from the category of the child selected in nameCombo when the
     * extended panel is built; twoCombo shows these labels.
     */
    HashMap<String, Marker3> twoEntries = new HashMap<>();
    
    JComboBox firstCombo;
    
    JComboBox secondCombo;
    
    CheckRow handleOne;
    
    CheckRow handleTwo;
    
    CheckRow handleThree;
    
    CheckRow handleFour;
    
    CheckRow handleFive;
    
    CheckRow handleSix;
	
	JButton viewButton = null;
	
	JComboBox modeBox = null;
	
	AdjustRow leftChoice = null;
	
	AdjustRow rightChoice = null;
	
	private EntryFrame subPanel = null;
	
	JTextField nameField2 = null;
	
	JCheckBox enabledBox;
	
	JButton editButton;
	
	JButton deleteButton;
	
	JLabel statusLabel;
	
	JLabel infoLabel;
	
	JCheckBox extendedBox;
	
	JRadioButton secondRadio = null;
	
	JPanel mainPanel;
	
    private JCheckBox toggleBox;
	
	JPanel extendedPanel;
	
	EntryFrame dialog;
	JCheckBox defaultBox;

	/**
	 * Holds 74 entries, assigned once by the static initializer and indexed directly everywhere,
	 * so an index beyond 73 throws.
	 */
	private static final String[] strings4;

    public static void main(String[] args) {
        // Defers start-up to the Swing event dispatch thread instead of building any components on
        // the calling thread.
        EventQueue.invokeLater(new Launcher2());
    }

  @Override
public HashMap<String, CameraKey> getCache() {		
		// Returns the field itself, so callers see and change the same map that the combo lookups
		// use.
		return itemMap;
	}
    
    public HashMap<String, Account> getOtherMap() {
		return otherMap;
	}
    
    @Override
	public List<Row2> getRows() {
    	return store.getRows();
    }

	/**
	 * The superclass constructor runs first; then both panel borders get their titles, and refresh
	 * runs last.
	 */
	public RecordSearchFrame(String title, MainFrame6 frame, CameraKey syn) {
        super(title, frame, syn);
        	
        this.contentPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY,
                                                                      null
        ), strings4[15], TitledBorder.CENTER,
                                                     TitledBorder.TOP, null, null
        ));
        filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY,
                                                                null
        ), strings4[34], TitledBorder.CENTER,
                                               TitledBorder.TOP, null, null
        ));
        
        refresh();
    }

	private void openDefaultDialog() {  
		// Opens the edit dialog with all six optional sections switched on.
		openDialog(true, true, true, true, true, true);       
        
    }
	
	/**
	 * Creates a new EditDialog2 on every call, titles its filter border, and shows it right away;
	 * each flag chooses whether the dialog includes one section.
	 */
	final void openDialog(boolean includeSearch, boolean includeMatch,
			boolean includeSynonyms, boolean includeDefaults, boolean includeTimes, boolean includePosters) {
		EntryFrame panel = new EditDialog2(this, strings4[39], this.context, this.group, includeSearch, includeMatch,
				includeSynonyms, includeDefaults, includeTimes, includePosters);
    	panel.filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY,
              null
), strings4[53], TitledBorder.CENTER,
         TitledBorder.TOP, null, null
));
    	// The dialog's table panel is removed before refresh, so the refreshed dialog shows only
    	// its filter and group areas.
    	panel.groupPanel.remove(panel.tablePanel);
    	panel.refresh();
    	
        panel.setVisible(true);
	}

	@Override
    protected void buildDateRow() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new MigLayout("", strings4[13], 
                                          strings4[26]
        ));
        filterPanel.add(mainPanel, strings4[65]);
        toggleBox = new JCheckBox(strings4[38]);
        filterPanel.add(toggleBox, strings4[67]);
    	extendedPanel = new SubPanel(this);

        this.toggleBox.addActionListener(new ExtendedListener(this));
        extendedPanel.setLayout(new MigLayout("", strings4[13], 
                strings4[26]
));
        // Must run before buildExtendedPanel, which reads nameCombo.getSelectedItem() and itemMap.
        populateCombos();
        this.buildExtendedPanel(true);
		this.addResetButton();
    }
    
    private void addResetButton() {
    	JButton resetButton = new JButton(strings4[47]);
    	resetButton.addActionListener(new ResetListener(this));
    	filterPanel.add(resetButton, strings4[45]);
    }

    private void populateCombos() {
        // A non-null shared options array makes every combo in this frame start empty instead of
        // being filled with names.
        Settings4[] options = EntryFrame.getSharedOptions();
        this.categories = null;
        
        if (store != null) {
        	categories = store.getCategories();
        }
        
        names = null;
        
        // one slot less than the children, the group itself is left out
        if (selectedNode.getChildren().size() > 0) {
        	// Example: four children, one of which is the group, give three slots. With no
        	// children, names stays null and the loop below does not run.
        	names = new String[selectedNode.getChildren().size() - 1];
        }
        
        int count = 0;

        for (Iterator iterator = selectedNode.getChildren().iterator(); iterator.hasNext();) {
        	CameraEntry entry = (CameraEntry)iterator.next();
        	// Identity comparison: only the exact group object is skipped, not an equal one.
        	if (entry == group) {
        		continue;
        	}
        	
        	CameraKey item = (CameraKey)entry;
            
            item.getCategory();
            
        names[count] = item.getName();
        itemMap.put(item.getName(), item);
        count++;
    }
    
    // choiceCombo and nameCombo are filled only when at least one name exists and no shared
    // options are set; otherwise each gets an empty combo.
    if (names != null && names.length > 0 && options == null) {
    	choiceCombo = new JComboBox(names);
    }
    else {
    	choiceCombo = new JComboBox();
    }
    JLabel nameLabel = new JLabel(strings4[40]);
    mainPanel.add(nameLabel, strings4[4]);
    valueField = new JTextField();
    valueField.setText("");
    valueField.setColumns(10);
	mainPanel.add(valueField, strings4[12]);
    JLabel nameLabel2 = new JLabel(strings4[70]);
    mainPanel.add(nameLabel2, strings4[58]);
    
    if (names != null && names.length > 0 && options == null) {
    	nameCombo = new JComboBox(names);
    }
    else {
    	nameCombo = new JComboBox();
    }
    
    // Wired before the combo is added, so any later change in selection reaches
    // ItemChangeListener.
    nameCombo.addActionListener(new ItemChangeListener(this));
	mainPanel.add(nameCombo, strings4[44]);
	JPanel crosstabPanel = new JPanel();
	crosstabPanel.setLayout(new MigLayout("", strings4[51], 
            strings4[18]
));
            
    JLabel overwriteLabel = new JLabel(strings4[28]);
    mainPanel.add(overwriteLabel, strings4[35]);
            
    // Starts checked. Its listener receives crosstabPanel together with this frame, and the two
    // select buttons are placed on that panel.
    defaultBox = new JCheckBox(strings4[25], true);
    
    mainPanel.add(defaultBox, strings4[50]);
    defaultBox.addActionListener(new DefaultListener(this, crosstabPanel));
            
    JButton selectButton = new JButton(strings4[61]);
    selectButton.addActionListener(new ShowFirstPanelListener(this));
    crosstabPanel.add(selectButton, strings4[32]);
            
    JButton selectButton2 = new JButton(strings4[31]);
    selectButton2.addActionListener(new ShowSecondPanelListener(this));
    crosstabPanel.add(selectButton2, strings4[36]);
    }

	/**
	 * omMode sets the initial enabled state of most extended controls; buildDateRow passes true.
	 */
	private void buildExtendedPanel(boolean omMode) {
    	// Save callback passed to ViewDialog and to the edit and delete listeners. An Item2 is
    	// saved, then the method returns when no shared options exist. When options do exist it
    	// goes on to the AccountDocument check, so a document of both types is saved twice.
    	Consumer<Document2> action = document -> {
    		Settings4[] options = EntryFrame.getSharedOptions();
    		
    			if (document instanceof Item2) {
    				Item2 item = (Item2)document;
    				store.getDocumentStore().save(item, this);
    				
    				if (options == null) {
    					return;
    				}
    			}
    			
    			if (document instanceof AccountDocument) {
    				AccountDocument other = (AccountDocument)document;
    				store.getDocumentStore().save(other, this);
    			}
    	};
    	
    	Settings4[] options = EntryFrame.getSharedOptions();
        
        // Created before the feature check, so extendedBox is never null; inside the enabled
        // branch it is replaced by a second checkbox that carries a visibility listener.
        extendedBox = new JCheckBox(strings4[1]);
		
		// When the feature flag is off, nothing at all is added to extendedPanel, and the fields
		// set only in this branch stay null.
		if (Feature.MY4D_EXTENDED.isEnabled()) {
			JLabel nameLabel2 = new JLabel(strings4[48]);
    		nameLabel2.setEnabled(omMode);
    		extendedPanel.add(nameLabel2, strings4[8]);
    		
    		JButton parametersButton = new JButton(strings4[37]);
    		parametersButton.addActionListener(e -> {
    			openDefaultDialog();
    		});
    		parametersButton.setEnabled(omMode);
    		extendedPanel.add(parametersButton, strings4[32]);
    		
    		JRadioButton firstRadio = new JRadioButton(strings4[57]);
        	firstRadio.setMnemonic(KeyEvent.VK_B);
        	firstRadio.setActionCommand(strings4[43]);
        	firstRadio.setSelected(true);
        	firstRadio.addActionListener(new RadioDisableListener(this));
        	firstRadio.setEnabled(omMode);
        	extendedPanel.add(firstRadio, strings4[5]);
        	
        	secondRadio = new JRadioButton(strings4[29]);
        	secondRadio.setMnemonic(KeyEvent.VK_C);
        	secondRadio.setActionCommand(strings4[71]);
        	secondRadio.addActionListener(new RadioEnableListener(this));
        	secondRadio.setEnabled(omMode);
        	extendedPanel.add(secondRadio, strings4[66]);
        	
        	// The group makes the two radios exclusive, and firstRadio starts selected, so the
        	// disable listener's state applies at first.
        	ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(firstRadio);
            buttonGroup.add(secondRadio);
    		
    		// A one-entry list. modeBox starts disabled whatever omMode is, and it is filled only
    		// when no shared options exist.
    		String[] modes2 = new String[1];
    		modes2[0] = strings4[64];
    		
    		if (modes2 != null && modes2.length > 0 && options == null) {
    			modeBox = new JComboBox(modes2);
    		}
    		else {
    			modeBox = new JComboBox();
    		}
    		
        	modeBox.setEnabled(false);
        	modeBox.addActionListener(new NoOpActionListener(this));
			extendedPanel.add(modeBox, strings4[33]);
	    	
        	// Built once here with the save callback and kept hidden in the field dialog; its
        	// table panel is removed before refresh, as in openDialog.
        	dialog = new ViewDialog(this, strings4[7], context, group, action);
        	dialog.filterPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY,
                    null
    ), strings4[62], TitledBorder.CENTER,
               TitledBorder.TOP, null, null
    ));
        	dialog.groupPanel.remove(dialog.tablePanel);
			dialog.refresh();
			dialog.setVisible(false);
        	// Starts disabled whatever omMode is, unlike the controls around it.
        	viewButton = new JButton(strings4[6]);
	    	viewButton.setEnabled(false);
	    	viewButton.addActionListener(new ShowDialogListener(this));
	    	extendedPanel.add(viewButton, strings4[30]);
	    	extendedBox = new JCheckBox(strings4[3]);
	    	extendedBox.addActionListener(new CheckboxVisibilityListener(this));
	    	extendedBox.setEnabled(omMode);
	    	extendedPanel.add(extendedBox, strings4[41]);
	    	
        	statusLabel = new JLabel(strings4[54]);
	    	statusLabel.setVisible(false);
	    	statusLabel.setEnabled(false);
	    	statusLabel.setEnabled(omMode);
	    	
	    	extendedPanel.add(statusLabel, strings4[9]);
	    	
	    	// A group with no category, or a category without markers, leaves cat null, so
	    	// oneCombo is empty.
	    	Category3 category3 = this.group.getCategory();
	    	List<Marker3> markers2 = null;
	    	
	    	if (category3 != null) {
	    		markers2 = category3.getMarkers();
	    	}
	    	String[] cat = null;
	    	
	    	if (markers2 != null) {
	    		cat = new String[markers2.size()];
		    	
		    	int count = 0;
		    	
		    	for (Marker3 marker3 : markers2) {
		    		cat[count] = marker3.getLabel();
		    		oneEntries.put(marker3.getLabel(), marker3);
		    		count++;
		    	}
	    	}
	    	
	    	if (cat != null && cat.length > 0 && options == null) {
	    		oneCombo = new JComboBox(cat);
	    	}
	    	else {
	    		oneCombo = new JComboBox();
	    	}
	    	oneCombo.setVisible(false);
	    	oneCombo.setEnabled(false);
	    	oneCombo.setEnabled(omMode);
			extendedPanel.add(oneCombo, strings4[73]);
	    	// editButton is created only when the category is also a Document2; otherwise the
	    	// field keeps its previous value, which is null on the first build.
	    	if (category3 instanceof Document2) {
		    	Document2 document = (Document2)category3;
		    	editButton = new JButton(strings4[17]);
		    	editButton.addActionListener(new PickerConsumerListener(this, action, document));
		    	editButton.setVisible(false);
		    	editButton.setEnabled(false);
		    	editButton.setEnabled(omMode);
		    	extendedPanel.add(editButton, strings4[14]);
	    	}
	    	
	    	infoLabel = new JLabel(strings4[0]);
	    	infoLabel.setVisible(false);
	    	infoLabel.setEnabled(false);
	    	infoLabel.setEnabled(omMode);
	    	extendedPanel.add(infoLabel, strings4[24]);
	    	
	    	// A JComboBox built from an array selects its first entry, so this is the first child
	    	// name; an empty combo gives null, HashMap.get(null) returns null here, and twoCombo
	    	// ends up empty.
	    	String name = (String)nameCombo.getSelectedItem();
	    	CameraKey item = itemMap.get(name);
	    	Category3 category = null;
	    	
	    	if (item != null) {
	    		category = item.getCategory();
	    	}
	    	
	    	markers2 = null;
	        
	    	if (category != null) {
	    		markers2 = category.getMarkers();
	    	}
	        
	        String[] cat2 = null;
	        
	        if (markers2 != null) {
	        
	        	cat2 = new String[markers2.size()];
		    
		    	int count = 0;
		    	
	            for (Iterator iterator = markers2.iterator(); iterator.hasNext();) {
	            	Marker3 marker2 = (Marker3)iterator.next();
	            	cat2[count] = marker2.getLabel();
	            	twoEntries.put(marker2.getLabel(), marker2);
	            	count++;
	            }
	        }
	    	
	    	if (cat2 != null && cat2.length > 0 && options == null) {
		        twoCombo = new JComboBox(cat2);
	    	}
	    	else {
	    		twoCombo = new JComboBox();
	    	}
	    	
	    	// twoCombo, like the other marker controls here, starts hidden and is enabled by
	    	// omMode, waiting for the listeners to reveal it.
	    	twoCombo.setVisible(false);
	    	twoCombo.setEnabled(false);
	    	twoCombo.setEnabled(omMode);
	    	extendedPanel.add(twoCombo, strings4[27]);
			deleteButton = new JButton(strings4[68]);
			deleteButton.setVisible(false);
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(new ComboConsumerListener(this, action));
			deleteButton.setEnabled(omMode);
			extendedPanel.add(deleteButton, strings4[21]);
		}
    }
	
	@Override
	protected Object[] columnNames() {
		return new Object[] {strings4[60], strings4[56], strings4[20], strings4[22], strings4[42], strings4[10], strings4[23], strings4[69], strings4[49] };
	}
	
	@Override
	protected void loadRows() {
		// Adds one table row per record of the group; with no records, nothing is added.
		Settings4[] options = EntryFrame.getSharedOptions();
		if (this.group.getRecords().size() > 0) {
	        	
            for (Iterator iterator = this.group.getRecords().iterator(); iterator.hasNext();) {
            	Record2 entry = (Record2)iterator.next();
            	Object[] objectArray = new Object[9];
            		objectArray[0] = entry.getTitle();
            	objectArray[1] = entry.getDetail();
            		// A record without an owner gets an empty owner cell instead of throwing.
            		objectArray[2] = entry.getOwner() != null ? entry.getOwner().getName() : "";
            	
            	// Columns 3 to 5 hold fixed table entries, and columns 4 and 5 use the same entry.
            	objectArray[3] = strings4[2];
            	objectArray[4] = strings4[52];
            	objectArray[5] = strings4[52];
            	objectArray[6] = FormUtils.formatDuration(entry.getDuration());
            	// Start and end times are treated as epoch milliseconds and formatted with two
            	// separate patterns, strings4[63] and strings4[11].
            	objectArray[7] = DateTimeUtils.formatWithPattern(new Date(entry.getStartTime()), strings4[63]);
            	objectArray[8] = DateTimeUtils.formatWithPattern(new Date(entry.getEndTime()), strings4[11]);
            		tableModel.addRow(objectArray);
            }
		}
	}
	
	@Override
protected void addTableListener() {
    	// The table's mouse handling goes to a MouseAdapterListener holding this frame.
    	table.addMouseListener(new MouseAdapterListener(this));
	}

	@Override
	protected void buildButtonPanel() {
		// Lays out the button panel with two buttons: one wired to SelectAddListener and one to
		// CloseWindowListener.
		JButton selectButton = new JButton(strings4[46]);
        selectButton.addActionListener(new SelectAddListener(this));
        buttonPanel.setLayout(new MigLayout("", strings4[72], strings4[55]
        ));
        buttonPanel.add(selectButton, strings4[19]);
		
        JButton closeButton2 = new JButton(strings4[59]);
        
        closeButton2.addActionListener(new CloseWindowListener(this));
        buttonPanel.add(closeButton2, strings4[16]);
	}

	// Decodes the packed string table: two parts, each a run of length-prefixed segments.
	static {
		// The result array has one slot per strings4 index, and count tracks the next slot to
		// fill.
		String[] decoded = new String[74];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first segment of each part has a fixed length, 26 in the first part and 12 in the
		// second. Every later segment is preceded by one character whose code gives its length.
		int segmentLength = 26;
		int offset = -1;
		int key = 10;
		boolean secondPart = false;
		// When the packed text has no characters, the loop is skipped and Arrays.fill puts the
		// same value into all 74 slots, so no entry is left null.
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			offset++;
			// offset starts at -1 and is incremented first, so the first segment begins at 0. Each
			// later one begins just past its length character, for example at 27 when the first
			// segment is 26 long.
			String segment = packed.substring(offset, offset + segmentLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the segment; the
				// character at index 9 uses case 2, because 9 % 7 = 2.
				switch (index % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 40;
						break;
				}
				// Each character is XORed with the part's key combined with the positional mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			// After a segment, offset points at the next length character; if it is past the end,
			// this part is finished.
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Resets every cursor for the second part, which has its own key and its own
			// first-segment length; the flag makes the loop stop after this part.
			packed = "";
			packedLength = "".length();
			segmentLength = 12;
			offset = -1;
			key = 108;
			secondPart = true;
		}
		// Assigned once here; the final field gets the fully built array.
		strings4 = decoded;
	}
	
}
