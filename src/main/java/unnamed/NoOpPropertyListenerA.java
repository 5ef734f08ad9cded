/*
 * A property change listener bound to a tool panel model. Its handler has an empty body, so events
 * it receives cause no action.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NoOpPropertyListenerA implements PropertyChangeListener
{
	final ToolPanelModel owner;
	
	NoOpPropertyListenerA(final ToolPanelModel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent)
	{
	}
}
