package unnamed;

import geometry.Color3Float;

import java.awt.Color;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Color3f;

/**
 * A named appearance of a model (a material of an OBJ/MTL file, or a texture page of an atlas): its
 * colors, shininess, transparency, illumination model and texture maps. The static side builds the
 * appearances of the items of the scene from a key that encodes their state ({@link #buildKey}) and the
 * shared attribute components the key refers to ({@link #createAppearance}).
 */
public class Appearance2 extends Appearance {

	/** Separator of the parts of an appearance key. */
	private static final String KEY_SEPARATOR = "|";
	private static final String KEY_SPLIT = "\\|";
	/** Transparency of the hovered items. */
	private static final float HOVER_TRANSPARENCY = 0.3f;

	private String name = "";
	private Path path;
	private int mapCount;
	private int illumination = 2;
	private boolean flip;

	public Appearance2() {
		setCapability(ALLOW_MATERIAL_READ);
		setCapability(ALLOW_MATERIAL_WRITE);
		setCapability(ALLOW_TEXTURE_READ);
		setCapability(ALLOW_TEXTURE_WRITE);
		setCapability(ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		setCapability(ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		setCapability(ALLOW_COLORING_ATTRIBUTES_WRITE);
	}

	/** An appearance textured with the image of a page, stored at {@code path}. */
	public static Appearance2 create(String page, boolean flip, String path) {
		Appearance2 appearance = new Appearance2();
		appearance.setDefaults(true, 0, 2);
		appearance.setName(page);
		appearance.path = path != null ? Paths.get(path) : null;
		appearance.flip = flip;
		if (appearance.path != null && appearance.path.toFile().isFile()) {
			appearance.setTexture(path, appearance.path, null);
		}
		return appearance;
	}

	// ---------------------------------------------------------------- material

	/**
	 * Sets the default material: lit or not, the illumination model, and the polygon mode (0 point, 1
	 * line, 2 fill).
	 */
	public void setDefaults(boolean lighting, int illuminationModel, int polygonMode) {
		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		material.setLightingEnable(lighting);
		setMaterial(material);
		PolygonAttributes polygon = new PolygonAttributes();
		polygon.setPolygonMode(Math.max(0, Math.min(2, polygonMode)));
		polygon.setCullFace(PolygonAttributes.CULL_NONE);
		setPolygonAttributes(polygon);
		setIllumination(illuminationModel);
	}

	private Material material() {
		Material material = getMaterial();
		if (material == null) {
			setDefaults(true, illumination, 2);
			material = getMaterial();
		}
		return material;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	public void setAmbientColor(float r, float g, float b) {
		material().setAmbientColor(r, g, b);
	}

	public void setDiffuseColor(float r, float g, float b) {
		material().setDiffuseColor(r, g, b);
	}

	public void setSpecularColor(float r, float g, float b) {
		material().setSpecularColor(r, g, b);
	}

	public void setShininess(float shininess) {
		material().setShininess(Math.max(1f, Math.min(128f, shininess)));
	}

	public void setShininess(int shininess) {
		setShininess((float) shininess);
	}

	/** Sets the transparency (0 opaque, 1 invisible). */
	public void setTransparency(float transparency) {
		float t = Math.max(0f, Math.min(1f, transparency));
		setTransparencyAttributes(t > 0 ? new TransparencyAttributes(TransparencyAttributes.BLENDED, t) : null);
	}

	/** Sets the illumination model: 0 color only (no lighting), 1 without specular, 2 and more with it. */
	public void setIllumination(int model) {
		this.illumination = model;
		Material material = getMaterial();
		if (material != null) {
			material.setLightingEnable(model > 0);
			if (model == 1) {
				material.setSpecularColor(0f, 0f, 0f);
			}
		}
	}

	public int getIllumination() {
		return illumination;
	}

	// ---------------------------------------------------------------- textures

	/** Loads the texture map of the given file; the texture replaces the material's diffuse color. */
	public void setTexture(String file, Path baseDir, TextureAttributes attributes) {
		if (file == null) {
			return;
		}
		String location = baseDir != null && baseDir.toFile().isDirectory() ? baseDir.resolve(file).toString() : file;
		TextureLoader loader = new TextureLoader(location,
				flip ? TextureLoader.GENERATE_MIPMAP | TextureLoader.Y_UP : TextureLoader.GENERATE_MIPMAP, null);
		Texture texture = loader.getTexture();
		if (texture == null) {
			return;
		}
		setTexture(texture);
		TextureAttributes textureAttributes = attributes != null ? attributes : new TextureAttributes();
		textureAttributes.setTextureMode(TextureAttributes.MODULATE);
		setTextureAttributes(textureAttributes);
		mapCount++;
		if (path == null) {
			path = baseDir;
		}
	}

	public boolean hasColorMap() {
		return getTexture() != null;
	}

	/** The number of texture maps loaded. */
	public int getMapCount() {
		return mapCount;
	}

	/** The file of the page (or of the first texture) of the appearance, or null. */
	public Path getPath() {
		return path;
	}

	// ---------------------------------------------------------------- item appearances

	/** Sets the color of an appearance: the diffuse color of its material and its coloring color. */
	public static void applyColor(Appearance appearance, Color color) {
		if (appearance == null || color == null) {
			return;
		}
		Color3f c = new Color3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
		Material material = appearance.getMaterial();
		if (material != null && material.getCapability(Material.ALLOW_COMPONENT_WRITE)) {
			material.setDiffuseColor(c);
		}
		if (!appearance.isLive() || appearance.getCapability(ALLOW_COLORING_ATTRIBUTES_WRITE)) {
			appearance.setColoringAttributes(new ColoringAttributes(c, ColoringAttributes.SHADE_GOURAUD));
		}
	}

	/**
	 * The key of the appearance of an item in the given state, and registers the attribute components the
	 * key refers to in the maps: its material (from the color of the state), its polygon attributes
	 * (faces culled unless {@code visible}), line and point attributes (wider when selected or hovered)
	 * and transparency (hovered items are see-through).
	 */
	public static String buildKey(Colors state, String name, String style, boolean legacy, String shape, Color color,
			GameHost host, boolean visible, Map<String, TransparencyAttributes> transparencies,
			Map<String, PolygonAttributes> polygons, Map<String, LineAttributes> lines, Map<String, PointAttributes> points,
			Map<String, Material> materials) {
		Color3Float vector = AppearanceFactory.getVectorForState(state, legacy, name, color, host);
		String materialKey = String.format(Locale.ROOT, "%.4f,%.4f,%.4f", vector.x, vector.y, vector.z);
		materials.computeIfAbsent(materialKey, k -> AppearanceFactory.createDefaultMaterial(vector));

		String polygonKey = String.valueOf(visible);
		polygons.computeIfAbsent(polygonKey, k -> new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
				visible ? PolygonAttributes.CULL_NONE : PolygonAttributes.CULL_BACK, 0f));

		boolean wide = state == Colors.SELECTED || state == Colors.HOVERED || state == Colors.SELECTED_VERTEX;
		String sizeKey = String.valueOf(wide);
		float lineWidth = wide ? AppearanceFactory.SELECTION_SCALE : AppearanceFactory.LINE_SCALE;
		float pointSize = wide ? AppearanceFactory.SELECTION_SCALE : AppearanceFactory.POINT_SCALE;
		lines.computeIfAbsent(sizeKey, k -> new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, true));
		points.computeIfAbsent(sizeKey, k -> new PointAttributes(pointSize, true));

		String transparencyKey = String.valueOf(state == Colors.HOVERED);
		if (state == Colors.HOVERED) {
			transparencies.computeIfAbsent(transparencyKey,
					k -> new TransparencyAttributes(TransparencyAttributes.BLENDED, HOVER_TRANSPARENCY));
		}
		return String.join(KEY_SEPARATOR, materialKey, polygonKey, sizeKey, sizeKey, transparencyKey,
				name != null ? name : "", style != null ? style : "", shape != null ? shape : "");
	}

	/**
	 * The appearance of a key built by {@link #buildKey}: its material (with the color factors and the
	 * shininess applied), its polygon, line, point and transparency attributes, and the rendering
	 * attributes shared by all.
	 */
	public static Appearance createAppearance(String key, Map<String, TransparencyAttributes> transparencies,
			Map<String, PolygonAttributes> polygons, Map<String, LineAttributes> lines, Map<String, PointAttributes> points,
			Map<String, Material> materials, LineAttributes defaultLine, RenderingAttributes rendering, float ambient,
			float diffuse, float specular, float shininess) {
		String[] parts = key.split(KEY_SPLIT, -1);
		Appearance appearance = new Appearance();
		appearance.setCapability(ALLOW_MATERIAL_READ);
		appearance.setCapability(ALLOW_COLORING_ATTRIBUTES_WRITE);
		appearance.setCapability(ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		Material base = parts.length > 0 ? materials.get(parts[0]) : null;
		if (base != null) {
			Material material = (Material) base.cloneNodeComponent(true);
			Color3f color = new Color3f();
			base.getDiffuseColor(color);
			material.setDiffuseColor(color.x * diffuse, color.y * diffuse, color.z * diffuse);
			material.setAmbientColor(color.x * ambient, color.y * ambient, color.z * ambient);
			base.getSpecularColor(color);
			material.setSpecularColor(color.x * specular, color.y * specular, color.z * specular);
			material.setShininess(Math.max(1f, Math.min(128f, shininess)));
			appearance.setMaterial(material);
			base.getDiffuseColor(color);
			appearance.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.SHADE_GOURAUD));
		}
		if (parts.length > 1 && polygons.get(parts[1]) != null) {
			appearance.setPolygonAttributes(polygons.get(parts[1]));
		}
		LineAttributes line = parts.length > 2 ? lines.get(parts[2]) : null;
		appearance.setLineAttributes(line != null ? line : defaultLine);
		if (parts.length > 3 && points.get(parts[3]) != null) {
			appearance.setPointAttributes(points.get(parts[3]));
		}
		if (parts.length > 4 && transparencies.get(parts[4]) != null) {
			appearance.setTransparencyAttributes(transparencies.get(parts[4]));
		}
		if (rendering != null) {
			appearance.setRenderingAttributes(rendering);
		}
		return appearance;
	}
}
