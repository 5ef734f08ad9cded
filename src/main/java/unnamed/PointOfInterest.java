package unnamed;

/**
 * A point of interest placed in the scene, that an import can be made at.
 */
public interface PointOfInterest {

	String getName();

	/**
	 * Shows the point again.
	 *
	 * @param select whether it is selected
	 * @param refresh whether the views are refreshed
	 */
	void update(boolean select, boolean refresh);
}
