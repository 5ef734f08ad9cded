/*
 * Shows a modal dialog in which the user picks one entry from a single-column list of radio
 * buttons, hosted inside a JOptionPane that supplies two option buttons. A static initializer
 * fills a string table that supplies property names, option values and demo text. The constructor
 * builds the buttons into one ButtonGroup, and propertyChange hides the dialog when the option
 * pane reports a chosen value, setting confirmed only for one particular value. Showing and hiding
 * adds or removes the dialog as a key filter with the AppContext key dispatcher. Callers show the
 * dialog, which blocks, then read isConfirmed and getSelectedIndex.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

/**
 * Simple utility to allow a user to select an item 
 * from a single-column list of radio buttons
 */
public class ChoiceDialog 
				extends JDialog 
				implements ActionListener, 
						   PropertyChangeListener,
						   KeyFilter
{
	/**
	 * Per-position keys, cycled every 7 characters and combined with each block's own key.
	 */
	private static final int[] XOR_KEYS = { 35, 2, 110, 31, 29, 101, 8 };

	/**
	 * Thirteen strings set once at class load and read by index for texts, property names and
	 * option values.
	 */
	private static final String[] labels;
	
	private static final String primaryOption;
	private static final String secondaryText;

	// Decodes the obfuscated label table
	static {
		String[] decoded = new String[13];
		int count = 0;
		// Each call returns the next free index, so the second block continues where the first
		// stopped.
		count = decodeBlock(decoded, count, "", '\t', 120);
		count = decodeBlock(decoded, count, "", '\n', 125);
		labels = decoded;
		secondaryText = labels[8];
		primaryOption = labels[1];
	}
	
	/**
	 * The two values the option pane shows as buttons; the first is also its initial value.
	 */
	private Object[] options = new Object[] { primaryOption, labels[9]};
	JOptionPane optionPane;
	private boolean confirmed = false;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButtonMenuItem[] menuItems = null;

	/**
	 * Splits a block into length-prefixed chunks (the first chunk's length is given)
	 * and XOR-decodes each chunk into the target array.
	 */
	private static int decodeBlock(String[] target, int index, String data, char firstLength, int key) {
		// An empty block fills every remaining slot with an empty string, so no slot stays null,
		// and leaves the index unchanged.
		if (data.isEmpty()) {
			java.util.Arrays.fill(target, index, target.length, "");
			return index;
		}
		int pos = 0;
		int len = firstLength;
		while (true) {
			// After each chunk a single character holds the next chunk's length, which is why pos
			// then skips one extra character.
			char[] chars = data.substring(pos, pos + len).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// For example, the character at i = 8 uses XOR_KEYS[1] = 2, so with key 120 it is
				// XORed with 122.
				chars[i] ^= key ^ XOR_KEYS[i % 7];
			}
			target[index++] = new String(chars).intern();
			pos += len;
			// Decoding stops once the position reaches or passes the end of the data.
			if (pos >= data.length())
				return index;
			len = data.charAt(pos);
			pos++;
		}
	}

	public ChoiceDialog(Window parent, Component invoker, String title, String txt, String[] options, int initialIndex) {
		// Application-modal, so setVisible(true) blocks the caller until the dialog is hidden.
		super(parent, ModalityType.APPLICATION_MODAL);
		
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		
		setResizable(false);
		setTitle(title);
		
		// A null invoker gives a zero size, so the dialog's origin becomes 0,0.
		Dimension size = (invoker != null) ? (invoker.getSize()) : new Dimension(0, 0);
		if (size != null)
			setLocationRelativeTo(invoker);
		
		// Use x,y of center of invoker and some standard size for now.
		int px = size.width / 2;
		int py = size.height / 2;
		int pw = 300;
		int ph = 300;
		// For an invoker of 400x200 this gives origin 200,100 with a fixed 300x300 size.
		setBounds(px, py, pw, ph);

		// Zero rows and one column give one row per option.
		JPanel itemsPanel = new JPanel(new GridLayout(0, 1));
		itemsPanel.setBorder(BorderFactory.createTitledBorder(txt));
		for (int i = 0; i < options.length; i++) {
			JRadioButton rb = new JRadioButton(options[i]);
			itemsPanel.add(rb); 
			buttonGroup.add(rb);
			// An initialIndex outside the range leaves no button selected.
			if (i == initialIndex)
				rb.setSelected(true);
		}

		// Combine all into 1 JOptionPane
		//
		BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
				// Transparent 1x1 icon so no message icon is shown
		optionPane = new JOptionPane(
				new JScrollPane(itemsPanel), 
				JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				new ImageIcon(bi),
				this.options, 
				this.options[0]);
		setContentPane(optionPane);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		addWindowListener(new ChoiceDialogWindowHandler(this));

		addComponentListener(new ChoiceDialogComponentHandler(this));

		// Register an event handler that reacts when option pane state changes.
		optionPane.addPropertyChangeListener(this);
		
		// With a parent, this placement replaces the location set by setBounds while keeping the
		// size.
		if (parent != null) setLocationRelativeTo(parent); 
	}
	
	public JOptionPane getOptionPane() {
		return optionPane;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	/** Returns true if the dialog was confirmed. */
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/** Returns the zero-based index of the selected Radio-Button. */
	public int getSelectedIndex() {
		// The ButtonGroup keeps insertion order, so the counter matches the options array index.
		int counter = 0;
		for( Enumeration<AbstractButton> elements = buttonGroup.getElements(); elements.hasMoreElements(); ) {
			AbstractButton button = elements.nextElement();
			if (button.isSelected()) {
				return counter;
			}
			++counter;
		}
		return -1;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Only two property names from the table are handled, and only while the dialog is shown.
		if (isVisible()
				&& (e.getSource() == optionPane) 
				&& (labels[12].equals(prop) 
					|| labels[5].equals(prop))) 
		{
			Object value = optionPane.getValue();
			// Confirmation requires a String value equal to one table entry; any other close
			// leaves confirmed false.
			if (value instanceof String && labels[4].equals((String)value))
				confirmed = true;

			if (AppContext.getKeyDispatcher() != null) AppContext.getKeyDispatcher().removeKeyFilter(this);
			setVisible(false);
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.KeyFilter#matchesKey(java.awt.event.KeyEvent)
	 */
	@Override
	public boolean matchesKey(KeyEvent e) { return isVisible(); }
	
	@Override
	public void setVisible(boolean value) {
		// While registered, matchesKey reports true for as long as the dialog is visible.
		if (value && (AppContext.getKeyDispatcher() != null)) AppContext.getKeyDispatcher().addKeyFilter(this);
		else if (AppContext.getKeyDispatcher() != null) AppContext.getKeyDispatcher().removeKeyFilter(this);
		super.setVisible(value);
	}
		
	public static void main(String[] args) {
		String title = labels[11];
		String txt = labels[0];
		String[] options = new String[] { labels[10], labels[3], labels[7], labels[6]};
		ChoiceDialog cd = new ChoiceDialog(null, null, title, txt, options, 0);
		cd.setVisible(true);
		// Runs after the modal dialog has been hidden.
		if (!cd.isConfirmed()) return;
		int selectedIdx = cd.getSelectedIndex();
		System.out.println(labels[2] + selectedIdx);
	}

}
