package unnamed;

/**
 * The controller of one of the trees of the main window: it builds the tree shown, and tells the
 * table that shows it of the changes of its nodes.
 */
public interface ListenerBroadcaster {

	/**
	 * @return the tree of the controller's nodes, built afresh
	 */
	SceneNode getRoot();

	/**
	 * Makes the table the one the controller reports its changes to.
	 */
	void setTable(DraggableTreeTable table);
}
