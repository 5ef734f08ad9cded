/*
 * Passes the zoom slider's position to the owning dialog as a scale factor.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderListener implements ChangeListener
{
	final SettingsDialog3 owner;
	
	ZoomSliderListener(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		// The double divisor keeps the fraction, so a slider value of 150 gives 1.5 rather than 1.
		final double zoom = this.owner.sliderF
				.getValue() / 100.0;
		this.owner.applyScaleB(zoom, true);
	}
}
