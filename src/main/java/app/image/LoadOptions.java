package app.image;

import java.util.Objects;

/**
 * A region of an image to load instead of the whole image; a zero extent means the whole width or
 * height, a negative one counts back from the far edge.
 */
public final class LoadOptions {

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public LoadOptions(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LoadOptions)) {
			return false;
		}
		LoadOptions other = (LoadOptions) o;
		return x == other.x && y == other.y && width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y, width, height);
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
