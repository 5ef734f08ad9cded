/*
 * A Swing panel that shows one message with a shortened title and a single action button, and
 * serves as a Reporter entry managed by an EventDispatcher. The constructor builds nested
 * MigLayout panels whose constraints and texts come from a static string table, which is filled by
 * unpack when the class loads. Text and title setters update the widgets and then call reset,
 * which asks the dispatcher to refresh. Button clicks go to a listener made by the dispatcher, and
 * printSummary asks it to dismiss this entry. A separate list of strings is added to and removed
 * from by several methods.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class MessageListPanel extends JPanel implements Reporter {
	private static final long serialVersionUID = 2703316629242484504L;
	/**
	 * The static block fills this before instance initialisers such as titleLabel read from it.
	 */
	private static final String[] strings;
	private List<String> items = new ArrayList<String>();
	/**
	 * A value of -1 means unset; getLevel reports -1 for any negative value.
	 */
	private int index = -1;
	private static final ItemKind2 type = ItemKind2.MESSAGE;
	private JPanel panel;
	private JTextArea textArea;
	private JLabel titleLabel = new JLabel(strings[12]);
	private EventDispatcher handler;
	private JButton actionButton;
	private JPanel buttonPanel;

	static {
		String[] table = new String[14];
		// Each call fills slots starting at next and returns the next free slot, where the second
		// call continues; empty packed input fills every remaining slot with "" and returns the
		// table length.
		int next = unpack("", 8, 122, table, 0);
		unpack("", 7, 125, table, next);
		strings = table;
	}
	
	public MessageListPanel (EventDispatcher handler){
		this.handler = handler;
		items.add(strings[11]);
		panel = new JPanel();
		panel.setLayout(new MigLayout("", strings[2], strings[0]));
		buttonPanel = new JPanel();
		panel.add(buttonPanel, strings[9]);
		buttonPanel.setLayout(new MigLayout("", strings[8], strings[1]));
		Component horizontalGlue = Box.createHorizontalGlue();
		Box horizontalBox = Box.createHorizontalBox();
		buttonPanel.add(horizontalBox, strings[3]);
		horizontalBox.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		horizontalBox.add(titleLabel);
		horizontalBox.add(horizontalGlue);
		actionButton = new JButton("");
		buttonPanel.add(actionButton, strings[4]);
		// The dispatcher builds the listener around this panel, so clicks are routed back through
		// it.
		actionButton.addActionListener(handler.createListener(this));
		textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		panel.add(textArea, strings[6]);
		textArea.setLineWrap(true);
		textArea.setText(strings[5]);
		textArea.setOpaque(false);
		
		panel.validate();
	}

	@Override
	public void setVerbosity(int index) {
		this.index = index;
	}

	@Override
	public int getLevel() {
		if(index<0) return -1;
		return index;
	}

	@Override
	public ItemKind2 getHandler() {
		return type;
	}

	@Override
	public void logLine(String message) {
		// The text area is capped at the tray's bar size before the new text is set; reset then
		// lets the dispatcher refresh.
		textArea.setMaximumSize(NotificationTray.bottomBarSize);
		textArea.setText(message);
		
		this.reset();
	}
	
	@Override
	public void setTitle(String title) {
		// A 45-character title keeps characters 0 to 39, and strings[7] is appended to them.
		if(title.length()>40){
			title = title.substring(0, 40)+strings[7];
		}
		titleLabel.setText(title);
		this.reset();
	}

	@Override
	public String getName() {
		// This returns the message text, overriding Component.getName.
		return textArea.getText();
	}

	@Override
	public JPanel createComponent(ViewMode2 mode) {
		// Any other mode leaves the button unchanged.
		switch(mode){
		case LIST:
			this.createButton().setText("");
			this.createButton().setIcon(IconLoader.loadIcon(strings[10], strings[13], 16));
			break;
		case HOVER:
			this.createButton().setText("");
			this.createButton().setIcon(null);
			break;
		}
		
		panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
		
		panel.setAlignmentX(LEFT_ALIGNMENT);
		this.getPreferredSize();
		
		return panel;
	}

	@Override
	public void logTagged(String eventString, String message) {
	}

	@Override
	public void reset() {
		handler.refresh();
	}

	@Override
	public AbstractButton createButton() {
		return actionButton;
	}

	@Override
	public List<String> getHistory() {
		// The live list is returned, so callers' edits change this panel's state.
		return items;
	}

	@Override
	public void logMessage(String add) {
		items.add(add);
	}

	@Override
	public void setTags(String[] adds) {
		for (String add : adds){
			items.add(add);
		}
	}
	
	@Override
	public void setPrefix(String remove) {
		// List.remove(Object) drops only the first equal entry and ignores values that are absent.
		items.remove(remove);
	}

	@Override
	public void setOptions(String[] removes) {
		for (String remove : removes){
			items.remove(remove);
		}
	}

	@Override
	public void printSummary() {
		handler.dismissEntry(this);
	}

	@Override
	public GroupedLog getBackend() {
		return null;
	}

	// Unpacks length-prefixed, XOR-masked chunks into the string table.
	private static int unpack(String packed, int chunkLength, int key, String[] table, int next){
		if (packed.isEmpty()) {
			java.util.Arrays.fill(table, next, table.length, "");
			return table.length;
		}
		int pos = 0;
		while (true) {
			// The first chunk length comes from the argument; after each chunk, the next char
			// gives the following chunk's length. An overrun makes substring throw.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// j restarts at 0 in every chunk, and mask repeats every 7 positions: at j=8,
				// 8%7=1 gives mask 103, so the char is XORed with key^103.
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			table[next++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length()) {
				return next;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position){
		switch (position % 7) {
		case 0:
			return 3;
		case 1:
			return 103;
		case 2:
			return 86;
		case 3:
			return 16;
		case 4:
			return 102;
		case 5:
			return 40;
		default:
			return 105;
		}
	}

}
