/*
 * Serves fixed menu items to a combo box, and on each non-null selection either pushes the chosen
 * item's settings into the owning panel or refreshes the panel when a separator is chosen.
 */
package unnamed;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;

public class SelectableComboBoxModel extends DefaultComboBoxModel<MenuItem2> {

	private static final long serialVersionUID = 6799329061698469646L;

	public SelectableComboBoxModel(MouseSettingsPanel owner, MenuItem2[] items) {
		super(items);
		this.owner = owner;
	}

	@Override
	public MenuItem2 getSelectedItem() {
		return (MenuItem2) super.getSelectedItem();
	}

	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		if (item != null) {
			// A null selection clears the choice without touching the panel.
			applySelection();
		}
	}

	private void applySelection() {
		// The selection is read back from owner.modeCombo, not taken from the item argument.
		MenuItem2 selected = (MenuItem2) owner.modeCombo.getSelectedItem();

		if (selected == null) {
			return;
		}

		if (selected instanceof SeparatorItem2) {
			owner.refresh();
			return;
		}

		Map<PropertyKey2, String> settings = selected.getSettings();

		settings.forEach((k, v) -> {
			owner.setSetting(k, v);
		});
	}

	final MouseSettingsPanel owner;
}
