/*
 * A change listener that asks the owning settings dialog to apply its changes whenever the watched
 * component's state changes.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RepaintOnChangeListenerC implements ChangeListener
{
	final SettingsDialog3 owner;
	
	RepaintOnChangeListenerC(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyChanges();
	}
}
