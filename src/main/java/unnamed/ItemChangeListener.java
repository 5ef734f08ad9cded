package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Follows the choice of a name in a record search window: the markers offered in the window's
 * second marker list become those of the category of the chosen key.
 */
class ItemChangeListener implements ActionListener {

	final RecordSearchFrame window;

	ItemChangeListener(RecordSearchFrame window) {
		this.window = window;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent event) {
		if (window.twoCombo == null || window.nameCombo == null) {
			return;
		}
		String name = (String) window.nameCombo.getSelectedItem();
		CameraKey key = name != null ? window.itemMap.get(name) : null;
		Category3 category = key != null ? key.getCategory() : null;
		List<Marker3> markers = category != null ? category.getMarkers() : null;
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
		window.twoEntries.clear();
		if (markers != null) {
			for (Marker3 marker : markers) {
				model.addElement(marker.getLabel());
				window.twoEntries.put(marker.getLabel(), marker);
			}
		}
		window.twoCombo.setModel(model);
	}
}
