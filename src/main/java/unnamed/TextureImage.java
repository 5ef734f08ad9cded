package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.ContentLoader;
import app.image.Entries;
import app.image.Factory;
import app.image.Holder;
import app.image.ImageHandle;
import app.image.LocationType;
import app.image.Validator;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.jogamp.java3d.Canvas3D;

/**
 * Loads and manages a single image.
 */
public class TextureImage implements Validator<Image> {
  public static final int MAX_SIZE = 2048;
  private static final int THUMB_SIZE = 1024;
  private ScanPage source;
  private final Path path;
  @TypeUseAnnotation
  private final ImageHandle primary;
  @TypeUseAnnotation
  private final ImageHandle secondary;
  private CampaignItem owner;
  private PropertyBag metadata = new PropertyBag();
  private Dimension dimension;
  private boolean busy;
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[4];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u000b';
    int offset = -1;
    if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else outer:
    while (true) {
      int seed = 57;
      offset++;
      String chunk = encoded.substring(offset, offset + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] buffer = chunk.toCharArray();
        int charCount = buffer.length;
        int pos = 0;
        int key = seed;
        int state;
        if (charCount <= 1) {
          state = 0;
        } else {
          state = 1;
        }
        while (true) {
          if (state != 0) {
            if (charCount <= pos) {
              String value = new String(buffer).intern();
              switch (currentMode) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(offset);
                    break;
                  }
                  STRINGS = decoded;
                  break outer;
                default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(offset);
                    continue outer;
                  }
                  encoded = "";
                  encodedLength = "".length();
                  chunkLength = '\u0013';
                  offset = -1;
                  break;
              }
              seed = 81;
              offset++;
              chunk = encoded.substring(offset, offset + chunkLength);
              mode = 0;
              break;
            }
            state = 0;
            continue;
          }
          int xorKey = key;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char current = target[index];
            int mask;
            switch (pos % 7) {
              case 0:
                mask = 78;
                break;
              case 1:
                mask = 2;
                break;
              case 2:
                mask = 34;
                break;
              case 3:
                mask = 5;
                break;
              case 4:
                mask = 19;
                break;
              case 5:
                mask = 96;
                break;
              default:
                mask = 43;
                break;
            }
            target[index] = (char) (current ^ (xorKey ^ mask));
            pos++;
            if (key != 0) {
              state = 1;
              break;
            }
            xorKey = key;
            target = buffer;
            index = key;
          }
        }
      }
    }
  }

  /** Returns the file path of this image. */
  public Path getPath() {
    return path;
  }

  public PropertyBag getMetadata() {
    return metadata;
  }

  /** Returns holder of the image file to be loaded. */
  public ImageHandle getPrimary() {
    return primary;
  }

  /** Returns holder of the image file to be loaded. */
  public ImageHandle getSecondary() {
    return secondary;
  }

  /**
   * Returns {@code true} if {@link #primary} image is loaded.
   */
  public boolean hasPrimary() {
    return CollectionUtil.valueOr(primary, Holder::isLoaded, false);
  }

  /**
   * Returns {@code true} if either image reports {@link Holder#isFailed()}.
   */
  public boolean hasAny() {
    return CollectionUtil.valueOr(primary, Holder::isFailed, false)
        || CollectionUtil.valueOr(secondary, Holder::isFailed, false);
  }

  /**
   * Returns preferred width for image texture tile.
   */
  public int getTileWidth() {
    return CollectionUtil.valueOr(primary, ImageHandle::getWidthHint, 512);
  }

  /**
   * Returns preferred height for image texture tile.
   */
  public int getTileHeight() {
    return CollectionUtil.valueOr(primary, ImageHandle::getHeightHint, 512);
  }

  /**
   * Returns scale.
   */
  public double getScale() {
    return CollectionUtil.valueOr(source, ScanPage::getScale, 1d);
  }

  public TextureImage(CampaignItem owner, ScanPage tile) {
    this.source = tile;
    this.owner = owner;

    path = resolvePath(source, this.owner);
    Document3 settings = resolveSettings();
    if (settings != null) {
      dimension = settings.loadSize(path);

      primary = settings.createHandle(this, false);
      primary.addObserver(this);

      secondary = settings.createHandle(this, true);
      secondary.addObserver(this);
    } else {
      primary = ImageHandle.createEmpty();
      secondary = ImageHandle.createEmpty();
    }
  }

  @TypeUseMarker
  private Document3 resolveSettings() {
    return CollectionUtil.valueOr(owner, item -> item.getDocument(), null);
  }

  public static Path resolvePath(ScanPage tile, CampaignItem owner) {
    if(tile == null) {
      return null;
    }
    return tile.resolveAbsolutePath(owner);
  }

  /**
   * Returns the most likely location on image loaded from.
   */
  public Entries<?> resolveLocation(boolean thumbnail) {
    Path path;
    if (thumbnail) {
      path = findExistingPath();
    } else {
      path = getPath();
    }
    if (CollectionUtil.isNull(path)) {
      String message = STRINGS[3] + thumbnail;
      Log.LOG.error(message);
      return new Entries<>(Factory.DEFAULT_FACTORY, message);
    } else if (path.isAbsolute()) {
      return new Entries<>(LocationType.GENERIC, path);
    } else {
      return new Entries<>(getSettings(), path);
    }
  }

  public CampaignItem getOwner() {
    return owner;
  }

  public Document3 getSettings() {
    return getOwner() == null ? null : getOwner().getDocument();
  }

  /**
   * Applies given action on full scaled image.
   */
  public CompletableFuture<Boolean> processAsync(@TypeUseMarker Function<BufferedImage, Boolean> action) {
    busy = true;
    CompletableFuture<Boolean> future = CompletableFuture.completedFuture(false);

    final boolean generateThumbnail;
    if (secondary.isLoaded()) {
      generateThumbnail = false;
      future = secondary.getFuture().thenApplyAsync(action);
    } else {
      generateThumbnail = true;
    }
    if (primary.isLoaded()) {
      future.thenApply(ignored -> {
        BufferedImage image = primary.getImage();
        action.apply(image);
        // without a loaded thumbnail, one is created from the primary image
        if (!generateThumbnail) {
          return true;
        }
        processImage(image, action);
        return true;
      });
    }

    return future.exceptionally(error -> {
      Log.LOG.error(Log.stackTraceOf(error));
      return false;
    });
  }

  private void processImage(BufferedImage image, @TypeUseMarker Function<BufferedImage, Boolean> action) {
    Path path = primary.getPath();
    boolean needsConversion = path == null || ImageFormat.of(path).requiresRotation();
    saveThumbnail(image, null, needsConversion);

    secondary.release();
    secondary.getFuture().thenApply(action);
  }

  /**
   * Creates a reduced image scale and saves it next to the input file.
   *
   * @param inputFile the path of the image to be used as thumbnail image.
   *
   * @return the thumbnail image file, or {@code null} if the image is small enough.
   */
  @TypeUseMarker
  public File createThumbnail(Path inputFile) {
    Dimension size = ImageUtil.readDimensions(inputFile.toFile());
    if(size.width <= THUMB_SIZE && size.height <= THUMB_SIZE) {
      return null;
    }
    BufferedImage image = ContentLoader.load(inputFile).getImage();

    // check if path requires conversion to primary image
    boolean needsConversion = ImageFormat.of(inputFile).requiresRotation();

    Path workDir = inputFile.getParent();
    return saveThumbnail(image, workDir, needsConversion);
  }

  /**
   * Creates a thumbnail max size of {@link #THUMB_SIZE}.
   *
   * @param image       the image to create a thumbnail.
   * @param workDir  image output directory
   * @param needsConversion {@code true} to store the thumbnail under a suffixed file name
   */
  @TypeUseMarker
  private File saveThumbnail(BufferedImage image, Path workDir, boolean needsConversion) {
    if (image == null) {
      return null;
    }
    int w = image.getWidth();
    int h = image.getHeight();
    if (w <= THUMB_SIZE && h <= THUMB_SIZE) {
      return null;
    }
    int max = Math.max(w, h);
    w = (int) ((float) w / max * THUMB_SIZE);
    h = (int) ((float) h / max * THUMB_SIZE);
    image = ImageUtil.resize(image, w, h);

    // Save thumbnail file.
    if (workDir == null) {
      workDir = Paths.get(AppContext3.getContext((Object) owner).getWorkDir(), STRINGS[1]);
      FileUtil.createDirectories(workDir);
    }
    String fileName = source.getDisplayName();
    if (needsConversion) {
      fileName = ImageUtil.suffixed(source.getDisplayName());
    }
    File file = workDir.resolve(fileName).toFile();
    ImageUtil.write(image, file, ImageFormat.ofName(fileName));
    return file;
  }

  /**
   * Returns the path of the thumbnail file.
   */
  @TypeUseMarker
  public Path findExistingPath() {
    String id = source.getDisplayName();
    if (id == null) {
      return null;
    }
    Path file = owner.getDirectory().resolve(id);
    if (file.toFile().exists()) {
      return file;
    }
    String workDir = AppContext3.getContext((Object) owner).getWorkDir();
    if (workDir == null) {
      return null;
    }
    return Paths.get(workDir, STRINGS[0], source.getDisplayName());
  }

  /**
   * Clears the busy flag.
   */
  public void reset() {
    busy = false;
  }

  /**
   * @return new point
   */
  public MutablePoint3d createPoint(double x, double y, double z) {
    return createPointWith(x, y, z, source);
  }

  /**
   * @return new point
   */
  @TypeUseAnnotation
  public static MutablePoint3d createPointWith(double x, double y, double z,
                                               @TypeUseAnnotation ScanPage page) {
    MutablePoint3d point = page.mapToSource(x, y);
    point.y = z;
    return point;
  }

  /**
   * @return new point
   */
  @TypeUseAnnotation
  public MutablePoint2d projectPoint(MutablePoint3d point, ScanPage scan) {
    scan.updateMatrices(false);
    return scan.mapToTarget(point);
  }

  /**
   * Builds the tiles of both images into the given group.
   */
  public void drawTo(ImageTileGroup parent, double z, Canvas3D canvas) {
    try {
      parent.buildTiles(true, secondary, canvas, z - 0.1, source, dimension);
      parent.buildTiles(false, primary, canvas, z, source, null);
    } catch (Exception e) {
      Log.LOG.error(STRINGS[2]);
      Log.LOG.error(Log.stackTraceOf(e));
    }
  }

  /**
   * Returns natural id of {@link #source}.
   */
  public String getName() {
    return source.getGroupId();
  }

  @Override
  public boolean matches(Holder<? extends Image> holder) {
    return busy;
  }
}
