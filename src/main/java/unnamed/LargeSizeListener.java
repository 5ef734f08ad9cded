package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LargeSizeListener implements ChangeListener
{
	final SettingsDialog3 owner;
	
	LargeSizeListener(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyScaleD(this.owner.largeSizeSlider
				.getValue(), true);
	}
}
