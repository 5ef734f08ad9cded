/*
 * An uneditable HTML pane that reacts to hyperlinks to highlight and open attributes of the node
 * its DocumentViewer currently shows. Hovering a link whose URL contains strings[2] finds the
 * attribute with the name taken from the URL and stores its position in selectedIndex. Activating
 * a link that contains strings[0] sends that attribute to the controller, while any other
 * activated link is resolved to a category item and shown through applyNode. Leaving a link clears
 * the selection; the mouse listener methods do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class HyperlinkPane extends JEditorPane implements HyperlinkListener, 
MouseListener, MouseMotionListener {
	private DocumentViewer controller = null;
	private HTMLEditorKit editorKit = new HTMLEditorKit();
	/**
	 * -1 means no attribute is selected; otherwise it is a position in the current node's
	 * getAttributes().
	 */
	private int selectedIndex = -1;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public HTMLEditorKit getHtmlEditorKit() {
		return this.editorKit;
	}

	public HyperlinkPane(DocumentViewer controller) {
		super();
		setEditorKit(editorKit);
		this.controller = controller;
		selectedIndex = -1;
		addHyperlinkListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		setEditable(false);
		setOpaque(true);
	}

	@Override
	public void repaint(int x, int y, int w, int h) {
		// Every repaint request is widened to the whole pane, so a changed selection is redrawn
		// everywhere.
		super.repaint(0, 0, this.getWidth(), this.getHeight());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent evt) {
		handleLinkEvent(evt);
	}

	public void reset() {

	}
	
	public void handleLinkEvent(HyperlinkEvent evt) {
		HyperlinkEvent.EventType type = evt.getEventType();
		URL url = evt.getURL();
		JEditorPane pane = (JEditorPane) evt.getSource();
		String desc = url.toString();
		// The attribute name comes from the URL's file part, with strings[1] replaced by spaces.
		String attrName = url.getFile();
		
		attrName = attrName.replace(strings[1], " ");
		if (attrName.startsWith("")) {
			attrName = attrName.substring(1);
		}
		CampaignItem character = controller.getNode();
		if (type == HyperlinkEvent.EventType.ENTERED) {
			if (desc.contains(strings[2]) && character != null) {
				// Cleared first so that a name with no match leaves -1. The first matching
				// attribute wins; a match on the third attribute stores 2.
				setSelectedIndex(-1);
				int index = 0;
				for (Attribute ch : character.getAttributes()) {
					if (ch.getName().toString().equals(attrName)) {
						setSelectedIndex(index);
						repaint();
						break;
					}
					index++;
				}
				reset();
			}
		} else if (type == HyperlinkEvent.EventType.ACTIVATED) {
			if (desc.contains(strings[0])) {
				// Depends on the index stored by an earlier ENTERED event; without one, nothing is
				// sent.
				if (character != null && getSelectedIndex() != -1) {
					controller.getController().notifyChange(ChangeType2.CREATE_POV_WINDOW, character.getAttributes().get(getSelectedIndex()));
					repaint();
				}
			} else {
				String categoryName = "";
				String[] split = attrName.replace("", "").split("");
				// All split pieces except the last are joined into the category name; with a
				// single piece the name stays empty.
				for (int j = 0; j < split.length - 1; j++) {
					if (j == 0) {
						categoryName = split[j];
					} else {
						categoryName += "" + split[j];
					}
				}
				CampaignItem category = SelectionManager.getCurrentSettings().findItem(
						categoryName);
				controller.applyNode(category, null, null, true);
			}
		} else if (type == HyperlinkEvent.EventType.EXITED) {
			pane.setToolTipText(null);
			// Repaints only when there was a selection to clear.
			if (this.getSelectedIndex() != -1) {
				this.setSelectedIndex(-1);
				repaint();
			}
		}
	}
	
	private static String[] stringTable;
	
	private static final String[] strings = {
		"",
		"",
		"",
	};

	static {
		// Starts as a one-element array whose entry is null.
		setStringTable(new String[1]);
	}
	
	public static void setStringTable(String[] stringTable) {
		HyperlinkPane.stringTable = stringTable;
	}
	
	public static String[] getStringTable() {
		return stringTable;
	}

	/** Scrolls to a position in the text; a negative position scrolls to the top. */
	public void setScrollPosition(int position) {
		// A null document counts as length 0. Positions past the end are clamped, so with length
		// 100 a position of 250 becomes 100.
		int length = getDocument() == null ? 0 : getDocument().getLength();
		setCaretPosition(position < 0 ? 0 : Math.min(position, length));
	}
}
