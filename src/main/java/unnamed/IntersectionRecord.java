package unnamed;

import geometry.MutablePoint3d;

/**
 * A ring (elbow) found between the ends of two bounds: the ring, the two bounds with the index
 * of each in the searched list and the tag of the end it joins, the points it was built from and
 * its distances.
 */
public class IntersectionRecord {
	/** The ring joining the two ends. */
	public Hinge hitInfo;
	public Bound firstNode;
	public Bound secondNode;
	public int firstIndex;
	public int secondIndex;
	/** The tags of the ends of the bounds the ring joins. */
	public String firstTag;
	public String secondTag;
	/** The two end points the ring was built from. */
	public MutablePoint3d pointA;
	public MutablePoint3d pointB;
	/** The start and end points of the ring. */
	public MutablePoint3d pointC;
	public MutablePoint3d pointD;
	/** Where the axes of the two bounds meet. */
	public MutablePoint3d pointE;
	/** The distance between the two end points. */
	public double bestDistance;
	/** How far each bound's end is moved to meet the ring. */
	public double firstDistance;
	public double secondDistance;
}
