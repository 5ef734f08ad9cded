package unnamed;

import annotations2.NotNull;
import geometry.MutablePoint3d;
import geometry.MutablePoint3i;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

/**
 * Item that creates a sphere sized from its radius, and builds icosphere
 * meshes and direction sets by subdividing a regular icosahedron.
 */
public class IcosphereFactory extends ChildItem {
	public double radius;
	private static final String label = "";
	
	public IcosphereFactory(GroupedLog parentLog) {
		super(label, parentLog);
	}
	
	@Override protected Item2 createBody(
			boolean isParentUpdateNeeded, AppContext context,
			Document3 document, boolean isLabelled, boolean isReset) {
		Sphere2 newSphere = new Sphere2(context, document);
		MutablePoint3d position = new MutablePoint3d();
		transform.transform(position);
		MutablePoint3d dimension = new MutablePoint3d(
				0.5 * radius, 0, 0);
		transform.transform(dimension);
		double distance = Geometry2.distance(position, dimension);
		newSphere.setCenter(position, document, false);
		newSphere.setRadius(distance, false);
		if (isLabelled) {
			newSphere.setTopView(true);
		}
		return newSphere;
	}
	/**
	 * Creates a scaled icosphere
	 * @param detailLevel number of subdivisions
	 * @param scale factor applied to the unit sphere's vertices
	 * @return icosphere mesh
	 */
	public static Mesh createScaledIcosphere(int detailLevel, double scale) {
		Mesh mesh = new Mesh(null);
		PropertyStore midpointCache = new PropertyStore();
		List<MutablePoint3d> vertices = createIcosahedronVertices();
		List<MutablePoint3i> faces = new ArrayList<MutablePoint3i>();
		faces.add(new MutablePoint3i(0, 11, 5));
		faces.add(new MutablePoint3i(0, 5, 1));
		faces.add(new MutablePoint3i(0, 1, 7));
		faces.add(new MutablePoint3i(0, 7, 10));
		faces.add(new MutablePoint3i(0, 10, 11));
		faces.add(new MutablePoint3i(1, 5, 9));
		faces.add(new MutablePoint3i(5, 11, 4));
		faces.add(new MutablePoint3i(11, 10, 2));
		faces.add(new MutablePoint3i(10, 7, 6));
		faces.add(new MutablePoint3i(7, 1, 8));
		faces.add(new MutablePoint3i(3, 9, 4));
		faces.add(new MutablePoint3i(3, 4, 2));
		faces.add(new MutablePoint3i(3, 2, 6));
		faces.add(new MutablePoint3i(3, 6, 8));
		faces.add(new MutablePoint3i(3, 8, 9));
		faces.add(new MutablePoint3i(4, 9, 5));
		faces.add(new MutablePoint3i(2, 4, 11));
		faces.add(new MutablePoint3i(6, 2, 10));
		faces.add(new MutablePoint3i(8, 6, 7));
		faces.add(new MutablePoint3i(9, 8, 1));
		for (int i = 0; i < detailLevel; i++) {
			List<MutablePoint3i> faces2 = new ArrayList<MutablePoint3i>();
			for (MutablePoint3i tri : faces) {
				int midpoint1;
				int midpoint2;
				int midpoint3;
				// replace triangle by 4 triangles
				midpoint1 = getMidpointIndex(tri.x, tri.y, midpointCache,
						vertices);
				midpoint2 = getMidpointIndex(tri.y, tri.z, midpointCache,
						vertices);
				midpoint3 = getMidpointIndex(tri.z, tri.x, midpointCache,
						vertices);
				faces2.add(new MutablePoint3i(tri.x, midpoint1, midpoint3));
				faces2.add(new MutablePoint3i(tri.y, midpoint2, midpoint1));
				faces2.add(new MutablePoint3i(tri.z, midpoint3, midpoint2));
				faces2.add(new MutablePoint3i(midpoint1, midpoint2, midpoint3));
			}
			faces = faces2;
		}
		mesh.vertices = vertices.toArray(new MutablePoint3d[0]);
		List<Vector3Float> normals = new ArrayList<Vector3Float>();
		for (MutablePoint3d point : mesh.vertices) {
			normals.add(new Vector3Float(point));
		}
		mesh.normals = normals.toArray(new Vector3Float[0]);
		mesh.parts = new ArrayList<MeshPart>();
		MeshPart mainPart = new MeshPart("");
		mesh.parts.add(mainPart);
		for (MutablePoint3i tri : faces) {
			IndexSelection faceIndices = new IndexSelection();
			mainPart.addPart(faceIndices);
			faceIndices.addFirstIndex(tri.x);
			faceIndices.addThirdIndex(tri.x);
			faceIndices.addFirstIndex(tri.y);
			faceIndices.addThirdIndex(tri.y);
			faceIndices.addFirstIndex(tri.z);
			faceIndices.addThirdIndex(tri.z);
		}
		if (scale != 1) {
			for (MutablePoint3d point : mesh.vertices) {
				point.set(scale * point.x, scale * point.y, scale * point.z);
			}
		}
		mesh.finish();
		return mesh;
	}
	/**
	 * @param detailLevel number of subdivisions
	 * @return a built unit icosphere mesh object
	 */
	public static Mesh createIcosphere(int detailLevel) {
		return createScaledIcosphere(detailLevel, 1);
	}
	/**
	 * Adds the point, scaled to unit length, to the vertices
	 * @param x
	 * @param y
	 * @param z
	 * @param vertices vertex list to append to
	 */
	private static void addNormalizedVertex(double x, double y, double z,
			List<MutablePoint3d> vertices) {
		double norm = Math.sqrt(x * x + y * y + z * z);
		vertices.add(new MutablePoint3d(x / norm, y / norm, z / norm));
	}
	
	/**
	 * Returns the index of the normalized midpoint between vertices a and b,
	 * adding it to the vertices only once per edge
	 * @param a index 1
	 * @param b index 2
	 * @param cache midpoint indices by edge key
	 * @param vertices vertex list to append to
	 * @return index of the midpoint vertex
	 */
	private static int getMidpointIndex(int a, int b, PropertyStore cache,
			List<MutablePoint3d> vertices) {
		String key = "";
		boolean smaller = a < b;
		key += smaller ? a : b;
		key += "";
		key += smaller ? b : a;
		if (cache.hasKey(key)) {
			return (Integer) cache.getValue(key);
		}
		MutablePoint3d midpoint = Geometry2.midpoint(vertices.get(a),
				vertices.get(b));
		addNormalizedVertex(midpoint.x, midpoint.y, midpoint.z, vertices);
		int newIndex = vertices.size() - 1;
		cache.put(key, newIndex);
		return newIndex;
	}
	private static List<MutablePoint3d> createIcosahedronVertices() {
		List<MutablePoint3d> vertices = new ArrayList<MutablePoint3d>();
		double t = (1 + Math.sqrt(5)) / 2;
		addNormalizedVertex(-1, t, 0, vertices);
		addNormalizedVertex(1, t, 0, vertices);
		addNormalizedVertex(-1, -t, 0, vertices);
		addNormalizedVertex(1, -t, 0, vertices);
		addNormalizedVertex(0, -1, t, vertices);
		addNormalizedVertex(0, 1, t, vertices);
		addNormalizedVertex(0, -1, -t, vertices);
		addNormalizedVertex(0, 1, -t, vertices);
		addNormalizedVertex(t, 0, -1, vertices);
		addNormalizedVertex(t, 0, 1, vertices);
		addNormalizedVertex(-t, 0, -1, vertices);
		addNormalizedVertex(-t, 0, 1, vertices);
		return vertices;
	}
	/**
	 * Returns the faces of a unit icosphere
	 * @param detailLevel number of subdivisions
	 * @param hemisphereOnly keep only the faces with z >= 0
	 * @return the faces
	 */
	public static Vector3Float[] getFaces(int detailLevel,
			boolean hemisphereOnly) {
		Mesh mesh;
		
		mesh = createIcosphere(detailLevel);
		if (!hemisphereOnly) {
			return mesh.faces;
		}
		List<Vector3Float> facesUnique = new ArrayList<Vector3Float>();
		for (Vector3Float face : mesh.faces) {
			if (face.z >= 0) {
				facesUnique.add(face);
			}
		}
		return facesUnique.toArray(new Vector3Float[0]);
	}
	/*
	 * adds the face to the result unless Geometry2.equalsWithin matches it with
	 * a face already there
	 */
	public static void addUniqueFace(Vector3Float face,
			@NotNull List<Vector3Float> result, boolean hemisphereOnly) {
		boolean duplicateFound = false;
		for (Vector3Float duplicate : result) {
			if (Geometry2.equalsWithin(face, duplicate, hemisphereOnly)) {
				duplicateFound = true;
				break;
			}
		}
		if (!duplicateFound) {
			result.add(face);
		}
		return;
	}
	/*
	 * returns faceNormal (and its opposite unless hemisphereOnly) followed by
	 * the icosphere faces whose z is at least cos(angle), taken into the frame
	 * of faceNormal and added without duplicates; without a faceNormal the
	 * plain faces are returned
	 */
	public static Vector3Float[] getFacesWithinAngle(int detailLevel,
			Vector3Float faceNormal, double angle,
			boolean hemisphereOnly) {
		Vector3Float[] faces;
		if (null == faceNormal) {
			return getFaces(detailLevel, hemisphereOnly);
		}
		else {
			faces = getFaces(detailLevel, false);
		}
		List<Vector3Float> facesWithinRange = new ArrayList<Vector3Float>();
		double cosDistance = Math.cos(angle);
		Frame2 facePlane = new Frame2();
		Vector3Float opposite;
		facePlane.setNormal(faceNormal, true);
		facesWithinRange.add(faceNormal);
		if (!hemisphereOnly) {
			opposite = new Vector3Float(faceNormal);
			opposite.negate();
			facesWithinRange.add(opposite);
		}
		for (Vector3Float face : faces) {
			boolean outsideRange = hemisphereOnly ? face.z < cosDistance
					: Math.abs(face.z) < cosDistance;
			if (!outsideRange) {
				face = new Vector3Float(facePlane.toWorld(face.x, face.y, face.z));
				addUniqueFace(face, facesWithinRange, hemisphereOnly);
			}
		}
		return facesWithinRange.toArray(new Vector3Float[0]);
	}
	
}
