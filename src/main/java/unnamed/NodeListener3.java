/*
 * Receives NodeEvent callbacks when nodes are added or removed.
 */
package unnamed;

import java.util.EventListener;

public interface NodeListener3 extends EventListener
{
	public void onNodeAdded(NodeEvent evt);
	public void onNodeRemoved(NodeEvent evt);
}
