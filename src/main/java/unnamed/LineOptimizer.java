package unnamed;

import geometry.Vector3Double;

import java.util.List;

/**
 * Fits the direction of a line through the origin to points (given round the origin): the state
 * is the direction's polar angle from the z axis and its azimuth from the x axis, and the
 * residual of a point is its distance from the line, in units of the radius the points were
 * gathered in. After a fit the max range holds the length of one more Gauss-Newton step, so a
 * converged fit has a max range near zero.
 */
public class LineOptimizer implements CircleFit {

	private final double radius;
	private double[] state = { 0.5 * Math.PI, 0.0 };
	private double noise;
	private double bias;
	private double[] offsets;
	private int iterations;
	private int dimension = 2;
	private Histogram filter;
	private double[][] covariance;
	private double maxRange = Double.POSITIVE_INFINITY;

	public LineOptimizer(double radius) {
		this.radius = radius > 0.0 ? radius : 1.0;
	}

	/** The unit direction of the state (polar angle, azimuth). */
	public static Vector3Double directionOf(double[] state) {
		double theta = state[0];
		double phi = state[1];
		return new Vector3Double(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), Math.cos(theta));
	}

	@Override
	public int parameterCount() {
		return 2;
	}

	@Override
	public double distanceTo(double xe, double ye, double ze, double[] state, double[] offsets) {
		return Math.sqrt(xe * xe + ye * ye + ze * ze);
	}

	private static double perpendicular(double x, double y, double z, double[] state) {
		Vector3Double d = directionOf(state);
		double along = x * d.x + y * d.y + z * d.z;
		double px = x - along * d.x;
		double py = y - along * d.y;
		double pz = z - along * d.z;
		return Math.sqrt(px * px + py * py + pz * pz);
	}

	@Override
	public double residual(double xe, double ye, double ze, double[] state, double[] offsets, double range) {
		return perpendicular(xe, ye, ze, state) / radius;
	}

	/** The derivative by the angle j, by central differences. */
	@Override
	public double jacobianEntry(int j, double xe, double ye, double ze, double[] state, double[] offsets, double range) {
		double h = 1.0e-6;
		double[] plus = state.clone();
		double[] minus = state.clone();
		plus[j] += h;
		minus[j] -= h;
		return (perpendicular(xe, ye, ze, plus) - perpendicular(xe, ye, ze, minus)) / (2.0 * h * radius);
	}

	/** Fits the direction to the points, then measures the step a further iteration would take. */
	@Override
	public void fit(List<Point2> points, short[] mask, double[] distances) {
		maxRange = Double.POSITIVE_INFINITY;
		CircleFit.super.fit(points, mask, distances);
		List<double[]> rows = new java.util.ArrayList<double[]>();
		double[][] normal = new double[2][2];
		double[] before = state.clone();
		double[] parameters = deriveParameters(state);
		for (int i = 0; i < points.size(); i++) {
			if (mask == null || mask[i] == 1) {
				accumulate(points.get(i), state, parameters, rows, normal);
			}
		}
		double step = solve(rows, null, normal);
		state = before;
		maxRange = Double.isNaN(step) ? Double.POSITIVE_INFINITY : step;
	}

	@Override
	public void setState(double[] state) {
		this.state = state.clone();
	}

	@Override
	public double[] getState() {
		return state;
	}

	@Override
	public void setNoise(double noise) {
		this.noise = noise;
	}

	@Override
	public double getNoise() {
		return noise;
	}

	@Override
	public void setBias(double bias) {
		this.bias = bias;
	}

	public double getBias() {
		return bias;
	}

	@Override
	public void setOffsets(double[] offsets) {
		this.offsets = offsets;
	}

	public double[] getOffsets() {
		return offsets;
	}

	@Override
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	@Override
	public int getIterations() {
		return iterations;
	}

	@Override
	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	@Override
	public int getDimension() {
		return dimension;
	}

	@Override
	public void setFilter(Histogram filter) {
		this.filter = filter;
	}

	@Override
	public Histogram getFilter() {
		return filter;
	}

	@Override
	public void setCovariance(double[][] m) {
		this.covariance = m;
	}

	public double[][] getCovariance() {
		return covariance;
	}

	@Override
	public void setMaxRange(double maxRange) {
		this.maxRange = maxRange;
	}

	@Override
	public double getMaxRange() {
		return maxRange;
	}
}
