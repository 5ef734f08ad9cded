package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the surface of a spheroid dome: the upper half (z &gt;= 0) of the spheroid with the
 * equatorial radius {@code radius} and the polar half axis {@code height}, as rings of
 * {@code segments} vertices from the base up to the apex. With {@code closed} set the base disc
 * closes the dome.
 */
public class SpheroidBuilder {

	private final float radius;
	private final float height;
	private final int segments;
	private final boolean closed;
	/** Rings from the base (0) up to the last ring below the apex. */
	private final int rings;
	private final Vector3[] vertices;

	public SpheroidBuilder(float radius, float height, int segments, boolean closed) {
		this.radius = radius;
		this.height = height;
		this.segments = Math.max(segments, 3);
		this.closed = closed;
		this.rings = Math.max(this.segments / 4, 1);
		if (radius <= 0.0f || height <= 0.0f) {
			this.vertices = null;
			return;
		}
		List<Vector3> points = new ArrayList<Vector3>();
		for (int ring = 0; ring < rings; ring++) {
			double elevation = 0.5 * Math.PI * ring / rings;
			double r = radius * Math.cos(elevation);
			float z = (float) (height * Math.sin(elevation));
			for (int i = 0; i < this.segments; i++) {
				double azimuth = 2.0 * Math.PI * i / this.segments;
				points.add(new Vector3((float) (r * Math.cos(azimuth)), (float) (r * Math.sin(azimuth)), z));
			}
		}
		// the apex, then the centre of the base
		points.add(new Vector3(0.0f, 0.0f, height));
		if (closed) {
			points.add(new Vector3(0.0f, 0.0f, 0.0f));
		}
		this.vertices = points.toArray(new Vector3[0]);
	}

	public Vector3[] getVertices() {
		return vertices;
	}

	public int getVertexCount() {
		return vertices != null ? vertices.length : 0;
	}

	/** Quads between the rings, triangles round the apex, and the base triangles when closed. */
	public int getFaceCount() {
		if (vertices == null) {
			return 0;
		}
		return segments * (rings - 1) + segments + (closed ? segments : 0);
	}

	/** The base circle of the dome, null when the dome has no size. */
	public List<Vector3> getOutline() {
		if (vertices == null) {
			return null;
		}
		List<Vector3> outline = new ArrayList<Vector3>();
		for (int i = 0; i < segments; i++) {
			outline.add(new Vector3(vertices[i]));
		}
		return outline;
	}

	/** The faces of the dome as a mesh of one part, counter-clockwise seen from outside. */
	public Mesh toMesh() {
		Mesh mesh = new Mesh(null);
		mesh.parts = new ArrayList<MeshPart>();
		MeshPart part = new MeshPart("");
		mesh.parts.add(part);
		if (vertices == null) {
			mesh.vertices = new MutablePoint3d[0];
			mesh.update();
			return mesh;
		}
		mesh.vertices = new MutablePoint3d[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			mesh.vertices[i] = new MutablePoint3d(vertices[i].x, vertices[i].y, vertices[i].z);
		}
		int apex = rings * segments;
		for (int ring = 0; ring < rings; ring++) {
			for (int i = 0; i < segments; i++) {
				int next = (i + 1) % segments;
				IndexSelection face = new IndexSelection();
				face.addFirstIndex(ring * segments + i);
				face.addFirstIndex(ring * segments + next);
				if (ring + 1 < rings) {
					face.addFirstIndex((ring + 1) * segments + next);
					face.addFirstIndex((ring + 1) * segments + i);
				} else {
					face.addFirstIndex(apex);
				}
				part.addPart(face);
			}
		}
		if (closed) {
			int centre = apex + 1;
			for (int i = 0; i < segments; i++) {
				IndexSelection face = new IndexSelection();
				face.addFirstIndex(centre);
				face.addFirstIndex((i + 1) % segments);
				face.addFirstIndex(i);
				part.addPart(face);
			}
		}
		mesh.update();
		return mesh;
	}
}
