package unnamed;

/**
 * A tree node that stands for a camera key.
 */
public class CameraKeyNode implements MenuProvider {
	private final CameraKey value;

	public CameraKeyNode(CameraKey value) {
		this.value = value;
	}

	public CameraKey getValue() {
		return value;
	}
}
