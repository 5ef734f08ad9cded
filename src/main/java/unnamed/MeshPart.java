package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of faces of a mesh.
 */
public class MeshPart {
	public String name;
	public final List<IndexSelection> parts = new ArrayList<IndexSelection>();
	private boolean visible = true;

	public MeshPart(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addPart(IndexSelection face) {
		parts.add(face);
	}

	/** The number of triangles the faces make when each is split into a fan. */
	public int countTriangles() {
		int count = 0;
		for (IndexSelection face : parts) {
			count += Math.max(0, face.firstIndices.size() - 2);
		}
		return count;
	}
}
