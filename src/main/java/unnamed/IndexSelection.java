package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One face of a mesh: the indices of its corners into the mesh's vertices (first), texture
 * coordinates (second) and normals (third). The lists run in parallel; the texture and normal
 * lists may be empty.
 */
public class IndexSelection {
	public final List<Integer> firstIndices;
	public final List<Integer> secondIndices;
	public final List<Integer> thirdIndices;
	public String name;

	public IndexSelection() {
		this(new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), null);
	}

	/**
	 * A face with the given vertex, texture coordinate and normal indices (the lists are copied;
	 * null lists give empty ones).
	 */
	public IndexSelection(List<Integer> vertices, List<Integer> texCoords, List<Integer> normals, String name) {
		this.firstIndices = vertices == null ? new ArrayList<Integer>() : new ArrayList<Integer>(vertices);
		this.secondIndices = texCoords == null ? new ArrayList<Integer>() : new ArrayList<Integer>(texCoords);
		this.thirdIndices = normals == null ? new ArrayList<Integer>() : new ArrayList<Integer>(normals);
		this.name = name;
	}

	/** Adds a corner's vertex index. */
	public void addFirstIndex(int index) {
		firstIndices.add(index);
	}

	/** Adds a corner's normal index. */
	public void addThirdIndex(int index) {
		thirdIndices.add(index);
	}
}
