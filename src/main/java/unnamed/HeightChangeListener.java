package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class HeightChangeListener implements ChangeListener
{
	final SettingsDialog3 owner;
	
	HeightChangeListener(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyChanges();
	}
}
