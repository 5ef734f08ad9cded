package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.util.Objects;

public record SceneView(@TypeUseAnnotation Attribute locator, @TypeUseAnnotation MutablePoint3d holder,
	@TypeUseAnnotation DisplayMode2 viewType, @TypeUseAnnotation Double fov, @TypeUseAnnotation PanoramaView parent) {

	public void setHolder(final MutablePoint3d holder) {
		this.holder.set(holder);
	}

	public SceneView(@TypeUseAnnotation PanoramaView parent, @TypeUseAnnotation Attribute locator, //
			@TypeUseAnnotation Double fov, @TypeUseAnnotation DisplayMode2 viewType) {
		this(Objects.requireNonNull(locator, strings[1]), new MutablePoint3d(), viewType, fov, parent);
		final StackTraceElement ste = new Throwable().getStackTrace()[1];
		Log.LOG.debug(strings[0] + this + strings[4] + ste.getMethodName());
	}

	@Override
	public String toString() {
		final String pv = parent.getLabel();
		final String l = locator.getName();
		return strings[3] + pv + strings[2] + l;
	}

	@TypeUseMarker
	public String getLocatorName() {
		return locator != null ? locator.getName() : null;
	}

	@Override
	public int hashCode() {
		return this.locator.hashCode() ^ this.viewType.hashCode() ^ fov.hashCode() ^ holder.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof final SceneView o) {
			return isSameAs(o);
		}
		return false;
	}

	public boolean isSameAs(final SceneView o) {
		if (o == null) {
			return false;
		}
		if (locator == null)
			if (o.locator == null) {
				return true;
			} else {
				return false;
			}
		return this.locator.matches(o.locator);
	}

	@Override
	public @TypeUseAnnotation Attribute locator() {
		return locator;
	}

	@Override
	public @TypeUseAnnotation MutablePoint3d holder() {
		return holder;
	}

	@Override
	public @TypeUseAnnotation DisplayMode2 viewType() {
		return viewType;
	}

	@Override
	public @TypeUseAnnotation Double fov() {
		return fov;
	}

	@Override
	public @TypeUseAnnotation PanoramaView parent() {
		return parent;
	}

	private static String lastName;

	public static void setLastName(final String string) {
		lastName = string;
	}

	public static String getLastName() {
		return lastName;
	}

	private static final String[] strings;
	static {
		setLastName(null);
		final int[] mask = { 31, 116, 19, 60, 97, 91, 25 };
		final String[] decoded = new String[5];
		int count = 0;
		String blob = "";
		int chunkLength = 8;
		int key = 59;
		boolean secondBlob = false;
		int pos = -1;
		// Each chunk is followed by the length of the next one; the second blob uses another key.
		while (true) {
			pos++;
			final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= key ^ mask[j % 7];
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blob.length()) {
				chunkLength = blob.charAt(pos);
			} else if (!secondBlob) {
				blob = "";
				chunkLength = 17;
				key = 22;
				pos = -1;
				secondBlob = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
