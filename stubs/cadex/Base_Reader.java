/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A reader of a CAD file format: it reads a file and transfers its content into a model. */
public abstract class Base_Reader {

	/**
	 * Reads the file. Without the SDK (whose licence is refused) nothing can be read.
	 *
	 * @return false
	 */
	public boolean ReadFile(String path) {
		return false;
	}

	/**
	 * Transfers what was read into the model.
	 *
	 * @return false, as nothing was read
	 */
	public boolean Transfer(ModelData_Model model) {
		return false;
	}
}
