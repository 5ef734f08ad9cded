/*
 * Supplies points drawn from an attribute's container images and estimates how many there are. The
 * constructor stores the container's depth, color and gray handles together with a filter, limit,
 * value range and iteration flags. Each iterator built by iteratorAt is a fresh PixelIterator over
 * the whole source with those settings. getCount returns a cached total when computeEstimate or
 * setCachedResult has set one, and otherwise a rough figure based on image width. hasCache and
 * isFileAvailable need the depth handle plus either the color or the gray handle.
 */
package unnamed;

import app.image.ImageHandle;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class BlockScanEstimator implements PointSource
{
  public BlockScanEstimator(
      Attribute source, ModeFilter options, int limit, double minBound, double maxBound, boolean omitNaNs)
  {
    // The boolean picks one of two flag sets, and both include flagFourth (value 8). True gives
    // flagFirst|flagFourth = 9, and false gives flagSecond|flagFourth = 10.
    this(source, options, limit, minBound, maxBound, combineFlags(omitNaNs));
  }

  public BlockScanEstimator(
      Attribute source, ModeFilter options, int limit, double minBound, double maxBound, int flags)
  {
    // Without a container there are no image handles to take, so construction fails at once.
    // computeEstimate only logs this same case.
    Container2 container = source.getContainer();
    if(container == null)
      throw new IllegalArgumentException(messages[1] + source.getName());

    this.primarySpec = container.getHandle(DisplayMode2.DEPTH_ORIG);
    this.secondarySpec = container.getHandle(DisplayMode2.COLOR_ORIG);
    this.tertiarySpec = container.getHandle(DisplayMode2.GRAY_ORIG);
    this.flags = flags;
    this.source = source;
    this.options = options;
    this.limit = limit;
    this.dimensions = new DoubleRange(minBound, maxBound);
  }

  private static int combineFlags(boolean ignoreNaNFlag)
  {
    return (ignoreNaNFlag ? (flagFirst | flagFourth) : (flagSecond | flagFourth));
  }

  @Override
  public Stream<Point2> nonNullStream(int lod, boolean glMode)
  {
    return PointSource.super.nonNullStream(lod, glMode).filter(Objects::nonNull);
  }

  public void setCachedResult(long pixels)
  {
    cachedResult = pixels;
  }

  public void computeEstimate()
  {
    // When the static indices are null, the loop begins with hasNext(). Otherwise it begins with
    // next(), and after that the two calls alternate.
    int[] axisMode = ViewSettings.getStaticIndices();
    Container2 container = this.source.getContainer();
    if(container == null)
    {
      Log.LOG.error(messages[2] + this.source.getName());
      return;
    }
    ImageHandle originalSpec = container.getHandle(DisplayMode2.DEPTH_ORIG);
    ImageHandle displaySpec = container.getHandle(DisplayMode2.DEPTH_Z);
    // The count starts at 1, so the result includes one extra sample beyond the non-null points
    // seen.
    long sampleCount = 1;
    try
    {
      // This iterator is built with false in the slot where createIterator passes true, and with
      // the fixed flags 9 instead of this instance's flags.
      PixelIterator iterator = new PixelIterator(source, null, options, limit, dimensions, false,
          (flagFirst | flagFourth));
      // Without the static indices the loop starts with hasNext(), otherwise with next()
      boolean checkNext = axisMode == null;
      while(true)
      {
        if(checkNext)
        {
          if(!iterator.hasNext())
          {
            break;
          }
          checkNext = false;
        }
        else
        {
          if(iterator.next() != null)
          {
            ++sampleCount;
          }
          checkNext = true;
        }
      }
    }
    catch(Exception ex)
    {
      // A failure during iteration is logged, and the samples counted up to that point are still
      // scaled and cached.
      Log.LOG.error(Log.formatError(ex));
    }
    // The count is scaled by the original-to-display pixel ratio. For example, a 1000x1000
    // original over a 500x500 display gives a factor of 4, so 100 non-null points (sampleCount
    // 101) cache 404.
    double factor = ((double) (originalSpec.getWidth() * originalSpec.getHeight())
        / (displaySpec.getWidth() * displaySpec.getHeight()));
    cachedResult = (long) (sampleCount * factor);
  }

  @Override
  public long getCount()
  {
    int[] axisMode = ViewSettings.getStaticIndices();
    // A cached value from computeEstimate or setCachedResult takes priority over the fallback
    // below.
    if(cachedResult != null)
    {
      return cachedResult;
    }
    int w;
    if(primarySpec.getWidth() > 1)
    {
      w = primarySpec.getWidth();
      if(axisMode != null)
      {
        w = source.getCount();
      }
    }
    else
    {
      w = source.getCount();
    }
    // The fallback uses integer arithmetic. A width of 300 gives 300*300/2 = 45000.
    return w * w / 2;
  }

  @Override
  public CompletableFuture<Boolean> loadAsync()
  {
    return CompletableFuture.completedFuture(true);
  }

  @Override
  public BoundingBox2 buildPreview(TaskConfig config, UnaryOperator<Point2> transform)
  {
    // In strict mode the preview is only the source origin, padded by half the level that the
    // config reports for this source's name.
    if(config != null && config.strict)
    {
      BoundingBox2 bb = new BoundingBox2();
      bb.include(source.getOrigin());
      bb.expand(0.5 * config.findLevel(source.getName()));
      return bb;
    }
    return PointSource.super.buildPreview(config, transform);
  }

  @Override
  public Iterator<Point2> iteratorAt(int lod)
  {
    return createIterator(source, null, options, limit, dimensions, flags);
  }

  private static PixelIterator createIterator(Attribute atr, Rectangle roi,
      ModeFilter options, int limit, DoubleRange dim, int flags)
  {
    return new PixelIterator(atr, roi, options, limit, dim, true, flags);
  }

  @Override
  public boolean hasCache()
  {
    // True needs the depth handle loaded plus at least one of the color or gray handles.
    return (primarySpec.isLoaded() && (secondarySpec.isLoaded() || tertiarySpec.isLoaded()));
  }

  @Override
  public boolean isFileAvailable()
  {
    return (primarySpec.isReady() && (secondarySpec.isReady() || tertiarySpec.isReady()));
  }

  public boolean isSplittable()
  {
    return true;
  }

  public static double scaleFactor(BlockScanEstimator element)
  {
    double dim = element.dimensions.getCenter();
    // The result is the range center divided by 2000. A range centered on 100 gives 0.05.
    return (1.00D / 200.00D) * dim / 10.00D;
  }

  @Override
  public String describe()
  {
    return MessageFormat.format(messages[0],
        source.getName(),
        dimensions.getMin(),
        dimensions.getMax());
  }

  private final ImageHandle primarySpec, secondarySpec, tertiarySpec;
  private final Attribute source;
  private final ModeFilter options;
  private final int limit;
  private final DoubleRange dimensions;
  /**
   * The cache stays null until computeEstimate or setCachedResult assigns it, and getCount checks
   * for that null.
   */
  private Long cachedResult = null;
  private int flags;
  /*
   * Flags governing the iteration and filter logic of the class.
   */
  public static int
      flagFirst,
      flagSecond,
      flagThird,
      flagFourth,
      flagFifth;

  private static final String[] messages;
  static
  {
    // Decodes the message table from the encoded pool.
    String[] _text = new String[3];
    int _idx = 0;
    String messagePool = "";
    int poolLength = "".length();
    int blockSize = '\u0019';
    int offset = -1;
    if (messagePool.isEmpty()) java.util.Arrays.fill(_text, ""); else while(true)
    {
      offset++;
      char[] chars = messagePool.substring(offset, offset + blockSize).toCharArray();
      int i = 0;
      do
      {
        int key;
        switch(i % 7)
        {
          case 0:
            key = 51;
            break;
          case 1:
            key = 51;
            break;
          case 2:
            key = 123;
            break;
          case 3:
            key = 20;
            break;
          case 4:
            key = 62;
            break;
          case 5:
            key = 16;
            break;
          default:
            key = 11;
            break;
        }
        chars[i] = (char) (chars[i] ^ (18 ^ key));
        i++;
      }
      while(i < chars.length);
      _text[_idx++] = new String(chars).intern();
      if((offset += blockSize) < poolLength)
      {
        blockSize = messagePool.charAt(offset);
        continue;
      }
      break;
    }
    // Index 0 is the describe() pattern, which takes the name, minimum and maximum. Indexes 1 and
    // 2 are prefixes for the missing-container messages.
    messages = _text;

    flagFirst  = 1 << 0;
    flagSecond = 1 << 1;
    flagThird  = 1 << 2;
    flagFourth = 1 << 3;
    flagFifth  = 1 << 4;
  }
}
