/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A colour with red, green, blue and alpha from 0 to 255. */
public class ModelData_Color {

	private int r;
	private int g;
	private int b;
	private int a = 255;

	public void Set(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public int R() {
		return r;
	}

	public int G() {
		return g;
	}

	public int B() {
		return b;
	}

	public int A() {
		return a;
	}
}
