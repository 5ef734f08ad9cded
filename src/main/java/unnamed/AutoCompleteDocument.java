package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * The text of a font combo box's editor: what is typed is completed to the first font name that
 * starts with it, the completed part selected so that typing on replaces it.
 */
class AutoCompleteDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	final FontEditor owner;

	AutoCompleteDocument(FontEditor owner) {
		this.owner = owner;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text == null || text.isEmpty()) {
			return;
		}
		super.insertString(offset, text, attributes);
		String typed = getText(0, getLength());
		String match = owner.findMatch(typed);
		if (match == null) {
			return;
		}
		super.remove(0, getLength());
		super.insertString(0, match, attributes);
		if (owner.getEditorComponent() instanceof JTextComponent) {
			JTextComponent field = (JTextComponent) owner.getEditorComponent();
			int caret = Math.min(offset + text.length(), match.length());
			field.setCaretPosition(match.length());
			field.moveCaretPosition(caret);
		}
	}
}
