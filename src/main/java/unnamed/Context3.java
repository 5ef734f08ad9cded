package unnamed;

import filter.Workspace;
import geometry.MapScale;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

/**
 * The display context of a document: the origin and the scale of the coordinates shown to the user
 * (a point of the document is shown as {@code (p - origin) * scale}), its folder, the element it
 * shows and the options it is loaded with.
 */
public class Context3 {

	private final Document3 document;
	private final MutablePoint3d origin = new MutablePoint3d();
	private double scale = 1.0;
	private Document2 fileSegment;
	private PropertyStore loadOptions = new PropertyStore();

	public Context3(Document3 document) {
		this.document = document;
	}

	/**
	 * The transform of the coordinate settings {@code crs}: that of its document (world to document
	 * when {@code inverse} is set); the identity when it has no document.
	 */
	public static MapScale getTransform(Workspace crs, boolean inverse) {
		Document3 doc = crs != null ? crs.getDocument() : null;
		if (doc != null) {
			return doc.getTransform(inverse);
		}
		MapScale m = new MapScale();
		m.setIdentity();
		return m;
	}

	public Document3 getDocument() {
		return document;
	}

	/** The folder of the document; the working folder when there is no document. */
	public String getDirectory() {
		return document != null ? document.getDirectory() : System.getProperty("user.dir");
	}

	/** The element shown in the context. */
	public Document2 getFileSegment() {
		return fileSegment;
	}

	public void setFileSegment(Document2 fileSegment) {
		this.fileSegment = fileSegment;
	}

	public PropertyStore getLoadOptions() {
		return loadOptions;
	}

	public void setLoadOptions(PropertyStore loadOptions) {
		this.loadOptions = loadOptions == null ? new PropertyStore() : loadOptions;
	}

	public void setOrigin(double x, double y, double z) {
		origin.set(x, y, z);
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/** The point of the document shown at ({@code x}, {@code y}, {@code z}); the origin is not used when {@code relative} is off. */
	public MutablePoint3d toDisplay(float x, float y, float z, boolean relative) {
		if (!relative) {
			return new MutablePoint3d(x * scale, y * scale, z * scale);
		}
		return new MutablePoint3d((x - origin.x) * scale, (y - origin.y) * scale, (z - origin.z) * scale);
	}

	/** The point of the document that is shown at ({@code x}, {@code y}, {@code z}). */
	public MutablePoint3d toPosition(float x, float y, float z, boolean relative) {
		double f = scale == 0.0 ? 1.0 : 1.0 / scale;
		if (!relative) {
			return new MutablePoint3d(x * f, y * f, z * f);
		}
		return new MutablePoint3d(x * f + origin.x, y * f + origin.y, z * f + origin.z);
	}

	/** {@code v} as it is shown in {@code context}; as it is without a context. */
	public static MutablePoint3d toScreenPoint(MutablePoint3f v, Context3 context) {
		if (context == null) {
			return new MutablePoint3d(v.x, v.y, v.z);
		}
		return context.toDisplay(v.x, v.y, v.z, true);
	}
}
