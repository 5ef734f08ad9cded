/*
 * Adds four distance measures to Tuple2Base, each in a float and a double form. Within each pair,
 * the float default casts the double result and the double default widens the float result. An
 * implementer must therefore override at least one method of each pair. If neither is overridden,
 * the two defaults call each other until the stack overflows.
 */
package geometry;

public interface Distanceable extends Tuple2Base {
	default float distanceF(Distanceable distanceable) {
		return (float) distance(distanceable);
	}

	default double distance(Distanceable distanceable) {
		return distanceF(distanceable);
	}

	default float distanceL1F(Distanceable distanceable) {
		return (float) distanceL1(distanceable);
	}

	default double distanceL1(Distanceable distanceable) {
		return distanceL1F(distanceable);
	}

	default float distanceLinfF(Distanceable distanceable) {
		return (float) distanceLinf(distanceable);
	}

	default double distanceLinf(Distanceable distanceable) {
		return distanceLinfF(distanceable);
	}

	default float distanceSquaredF(Distanceable distanceable) {
		return (float) distanceSquared(distanceable);
	}

	default double distanceSquared(Distanceable distanceable) {
		return distanceSquaredF(distanceable);
	}
}
