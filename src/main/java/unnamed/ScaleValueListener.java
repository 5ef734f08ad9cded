/*
 * Sends each change of the owning dialog's scale control to applyScaleA, passing the control's
 * current value unchanged together with true.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ScaleValueListener implements ChangeListener
{
	final SettingsDialog3 owner;
	
	ScaleValueListener(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyScaleA(this.owner.scale
				.getValue(), true);
	}
}
