package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SmallSizeListener implements ChangeListener
{
	final SettingsDialog3 owner;
	
	SmallSizeListener(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyScaleC(this.owner.lp
				.getValue(), true);
	}
}
