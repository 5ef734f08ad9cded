package unnamed;

import org.jogamp.java3d.Texture;

import annotations2.TypeUseMarker;

/**
 * A texture cache without texture: it gives no texture for any canvas.
 */
class EmptyTextureCache extends TextureCache {

	EmptyTextureCache(@TypeUseMarker Texture texture) {
		super(texture);
	}

	@Override
	public synchronized Texture getTextureFor(SceneCanvas sc) {
		return getTexture();
	}
}
