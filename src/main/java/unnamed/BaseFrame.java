/*
 * A base Swing frame that takes its document and context from a main frame and, once buildLayout
 * is called, builds up to three MigLayout panels inside a scrollable content pane, chosen by flag
 * bits. Subclasses fill the panels through empty hook methods; the bottom panel gets two buttons
 * that run a hook and then hide the frame, plus an action button. Of the column callbacks, onM,
 * onO, onP and onR forward the event to registered ColumnListeners and the rest do nothing. Layout
 * strings come from a table filled once when the class loads.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as its own key filter, mouse listener and column listener; the mouse callbacks are empty.
 */
public class BaseFrame extends JFrame implements KeyFilter, MouseListener, ColumnListener {

	protected JPanel contentPanel;
	protected MainFrame6 mainFrame;
	protected Document5 document = null;
	protected AppContext context = null;
	/**
	 * The three panels exist from construction, so subclasses can reach them before or during the
	 * build hooks.
	 */
	protected JPanel topPanel = new JPanel();
	protected JPanel middlePanel = new JPanel();
	protected JPanel bottomPanel = new JPanel();

	protected JButton firstButton;
	protected JButton secondButton;
	
	/**
	 * Registered ColumnListeners, keyed by ColumnListener.class, that the forwarding callbacks
	 * notify.
	 */
	private final EventListenerList listeners = new EventListenerList();
	
	private JScrollPane scrollPane;
	
	/**
	 * Bit values combined with OR into flags; for example 0x05 selects the top and bottom panels
	 * but not the middle one.
	 */
	protected static final byte FLAG_TOP = 0x01;
	protected static final byte FLAG_MIDDLE = 0x02;
	protected static final byte FLAG_BOTTOM = 0x04;
	
	protected byte flags = 0x00;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// invokeLater runs the launcher later on the Swing event dispatch thread.
		EventQueue.invokeLater(new AppLauncher2());
	}

	public MainFrame6 getMainFrame() {
		return mainFrame;
	}
	
	public Document5 getDocument() {
		return document;
	}
	
	public AppContext getContext() {
		return context;
	}
	
	/**
	 * True when any bit of checker is set in flags; with flags 0x05, checking 0x02 gives 0x05 &
	 * 0x02 = 0, so false.
	 */
	protected boolean isFlagSet(byte checker) {
		return ((flags & checker) != 0);
	}

	/**
	 * Add a ColumnListener to the list of listeners
	 */
	public void addMrListener(ColumnListener objListener) {
		listeners.add(ColumnListener.class, objListener);
	}

	/**
	 * Remove a ColumnListener from the list of listeners
	 */
	public void removeMrListener(ColumnListener objListener) {
		listeners.remove(ColumnListener.class, objListener);

	}

	/** The tracker told when the frame gains or loses the focus: its document's. */
	FocusTracker getFocusTracker() {
		return document == null ? null : document.getFocusTracker();
	}

	/**
	 * Returns a typed snapshot of the registered listeners; adding or removing a listener
	 * afterwards does not change an array already returned.
	 */
	public ColumnListener[] getMrListeners() {
		return listeners.getListeners(ColumnListener.class);
	}

	
	/**
	 * Create the frame.
	 */
	public BaseFrame(String name, MainFrame6 frame, byte flags) {

		mainFrame = frame;
		// The order matters: the document comes from the frame and the context from the document,
		// so neither may be null here.
		document = mainFrame.getController();
		context = document.getContext();

		setTitle(name);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		// Only stores the flags; nothing is built until buildLayout is called.
		this.flags = flags;
		
		// Installed at construction, so focus changes are handled even before buildLayout runs.
		installFocusListener();
	}
	
	/**
	 * Build layout and event wiring
	 */
	public void buildLayout() {
		
		contentPanel = new JPanel();
		scrollPane = new JScrollPane(contentPanel);
		// The scroll pane becomes the content pane, so contentPanel scrolls when it outgrows the
		// 450x300 bounds.
		setContentPane(scrollPane);
		
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", BaseFrame.STRINGS[21], BaseFrame.STRINGS[13]));
		
		if (isFlagSet(FLAG_TOP)) {
			buildTopPanel();
		}

		if (isFlagSet(FLAG_MIDDLE)) {
			buildMiddlePanel();
		}
		
		if (isFlagSet(FLAG_BOTTOM)) {
			buildBottomPanel();
		} 

		// validate lays out the panels just added, and repaint asks for a redraw within 50 ms.
		validate();
		repaint(50L);
		
	}
	
	protected void buildTopPanel() {
		
		topPanel.setLayout(new MigLayout("", BaseFrame.STRINGS[16],
				BaseFrame.STRINGS[22]));
		contentPanel.add(topPanel, BaseFrame.STRINGS[12]);
		
		// The hook runs after topPanel is already in contentPanel, so a subclass only has to fill
		// it.
		onTopPanelBuilt();
	}
	
	protected void onTopPanelBuilt() {
		
	}
	
	protected void buildMiddlePanel() {
		
		middlePanel.setLayout(new MigLayout("", BaseFrame.STRINGS[21],
				BaseFrame.STRINGS[10]));
		contentPanel.add(middlePanel, BaseFrame.STRINGS[7]);	
		
		onMiddlePanelBuilt();
	}
	
	protected void onMiddlePanelBuilt() {
		
	}
	
	protected void buildBottomPanel() {
		
		bottomPanel.setLayout(new MigLayout("", BaseFrame.STRINGS[4],
				BaseFrame.STRINGS[6]));
		contentPanel.add(bottomPanel, BaseFrame.STRINGS[1]);
		
		// The two buttons go in first and the action button last, which sets their order in the
		// bottom panel.
		buildBottomButtons();
		
		buildActionButton();
	}
	
	protected void buildBottomButtons() {
		buildFirstButton();
		
		buildSecondButton();
	}
	
	private void buildFirstButton() {
		
		firstButton = new JButton(BaseFrame.STRINGS[8]);
		// The hook runs before the frame is hidden; if the hook throws, the frame stays visible.
		firstButton.addActionListener(e -> {
			onFirstButtonClicked();
			BaseFrame.this.setVisible(false);
		});
		bottomPanel.add(firstButton,
				BaseFrame.STRINGS[15]);
	}
	
	protected void onFirstButtonClicked() {
		
	}
	
	/**
	 * Unlike the first button, this builder is protected, so a subclass may replace it.
	 */
	protected void buildSecondButton() {
		
		secondButton = new JButton(BaseFrame.STRINGS[2]);
		secondButton.addActionListener(e -> {
			onSecondButtonClicked();
			BaseFrame.this.setVisible(false);
		});
		bottomPanel.add(secondButton,
				BaseFrame.STRINGS[11]);
	}
	
	protected void onSecondButtonClicked() {
		
	}
	
	private void buildActionButton() {
		
		String extra = null;
		String imageFile = "";

		// The tooltip-style text passed to the button comes from getTitleText.
		Messages attrib = new Messages(null, getTitleText());
				
		JButton actionButton = ButtonFactory.createButton(null,
				BaseFrame.STRINGS[0], BaseFrame.STRINGS[0], 
				BaseFrame.STRINGS[0], BaseFrame.STRINGS[0],
				BaseFrame.STRINGS[18], extra,
				new NoOpAction2(this, ""), attrib, 32);

		actionButton.setSelected(false);

		bottomPanel.add(actionButton, BaseFrame.STRINGS[9]);
	}	
	
	public String getTitleText() {
		
		String titleText = BaseFrame.STRINGS[3];
		// Builds the text in a fixed order: two leading pieces, then the title wrapped in two
		// pieces when it is non-null, then a closing piece.
		String noselectedTitleBlock = BaseFrame.STRINGS[19] + BaseFrame.STRINGS[17];

		if (titleText != null) {
			noselectedTitleBlock += BaseFrame.STRINGS[14] + titleText
					+ BaseFrame.STRINGS[5];
		}

		noselectedTitleBlock += BaseFrame.STRINGS[20];

		return noselectedTitleBlock;
	}
	
	private void installFocusListener() {
		
		addWindowFocusListener(new FocusRefreshHandler(this));
	}
	
	@Override
	public boolean matchesKey(KeyEvent e) {

		// Both branches set true, so every key code is reported as matched.
		boolean bConsumed = false;

		switch (e.getKeyCode()) {

		case KeyEvent.VK_CONTROL:

			bConsumed = true;

			break;

		default:

			bConsumed = true;

			break;
		}

		return bConsumed;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {


	}

	@Override
	public void mouseReleased(MouseEvent e) {


	}
	
	@Override
	public void onA(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onB(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onC(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onD(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onE(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onF(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onG(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onH(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onI(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onJ(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onK(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onL(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onM(ReportPropertyHolder report) {
		
		Settings4[] oldSettings = EntryFrame.getSharedOptions();
		ColumnListener[] mrListeners = getMrListeners();
		int index = 0;

		// a non-null result notifies the first listener before the bounds check
		if (oldSettings != null) {
			mrListeners[index++].onM(report);
		}

		// Starting from index means a listener already notified above is not called a second time.
		for (; index < mrListeners.length; index++) {
			mrListeners[index].onM(report);
		}
		
	}
	
	@Override
	public void onN(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onO(ReportPropertyHolder report) {
		
		Settings4[] oldSettings = EntryFrame.getSharedOptions();
		ColumnListener[] mrListeners = getMrListeners();
		int index = 0;

		// a non-null result notifies the first listener before the bounds check
		if (oldSettings != null) {
			mrListeners[index++].onO(report);
		}

		for (; index < mrListeners.length; index++) {
			mrListeners[index].onO(report);
		}
		
	}
	
	@Override
	public void onP(ReportPropertyHolder obj) {

		Settings4[] oldSettings = EntryFrame.getSharedOptions();

		// Returns early when no listener is registered; each call to getMrListeners takes a fresh
		// snapshot.
		if (getMrListeners() == null || getMrListeners().length == 0) {
			return;
		}

		for (ColumnListener someObj : getMrListeners()) {
			someObj.onP(obj);
		}
		
	}
	
	@Override
	public void onQ(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onR(ReportPropertyHolder obj) {

		Settings4[] oldSettings = EntryFrame.getSharedOptions();

		if (getMrListeners() == null || getMrListeners().length == 0) {
			return;
		}

		for (ColumnListener someObj : getMrListeners()) {
			someObj.onR(obj);
		}
		
	}
	
	@Override
	public void onS(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onT(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onU(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onV(ReportPropertyHolder obj) {
		
	}
	
	@Override
	public void onW(ReportPropertyHolder obj) {
		
	}
	
	private static final String[] STRINGS;

	static {
		// The first call fills slots from 0 and the second continues at the slot it returns; an
		// empty input fills every remaining slot with empty strings and returns the table length.
		String[] strings = new String[23];
		int count = decodeStrings(strings, 0, "", 9, 7);
		decodeStrings(strings, count, "", 6, 82);
		STRINGS = strings;
	}

	/**
	 * Decodes length-prefixed chunks of an encoded string into the table,
	 * returning the next free slot.
	 */
	private static int decodeStrings(String[] target, int count, String encoded, int chunkLength, int key) {
		if (encoded.isEmpty()) {
			java.util.Arrays.fill(target, count, target.length, "");
			return target.length;
		}
		int length = encoded.length();
		// Position starts at -1 so that the increment at the top of the loop steps past each
		// length-prefix char; the first chunk has no prefix and takes its length from chunkLength.
		// For chunkLength 9, position 0 reads chars 0 to 8 and moves to 9; if that is before the
		// end, charAt(9) gives the next length and the loop starts reading at 10.
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// Each char is XORed with key XOR the mask for its index within the chunk.
				chars[index] = (char) (chars[index] ^ (key ^ maskFor(index)));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one String instance.
			target[count++] = new String(chars).intern();
			if ((position += chunkLength) >= length) {
				return count;
			}
			chunkLength = encoded.charAt(position);
		}
	}

	/**
	 * Cycles through seven values by index mod 7, so index 7 gets the same mask as index 0.
	 */
	private static int maskFor(int index) {
		switch (index % 7) {
		case 0:
			return 72;
		case 1:
			return 86;
		case 2:
			return 86;
		case 3:
			return 44;
		case 4:
			return 14;
		case 5:
			return 26;
		default:
			return 70;
		}
	}
}
