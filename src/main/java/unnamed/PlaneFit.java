package unnamed;

import java.util.List;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import annotations2.TypeUseAnnotation;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

/**
 * The plane that fits a set of points best (least squares): its normal, a point on it and how far
 * the points lie from it.
 */
public class PlaneFit {

	/** Unit normal of the plane. */
	public final Vector3Float normal = new Vector3Float(0f, 0f, 1f);
	/** The centroid of the points, on the plane. */
	public final MutablePoint3d center = new MutablePoint3d();
	/** Mean squared distance of the points from the plane (or its root); infinite without a fit. */
	public double error = Double.POSITIVE_INFINITY;

	public PlaneFit() {
	}

	/**
	 * Fits a plane to the points; with fewer than minimum points (and never fewer than three) no
	 * plane is fitted and the error stays infinite.
	 *
	 * @param rootMean whether the error is the root of the mean squared distance
	 */
	public static PlaneFit estimate(@TypeUseAnnotation List<MutablePoint3d> points, int minimum, boolean rootMean) {
		PlaneFit fit = new PlaneFit();
		int n = points.size();
		if (n < Math.max(3, minimum)) {
			return fit;
		}
		double cx = 0, cy = 0, cz = 0;
		for (MutablePoint3d p : points) {
			cx += p.x;
			cy += p.y;
			cz += p.z;
		}
		cx /= n;
		cy /= n;
		cz /= n;
		double[][] c = new double[3][3];
		for (MutablePoint3d p : points) {
			double[] d = { p.x - cx, p.y - cy, p.z - cz };
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					c[i][j] += d[i] * d[j];
				}
			}
		}
		EigenvalueDecomposition eigen = new Matrix(c).eig();
		double[] values = eigen.getRealEigenvalues();
		int smallest = 0;
		for (int i = 1; i < 3; i++) {
			if (values[i] < values[smallest]) {
				smallest = i;
			}
		}
		Matrix vectors = eigen.getV();
		fit.normal.set((float) vectors.get(0, smallest), (float) vectors.get(1, smallest), (float) vectors.get(2, smallest));
		fit.normal.normalize();
		fit.center.set(cx, cy, cz);
		double mean = Math.max(0, values[smallest]) / n;
		fit.error = rootMean ? Math.sqrt(mean) : mean;
		return fit;
	}
}
