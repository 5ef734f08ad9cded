/*
 * Editor that shows a BookRecord's root path; any other item leaves the text unchanged.
 */
package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class ItemComboBoxEditor extends BasicComboBoxEditor {
	@Override
	public void setItem(Object anObject) {
		if (anObject instanceof BookRecord) {
			BookRecord bm = (BookRecord) anObject;
			editor.setText(bm.getRootPath().toString());
		}
	}
}
