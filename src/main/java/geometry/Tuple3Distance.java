package geometry;

/**
 * The float and double variants delegate to each other; implementations override one of each pair.
 */
public interface Tuple3Distance extends Tuple3Base {
	public default float distanceTo(Tuple3Distance t1) {
		return (float) distanceToAsDouble(t1);
	}
	
	public default double distanceToAsDouble(Tuple3Distance t1) {
		return (double) distanceTo(t1);
	}
	
	public default float distanceToL1(Tuple3Distance t1) {
		return (float) distanceToL1AsDouble(t1);
	}
	
	public default double distanceToL1AsDouble(Tuple3Distance t1) {
		return (double) distanceToL1(t1);
	}
	
	public default float distanceToLinf(Tuple3Distance t1) {
		return (float) distanceToLinfAsDouble(t1);
	}
	
	public default double distanceToLinfAsDouble(Tuple3Distance t1) {
		return (double) distanceToLinf(t1);
	}
	
	/**
	 * Squared distance avoids a square root, e.g. points 3 and 4 apart on two axes give 25.
	 */
	public default float distanceToSquared(Tuple3Distance t1) {
		return (float) distanceToSquaredAsDouble(t1);
	}

	public default double distanceToSquaredAsDouble(Tuple3Distance t1) {
		return (double) distanceToSquared(t1);
	}
	
	/**
	 * Implementations take a 4-component tuple as the projection.
	 */
	public abstract void applyProjection(Tuple4Distance projection);

	/**
	 * The first (x) component in double precision.
	 */
	public default double first() {
		return getXDouble();
	}

	public default double second() {
		return getYDouble();
	}

	public default double third() {
		return getZDouble();
	}

	/**
	 * This point as a new double point.
	 */
	public default Point3 getPoint() {
		return new Point3(getXDouble(), getYDouble(), getZDouble());
	}
}
