package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Vector3;

/**
 * The vertices of a polygon, in order.
 */
public class VertexList {
	private final List<Vector3> vertices = new ArrayList<Vector3>();

	/** The vertices (the list itself, so changes to it reach this polygon). */
	public List<Vector3> getVertices() {
		return vertices;
	}

	public void addVertex(Vector3 v) {
		vertices.add(v);
	}
}
