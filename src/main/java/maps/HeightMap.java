package maps;

/**
 * A grid of heights, row by row; 0 marks a cell without a value.
 */
public class HeightMap {

	private final int width;
	private final int height;
	private final float[] values;

	public HeightMap(int width, int height) {
		this(width, height, new float[width * height]);
	}

	public HeightMap(int width, int height, float[] values) {
		if (values.length < width * height) {
			throw new IllegalArgumentException(values.length + " < " + width + " * " + height);
		}
		this.width = width;
		this.height = height;
		this.values = values;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getValue(int x, int y) {
		return values[y * width + x];
	}

	public void setValue(int x, int y, float value) {
		values[y * width + x] = value;
	}
}
