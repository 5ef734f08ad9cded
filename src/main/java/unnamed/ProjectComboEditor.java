package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The editor of the project combo box: it shows a project profile by its title and gives the text
 * typed (the name or folder of a new project).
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
			return profile;
		}
		return text;
	}
}
