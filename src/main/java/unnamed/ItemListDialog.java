/*
 * Dialog that lists the items returned by SelectionManager and shows a detail view for the
 * selected one, with a context menu to open, apply or remove an item. The constructor attaches a
 * renderer, a selection handler and a popup mouse adapter to the list, then fills it. populate
 * rebuilds the model and restores a selection, and showDetailPanel swaps the detail component when
 * the selected item changes. Applying an item hands it to SelectionManager as the selection model,
 * which populate uses as the default selection.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog listing items and showing a detail view for the selected one.
 */
public class ItemListDialog extends JDialog implements KeyFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates new dialog.
	 */
	public ItemListDialog(Frame frame, String title, boolean mode) {
		// mode sets whether the dialog is modal.
		super(frame, title, mode);

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new MigLayout("", strings[6], strings[5]));

		this.list = new JList<Item>();

		JScrollPane listPane = new JScrollPane(this.list);
		this.getContentPane().add(listPane, strings[8]);
		this.list.setCellRenderer(new ItemRenderer2());
		this.list.addListSelectionListener(new SelectionHandler(this));
		this.list.addMouseListener(new ListPopupMouseAdapter(this));

		this.setPreferredSize(new Dimension(600, 600));
		// Needs the list created above, since populate reads and replaces its model.
		populate();

		this.setLocationRelativeTo(frame);
	}

	/**
	 * The menu is rebuilt on each call, and the lambdas capture the value selected at that moment.
	 * The method always returns true.
	 */
	protected final boolean showContextMenu(MouseEvent event) {
		Item selectedValue = this.list.getSelectedValue();
		LabeledItem openEntry = new LabeledItem(new Messages(strings[4]), false,  strings[7], () -> openItem(selectedValue));
		LabeledItem applyEntry = new LabeledItem(new Messages(strings[0]), true, strings[9], () -> applyItem(selectedValue));

		List<LabeledItem> entries = new ArrayList<>();
		entries.add(openEntry);
		entries.add(applyEntry);

		// the third entry is offered for box instances only
		if(selectedValue instanceof ResizableBox) {
			ResizableBox box = (ResizableBox) selectedValue;
			LabeledItem removeEntry = new LabeledItem(new Messages(strings[2]), 
					false,  strings[3], ()-> AppContext.getInstance().remove(box));
			entries.add(removeEntry);
		}

		// The menu opens at the event point, in the list's coordinates.
		new ClickContext(this.list, Displayable.of(entries), event.getPoint(), false)
		.openMenu();

		return true;
	}

	/**
	 * Boxes are added to DataSet at the current selection's node and their own position; named
	 * entities get a new box there. With p set, a box that is also a NamedEntity takes both steps.
	 * The final apply uses the list's selection, which may differ from object.
	 */
	protected void openItem(Item object) {
		Item3 sel = SelectionManager.getCurrentSelection();
		String[] p = SettingsDialog3.getStrings();

		ItemNode anchor = sel.getNode();
		if(object instanceof ResizableBox) {
			ResizableBox box = (ResizableBox) object;
			DataSet.add(box, anchor, box.getPosition());
			if(p==null) {
				applySelection();
				return;
			}
		}
		if(object instanceof NamedEntity) {
			NamedEntity e = (NamedEntity)object;
			ResizableBox.create(e, anchor);
		}
		applySelection();
	}

	/**
	 * Displays dialog.
	 */
	public void showModal() {	
		// Registered with AppContext while shown; for a modal dialog setVisible blocks, so the
		// registration covers the whole display.
		AppContext.getInstance().add(this);	
		setVisible(true);	
		AppContext.getInstance().remove(this);	
	}

	/**
	 * Populates list.
	 */
	void populate() {
		String[] p = SettingsDialog3.getStrings();

		Item selected = null;

		// save current selection so it can be re-selected
		if (!this.list.isSelectionEmpty()) {
			selected = this.list.getSelectedValue();
		}

		// Read before the model is replaced; it picks the default selection when none is kept.
		NamedEntity selectedItem = SelectionManager.getInstance().getSelectionModel();

		Item[] items = SelectionManager.getItems(true);

		DefaultListModel<Item> model = new DefaultListModel<Item>();

		int i = 0;
		// Either way every element of items is added; with p set, the first is taken before the
		// loop.
		if(p!=null)
			model.addElement(items[i++]);
		for(int l=items.length; i<l; i++) {
			model.addElement(items[i]);
		}

		this.list.setModel(model);

		// re-select the previously selected item
		if (selected == null) {
			// otherwise select the entry of the current selection model
			for (int index=0;; index++) {
				// With p null the scan returns at the first match; otherwise it runs to the end
				// and the last match stays selected. For items [A, B, A] matching A, that gives
				// index 0 or index 2.
				if((p==null || index > 0) && index >= this.list.getModel().getSize()) {
					return;
				}

				if(selectedItem.equals(this.list.getModel().getElementAt(index))) {
					this.list.setSelectedIndex(index);
					if(p==null)
						return;
				}
			}
		} else {
			this.list.setSelectedValue(selected, false);

			return;
		}
	}

	private void showDetailPanel() {
		Accessor item = this.list.getSelectedValue();

		// Compared by reference, so reselecting the shown item keeps its view, and an empty
		// selection leaves the old view in place.
		if(currentItem!=item && item!=null) {

			Container contentPane = this.getContentPane();

			if (this.detailView!=null) {
				contentPane.remove(this.detailView);
			}

			this.currentItem = item;

			this.detailView = Views.create(this.currentItem);
			contentPane.add(this.detailView, strings[1]);
			// pack resizes the dialog to fit the new view before the container is laid out and
			// redrawn.
			pack();
			contentPane.validate();
			contentPane.repaint();
		}
	}

	final void applySelection() {
		applyItem(this.list.getSelectedValue());
	}

	/**
	 * updateUI rebuilds the list's UI delegate so every cell is rendered again against the new
	 * selection model.
	 */
	private void applyItem(Item item) {
		SelectionManager.getInstance().selectModel(item);
		this.list.updateUI();
	}

	final void refreshDetail() {
		showDetailPanel();
	}

	@Override
	public boolean matchesKey(KeyEvent event) {
		// The dialog claims no key events.
		return false;
	}

	public void refresh() {
		// The list is rebuilt first, so the detail view follows the restored selection.
		populate();
		refreshDetail();
	}

	//#region Constants and fields

	
  private static final String[] strings;
  static {
      // Same two-part scheme as in DateTimeDialog, with ten entries and its own keys and masks.
      String[] decoded = new String[10];
      int decodedIdx = 0;
      String encoded = "";
      int len = encoded.length();
      char dchunk = 0x0028;
      int key = 71;
      int encodedIdx = -1;
      boolean lastPart = false;
      if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
          encodedIdx++;
          final char[] marr = encoded.substring(encodedIdx, encodedIdx + dchunk).toCharArray();
          int i = 0;
          // the first character is always processed, even for empty chunks
          do {
              int mask;
              switch (i % 7) {
                  case 0: mask = 103; break;
                  case 1: mask = 97; break;
                  case 2: mask = 94; break;
                  case 3: mask = 25; break;
                  case 4: mask = 82; break;
                  case 5: mask = 123; break;
                  default: mask = 42; break;
              }
              marr[i] ^= key ^ mask;
          } while (++i < marr.length);
          decoded[decodedIdx++] = new String(marr).intern();
          if ((encodedIdx += dchunk) < len) {
              dchunk = encoded.charAt(encodedIdx);
              continue;
          }
          if (lastPart) {
              break;
          }
          // second part uses its own key and first chunk length
          lastPart = true;
          encoded = "";
          len = encoded.length();
          dchunk = 0x000D;
          key = 99;
          encodedIdx = -1;
      }
      strings = decoded;
  }



	/** The list of objects presented */
	JList<Item> list;

	/**
	 * Component currently shown beside the list; removed before a replacement is added.
	 */
	private JComponent detailView;

	/**
	 * Item whose detail view is shown.
	 */
	private Accessor currentItem;

	//#endregion Constants and fields

}
