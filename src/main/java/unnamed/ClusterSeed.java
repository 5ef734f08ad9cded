/*
 * Holds a label and surface with point and index lists, which both constructors create empty so
 * callers can append immediately.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ClusterSeed {

	public Frame2 surface;
	public String label;
	public List<Point2> points;
	public List<Integer> indices;
	
	public ClusterSeed() {
		points = new ArrayList<>();
		indices = new ArrayList<>();
	}
	
	public ClusterSeed(String label, Frame2 surface) {
		// Chaining here creates both lists before label and surface are set.
		this();
		this.label = label;
		this.surface = surface;
	}
	
}
