package unnamed;

import org.jogamp.vecmath.Matrix4d;

import geometry.MapScale;
import geometry.Matrix4Double;

/**
 * A named template of a child item (a ring, a rod, a sphere) with its placement, its properties and
 * the log it reports to; a subclass builds the body item it stands for.
 */
public abstract class ChildItem {
	/** The tag of the current pass of the template builders; none in normal operation. */
	private static String tag;

	private final String name;
	protected final GroupedLog log;
	protected Matrix4Double transform = TransformUtil.identity();
	private final PropertyBag properties = new PropertyBag();

	protected ChildItem(String name, GroupedLog log) {
		this.name = name;
		this.log = log;
	}

	public String getName() {
		return name;
	}

	public PropertyBag getProperties() {
		return properties;
	}

	/** The placement of the template (template coordinates to the item's). */
	public Matrix4Double getTransform() {
		return transform;
	}

	public void setTransform(Matrix4d m) {
		transform = m == null ? TransformUtil.identity() : new MapScale(m);
	}

	/**
	 * Builds the body item of the template in the document.
	 *
	 * @param closed whether the body is closed
	 * @param relative whether its shape is worked out again relative to its placement
	 * @param texture whether it is textured
	 */
	protected abstract Item2 createBody(boolean closed, AppContext context, Document3 document, boolean relative,
			boolean texture);

	/** The tag of the current pass of the template builders (none in normal operation). */
	protected static String nextTag() {
		return tag;
	}

	protected static void setTag(String value) {
		tag = value;
	}
}
