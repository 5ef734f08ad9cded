/*
 * Shows a modal, non-resizable language chooser that switches the message locale live as the user
 * picks from the combo box, and on OK stores the choice and reloads the host layout. The
 * constructor builds the whole UI and sets ready last, so the combo listener ignores selection
 * events fired during setup. Escape runs cancel, which restores the language the dialog opened
 * with. Call populateLanguages after construction to preselect that language; callers read
 * accepted and selectedLanguage once the modal dialog returns.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DialogHostB extends JDialog {

	private static final long serialVersionUID = 2689925427179519182L;

	/**
	 * Registered for the Escape key in the constructor, so Escape behaves like cancel.
	 */
	ActionListener escapeAction = this::onEscape;
	JFrame owner;
	ComponentHost context;
	private PathResolver prefs;
	private LanguageComboBox languageCombo;
	private boolean ready = false;
	private JDialog dialog;
	private JButton okButton;
	/**
	 * cancel asks for confirmation only while this is true; confirm and a confirmed cancel reset
	 * it.
	 */
	boolean dirty = false;
	private JCheckBox showAgainBox;
	private String initialLanguage = "";
	public String selectedLanguage = "";
	public boolean accepted = false;
	/**
	 * Filled once by the static block; the indexes used below select titles, message keys and
	 * layout constraints.
	 */
	private static final String[] strings;

	// Decodes the packed string table of this dialog.
	static {
		String[] decoded = new String[17];
		int count = unpack(decoded, 0, "", '\u0010', 9);
		unpack(decoded, count, "", '\r', 78);
		strings = decoded;
	}

	/**
	 * Cuts packed into runs: the first run is firstLength chars long, and each later run is
	 * preceded by one char giving its length. Each char is XORed with key ^ mask(index), with
	 * index restarting at zero for every run. Returns the next free slot so a second call
	 * continues the fill; an empty input fills the rest of target and returns its length.
	 */
	private static int unpack(String[] target, int start, String packed,
			char firstLength, int key) {
		if (packed.isEmpty()) {
			java.util.Arrays.fill(target, start, target.length, "");
			return target.length;
		}
		int count = start;
		int length = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length)
					.toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

	/**
	 * The mask repeats every seven positions, e.g. index 8 gives 8 % 7 = 1 and returns 83.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 113;
		case 1:
			return 83;
		case 2:
			return 81;
		case 3:
			return 62;
		case 4:
			return 93;
		case 5:
			return 83;
		default:
			return 31;
		}
	}

	public DialogHostB(ComponentHost context, Frame owner,
			String selectedLanguage) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setType(Window.Type.UTILITY);
		setResizable(false);

		dialog = this;
		setSize(278, 175);

		this.context = context;
		if (this.context != null) {
			this.owner = this.context.getFrame();
		}
		// An explicit owner overrides the context's frame; it must be a JFrame or the cast throws
		// ClassCastException.
		if (owner != null) {
			this.owner = (JFrame) owner;
		}
		this.initialLanguage = selectedLanguage;
		this.selectedLanguage = initialLanguage;

		addWindowListener(new CloseActionListener(this));
		addComponentListener(new DialogRelocatingListener(this));
		this.addWindowFocusListener(new DialogFocusListener(this));

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.rootPane.registerKeyboardAction(escapeAction, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		if (this.context != null) {
			this.prefs = this.context.getSettings();
		}
		setTitle(Messages2.text(strings[16]));
		getContentPane().setLayout(
				new MigLayout("", strings[14], strings[2]));

		this.languageCombo = new LanguageComboBox();
		languageCombo.addActionListener(e -> {
			if (ready) {
				// Element 2 of the selected String[] item is taken as the locale code.
				this.selectedLanguage = ((String[]) languageCombo.getSelectedItem())[2];
				Locale locale = new Locale(this.selectedLanguage);
				Messages2.setLocale(locale);
				Options.setLocales(locale);
				refreshTexts();
			}
		});
		getContentPane().add(this.languageCombo, strings[15]);

		showAgainBox = new JCheckBox(Messages2.text(strings[12]));
		getContentPane().add(showAgainBox, strings[4]);
		showAgainBox.setSelected(true);

		okButton = new JButton(Messages2.text(strings[1]));
		getContentPane().add(okButton, strings[11]);

		okButton.addActionListener(e -> confirm());
		okButton.setIcon(IconLoader.load(strings[0], strings[10], 12));
		okButton.setActionCommand(strings[7]);
		// Wrap the original border with extra horizontal padding.
		Border border = okButton.getBorder();
		Border margin = new EmptyBorder(2, 20, 2, 20);
		okButton.setBorder(margin);
		okButton.setBorder(new CompoundBorder(border, margin));
		// Enter triggers OK.
		getRootPane().setDefaultButton(okButton);
		ready = true;
	}

	private void refreshTexts() {
		String title = Messages2.text(strings[8]);
		dialog.setTitle(title);
		showAgainBox.setText(Messages2.text(strings[5]));
		okButton.setText(Messages2.text(strings[6]));
	}

	private void confirm() {
		onHide();
		// Without a context, prefs stays null and the language is not saved.
		if (prefs != null) {
			PathResolver.saveLanguage(selectedLanguage);
			prefs.apply();
		}
		this.dirty = false;
		accepted = true;
		setVisible(false);
		if (this.context != null) {
			this.context.getHost().reloadLayout();
		}
	}

	final void cancel() {
		String[] locales = SettingsDialog3.getStrings();
		// Defaults to YES so a clean dialog closes without asking. OK_OPTION has the same value as
		// YES_OPTION, so OK in the prompt also reverts. Closing the prompt returns CLOSED_OPTION,
		// which matches neither branch.
		int result = JOptionPane.YES_OPTION;
		if (dirty) {
			String message = Messages2.text(strings[9]);
			String title = Messages2.text(strings[3]);
			result = JOptionPane.showConfirmDialog(dialog, message, title,
					JOptionPane.OK_CANCEL_OPTION);
		}
		if (result == JOptionPane.CANCEL_OPTION) {
			// Keeps the dialog open after the user declines to discard.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			if (locales == null) {
				return;
			}
		}
		if (result == JOptionPane.YES_OPTION) {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.dirty = false;
			selectedLanguage = initialLanguage;
			Locale selected = new Locale(initialLanguage);
			Messages2.setLocale(selected);
			Options.setLocale(selected);
			accepted = false;
			setVisible(false);

			if (this.context != null) {
				this.context.getHost().reloadLayout();
			}
		}
	}

	private void onHide() {
	}

	final void populateLanguages() {
		// An empty starting language falls back to strings[13] before the combo is selected.
		if (initialLanguage.equals("")) {
			initialLanguage = strings[13];
		}
		this.languageCombo.selectByCode(initialLanguage);

	}

	private void onEscape(ActionEvent action) {
		this.cancel();
	}

}
