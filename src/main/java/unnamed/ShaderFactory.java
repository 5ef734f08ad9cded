package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GLSLShaderProgram;
import org.jogamp.java3d.Shader;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.SourceCodeShader;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TextureUnitState;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.ImageTexture;

/**
 * Makes shader appearances of one GLSL program, read from the class path resources named after
 * the program with the extensions .vert and .frag, and sets their uniforms and texture units.
 * Without sources the appearances have no program and draw as plain appearances.
 */
public class ShaderFactory {

	/** Number of texture units of the appearances. */
	private static final int TEXTURE_UNITS = 6;

	private static final Map<String, ShaderFactory> factories = new ConcurrentHashMap<>();

	/** The factory of plain textured appearances, without program. */
	public static final ShaderFactory INSTANCE = new ShaderFactory(null);

	/** The uniform value that switches a feature off. */
	public static final int defaultUniform = toUniform(false);

	/** Tells the appearances' users that the program was read again. */
	final Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};

	private final @TypeUseMarker String name;
	private volatile @TypeUseMarker GLSLShaderProgram program;
	private final List<ShaderAppearance> appearances = new ArrayList<>();

	private ShaderFactory(@TypeUseMarker String name) {
		this.name = name;
		this.program = loadProgram(name);
		observable.addObserver(new ObservableRefresher(this));
	}

	/**
	 * Reads the shader programs that are used from the start.
	 */
	public static void init() {
		INSTANCE.refresh();
	}

	/**
	 * The factory of a program, made once per name.
	 */
	public static ShaderFactory create(@TypeUseMarker String name) {
		return name == null ? INSTANCE : factories.computeIfAbsent(name, ShaderFactory::new);
	}

	/**
	 * Same as {@link #create(String)}.
	 */
	public static ShaderFactory forName(@TypeUseMarker String name) {
		return create(name);
	}

	/**
	 * The uniform value of a flag.
	 */
	public static int toUniform(boolean flag) {
		return flag ? 1 : 0;
	}

	private static @TypeUseMarker GLSLShaderProgram loadProgram(@TypeUseMarker String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		String vertex = readSource(name + ".vert");
		String fragment = readSource(name + ".frag");
		if (vertex == null || fragment == null) {
			return null;
		}
		GLSLShaderProgram program = new GLSLShaderProgram();
		program.setShaders(new Shader[] {
				new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_VERTEX, vertex),
				new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_FRAGMENT, fragment) });
		return program;
	}

	private static @TypeUseMarker String readSource(String resource) {
		ClassLoader loader = ShaderFactory.class.getClassLoader();
		try (InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(resource) : loader.getResourceAsStream(resource)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			return null;
		}
	}

	/**
	 * Reads the program again and gives it to the appearances made so far.
	 */
	public synchronized void refresh() {
		program = loadProgram(name);
		for (ShaderAppearance appearance : appearances) {
			appearance.setShaderProgram(program);
		}
	}

	/**
	 * A new appearance of the program, with its texture units and uniforms writable.
	 *
	 * @param canvas the canvas it is drawn on, when known
	 */
	public synchronized ShaderAppearance createAppearance(@TypeUseMarker Canvas3D canvas) {
		ShaderAppearance appearance = new ShaderAppearance();
		appearance.setCapability(ShaderAppearance.ALLOW_SHADER_PROGRAM_READ);
		appearance.setCapability(ShaderAppearance.ALLOW_SHADER_PROGRAM_WRITE);
		appearance.setCapability(ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_READ);
		appearance.setCapability(ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_WRITE);
		appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
		appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
		appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
		appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		ShaderAttributeSet attributes = new ShaderAttributeSet();
		attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_READ);
		attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_WRITE);
		appearance.setShaderAttributeSet(attributes);
		TextureUnitState[] units = new TextureUnitState[TEXTURE_UNITS];
		for (int i = 0; i < units.length; i++) {
			units[i] = new TextureUnitState(null, new TextureAttributes(), null);
			units[i].setCapability(TextureUnitState.ALLOW_STATE_READ);
			units[i].setCapability(TextureUnitState.ALLOW_STATE_WRITE);
		}
		appearance.setTextureUnitState(units);
		if (program != null) {
			appearance.setShaderProgram(program);
		}
		appearances.add(appearance);
		return appearance;
	}

	/**
	 * Forgets an appearance; it keeps what it has but no longer follows the program.
	 */
	public synchronized void release(@TypeUseAnnotation ShaderAppearance appearance) {
		appearances.remove(appearance);
	}

	/**
	 * Removes all uniforms of an appearance.
	 */
	public void reset(@TypeUseAnnotation ShaderAppearance appearance) {
		ShaderAttributeSet attributes = appearance.getShaderAttributeSet();
		if (attributes != null) {
			attributes.clear();
		}
	}

	/**
	 * A property bound to a uniform of the appearance: setting it sets the uniform.
	 */
	public <T> FloatProperty createProperty(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform,
			@TypeUseAnnotation Class<T> type) {
		return new UniformProperty(this, appearance, uniform);
	}

	/**
	 * Same as {@link #createProperty(ShaderAppearance, String, Class)}.
	 */
	public <T> FloatProperty bindProperty(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform,
			@TypeUseAnnotation Class<T> type) {
		return createProperty(appearance, uniform, type);
	}

	/**
	 * Sets a uniform of the appearance; booleans are given as 0 or 1.
	 */
	public void setValue(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform, @TypeUseAnnotation Object value) {
		ShaderAttributeSet attributes = appearance.getShaderAttributeSet();
		if (attributes == null || uniform == null || uniform.isEmpty()) {
			return;
		}
		Object uniformValue = value instanceof Boolean ? Integer.valueOf(toUniform((Boolean) value)) : value;
		ShaderAttribute existing = attributes.get(uniform);
		if (existing instanceof ShaderAttributeValue && existing.isLive()) {
			((ShaderAttributeValue) existing).setValue(uniformValue);
			return;
		}
		ShaderAttributeValue attribute = new ShaderAttributeValue(uniform, uniformValue);
		attribute.setCapability(ShaderAttributeValue.ALLOW_VALUE_READ);
		attribute.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		attributes.put(attribute);
	}

	/**
	 * Same as {@link #setValue(ShaderAppearance, String, Object)}.
	 */
	public void setParameter(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform, @TypeUseAnnotation Object value) {
		setValue(appearance, uniform, value);
	}

	/**
	 * Same as {@link #setValue(ShaderAppearance, String, Object)}.
	 */
	public void setProperty(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform, @TypeUseAnnotation Object value) {
		setValue(appearance, uniform, value);
	}

	/**
	 * Sets a uniform of the appearance, unless only is set and the uniform has a value already.
	 */
	public void setProperty(@TypeUseAnnotation ShaderAppearance appearance, @TypeUseAnnotation String uniform, @TypeUseAnnotation Object value,
			boolean only) {
		ShaderAttributeSet attributes = appearance.getShaderAttributeSet();
		if (only && attributes != null && attributes.get(uniform) != null) {
			return;
		}
		setValue(appearance, uniform, value);
	}

	/**
	 * Puts a texture on a texture unit of the appearance.
	 */
	public void setTexture(@TypeUseAnnotation Appearance appearance, int unit, @TypeUseMarker Texture texture) {
		TextureUnitState[] units = appearance.getTextureUnitState();
		if (units != null && unit < units.length && units[unit] != null) {
			units[unit].setTexture(texture);
		} else if (unit == 0) {
			appearance.setTexture(texture);
		}
	}

	public void setTexture(@TypeUseAnnotation Appearance appearance, int unit, @TypeUseMarker TextureCache texture) {
		setTexture(appearance, unit, texture == null ? null : texture.getTexture());
	}

	public void setTexture(@TypeUseAnnotation Appearance appearance, int unit, @TypeUseMarker ImageTexture texture) {
		setTexture(appearance, unit, texture == null ? null : texture.getValue());
	}

	/**
	 * Same as {@link #setTexture(Appearance, int, TextureCache)}.
	 */
	public void setTextureSlot(@TypeUseAnnotation Appearance appearance, int unit, @TypeUseMarker TextureCache texture) {
		setTexture(appearance, unit, texture);
	}

	/**
	 * Same as {@link #setTexture(Appearance, int, ImageTexture)}.
	 */
	public void setTextureSlot(@TypeUseAnnotation Appearance appearance, int unit, @TypeUseMarker ImageTexture texture) {
		setTexture(appearance, unit, texture);
	}

	/**
	 * A float property whose values also go to a uniform of an appearance.
	 */
	private static final class UniformProperty extends FloatProperty {
		private final ShaderFactory factory;
		private final ShaderAppearance appearance;
		private final String uniform;

		UniformProperty(ShaderFactory factory, ShaderAppearance appearance, String uniform) {
			this.factory = factory;
			this.appearance = appearance;
			this.uniform = uniform;
		}

		@Override
		public void setValue(float value) {
			super.setValue(value);
			if (factory != null) {
				factory.setValue(appearance, uniform, Float.valueOf(value));
			}
		}

		@Override
		public void setValue(Object value) {
			if (value instanceof Number) {
				super.setValue(((Number) value).floatValue());
			}
			factory.setValue(appearance, uniform, value);
		}
	}
}
