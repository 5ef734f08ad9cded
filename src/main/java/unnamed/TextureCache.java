/*
 * Hands out a Texture for each Canvas3D. The first canvas asked for gets the original texture, and
 * each later canvas gets its own copy from copyTexture. Results are held in a synchronized map
 * keyed by canvas.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;

public class TextureCache {
  private final Map<Canvas3D, @TypeUseMarker Texture> textureCache = Collections.synchronizedMap(new HashMap<>());
  @TypeUseMarker
  private final Texture texture;
  public static final TextureCache EMPTY;
  private static final String nullTextureMessage;

  static {
    // decodes the obfuscated message string
    char[] c = "".toCharArray();
    for (short i = -1; ++i < c.length; c[i] = ((char) (c[i] ^ (69 ^ ((i % 7 == 0) ? 23 : ((i % 7 == 1) ? 29 : ((i % 7 == 2) ? 50 : ((i % 7 == 3) ? 110 : ((i % 7 == 4) ? 50 : ((i % 7 == 5) ? 37 : 86)))))))))) {}
    nullTextureMessage = new String(c).intern();
    EMPTY = new EmptyTextureCache(null);
  }

  public TextureCache(Texture t) {
    this.texture = t;
  }

  public TextureCache(BufferedImage bi) {
    this(ImageUtil.toTexture(bi));
  }

  public synchronized Texture getTextureFor(@TypeUseAnnotation SceneCanvas sc) {
    // While the map is empty, compute stores the original for this canvas. After that,
    // computeIfAbsent makes one copy per new canvas. A null copy is not stored, so copying is
    // tried again on the next call.
    return textureCache.isEmpty()
        ? textureCache.compute(sc.canvas, (c, tex) -> this.texture)
        : textureCache.computeIfAbsent(sc.canvas, c -> copyTexture());
  }

  public Texture getTexture() {
    return texture;
  }

  protected synchronized Texture copyTexture() {
    if (texture == null) {
      Log.LOG.debug(nullTextureMessage);
      return null;
    }
    // cloneNodeComponent(false) is followed by explicitly copying the boundary modes and the
    // filters onto the clone.
    Texture copy = (Texture) texture.cloneNodeComponent(false);
    copy.setBoundaryModeS(texture.getBoundaryModeS());
    copy.setBoundaryModeT(texture.getBoundaryModeT());
    copy.setMagFilter(texture.getMagFilter());
    copy.setMinFilter(texture.getMinFilter());
    return copy;
  }
}
