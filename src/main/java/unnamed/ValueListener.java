/*
 * Callback that receives a ValueEvent when a value changes.
 */
package unnamed;

import java.util.EventListener;

public interface ValueListener extends EventListener
{
	public void onValueChanged(ValueEvent evt);
}
