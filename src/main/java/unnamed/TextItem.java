/*
 * Messages subclass holding literal text that toString returns unchanged and isText reports as
 * true; the Messages constructor copies only the text field.
 */
package unnamed;

public class TextItem extends Messages {
	public static final TextItem EMPTY = new TextItem("");

	public TextItem(String text) {
		this.text = text;
	}

	public TextItem(Messages messages) {
		this.text = messages.text;
	}

	@Override
	public String toString() {
		return this.text;
	}

	@Override
	public boolean isText() {
		return true;
	}
}
