package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The editor of the project combo box: it shows a project profile by its title and gives the text
 * typed (the folder of a project), or the folder of the profile shown.
 */
class ProjectComboEditor extends BasicComboBoxEditor {

	private Object item;

	@Override
	public void setItem(Object anObject) {
		item = anObject;
		editor.setText(anObject instanceof BookRecord profile ? profile.getTitle() : anObject == null ? "" : anObject.toString());
	}

	@Override
	public Object getItem() {
		String text = editor.getText();
		if (item instanceof BookRecord profile && text.equals(profile.getTitle())) {
			return profile.getRootPath().toString();
		}
		return text;
	}
}
