package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tells a transform control panel that the value of its field changed.
 */
class ValueChangeListener implements ChangeListener {

	final TransformControlPanel owner;

	ValueChangeListener(TransformControlPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.onValueChanged(null, e.getSource());
	}
}
