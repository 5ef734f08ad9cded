package unnamed;

import java.util.EventListener;

/**
 * Listener for graph-level structural events.
 * 
 */
public interface GraphListener extends EventListener {

	/**
	 * Invoked when a node was added to the graph.
	 *
	 * @param evt
	 *            the event carrying the added node
	 */
	public void onNodeAdded(Event2 evt);

	/**
	 * Invoked when a node was removed from the graph.
	 *
	 * @param evt
	 *            the event carrying the removed node
	 */
	public void onNodeRemoved(Event2 evt);

	/**
	 * Invoked when an edge was added to the graph.
	 *
	 * @param evt
	 *            the event carrying the added edge
	 */
	public void onEdgeAdded(PropertyHolder evt);

	/**
	 * Invoked when a selection group changed membership.
	 *
	 * @param evt
	 *            the group event
	 */
	public void onGroupChanged(GroupEvent evt);

	/**
	 * Invoked when an edge was removed from the graph.
	 *
	 * @param evt
	 *            the event carrying the removed edge
	 */
	public void onEdgeRemoved(PropertyHolder evt);

	/**
	 * Invoked when an edge was updated.
	 *
	 * @param evt
	 *            the event carrying the updated edge
	 */
	public void onEdgeUpdated(PropertyHolder evt);

}
