/*
 * Interface for objects that report a count, plus two tolerance constants that are implicitly
 * public static final.
 */
package geometry;

public interface Countable {
	double TINY_EPSILON = 1E-20;
	float FLOAT_EPSILON = 1E-7f;

	int count();
}
