/*
 * Combo box editor for font names whose text field uses an AutoCompleteDocument. findMatch returns
 * the first name in the owner's list that starts with the typed text, ignoring case, or null when
 * none does.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

class FontEditor extends BasicComboBoxEditor {
	String findMatch(String s) {

		Iterator<String> it = this.model.fontNames.iterator();

		while (it.hasNext()) {
			String element = it.next();

			if (element.toLowerCase().startsWith(s.toLowerCase())) {
				return element;
			}
		}
		return null;
	}

	public void replaceSelection(String aValue) {
		JTextField editor = this.editor;
		AutoCompleteDocument doc = (AutoCompleteDocument) editor.getDocument();
		try {
			Caret caret = editor.getCaret();
			// Dot and mark may lie on either side of each other, so min and max give the
			// selection's start and length; an empty selection inserts at the caret.
			int p0 = Math.min(caret.getDot(), caret.getMark());
			int p1 = Math.max(caret.getDot(), caret.getMark());
			doc.replace(p0, p1 - p0, aValue, null);
		} catch (BadLocationException e) {
			Log.LOG.debug(Log.stackTrace(e));
		}
	}

	final FontComboBox model;

	FontEditor(FontComboBox model) {
		this.model = model;
		editor.setDocument(new AutoCompleteDocument(this));
		if (model.fontNames.size() > 0)
			editor.setText(model.fontNames.get(0).toString());
	}
}
