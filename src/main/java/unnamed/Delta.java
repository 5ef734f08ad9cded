package unnamed;

/**
 * A brush box laid on a frame: from ({@code minX}, {@code minY}) to ({@code maxX}, {@code maxY})
 * in the frame's plane, {@code depth} deep along its normal, with rounded corners of
 * {@code radius}; what the points of a document are isolated with.
 */
public class Delta {

	final Frame2 frame;
	final Document3 document;
	final double minX;
	final double minY;
	final double depth;
	final double maxX;
	final double maxY;
	final double radius;
	final String name;
	final float offset;
	final boolean[] flags;

	private Delta(Frame2 frame, Document3 document, double minX, double minY, double depth, double maxX, double maxY,
			double radius, String name, float offset, boolean[] flags) {
		this.frame = frame;
		this.document = document;
		this.minX = minX;
		this.minY = minY;
		this.depth = depth;
		this.maxX = maxX;
		this.maxY = maxY;
		this.radius = radius;
		this.name = name;
		this.offset = offset;
		this.flags = flags;
	}

	public static Delta create(Frame2 frame, Document3 document, double minX, double minY, double depth, double maxX,
			double maxY, double radius, String name, float offset, boolean a, boolean b, boolean c, boolean d,
			boolean e) {
		return new Delta(frame, document, minX, minY, depth, maxX, maxY, radius, name, offset,
				new boolean[] { a, b, c, d, e });
	}
}
