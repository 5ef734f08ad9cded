/*
 * Edits a ModifierMask through one combo box for a mode index and four option check boxes. buildUi
 * creates the controls, and loadFromSettings then copies the held mask into them. saveToSettings
 * writes the controls back into that same mask, while setSettings shows another mask's values
 * without changing the held one. Every user change to a control runs the optional callback through
 * notifyChanged. sameAs compares two panels by what their controls show, not by their masks.
 */
package unnamed;

import app.keys.ModifierMask;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** 
 * Panel with a mode selection box and four option check boxes.
 */
public
class SettingsPanel3 extends JPanel {

	private static final long serialVersionUID = -6351478280801270029L;
	private static final int SETTINGS_GAP = 6;
	
	private JLabel label;
	/**
	 * This is required non-null; getSettings returns this same object, and saveToSettings writes
	 * into it.
	 */
	protected final @TypeUseAnnotation ModifierMask settings;

	protected JCheckBox firstCheck;
	protected JCheckBox secondCheck;
	protected JCheckBox thirdCheck;
	protected JCheckBox fourthCheck;
	protected JComboBox<String> comboBox;
	/**
	 * This may be null, in which case notifyChanged does nothing.
	 */
	protected final @TypeUseAnnotation Runnable callback;
	
	public @TypeUseAnnotation ModifierMask getSettings(){
		return settings;
	}
	/** @callback - set to null to disable callback. */
	 SettingsPanel3(final @TypeUseAnnotation ModifierMask settingsIn, final @TypeUseAnnotation String str, final @TypeUseMarker Runnable callback) {
		super(new MigLayout(strings[12], strings[4], 
				strings[6]));
		this.settings = Objects.requireNonNull(settingsIn);
		this.callback = callback;

		// Runs after settings is assigned, because loadFromSettings at the end of buildUi reads
		// it.
		buildUi(str);
	}

	/**
	 * Being final, this method cannot be overridden, so subclasses cannot change what the
	 * constructor runs.
	 */
	protected final void buildUi(final String str) {
		label = new JLabel(str);
		add(label, strings[2]);
		// createComboBox also stores the box in the comboBox field, which loadFromSettings needs.
		add(createComboBox());

		firstCheck = new JCheckBox(strings[3]);
		firstCheck.addActionListener(e -> notifyChanged());
		add(firstCheck);

		secondCheck = new JCheckBox(strings[8]);
		secondCheck.addActionListener(e -> {
			notifyChanged();
		});
		add(secondCheck);
		
		thirdCheck = new JCheckBox(strings[5]);
		thirdCheck.addActionListener(e -> notifyChanged());
		add(thirdCheck);
		
		fourthCheck = new JCheckBox(strings[14]);
		fourthCheck.addActionListener(e -> notifyChanged());
		add(fourthCheck);

		loadFromSettings();
	}
	

	public final boolean loadFromSettings() {
		// The mask's first set index becomes the combo index. JComboBox fires its action listeners
		// on a programmatic selection, so this line can reach notifyChanged, while setSelected on
		// check boxes fires none.
		comboBox.setSelectedIndex(settings.firstSetIndex());
		firstCheck.setSelected(settings.isFirstOption());
		secondCheck.setSelected(settings.isSecondOption());
		thirdCheck.setSelected(settings.isThirdOption());
		fourthCheck.setSelected(settings.isFourthOption());
		return true;
	}
	
	public final boolean saveToSettings() {
		// The combo index is written back through setButton, and both methods return true on every
		// path.
		settings.setButton(comboBox.getSelectedIndex(), true, true);

		settings.setFirstOption(firstCheck.isSelected());
		settings.setSecondOption(secondCheck.isSelected());
		settings.setThirdOption(thirdCheck.isSelected());
		settings.setFourthOption(fourthCheck.isSelected());
		return true;
	}

	protected void notifyChanged() {
		if(callback != null){
			callback.run();
		}
	}

	private JComboBox<String> createComboBox() {
		comboBox = new JComboBox<>();
		comboBox.addItem(Messages.get(strings[1]));
		comboBox.addItem(Messages.get(strings[7]));
		WithdrawDialog.getStrings();
		comboBox.addItem(Messages.get(strings[13]));
		comboBox.addItem(Messages.get(strings[10]));
		final String deviceLabel = Messages.get(strings[0]);
		// Adds three formatted entries for i = 4, 5 and 6 after the four fixed items, giving seven
		// items at indices 0 to 6.
		for(int i=4; i <= 6; i++){
			comboBox.addItem(String.format(strings[11], deviceLabel, i));
		}
		// The listener is attached after the items are added, so filling the box triggers no
		// callback.
		comboBox.addActionListener(e -> {
			notifyChanged();
		});
		return comboBox;
	}

	/**
	 * @return true if both panels show the same settings
	 */
	boolean sameAs(final @TypeUseMarker SettingsPanel3 other) {
		// JPanel does not override equals, so this is an identity test; a null other is false here
		// and is then rejected below.
		if(Objects.equals(this, other)) {
			return true;
		}
		if(other == null) {
			return false;
		}
		// Two panels with different masks still count as the same when all five controls match.
		if(comboBox.getSelectedIndex() == other.comboBox.getSelectedIndex()
				&& firstCheck.isSelected() == other.firstCheck.isSelected()
				&& secondCheck.isSelected() == other.secondCheck.isSelected()
				&& thirdCheck.isSelected() == other.thirdCheck.isSelected()
				&& fourthCheck.isSelected() == other.fourthCheck.isSelected()
		) {
			return true;
		}
		return false;
	}

	public void setHighlighted(final boolean highlighted) {
		// Passing false restores the label to the panel's own foreground colour.
		label.setForeground(highlighted ? Color.RED : this.getForeground());
	}
	
	public void setSettings(final ModifierMask s) {
		final var flags = WithdrawDialog.getStrings();
		if (s == null) {
			// A null mask resets the panel to mode 0 with all four options unchecked.
			comboBox.setSelectedIndex(0);
			firstCheck.setSelected(false);
			secondCheck.setSelected(false);
			thirdCheck.setSelected(false);
			fourthCheck.setSelected(false);
		} else {
			final int m = s.firstSetIndex();
			// An index at or beyond the item count, e.g. m = 9 with seven items, is logged and
			// replaced by mode 0.
			if (m<comboBox.getItemCount()) {
				comboBox.setSelectedIndex(m);
				if (flags != null) {
					Log.info(strings[9], m);
					comboBox.setSelectedIndex(0);
				}
			} else {
				// unknown mode - revert to default instead
				Log.info(strings[9], m);
				comboBox.setSelectedIndex(0);
			}
			firstCheck.setSelected(s.isFirstOption());
			secondCheck.setSelected(s.isSecondOption());
			thirdCheck.setSelected(s.isThirdOption());
			fourthCheck.setSelected(s.isFourthOption());
		}
	}
	
	private static final String[] strings;
	static{
		/* Decodes the string table. */
		final String[] decoded = new String[15];
		// This uses the same segment decoding as above, with its own masks, initial lengths and
		// keys for the two passes.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = (char)25;
		int index = -1;
		int key = 31;
		boolean second = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			index++;
			final char[] chars = data.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				final int mask;
				switch (pos % 7) {
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 61;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			index += partLength;
			if (index < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (second) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = (char)25;
			index = -1;
			key = 43;
			second = true;
		}
		strings = decoded;
	}
}
