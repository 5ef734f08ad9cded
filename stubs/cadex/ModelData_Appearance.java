/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

/** How an element looks: its colour and its textures. */
public class ModelData_Appearance {

	private ModelData_Color color;
	private ModelData_TextureSet textureSet;

	public void Set(ModelData_Color color) {
		this.color = color;
	}

	/**
	 * Copies the colour of the appearance into the given colour.
	 *
	 * @return false when the appearance has no colour
	 */
	public boolean ToColor(ModelData_Color target) {
		if (color == null) {
			return false;
		}
		target.Set(color.R(), color.G(), color.B(), color.A());
		return true;
	}

	/** The textures, or null. */
	public ModelData_TextureSet TextureSet() {
		return textureSet;
	}
}
