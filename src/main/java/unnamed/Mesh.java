package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.TexCoord2f;

import geometry.MutablePoint3d;
import geometry.Vector3Float;

/**
 * A polygon mesh: vertices, normals and texture coordinates, and parts made of faces that index
 * them (see IndexSelection). {@link #finish()} computes the unit normal of every face into
 * {@link #faces}, in the order of the parts and their faces.
 */
public class Mesh {
	public String name;
	public MutablePoint3d[] vertices;
	public Vector3Float[] normals;
	public TexCoord2f[] texCoords;
	public List<MeshPart> parts;
	public Map<String, Appearance2> materials;
	/** The unit normal of every face, filled by {@link #finish()}. */
	public Vector3Float[] faces;

	/** Named values carried onto the item made of the mesh ({@link #toItem}). */
	public final PropertyHolder attributes = new PropertyHolder();

	public Mesh(String name) {
		this.name = name;
	}

	/**
	 * The mesh as an item of {@code document} ({@link MeshItem}), named after the mesh and carrying its
	 * {@link #attributes}. With {@code computeNormals} the face normals are worked out first; with
	 * {@code centered} the item is placed at the centre of the vertices' bounds and the vertices are kept
	 * relative to it (else the item sits at the document's origin). With {@code strict} a mesh that is not
	 * valid gives no item (null).
	 */
	public Item2 toItem(boolean computeNormals, AppContext context, Document3 document, boolean centered,
			boolean strict) {
		if (strict && !isValid()) {
			return null;
		}
		if (computeNormals) {
			finish();
		}
		Mesh shape = this;
		double cx = 0.0;
		double cy = 0.0;
		double cz = 0.0;
		if (centered && vertices != null && vertices.length > 0) {
			BoundingBox2 box = new BoundingBox2();
			for (MutablePoint3d v : vertices) {
				if (v != null) {
					box.include(v.x, v.y, v.z);
				}
			}
			if (BoundingBox2.isValid(box)) {
				cx = 0.5 * (box.getMin().x + box.getMax().x);
				cy = 0.5 * (box.getMin().y + box.getMax().y);
				cz = 0.5 * (box.getMin().z + box.getMax().z);
				shape = MeshItem.copyOf(this);
				for (MutablePoint3d v : shape.vertices) {
					if (v != null) {
						v.x -= cx;
						v.y -= cy;
						v.z -= cz;
					}
				}
				shape.faces = faces;
			}
		}
		MeshItem item = new MeshItem(context, document, shape);
		if (cx != 0.0 || cy != 0.0 || cz != 0.0) {
			item.setCenterExact(cx, cy, cz, true);
		}
		if (name != null) {
			item.setName(name, false);
		}
		for (Map.Entry<Object, Object> entry : attributes.getProperties().<Object, Object>entrySet()) {
			item.setAttribute(String.valueOf(entry.getKey()), entry.getValue(), false);
		}
		return item;
	}

	/**
	 * Computes the face normals (Newell's method over each face's corners; a degenerate face gets
	 * the zero vector).
	 */
	public void finish() {
		List<Vector3Float> result = new ArrayList<Vector3Float>();
		if (parts != null && vertices != null) {
			for (MeshPart part : parts) {
				for (IndexSelection face : part.parts) {
					result.add(faceNormal(face));
				}
			}
		}
		faces = result.toArray(new Vector3Float[0]);
	}

	private Vector3Float faceNormal(IndexSelection face) {
		double nx = 0.0;
		double ny = 0.0;
		double nz = 0.0;
		int n = face.firstIndices.size();
		for (int i = 0; i < n; i++) {
			MutablePoint3d a = vertices[face.firstIndices.get(i)];
			MutablePoint3d b = vertices[face.firstIndices.get((i + 1) % n)];
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		Vector3Float normal = new Vector3Float((float) nx, (float) ny, (float) nz);
		if (normal.lengthSquared() > 0.0f) {
			normal.normalize();
		}
		return normal;
	}

	public void finishBuild() {
		finish();
	}

	public void update() {
		finish();
	}

	/** Whether every face indexes existing vertices (and normals, when it lists any). */
	public boolean isValid() {
		if (vertices == null || parts == null) {
			return false;
		}
		for (MeshPart part : parts) {
			for (IndexSelection face : part.parts) {
				for (int index : face.firstIndices) {
					if (index < 0 || index >= vertices.length || vertices[index] == null) {
						return false;
					}
				}
				for (int index : face.thirdIndices) {
					if (normals == null || index < 0 || index >= normals.length) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** Whether the mesh is valid and has at least one face. */
	public boolean isReady() {
		return isValid() && getFaceCount() > 0;
	}

	public int getFaceCount() {
		int count = 0;
		if (parts != null) {
			for (MeshPart part : parts) {
				count += part.parts.size();
			}
		}
		return count;
	}

	/**
	 * Moves the vertices by the transform and turns the normals by its rotation part (normalized
	 * again), then computes the face normals again.
	 */
	public void transform(Matrix4d m) {
		if (m == null) {
			return;
		}
		if (vertices != null) {
			for (MutablePoint3d v : vertices) {
				if (v != null) {
					m.transform(v);
				}
			}
		}
		if (normals != null) {
			Matrix3d rd = new Matrix3d();
			m.getRotationScale(rd);
			Matrix3f r = new Matrix3f(rd);
			for (Vector3Float n : normals) {
				if (n != null) {
					r.transform(n);
					if (n.lengthSquared() > 0.0f) {
						n.normalize();
					}
				}
			}
		}
		finish();
	}

	public void setTransform(Matrix4d m) {
		transform(m);
	}

	/**
	 * Drops the vertices no face uses and renumbers the faces' vertex indices.
	 */
	public void compact() {
		if (vertices == null || parts == null) {
			return;
		}
		int[] newIndex = new int[vertices.length];
		Arrays.fill(newIndex, -1);
		List<MutablePoint3d> kept = new ArrayList<MutablePoint3d>();
		for (MeshPart part : parts) {
			for (IndexSelection face : part.parts) {
				for (int i = 0; i < face.firstIndices.size(); i++) {
					int old = face.firstIndices.get(i);
					if (newIndex[old] < 0) {
						newIndex[old] = kept.size();
						kept.add(vertices[old]);
					}
					face.firstIndices.set(i, newIndex[old]);
				}
			}
		}
		vertices = kept.toArray(new MutablePoint3d[0]);
	}
}
