/*
 * Shows one toolbar button whose label follows the current item. The constructor runs initialize,
 * which fires SET_ITEM_CREATE_MODE_CLASS on the context and then builds the button through
 * ButtonFactory with an ApplyAction listener. After that, each onLifecycle event stores its second
 * element in item and rewrites the button's text and tooltip. The button field is shared by these
 * methods and is cleared by removeAll.
 */
package unnamed;

import java.util.List;

import javax.swing.JButton;

public class ToolbarButton extends BasePanel implements EventAdapter {

	private static final long serialVersionUID = 1L;

	private JButton button = null;

	/**
	 * Package-visible; holds the Attribute from the latest onLifecycle event, or null.
	 */
	Attribute         item = null;
	
	private final static String[] strings; 
	
	// decodes the string table
	static {
		// Fills the five-entry strings table once at class load; every strings[i] lookup below
		// indexes into it, so indices must stay between 0 and 4.
		String[] decoded = new String[5];
		int decodedIndex = 0;
		String marker = "";
		int counter = marker.length();
		int offset = 24;
		int index = -1;
		if (marker.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else ScanAll:
		while (true) {
			int key = 78;
			index++;
			String next = marker.substring(index, index + offset);
			int pass = -1;
			while (true) {
				char[] chars = next.toCharArray();
				int keyIndex = 0;
				do {
					int mask;
					switch (keyIndex % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 80;
						break;
					}
					chars[keyIndex] = (char) (chars[keyIndex] ^ (key ^ mask));
					keyIndex++;
				} while (keyIndex < chars.length);
				next = new String(chars).intern();
				decoded[decodedIndex++] = next;
				index += offset;
				if (pass == 0) {
					if (index >= counter) {
						strings = decoded;
						break ScanAll;
					}
					offset = marker.charAt(index);
				} else {
					if (index < counter) {
						offset = marker.charAt(index);
						continue ScanAll;
					}
					marker = "";
					counter = marker.length();
					offset = 19;
					index = -1;
				}
				key = 43;
				index++;
				next = marker.substring(index, index + offset);
				pass = 0;
			}
		}
	}

	public ToolbarButton(ComponentHost context, int featureFilter) {
		super(context, featureFilter);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return true on success
	 */
	@Override
	public final boolean initialize() {
		// The event is fired before the button exists, so listeners reacting to it cannot rely on
		// the button yet.
		this.getContext().fire (ChangeType2.SET_ITEM_CREATE_MODE_CLASS, null);
		try {

			createButton ();
			
			return true;
		} catch (Exception e) {
			Log.LOG.debug (Log.format (e));
			Log.LOG.error (e.getLocalizedMessage ());
			return false;
		}
	}

	private void createButton() {
		Messages title = new Messages (strings[4]);
		
		List<String> entries = ButtonFactory.toList (strings[3]);
		
		// The same title object serves as both label and hint.
		button = ButtonFactory.create (title, entries, "", "", null, title, this.getDock ());
		
		button.setFont (font);
		button.addActionListener (new ApplyAction (this, PlatformInfo.getDispatcher (), strings[2], button));
		this.add (button);
	}

	/* (non-Javadoc)
	 * @see unnamed.BasePanel#removeAll()
	 */
	@Override
	public void removeAll() {
		super.removeAll();
		// Drops the reference so the detached button is not kept alive by this panel.
		button = null;
	}

	/* (non-Javadoc)
	 * @see unnamed.EventAdapter#onLifecycle(unnamed.ConnectionPair)
	 */
	@Override
	public void onLifecycle(ConnectionPair event) {
		int mode = BasePanel.getMode ();
		item = event.second;
		// With no item, the button shows strings[1] as both text and tooltip; a nonzero BasePanel
		// mode ends processing there.
		if (item == null) {
			Messages msg = new Messages (strings[1]);
			button.setText (msg.toString ());
			button.setToolTipText (msg.toString ());
			if (mode != 0) {
				return;
			}
		}
		NodeWrapper node = item.getNode ();
		// The caption comes from the item's node via describe(true); the tooltip is strings[0]
		// formatted with no arguments.
		String caption = node.describe (true);
		button.setText (caption);
		button.setToolTipText (Messages.format (strings[0], new Object[0]));
	}
}
