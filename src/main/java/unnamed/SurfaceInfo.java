package unnamed;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface of a layer at one of its slots: its size in the plane of the layer, and its mesh (the
 * points and the indices of its triangles).
 */
public class SurfaceInfo {

	public double width;
	public double height;
	public List<MutablePoint3d> points = new ArrayList<>();
	public int[] indices = new int[0];

	public SurfaceInfo() {
	}

	public SurfaceInfo(double width, double height, List<MutablePoint3d> points, int[] indices) {
		this.width = width;
		this.height = height;
		if (points != null) {
			this.points = points;
		}
		if (indices != null) {
			this.indices = indices;
		}
	}
}
