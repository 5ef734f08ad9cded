package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangulation of simple polygons by ear clipping, and a shared string table slot.
 */
public final class ConfigStrings {
	private static String[] strings;

	private ConfigStrings() {
	}

	public static String[] getStrings() {
		return strings;
	}

	public static void setStrings(String[] values) {
		strings = values;
	}

	/**
	 * The triangles of the simple polygon whose vertex coordinates are given with the stride (the
	 * first two coordinates of each vertex are used): three vertex indices a triangle. Hole
	 * outlines are not supported and must be null. Returns an empty list for fewer than three
	 * vertices; a polygon that can't be clipped completely keeps the triangles found.
	 */
	public static List<Integer> triangulate(double[] data, int[] holeIndices, int stride) {
		if (holeIndices != null && holeIndices.length > 0) {
			throw new UnsupportedOperationException();
		}
		int n = data.length / stride;
		List<Integer> result = new ArrayList<Integer>();
		if (n < 3) {
			return result;
		}
		List<Integer> remaining = new ArrayList<Integer>(n);
		for (int i = 0; i < n; i++) {
			remaining.add(i);
		}
		double area = 0.0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += x(data, i, stride) * y(data, j, stride) - x(data, j, stride) * y(data, i, stride);
		}
		boolean counterClockwise = area > 0.0;
		int guard = 0;
		while (remaining.size() > 3 && guard < n * n) {
			guard++;
			boolean clipped = false;
			int m = remaining.size();
			for (int k = 0; k < m; k++) {
				int a = remaining.get((k + m - 1) % m);
				int b = remaining.get(k);
				int c = remaining.get((k + 1) % m);
				if (isEar(data, stride, remaining, a, b, c, counterClockwise)) {
					result.add(a);
					result.add(b);
					result.add(c);
					remaining.remove(k);
					clipped = true;
					break;
				}
			}
			if (!clipped) {
				return result;
			}
		}
		if (remaining.size() == 3) {
			result.addAll(remaining);
		}
		return result;
	}

	private static double x(double[] data, int i, int stride) {
		return data[i * stride];
	}

	private static double y(double[] data, int i, int stride) {
		return data[i * stride + 1];
	}

	private static double cross(double[] data, int stride, int a, int b, int c) {
		return (x(data, b, stride) - x(data, a, stride)) * (y(data, c, stride) - y(data, a, stride))
				- (y(data, b, stride) - y(data, a, stride)) * (x(data, c, stride) - x(data, a, stride));
	}

	private static boolean isEar(double[] data, int stride, List<Integer> remaining, int a, int b, int c,
			boolean counterClockwise) {
		double turn = cross(data, stride, a, b, c);
		if (counterClockwise ? turn <= 0.0 : turn >= 0.0) {
			return false;
		}
		for (int p : remaining) {
			if (p == a || p == b || p == c) {
				continue;
			}
			double d1 = cross(data, stride, a, b, p);
			double d2 = cross(data, stride, b, c, p);
			double d3 = cross(data, stride, c, a, p);
			boolean inside = counterClockwise ? (d1 >= 0 && d2 >= 0 && d3 >= 0) : (d1 <= 0 && d2 <= 0 && d3 <= 0);
			if (inside) {
				return false;
			}
		}
		return true;
	}
}
