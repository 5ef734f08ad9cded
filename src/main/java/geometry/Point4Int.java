/*
 * Point4i subclass adding default, copy and four-int constructors and no behavior of its own.
 */
package geometry;

import org.jogamp.vecmath.Point4i;
import org.jogamp.vecmath.Tuple4i;

public class Point4Int extends Point4i {
	private static final long serialVersionUID = 1914627155394260558L;

	public Point4Int() { }
	public Point4Int(Tuple4i tuple4i) { super(tuple4i); }
	public Point4Int(int x, int y, int z, int w) { super(x, y, z, w); }
}
