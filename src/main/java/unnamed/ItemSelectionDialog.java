/*
 * Builds a modal dialog that lists the choices of an Item3 model in a table, preselects the
 * model's current choice and writes the picked row back when OK is pressed. The constructor fills
 * the table from getChoices, wires Escape, Cancel and OK to cancel or confirm, and registers the
 * dialog as a key filter with AppContext2; dispose removes that filter again. Text for the title,
 * layouts, font and icons comes from a static table that the static initializer rebuilds by XOR.
 * After a modal show returns, isConfirmed tells whether the dialog ended through confirm.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class ItemSelectionDialog extends JDialog implements DataListener2, KeyFilter {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPanel tablePanel;
	private JLabel headerLabel;
	private JLabel infoLabel;
	private Item3 model;
	private ItemTable2 table;
	ActionListener cancelListener = this::onEscape;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	/**
	 * Set to true only by confirm and back to false by cancel; closing the window through its
	 * frame leaves it unchanged.
	 */
	private boolean confirmed = false;
	/**
	 * Filled once by the static initializer with 27 entries; the constructor reads them by index.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[27];
		int count = 0;
		// two blobs of length-prefixed chunks, each blob masked with its own key
		String blob = "";
		int blobLength = blob.length();
		// Only the first chunk's length is given here; every later length is read from the
		// character just after the previous chunk, which is why pos is advanced once more at the
		// top of the loop to skip that length character.
		int chunkLength = '\u0011';
		int key = 15;
		boolean lastBlob = false;
		int pos = -1;
		// Each pass decodes one chunk into the next slot; when a blob runs out, the loop switches
		// once to the second blob with its own starting length and key, and stops when that blob
		// ends.
		if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			decoded[count++] = decode(blob.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			lastBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = '\r';
			key = 85;
			pos = -1;
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with the key combined with a 7-entry mask chosen by position: with
	 * key 15, index 8 uses mask[1], so that character is XORed with 15 ^ 62 = 49. XOR undoes
	 * itself, so the same call masks and unmasks. The do-while reads index 0 before testing the
	 * length, so the input needs at least one character.
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int[] mask = {55, 62, 126, 105, 44, 26, 29};
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public ItemSelectionDialog(@TypeUseAnnotation Item3 model, @TypeUseMarker Window parent) {
		// APPLICATION_MODAL makes setVisible(true) block the caller until dispose, so isConfirmed
		// can be read right after that call.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(Messages2.get(strings[9]));
		// Any exception while building the content is logged with its message only and swallowed,
		// so the caller may get a partly built dialog.
		try {
			{
				this.model = model;

				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				// WHEN_IN_FOCUSED_WINDOW lets Escape reach cancel whichever child holds focus.
				rootPane.registerKeyboardAction(cancelListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

				this.setSize(666, 418);
				this.getContentPane().setLayout(new MigLayout(strings[14],strings[16], strings[7]));
				this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				getContentPane().add(this.contentPanel, strings[22]);
				this.contentPanel.setLayout(new MigLayout(strings[11], strings[4], strings[26]));

				headerLabel = new JLabel(Messages2.get(strings[15]));
				headerLabel.setFont(new Font(strings[8], Font.BOLD, 12));
				this.contentPanel.add(headerLabel, strings[10]);

				tablePanel = new JPanel();
				tablePanel.setBounds(0, 115, 584, 326);
				this.contentPanel.add(tablePanel, strings[18]);
				tablePanel.setLayout(new MigLayout(strings[11], strings[7], strings[13]));

				JScrollPane scrollPane = new JScrollPane();
				tablePanel.add(scrollPane, strings[25]);

				table = new ItemTable2();
				scrollPane.setViewportView(table.getTable());

				infoLabel = new JLabel(strings[1]);
				this.contentPanel.add(infoLabel, strings[24]);

				{
					ListSelectionModel selectionModel = table.getTable().getSelectionModel();
					selectionModel.addListSelectionListener(createSelectionListener());
				}

				{
					TableColumnModel cmodel = table.getTable().getColumnModel();

					cmodel.getColumn(Columns.activeColumn.getIndex())
							.setPreferredWidth(30);
					cmodel.getColumn(Columns.inDataSysColumn.getIndex()).setPreferredWidth(30);
					cmodel.getColumn(Columns.itemNameColumn.getIndex()).setPreferredWidth(100);
					cmodel.getColumn(Columns.nameColumn.getIndex()).setPreferredWidth(100);
					cmodel.getColumn(Columns.commentColumn.getIndex()).setPreferredWidth(100);
					// Clicking a column header sorts the rows, so the order on screen may then
					// differ from the insertion order used below.
					table.getTable().setAutoCreateRowSorter(true);
				}
				this.setLocationRelativeTo(parent);
				/* Setup model */

				{
					// Finds the row whose key and value are the very objects held by the model's
					// current choice, so it can be preselected.
					Pair selectedItem = model.getChoice();
					int selectedItemIdx = -1;

					List all = model.getChoices();
					if (!CollectionUtil.isEmpty(all)) {
						for (int i = 0; i < all.size(); ++i) {
							Pair item = (Pair) all.get(i);

							table.addRow(item);

							if (selectedItem != null) {
								// Compares with ==, so a choice that is equal but a distinct
								// instance does not match; if several rows match, the last index
								// wins.
								if (item.getKey() == selectedItem.getKey()
										&& item.getValue() == selectedItem.getValue()) {
									selectedItemIdx = i;
								}
							}
						}
					}
					// Called even when nothing matched, in which case the index is -1.
					table.select(selectedItemIdx);
				}

				/* buttons */
				this.buttonPanel = new JPanel();
				contentPanel.add(buttonPanel, strings[0]);
				buttonPanel.setLayout(new MigLayout(strings[11], strings[2], strings[7]));

				cancelButton = new JButton(Messages2.get(strings[3]));
				cancelButton.addActionListener(this::onCancelClicked);
				cancelButton.setIcon(IconLoader.load(strings[6], strings[21], 16));
				buttonPanel.add(cancelButton, strings[19]);

				okButton = new JButton(Messages2.get(strings[5]));
				okButton.addActionListener(this::onOkClicked);
				okButton.setIcon(IconLoader.load(strings[12], strings[17], 16));
				buttonPanel.add(okButton, strings[23]);

				// Paired with the removal in dispose; skipped if an earlier step threw.
				AppContext2.getInstance().addKeyFilter(this);
			}
		} catch (Exception xe) {
			Log.LOG.error(strings[20], xe.getMessage());
		}
	}

	private ListSelectionListener createSelectionListener() {
		return this::onSelectionEvent;
	
	}

	protected void onSelectionChanged() {
		table.getTable().getSelectedRow();
	}

	public void cancel() {
		this.confirmed = false;
		this.dispose();
	}

	/**
	 * The choice is stored and the application refreshed before confirmed is set and the window
	 * disposed, so a caller released from the modal show finds the new choice already in the
	 * model.
	 */
	public void confirm() {
		this.model.setChoice(this.table.getSelectedEntry());
		AppContext.getInstance().refresh();
		this.confirmed = true;
		this.dispose();
	}


	@Override
	public void onPathChanged(ValueTriple tr) {
		table.refresh();
	}

	/**
	 * Answers true for every key event.
	 */
	@Override
	public boolean matchesKey(KeyEvent e) {
		return true;
	}
	
	/**
	 * Unregisters the key filter added in the constructor before releasing the window; both cancel
	 * and confirm end here.
	 */
	@Override
	public void dispose() {
		AppContext2.getInstance().removeKeyFilter(this);
		super.dispose();
	}
	
	private void onEscape(ActionEvent e) {
		cancel();
	}
	
	private void onCancelClicked(ActionEvent e) {
		cancel();
	}
	
	private void onOkClicked(ActionEvent e) {
		confirm();
	}
	
	/**
	 * Ignores the intermediate events sent while a selection is still being dragged and reacts
	 * only to the final one.
	 */
	private void onSelectionEvent(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting()) {
			onSelectionChanged();
		}
	}
}
