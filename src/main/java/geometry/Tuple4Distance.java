/*
 * Distance contract for four-component tuples, with Euclidean, L1, L-infinity and squared
 * measures, each in float and double form, plus projection onto another tuple. Point4Float
 * overrides the float forms, so its double forms widen a float result and carry only float
 * precision. An implementation overriding neither form of a pair recurses until
 * StackOverflowError.
 */
package geometry;

/**
 * The float and double variants delegate to each other; implementations override one of each pair.
 */
public interface Tuple4Distance extends Tuple4Base {
	public default float distanceTo(Tuple4Distance t1) {
		return (float) distanceToAsDouble(t1);
	}

	public default double distanceToAsDouble(Tuple4Distance t1) {
		return (double) distanceTo(t1);
	}

	public default float distanceToL1(Tuple4Distance t1) {
		return (float) distanceToL1AsDouble(t1);
	}

	public default double distanceToL1AsDouble(Tuple4Distance t1) {
		return (double) distanceToL1(t1);
	}

	public default float distanceToLinf(Tuple4Distance t1) {
		return (float) distanceToLinfAsDouble(t1);
	}

	public default double distanceToLinfAsDouble(Tuple4Distance t1) {
		return (double) distanceToLinf(t1);
	}

	public default float distanceToSquared(Tuple4Distance t1) {
		return (float) distanceToSquaredAsDouble(t1);
	}

	public default double distanceToSquaredAsDouble(Tuple4Distance t1) {
		return (double) distanceToSquared(t1);
	}

	public abstract void project(Tuple4Distance onto);
}
