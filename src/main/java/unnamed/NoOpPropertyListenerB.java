/*
 * A property change listener bound to a tool panel model. Its handler has an empty body, so no
 * event it receives changes anything.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NoOpPropertyListenerB implements PropertyChangeListener
{
	final ToolPanelModel owner;
	
	NoOpPropertyListenerB(final ToolPanelModel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent)
	{
	}
}
