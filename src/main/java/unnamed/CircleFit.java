package unnamed;

import java.util.ArrayList;
import java.util.List;

import Jama.Matrix;

/**
 * A model fitted to points by least squares (Gauss-Newton): its state is the parameter vector, a
 * model gives the residual and the derivatives of the residual of one point. For the circle models
 * the state starts with the centre (x, y) and the radius.
 * <p>
 * After {@link #fit}, the noise is the root mean square of the residuals, the iterations count the
 * points used, and the covariance is that of the fitted state.
 */
public interface CircleFit {
	/** Default number of Gauss-Newton steps. */
	int DEFAULT_STEPS = 20;
	/** A step shorter than this ends the fit. */
	double CONVERGED = 1.0e-10;

	// ----------------------------------------------------------------------
	// the model
	// ----------------------------------------------------------------------

	/** The number of parameters of the state. */
	int parameterCount();

	/** The model's distance of the point (xe, ye, ze) for the state. */
	double distanceTo(double xe, double ye, double ze, double[] state, double[] offsets);

	/** The residual of the point for the state, given its model distance. */
	double residual(double xe, double ye, double ze, double[] state, double[] offsets, double range);

	/** The derivative of the residual by parameter j. */
	double jacobianEntry(int j, double xe, double ye, double ze, double[] state, double[] offsets, double range);

	// ----------------------------------------------------------------------
	// state
	// ----------------------------------------------------------------------

	void setState(double[] state);

	double[] getState();

	void setNoise(double noise);

	double getNoise();

	void setBias(double bias);

	void setOffsets(double[] offsets);

	void setIterations(int iterations);

	int getIterations();

	void setDimension(int dimension);

	int getDimension();

	void setFilter(Histogram filter);

	Histogram getFilter();

	void setCovariance(double[][] m);

	void setMaxRange(double maxRange);

	double getMaxRange();

	/** The fitted parameters. */
	default double[] getValues() {
		return getState();
	}

	/** A copy of the fitted parameters: the centre (x, y) and the radius first. */
	default double[] getCenter() {
		return getState().clone();
	}

	/** The root mean square residual of the last fit. */
	default double getResidual() {
		return getNoise();
	}

	/** The number of points the last fit used. */
	default int getPointCount() {
		return getIterations();
	}

	/** The standard error of the last fit: its residual over the root of its point count. */
	default double getError() {
		return getNoise() / Math.sqrt(Math.max(1, getPointCount()));
	}

	// ----------------------------------------------------------------------
	// fitting
	// ----------------------------------------------------------------------

	/** The parameters the residuals of one step are evaluated at: a copy of the state. */
	default double[] deriveParameters(double[] state) {
		return state.clone();
	}

	/**
	 * Adds the point's residual and derivatives to one step: its row (residual, then derivatives)
	 * to the rows and its products to the normal matrix. Points beyond the maximum range are
	 * left out.
	 */
	default void accumulate(Point2 sample, double[] state, double[] parameters, List<double[]> rows, double[][] normal) {
		double x = sample.getX();
		double y = sample.getY();
		double z = sample.getZ();
		double[] offsets = null;
		double range = distanceTo(x, y, z, parameters, offsets);
		if (range > getMaxRange()) {
			return;
		}
		int n = parameterCount();
		double[] row = new double[n + 1];
		row[0] = residual(x, y, z, parameters, offsets, range);
		for (int j = 0; j < n; j++) {
			row[j + 1] = jacobianEntry(j, x, y, z, parameters, offsets, range);
		}
		for (int a = 0; a < n; a++) {
			for (int b = 0; b < n; b++) {
				normal[a][b] += row[a + 1] * row[b + 1];
			}
		}
		rows.add(row);
	}

	/**
	 * Solves one Gauss-Newton step from the accumulated rows and normal matrix and moves the
	 * state by it. Returns the length of the step, or NaN when the normal matrix is singular; with
	 * a weights array, each row's products are scaled by its weight.
	 */
	default double solve(List<double[]> rows, double[] weights, double[][] normal) {
		int n = parameterCount();
		double[] gradient = new double[n];
		for (int i = 0; i < rows.size(); i++) {
			double[] row = rows.get(i);
			double w = weights == null ? 1.0 : weights[i];
			for (int j = 0; j < n; j++) {
				gradient[j] += w * row[j + 1] * row[0];
			}
		}
		Matrix m = new Matrix(normal);
		if (rows.size() < n || Math.abs(m.det()) < 1.0e-300) {
			return Double.NaN;
		}
		Matrix step = m.solve(new Matrix(gradient, n)).times(-1.0);
		double[] state = getState();
		double length = 0.0;
		for (int j = 0; j < n; j++) {
			state[j] += step.get(j, 0);
			length += step.get(j, 0) * step.get(j, 0);
		}
		return Math.sqrt(length);
	}

	/**
	 * Fits the state to the points whose mask entry is 1 (all points without a mask), starting
	 * from the current state, and writes each point's residual into the distances array. Sets the
	 * noise, the point count and the covariance of the fit.
	 */
	default void fit(List<Point2> points, short[] mask, double[] distances) {
		int n = parameterCount();
		int steps = DEFAULT_STEPS;
		List<double[]> rows = new ArrayList<double[]>();
		double[][] normal = new double[n][n];
		for (int step = 0; step < steps; step++) {
			rows.clear();
			normal = new double[n][n];
			double[] parameters = deriveParameters(getState());
			for (int i = 0; i < points.size(); i++) {
				if (mask == null || mask[i] == 1) {
					accumulate(points.get(i), getState(), parameters, rows, normal);
				}
			}
			double length = solve(rows, null, normal);
			if (Double.isNaN(length) || length < CONVERGED) {
				break;
			}
		}
		double sum = 0.0;
		int count = 0;
		double[] state = getState();
		for (int i = 0; i < points.size(); i++) {
			Point2 p = points.get(i);
			double range = distanceTo(p.getX(), p.getY(), p.getZ(), state, null);
			double r = residual(p.getX(), p.getY(), p.getZ(), state, null, range);
			if (distances != null && i < distances.length) {
				distances[i] = Math.abs(r);
			}
			if ((mask == null || mask[i] == 1) && range <= getMaxRange()) {
				sum += r * r;
				count++;
			}
		}
		double noise = count > 0 ? Math.sqrt(sum / count) : Double.NaN;
		setNoise(noise);
		setIterations(count);
		Matrix m = new Matrix(normal);
		if (count >= n && Math.abs(m.det()) > 1.0e-300) {
			setCovariance(m.inverse().times(noise * noise).getArray());
		}
	}
}
