/*
 * A change listener that calls applyChanges on the owning settings dialog whenever its source
 * component's state changes.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RepaintOnChangeListenerF implements ChangeListener
{
	final SettingsDialog3 owner;
	
	RepaintOnChangeListenerF(final SettingsDialog3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(final ChangeEvent changeEvent)
	{
		this.owner.applyChanges();
	}
}
