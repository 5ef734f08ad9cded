package unnamed;

/**
 * A named section of an OBJ file (a group) and the range of its faces.
 */
public class Section {

	private final String name;
	private final int firstFace;
	private final int faceCount;

	public Section(String name, int firstFace, int faceCount) {
		this.name = name;
		this.firstFace = firstFace;
		this.faceCount = faceCount;
	}

	public String getName() {
		return name;
	}

	public int getFirstFace() {
		return firstFace;
	}

	public int getFaceCount() {
		return faceCount;
	}
}
