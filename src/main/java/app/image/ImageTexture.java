package app.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;

import annotations2.TypeUseAnnotation;
import unnamed.ImageUtil;
import unnamed.Log;

public class ImageTexture extends Holder<Texture> implements Validator<BufferedImage>
{
  private final @TypeUseAnnotation ImageHandle handle;
  public static BufferedImage defaultImage;
  private final Map<Canvas3D, Texture> texturesByCanvas = Collections.synchronizedMap(new HashMap<>());
  private static final String[] messages;
  static {
    // Decodes the message strings from their encoded form, in two segments with different keys.
    String[] strings = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 22;
    int key = 116;
    int pos = -1;
    boolean lastSegment = false;
    if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 9;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 17;
          break;
        case 3:
          mask = 64;
          break;
        case 4:
          mask = 46;
          break;
        case 5:
          mask = 104;
          break;
        default:
          mask = 53;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastSegment) {
        break;
      }
      lastSegment = true;
      data = "";
      dataLength = data.length();
      chunkLength = 8;
      key = 74;
      pos = -1;
    }
    messages = strings;
  }

  /**
   * Add observing entity to texture.
   * @param observer Observing entity.
   */
  @Override
  public ImageTexture addObserver(Validator<? super Texture> observer)
  {
    return (ImageTexture) super.addObserver(observer);
  }


  /**
   * Create new texture.
   * @param key Key for texture type.
   * @return New texture.
   */
  protected static ImageTexture create(ResourceManager scope, @TypeUseAnnotation TextureFactory key)
  {
    Objects.requireNonNull(key, messages[1]);
    return new ImageTexture(key, scope);
  }

  private ImageTexture(TextureFactory key, ResourceManager scope)
  {
    super(Texture.class, scope);
    handle = Objects.requireNonNull(scope.obtainImage(key.request));
    getHandle().addObserver(this);
  }

  /**
   * Obtain the texture for a specific canvas. This must be used unless you can guarantee only one canvas will
   * need to use this texture.
   * @param canvas Canvas-3D to obtain texture for.
   * @return Texture node for the specified canvas.
   */
  public Texture textureFor(Canvas3D canvas)
  {
    if (!isAvailable()) return null;
    return texturesByCanvas.computeIfAbsent(canvas, __ -> copyTexture());
  }

  @Override
  protected void applyTexture(Texture value)
  {
    Texture oldTexture = getCurrent();
    super.applyTexture(value);
    if (oldTexture != value) {
      texturesByCanvas.clear();
    }
  }

  private Texture copyTexture()
  {
    Texture texture = getCurrent();
    if (texture == null) {
      Log.LOG.debug(messages[0]);
      return null;
    }
    Texture newTexture = (Texture) texture.cloneNodeComponent(false);
    newTexture.setBoundaryModeS(texture.getBoundaryModeS());
    newTexture.setBoundaryModeT(texture.getBoundaryModeT());
    newTexture.setMagFilter(texture.getMagFilter());
    newTexture.setMinFilter(texture.getMinFilter());
    return newTexture;
  }

  @Override
  public synchronized void setActive(boolean active)
  {
    if (getHandle() != null)
      getHandle().setActive(active);
    super.setActive(active);
  }

  @Override
  protected <G> boolean isSameAs(Holder<G> holder)
  {
    if (holder instanceof ImageTexture) {
      ImageTexture tex = (ImageTexture) holder;
      return getHandle() == null ? this == tex : getHandle().isSameAs(tex.getHandle());
    }
    return false;
  }

  @Override
  public long estimateSize(boolean fast)
  {
    if (fast) return 0;
    return getHandle().estimateSize(false);
  }

  /**
   * Get the underying image for the texture.
   * @return Image providing texture data.
   */
  public @TypeUseAnnotation ImageHandle getHandle()
  {
    return handle;
  }

  @Override
  public boolean reload(boolean cancelPending)
  {
    return getHandle().reload(cancelPending);
  }

  @Override
  protected Texture loadImage() throws IOException
  {
    return ImageUtil.toTexture(getHandle().addObserver((Validator<BufferedImage>) this).getImage());
  }

  @Override
  protected void detach()
  {
    getHandle().removeObserver(this);
  }

  @Override
  public String toString()
  {
    return messages[2] + super.toString() + messages[3] + getHandle();
  }

  public static @TypeUseAnnotation ImageTexture getDefault()
  {
    return EngineHolder.engine;
  }

  public static @TypeUseAnnotation Texture getDefaultTexture()
  {
    return getDefault().getValue();
  }

  public static ImageTexture getShared()
  {
    return ResourceCache.defaultManager.getTextureFor(ImageHandle.placeholder());
  }

  public static Texture getSharedTexture()
  {
    return getShared().getValue();
  }

  public long getCapacity()
  {
    return getHandle().getCapacity();
  }

  @Override
  public boolean matches(Holder<? extends BufferedImage> holder)
  {
    return isReady();
  }

  @Override
  public TextureFactory getSource()
  {
    return TextureFactory.of(getHandle().getSource());
  }

  @Override
  public StorageType getStorageType()
  {
    return getHandle().getStorageType();
  }

  @Override
  public Entries<?> getEntries()
  {
    return getHandle().getEntries();
  }

  @Override
  public boolean exists(boolean refresh)
  {
    return getHandle().exists(refresh);
  }

  /**
   * Create an image texture from a specified local path, with an optional path for an alternate file to load.
   * @param basePath Base path for primary image data.
   * @param alternatePath Alternate path for original image.
   * @return The handler for the image texture.
   */
  public static ImageTexture fromPath(@TypeUseAnnotation Path basePath, Path alternatePath)
  {
    final TextureFactory key;
    if (alternatePath != null)
      key = TextureFactory.of(new ZipPathLoader(basePath), alternatePath);
    else
      key = TextureFactory.of(LocationType.GENERIC, basePath);
    return ResourceCache.defaultManager.getTexture(key);
  }
}
