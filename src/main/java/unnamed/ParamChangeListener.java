package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moves the camera parameter of a range of a {@link ParameterFrame} with its slider: the first three ranges
 * are the offsets along x, y and z, the fourth the rotation (in degrees), the fifth the scale across (x and y)
 * and the sixth the scale along z (both in percent); the slider's start value stands for no change.
 */
class ParamChangeListener implements ChangeListener {
	final ParameterFrame owner;
	private final int start;
	private final ParamRange range;

	ParamChangeListener(ParameterFrame owner, int start, ParamRange range) {
		this.owner = owner;
		this.start = start;
		this.range = range;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JSlider slider = (JSlider) e.getSource();
		double delta = slider.getValue() - start;
		var ranges = owner.cameraKey.getRanges();
		if (range == ranges.rangeA) {
			owner.offset.x = delta;
		} else if (range == ranges.rangeB) {
			owner.offset.y = delta;
		} else if (range == ranges.rangeC) {
			owner.offset.z = delta;
		} else if (range == ranges.rangeD) {
			owner.rotation = Math.toRadians(delta);
		} else if (range == ranges.rangeE) {
			owner.scale.x = 1.0 + delta / 100.0;
			owner.scale.y = owner.scale.x;
		} else if (range == ranges.rangeF) {
			owner.scale.z = 1.0 + delta / 100.0;
		}
		owner.applyTransform(!slider.getValueIsAdjusting(), false);
	}
}
