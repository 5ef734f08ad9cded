package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

@Deprecated
public class ItemBrowser extends ActionHandler {

	private static final String[] strings;

	// Decodes the class's string table; must run before the static fields below use it.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char partLength = '\u0003';
		int position = -1;
		int key = 120;
		boolean lastBlob = false;
		if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = blob.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 67;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < blobLength) {
				partLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			partLength = '\b';
			position = -1;
			key = 68;
			lastBlob = true;
		}
		strings = decoded;
	}

	private JPanel contentPanel;

	private static final Color highlightColor = new Color(159, 204, 255);
	private static final double longDelayNanos = 500 * 1_000_000d;
	private static final double shortDelayNanos = 200 * 1_000_000d;
	private static volatile NotificationTray sharedContext = null;
	private static final int maxBlinks = 5;
	private static final int columnCount = 2;
	private static final ImageIcon normalIcon = new ImageIcon(NotificationTray.class.getResource(strings[4]));
	private static final ImageIcon busyIcon = new ImageIcon(NotificationTray.class.getResource(strings[5]));
	public static final Dimension buttonMaxSize = new Dimension(40, Integer.MAX_VALUE);
	public static Dimension listMaxSize = new Dimension(Integer.MAX_VALUE, 250);
	public static final int defaultHeight = 35;
	static final AtomicInteger idCounter = new AtomicInteger(0);
	final Map<Integer, Item2> items = new TreeMap<>(Collections.reverseOrder());
	private final AtomicBoolean busyFlag = new AtomicBoolean(false);
	final JButton mainButton;
	private final int retryLimit = 3;
	private final int itemColumns = 8;
	private final Runnable iconTask = this::toggleIcon;
	private final Runnable highlightTask = this::blinkHighlight;
	Dimension screenSize = new Dimension();
	static Dimension popupSize;
	HoverCard hoverCard = null;
	private Popup popup = null;
	private Object anchor;
	private ArrayList<Integer> itemIds = new ArrayList<>();
	String currentFilter = "";
	private boolean blinkState = false;
	private int blinkCount = 0;
	boolean disposed = false;
	ActionHandler owner = this;

	/**
	 * Create the frame.
	 */
	public ItemBrowser() {
		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[2], strings[3]));
		mainButton = new JButton();
		mainButton.setMaximumSize(buttonMaxSize);
		updateIcon();
		mainButton.addActionListener(new ResetActionListener(this));
		contentPanel.add(mainButton, strings[7]);
		clearButton = new JButton(strings[0]);
		clearButton.addActionListener(new ClearAction(this));
		contentPanel.add(clearButton, strings[6]);
		screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		updatePopupSize();
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new StartupTask());
	}

	private void updatePopupSize() {
		popupSize = new Dimension(Math.max((int) mainButton.getSize().getWidth(), (int) screenSize.getWidth() / itemColumns), (int) screenSize.getHeight() / 3);
	}

	private synchronized HoverCard createHoverCard() {
		return new HoverCard(this);
	}

	/**
	 * @return the mainButton
	 */
	public JButton getMainButton() {
		return mainButton;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#addFromTemplate(unnamed.ItemTemplate,
	 * java.lang.Object[])
	 */
	@Override
	public Item2 addFromTemplate(ItemTemplate source, Object... args) {
		// the templates make tray entries, which this browser lists through its own kinds
		return source.tryExecute(args) ? addFromArgs(args) : null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#addItem(unnamed.Item2)
	 */
	@Override
	public Item2 addItem(Item2 item) {
		if (item != null) {
			if (item.getId() < 0) {
				item.setId(nextId());
			}
			if (items.containsKey(item.getId())) {
				items.replace(item.getId(), item);
			} else {
				item.getView(ViewMode2.LIST).setMinimumSize(item.getView(ViewMode2.LIST).getMinimumSize());
				items.put(item.getId(), item);
			}
			if (!itemIds.contains(item.getId())) {
				itemIds.add(item.getId());
			}
			setBusy(true);
		}
		refresh();
		return item;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#removeItem(unnamed.Item2)
	 */
	@Override
	public void removeItem(Item2 item) {
		if (popup != null) {
			popup.hide();
			popup = null;
			return;
		}
		items.remove(item.getId());
		if (itemIds.contains(item.getId())) {
			itemIds.remove(itemIds.indexOf(item.getId()));
		}
		if (items.isEmpty() && !itemIds.isEmpty()) {
			setBusy(false);
			refresh();
			return;
		}
		if (items.isEmpty()) {
			itemIds.clear();
			setBusy(false);
		}
		refresh();
	}

	@Override
	public void refresh() {
		if (hoverCard != null) {
			hoverCard.setFilter(currentFilter);
		}
	}

	public void lookupItem(int itemId_) {
		items.get(itemId_);
	}

	/**
	 * @param mouseAnchor
	 */
	public void setAnchor(Component mouseAnchor) {
		assert (anchor == null);
		anchor = mouseAnchor;
		mouseAnchor.addMouseListener(new MousePressedCloser(this));
	}

	public void bindListeners(ArrayList<Viewport2> viewports_) {
		DataListener clearActions = (data) -> {
			if (data.getFlags() == EventType4.EVT_TYPE_MOUSE_PRESSED) {
				hideHover();
			}
		};
		for (Viewport2 v_ : viewports_) {
			v_.addDataListener(clearActions);
		}
	}

	final synchronized void hideHover() {
		if (hoverCard != null) {
			hoverCard.popup.hide();
			hoverCard = null;
		}
	}

	final synchronized void showHover() {
		if (hoverCard != null) {
			hideHover();
			return;
		}
		if (popup != null) {
			popup.hide();
			popup = null;
		}
		hoverCard = createHoverCard();
	}

	private static int nextId() {
		return idCounter.getAndIncrement();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#createClickListener(unnamed.Item2)
	 */
	@Override
	public ActionListener createClickListener(Item2 item) {
		return new ItemClickListener(this, item);
	}

	@Override
	public void showPopup(Item2 item) {
		if (hoverCard != null) {
			return;
		}
		if (popup != null) {
			popup.hide();
			popup = null;
		}
		JFrame mainFrame = AppContext2.getInstance().getFrame();
		ViewMode2.HOVER.setWidth((int) getPopupSize().getWidth());
		Component view = item.getView(ViewMode2.HOVER);
		PopupFactory popupFactory = PopupFactory.getSharedInstance();
		final int popupWidth = (int) popupSize.getWidth();
		view.getPreferredSize();
		mainButton.getPreferredSize();
		int popupX = (int) (mainFrame.getLocationOnScreen().getX() + mainButton.getLocation().getX() + mainButton.getWidth() - popupWidth);
		int popupY = (int) (mainFrame.getLocationOnScreen().getY() + mainFrame.getHeight() - (int) view.getPreferredSize().getHeight() - mainButton.getPreferredSize().getHeight() * 2);
		Box b = Box.createVerticalBox();
		b.add(view);
		b.setMinimumSize(new Dimension(popupWidth, 15));
		b.setMaximumSize(new Dimension(popupWidth, 200));
		Dimension prefSize_ = b.getPreferredSize();
		b.setPreferredSize(new Dimension(popupWidth, (int) prefSize_.getHeight()));
		popup = popupFactory.getPopup(null, b, popupX, popupY);
		popup.show();
	}

	final void updateIcon() {
		if (!isBusy()) {
			mainButton.setIcon(busyIcon);
			mainButton.repaint();
			mainButton.revalidate();
			return;
		}
		mainButton.setIcon(normalIcon);
		if (PickDispatcher.findTimedTask(iconTask) == null)
			PickDispatcher.scheduleTimedTask(iconTask, (long) longDelayNanos, 0);
		mainButton.repaint();
		mainButton.revalidate();
	}

	/**
	 * Toggles the button icon while busy.
	 */
	private void toggleIcon() {
		if (isBusy() && mainButton.getIcon() == busyIcon) {
			mainButton.setIcon(normalIcon);
		} else {
			mainButton.setIcon(busyIcon);
		}
		if (isBusy())
			PickDispatcher.scheduleTimedTask(iconTask, (long) longDelayNanos, 0);
	}

	private void blinkHighlight() {
		List<Integer> ids = new CopyOnWriteArrayList<Integer>(itemIds);
		for (int i : ids) {
			Item2 item = items.get(i);
			if (item == null)
				return;
			Component view = item.getView(ViewMode2.LIST);
			if (!ids.isEmpty() && !blinkState) {
				if (view instanceof JPanel) {
					((JPanel) view).setBackground(highlightColor);
					view.revalidate();
					view.repaint();
				}
			} else {
				if (view instanceof JPanel) {
					((JPanel) view).setBackground(null);
					view.revalidate();
					view.repaint();
				}
			}
		}
		blinkState = !blinkState;
		if (itemIds.isEmpty() || blinkCount > maxBlinks) {
			for (int j : ids) {
				Component view = items.get(j).getView(ViewMode2.LIST);
				if (view instanceof JPanel) {
					((JPanel) view).setBackground(null);
				}
			}
			itemIds.clear();
			blinkCount = 0;
			return;
		}
		blinkCount++;
		PickDispatcher.scheduleTimedTask(highlightTask, (long) shortDelayNanos, 0);
	}

	public boolean isBusy() {
		return busyFlag.get();
	}

	public void setBusy(boolean value_) {
		busyFlag.set(value_);
		updateIcon();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#createFromArgs(java.lang.Object[])
	 */
	@Override
	public Item2 createFromArgs(Object... args) {
		if (args.length == 0) {
			Log.LOG.error(strings[1]);
			return null;
		}
		for (ItemKind2 q : ItemKind2.values()) {
			if (q.tryExecute(args)) {
				// the kinds make tray entries (Reporter), which are not items of this browser
				Log.LOG.warn("No browser item is made for a " + q + " entry");
				return null;
			}
		}
		Log.LOG.error(strings[1]);
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#addFromArgs(java.lang.Object[])
	 */
	@Override
	public Item2 addFromArgs(Object... args) {
		Item2 item_ = createFromArgs(args);
		return addItem(item_);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see unnamed.ActionHandler#copyItem(unnamed.Item2, java.lang.Object[])
	 */
	@Override
	public Item2 copyItem(Item2 item, Object... extraArgs) {
		Item2 copy_ = createFromArgs(extraArgs);
		copy_.setId(item.getId());
		return addItem(copy_);
	}

	@Override
	public Dimension getPopupSize() {
		return ItemBrowser.popupSize;
	}

	@Override
	public Item2 createFromSpec(EventType2 eventType, FileEntry2 fileData) {
		return null;
	}

	@Override
	public void applyFlag(Item2 item, boolean isPinnedFlag_) {
	}

	@Override
	public Item2 mergeItems(Item2 survivor, Item2 item) {
		return null;
	}

	@Override
	public Item2 createButtonItem(String filterKey, String fieldKey, String fieldValue, ActionListener listener) {
		return null;
	}

	public JFrame frame;
	private JButton clearButton;

}
