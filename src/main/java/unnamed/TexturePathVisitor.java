package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import cadex.ModelData_Appearance;
import cadex.ModelData_Texture;

/**
 * Notes the file of each texture of an appearance: the appearance is mapped to the path of the
 * texture's file.
 */
public class TexturePathVisitor extends ModelData_Texture.VoidVisitor {

	private final ModelData_Appearance appearance;
	private final Map<ModelData_Appearance, Path> paths;

	public TexturePathVisitor(ModelData_Appearance appearance, Map<ModelData_Appearance, Path> paths) {
		this.appearance = appearance;
		this.paths = paths;
	}

	@Override
	public void Apply(ModelData_Texture texture) {
		String file = texture.FilePath();
		if (file != null && !file.isEmpty()) {
			paths.put(appearance, Paths.get(file));
		}
	}
}
