/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.ArrayList;
import java.util.List;

/** The textures of an appearance. */
public class ModelData_TextureSet {

	private final List<ModelData_Texture> textures = new ArrayList<>();

	/** Goes through the textures of a set. */
	public static class TextureIterator {

		private final List<ModelData_Texture> textures;
		private int next;

		public TextureIterator(ModelData_TextureSet set) {
			this.textures = set.textures;
		}

		public boolean HasNext() {
			return next < textures.size();
		}

		public ModelData_Texture Next() {
			return textures.get(next++);
		}
	}
}
