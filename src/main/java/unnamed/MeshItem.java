package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

/**
 * An item drawn from a mesh of its own (an imported model, the surface built from cells): the mesh is kept in
 * the item's own frame, and its bounds are those of its vertices.
 */
public class MeshItem extends Annotation2 {

	private Mesh mesh;

	public MeshItem() {
	}

	public MeshItem(AppContext appContext, Document3 document, Mesh mesh) {
		super(appContext, document);
		setMesh(mesh);
	}

	@Override
	public Mesh getMesh() {
		return mesh;
	}

	/** Takes {@code mesh} (in the item's frame) as the item's shape; the bounds follow it. */
	public void setMesh(Mesh mesh) {
		this.mesh = mesh;
		BoundingBox2 box = null;
		if (mesh != null && mesh.vertices != null) {
			box = new BoundingBox2();
			for (MutablePoint3d v : mesh.vertices) {
				if (v != null) {
					box.include(v.x, v.y, v.z);
				}
			}
		}
		localBounds = box;
		invalidateBounds();
		updateBounds();
	}

	/** Takes over the settings of {@code other} and, from a mesh item, a copy of its mesh. */
	@Override
	protected void copySettings(Settings4 other) {
		super.copySettings(other);
		if (other instanceof MeshItem item && item.mesh != null) {
			setMesh(copyOf(item.mesh));
		}
	}

	@Override
	public int getVertexCount() {
		return mesh != null && mesh.vertices != null ? mesh.vertices.length : 0;
	}

	@Override
	public int getFaceCount() {
		return mesh != null ? mesh.getFaceCount() : 0;
	}

	/** A copy of the item's mesh, placed in the document unless {@code ignoreTransform}; null without a mesh. */
	@Override
	public Mesh buildMesh(boolean unitize, boolean forExport, double extrude, int level, double joinDistance,
			boolean ignoreTransform, boolean withNormals) {
		if (mesh == null || !mesh.isValid()) {
			return null;
		}
		Mesh copy = copyOf(mesh);
		if (!ignoreTransform) {
			copy.transform(getWorldMatrix());
		} else {
			copy.finish();
		}
		return copy;
	}

	/** The mesh's faces as triangles (fans round each face's first corner), drawn in the item's frame. */
	@Override
	public BranchGroup createBranchGroup(GameHost host) {
		if (host == null || !isDrawnIn3D() || mesh == null || !mesh.isValid()) {
			return null;
		}
		MutablePoint3f[] points = new MutablePoint3f[mesh.vertices.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = new MutablePoint3f(mesh.vertices[i]);
		}
		List<Integer> triangles = triangles(mesh);
		if (triangles.isEmpty()) {
			return null;
		}
		int[] indices = new int[triangles.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = triangles.get(i);
		}
		Shape3D shape = GeometryUtil.buildShape(points, indices, createAppearance(host), null, null);
		shape.setUserData(this);
		shape.setPickable(isPickable());
		BranchGroup group = new BranchGroup();
		group.setUserData(this);
		group.addChild(shape);
		return group;
	}

	/** The corners of the visible faces of {@code mesh} as triangles: fans round each face's first corner. */
	static List<Integer> triangles(Mesh mesh) {
		List<Integer> triangles = new ArrayList<>();
		for (MeshPart part : mesh.parts) {
			if (!part.isVisible()) {
				continue;
			}
			for (IndexSelection face : part.parts) {
				for (int i = 1; i + 1 < face.firstIndices.size(); i++) {
					triangles.add(face.firstIndices.get(0));
					triangles.add(face.firstIndices.get(i));
					triangles.add(face.firstIndices.get(i + 1));
				}
			}
		}
		return triangles;
	}

	/** A deep copy of the vertices, normals and faces of {@code source}; materials and texture coordinates are shared. */
	static Mesh copyOf(Mesh source) {
		Mesh copy = new Mesh(source.name);
		if (source.vertices != null) {
			copy.vertices = new MutablePoint3d[source.vertices.length];
			for (int i = 0; i < source.vertices.length; i++) {
				copy.vertices[i] = source.vertices[i] == null ? null : new MutablePoint3d(source.vertices[i]);
			}
		}
		if (source.normals != null) {
			copy.normals = new Vector3Float[source.normals.length];
			for (int i = 0; i < source.normals.length; i++) {
				copy.normals[i] = source.normals[i] == null ? null : new Vector3Float(source.normals[i]);
			}
		}
		copy.texCoords = source.texCoords;
		copy.materials = source.materials;
		if (source.parts != null) {
			copy.parts = new ArrayList<>();
			for (MeshPart part : source.parts) {
				MeshPart partCopy = new MeshPart(part.name);
				for (IndexSelection face : part.parts) {
					IndexSelection faceCopy = new IndexSelection();
					faceCopy.firstIndices.addAll(face.firstIndices);
					faceCopy.secondIndices.addAll(face.secondIndices);
					faceCopy.thirdIndices.addAll(face.thirdIndices);
					faceCopy.name = face.name;
					partCopy.addPart(faceCopy);
				}
				copy.parts.add(partCopy);
			}
		}
		return copy;
	}
}
