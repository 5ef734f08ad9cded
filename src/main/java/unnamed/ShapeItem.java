package unnamed;

import org.jogamp.java3d.Shape3D;

/**
 * A shape built from polygon parts, ready to be shown in the scene.
 */
public class ShapeItem extends Shape3D {

	private final int partCount;

	public ShapeItem(int partCount) {
		this.partCount = partCount;
		setCapability(ALLOW_GEOMETRY_READ);
		setCapability(ALLOW_APPEARANCE_WRITE);
	}

	/** The number of polygon parts of the shape. */
	public int getPartCount() {
		return partCount;
	}
}
