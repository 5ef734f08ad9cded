/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** A texture read from a file. */
public class ModelData_Texture {

	private String name = "";
	private String filePath;

	public String Name() {
		return name;
	}

	/** The path of the file of the texture, or null. */
	public String FilePath() {
		return filePath;
	}

	/** Hands the texture to the visitor. */
	public void Accept(VoidVisitor visitor) {
		visitor.Apply(this);
	}

	/** Is handed textures; does nothing unless overridden. */
	public static class VoidVisitor {
		public void Apply(ModelData_Texture texture) {
		}
	}
}
