package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import geometry.MutablePoint3d;
import javafx.util.Pair;

class ClusterGridTest {

	private static Cluster cluster(double x, double radius, double noise) {
		LineOptimizer fit = new LineOptimizer(radius);
		fit.setNoise(noise);
		fit.setIterations(1);
		return new Cluster(null, x, 0.0, radius, null, fit);
	}

	/** The radius of a chain is the mean of its clusters' radii, each weighted by the inverse of its fit's error. */
	@Test
	void theChainsRadiusIsTheWeightedMeanOfItsClusters() {
		Pair<MutablePoint3d[], Double> endpoints = ClusterGrid.computeEndpoints(List.of(cluster(0.0, 1.0, 1.0), cluster(4.0, 3.0, 0.5)));
		assertEquals((1.0 + 3.0 * 2.0) / 3.0, endpoints.getValue(), 1e-9);
	}
}
