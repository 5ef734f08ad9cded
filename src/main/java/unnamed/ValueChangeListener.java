package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the new value of a transform control panel's field in the panel's label; the field itself stays.
 */
class ValueChangeListener implements ChangeListener {

	final TransformControlPanel owner;

	ValueChangeListener(TransformControlPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateLabel();
	}
}
