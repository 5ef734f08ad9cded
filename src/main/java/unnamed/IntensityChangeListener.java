package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class IntensityChangeListener implements ChangeListener
{
	final SettingsDialog2 owner;
	
	IntensityChangeListener(final SettingsDialog2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.updateSizeInfo();
	}
}
