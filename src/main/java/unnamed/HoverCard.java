package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * The card of an {@link ItemBrowser} that lists its items (the ones that match the browser's filter) in a popup
 * above the browser's button. The list is rebuilt lazily, when the card is laid out after a change.
 */
public class HoverCard {
	/** What the next layout of the card has to do. */
	static final class State {
		/** Whether the list must be rebuilt. */
		boolean dirty = true;
		/** The items to show after the next layout. */
		final List<Item2> pending = new ArrayList<>();
		private final HoverCard card;

		State(HoverCard card) {
			this.card = card;
		}

		/** Collects the items that match the filter. */
		void prepare() {
			pending.clear();
			Cache cache = card.cache;
			cache.items.clear();
			cache.items.addAll(card.owner.items.values());
			String filter = card.filter == null ? "" : card.filter.toLowerCase(Locale.ROOT);
			for (Item2 item : cache.items) {
				if (item != null && (filter.isEmpty()
						|| String.valueOf(item.getDisplayName()).toLowerCase(Locale.ROOT).contains(filter))) {
					pending.add(item);
				}
			}
		}

		/** Marks the list as up to date. */
		void commit() {
			dirty = false;
		}
	}

	/** The items the card was last built from. */
	static final class Cache {
		final List<Item2> items = new ArrayList<>();

		/** Forgets the items, so that the next layout collects them again. */
		void reset() {
			items.clear();
		}
	}

	final ItemBrowser owner;
	final List<JLabel> labels = new ArrayList<>();
	/** The list of item labels. */
	final JPanel panel = new JPanel();
	/** The content of the popup: the list and the clear button. */
	final LayoutBox container;
	final Popup popup;
	private final State state = new State(this);
	private final Cache cache = new Cache();
	private String filter = "";

	public HoverCard(ItemBrowser owner) {
		this.owner = owner;
		this.container = new LayoutBox(this, BoxLayout.Y_AXIS);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(panel), BorderLayout.CENTER);
		JButton clear = new JButton();
		clear.addActionListener(new HoverCardClearListener(this));
		content.add(clear, BorderLayout.SOUTH);
		container.add(content);
		Dimension size = ItemBrowser.popupSize != null ? ItemBrowser.popupSize : new Dimension(300, 200);
		container.setPreferredSize(size);
		Point location = popupLocation(size);
		popup = PopupFactory.getSharedInstance().getPopup(owner.mainButton, container, location.x, location.y);
		popup.show();
	}

	static State state(HoverCard card) {
		return card.state;
	}

	static Cache cacheOf(HoverCard card) {
		return card.cache;
	}

	/** Shows only the items whose name contains {@code text} (ignoring case); all of them for an empty text. */
	public void setFilter(String text) {
		filter = text == null ? "" : text;
		state.dirty = true;
		container.revalidate();
		container.repaint();
	}

	/** Shows the given items, one label each. */
	void applyPending(List<Item2> items) {
		panel.removeAll();
		labels.clear();
		for (Item2 item : items) {
			JLabel label = new JLabel(String.valueOf(item.getDisplayName()));
			labels.add(label);
			panel.add(label);
		}
		panel.revalidate();
		panel.repaint();
	}

	private Point popupLocation(Dimension size) {
		JButton button = owner.mainButton;
		if (!button.isShowing()) {
			return new Point(0, 0);
		}
		Point p = button.getLocationOnScreen();
		return new Point(p.x + button.getWidth() - size.width, p.y - size.height);
	}
}
