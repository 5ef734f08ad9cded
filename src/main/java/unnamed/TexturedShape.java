/*
 * Shows its geometry fully transparent until an image texture finishes loading, then switches its
 * appearance to that texture. The constructor takes an appearance from ShaderFactory and sets the
 * write capabilities that later changes need. It then installs an empty texture and registers with
 * the texture loader, whose future calls applyTexture. matches answers the loader with whether the
 * appearance is live.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import app.image.Holder;
import app.image.ImageTexture;
import app.image.Validator;

import java.util.Objects;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

class TexturedShape extends Shape3D implements Validator<Texture>
{
	private static final String logTag;

	static {
		// decode the stored text
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 15;
					break;
			}
			chars[i] = (char)(chars[i] ^ (35 ^ mask));
		}
		logTag = new String(chars).intern();
	}

	private final Appearance appearance;
	private final ImageTexture textureLoader;

	public TexturedShape(@TypeUseAnnotation GeometryArray geometry, @TypeUseAnnotation ImageTexture textureLoader,
			@TypeUseAnnotation Canvas3D canvas)
	{
		super(geometry, ShaderFactory.INSTANCE.createAppearance(canvas));

		appearance = getAppearance();
		Objects.requireNonNull(appearance);

		// set capabilities
		appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
		appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		// A transparency value of 1.0 hides the shape while the empty texture is in place.
		appearance.setTransparencyAttributes(new TransparencyAttributes(
			TransparencyAttributes.FASTEST, 1.0f));

		this.textureLoader = Objects.requireNonNull(textureLoader);
		// set the appearance to a default appearance while loading
		ShaderFactory.INSTANCE.setTexture(appearance,
			0, TextureCache.EMPTY);

		// apply the texture once it is loaded
		textureLoader.addObserver(this).getFuture().thenAccept(texture -> applyTexture(texture));
	}

	private void applyTexture(@TypeUseAnnotation Texture texture)
	{
		try
		{
			// Boundary modes and filters are set only on a texture that is not yet live, since
			// Java 3D restricts changes to live objects.
			if(!texture.isLive())
			{
				texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
				texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);

				texture.setMagFilter(Texture.LINEAR_SHARPEN_RGB);
				texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
			}

			// Removing the transparency attributes makes the shape opaque once its texture is set.
			appearance.setTransparencyAttributes(null);
			ShaderFactory.INSTANCE.setTexture(appearance,
				0, textureLoader);
		}
		catch (Exception e)
		{
			// Failures are only logged at debug level, and the shape keeps whatever state it had
			// reached.
			Log.LOG.debug(logTag + Log.describe(e));
		}
	}

	@Override
	public boolean matches(Holder<? extends Texture> holder)
	{
		return getAppearance().isLive();
	}
}
