/*
 * Listens to an ImageReader's progress events and forwards image progress to the owning
 * ImageTiler, scaled by a fixed factor and passed along with the tiler's last percent. The abort,
 * sequence and thumbnail events are only logged, with the reader and indices appended to entries
 * of the message table. The constructor captures the tiler, scale, progress task, abort flag and
 * reader. The static initializer fills the message table before any callback can read it.
 */
package unnamed;

import static unnamed.Log.LOG;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

/**
 * Forwards image read progress to the owning tiler and logs the other reader events.
 */
class ImageReadLogger implements IIOReadProgressListener
{
  /**
   * Read by imageProgress both for its lastPercent field and for its updateProgress call.
   */
  final ImageTiler owner;

  /**
   * Multiplies the reader's percentage in imageProgress; for example 0.5 with 40 percent done
   * reports 20.
   */
  private final float scale;

  private final ProgressTask sink;

  /**
   * When true, each imageProgress call aborts the stored reader right after forwarding progress.
   */
  private final boolean abortOnProgress;

  /**
   * The reader that abortOnProgress stops, captured at construction rather than taken from the
   * event source.
   */
  private final ImageReader reader;

  /**
   * Eleven entries, filled once in the static initializer and read by fixed index in the logging
   * callbacks.
   */
  private static final String[] MESSAGES;

  // The messages are stored encoded and decoded once when the class is loaded.
  static
  {
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 13;
    int position = -1;
    int key = 115;
    boolean lastPart = false;
    // Each chunk's length is the char stored just after the previous chunk; the first length and
    // key are given, and a second packed text with its own first length and key follows before the
    // loop stops.
    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
    {
      position++;
      decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
      position += chunkLength;
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 20;
      position = -1;
      key = 30;
      lastPart = true;
    }
    MESSAGES = decoded;
  }

  /**
   * Each char is XORed with key ^ mask, where mask cycles through seven fixed values by position,
   * so applying it twice restores the input. The do-while touches index 0 before testing the
   * length, so the chunk must be non-empty.
   */
  private static String decode(final String chunk, final int key)
  {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do
    {
      int mask;
      switch (index % 7)
      {
        case 0:
          mask = 6;
          break;
        case 1:
          mask = 31;
          break;
        case 2:
          mask = 35;
          break;
        case 3:
          mask = 117;
          break;
        case 4:
          mask = 25;
          break;
        case 5:
          mask = 22;
          break;
        default:
          mask = 40;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }

  ImageReadLogger(final ImageTiler owner, final float scale,
      final ProgressTask progress, final boolean abort, final ImageReader reader)
  {
    this.owner = owner;
    this.scale = scale;
    this.sink = progress;
    this.abortOnProgress = abort;
    this.reader = reader;
  }

  @Override
  public void imageComplete(final ImageReader source)
  {
  }

  @Override
  public void imageProgress(final ImageReader source, final float percentageDone)
  {
    // For example, a scale of 0.25 and 80 percent done gives 20.
    float newProgress = this.scale * percentageDone;
    owner.updateProgress(sink, true, owner.lastPercent, newProgress, MESSAGES[9]);
    
    if (abortOnProgress) 
    	this.reader.abort();
  }

  @Override
  public void imageStarted(final ImageReader source, final int imageIndex)
  {
  }

  @Override
  public void readAborted(final ImageReader source)
  {
    // Logged only; like the other non-image events, it never reaches the tiler's progress.
    LOG.info(MESSAGES[0] + source);
  }

  @Override
  public void sequenceComplete(final ImageReader source)
  {
    LOG.info(MESSAGES[8] + source);
  }

  @Override
  public void sequenceStarted(final ImageReader source, final int minIndex)
  {
    LOG.info(MESSAGES[4] + source + MESSAGES[6] + minIndex);
  }

  @Override
  public void thumbnailComplete(final ImageReader source)
  {
    LOG.info(MESSAGES[7] + source);
  }

  @Override
  public void thumbnailProgress(final ImageReader source,
      final float percentageDone)
  {
    LOG.info(MESSAGES[2] + source + MESSAGES[5] + percentageDone);
  }

  @Override
  public void thumbnailStarted(final ImageReader source, final int imageIndex,
      final int thumbnailIndex)
  {
    LOG.info(MESSAGES[3] + source + MESSAGES[1] + thumbnailIndex + MESSAGES[10] + imageIndex);
  }
}
