/*
 * Walks the samples of a sprite layer one row at a time, pulling chunks from the parent's chunk
 * iterator and copying the configured columns of the current row into a single Sample that is
 * reused for every row. hasNext loads a new chunk when the offset reaches the chunk length, next
 * fills the sample and moves the offset on, and advance skips rows across chunk borders. nextChunk
 * adds the rows consumed so far to elapsed and reports elapsed over the layer duration to the
 * progress consumer. Each call to next returns the same Sample object, so callers must copy it
 * before calling next again.
 */
package unnamed;

import java.awt.Color;
import java.util.Iterator;
import java.util.function.Consumer;

public final class SampleIterator implements Iterator<Sample> {

   private final int xIndex;
   private final int yIndex;
   private final int zIndex;
   private final int redIndex;
   private final int greenIndex;
   private final int blueIndex;
   private final int extraIndex;
   private final int timeIndex;
   private final int valueIndex;

   private final boolean hasPosition;
   private final boolean hasColor;
   private final boolean hasExtra;

   private final Iterator<Chunk> chunks;

   Chunk chunk;
   Sample sample;
   int offset;
   /**
    * Rows consumed in earlier chunks; only nextChunk updates it.
    */
   long elapsed;
   /**
    * Layer duration, used as the divisor for progress.
    */
   private long total;

   private Consumer<Double> progress;
   final SpriteLayer parent;

   SampleIterator(SpriteLayer parent,
                  int xIndex,
                  int yIndex,
                  int zIndex,
                  int redIndex,
                  int greenIndex,
                  int blueIndex,
                  int extraIndex,
                  int timeIndex,
                  int valueIndex,
                  Consumer<Double> progress,
                  int chunkIndex,
                  boolean hasPosition,
                  boolean hasColor,
                  boolean hasExtra) {

      this.parent = parent;

      chunk = null;
      sample = new Sample();
      offset = 0;

      elapsed = 0;
      total = parent.getDuration();

      this.xIndex = xIndex;
      this.yIndex = yIndex;
      this.zIndex = zIndex;
      this.redIndex = redIndex;
      this.greenIndex = greenIndex;
      this.blueIndex = blueIndex;
      this.extraIndex = extraIndex;
      this.timeIndex = timeIndex;
      this.valueIndex = valueIndex;

      this.hasPosition = hasPosition;
      this.hasColor = hasColor;
      this.hasExtra = hasExtra;
      this.progress = progress;

      chunks = parent.chunkIterator(chunkIndex);
   }

   /**
    * Skips other rows, loading chunks as needed; for example, with a chunk of length 10, offset 7
    * and other 5, 7+5 >= 10 leaves other at 2, the next chunk starts at offset 0, and the offset
    * becomes 2.
    */
   public boolean advance(int other) {
      if ((chunk == null) && !nextChunk()) {
         return false;
      }

      while (true) {
         if (chunk == null || (offset + other >= chunk.length)) {
            other -= chunk.length - offset;
            if (!nextChunk()) {
               return false;
            }
         } else {
            offset += other;
            return true;
         }
      }
   }

   public boolean nextChunk() {
      // The finished chunk's offset counts toward elapsed before it is reset for the new chunk.
      elapsed += offset;
      offset = 0;
      if (chunks.hasNext()) {
         try {
            chunk = chunks.next();
         } catch (ArrayIndexOutOfBoundsException e) {
            Log.LOG.error(Log.wrapException(e));
            return false;
         } catch (Exception e) {
            Log.LOG.error(Log.wrapException(e));
            return false;
         }
         // The cast gives a fractional ratio instead of integer division.
         progress.accept((double) elapsed /total);
         if (chunk != null) {
            return true;
         } else {
            return false;
         }
      } else {
         // Once chunks run out, progress is reported as complete.
         progress.accept(1.0);
         return false;
      }
   }

   @Override
   public Sample next() {
      // Returns null rather than throwing when exhausted.
      if (!hasNext()) return null;
      {
         if (hasPosition) {
            double x, y, z;
            x = chunk.valueAt(offset, xIndex).doubleValue();
            y = chunk.valueAt(offset, yIndex).doubleValue();
            z = chunk.valueAt(offset, zIndex).doubleValue();
            sample.setPosition(x, y, z);
         } else {
            // Without position, the three columns are passed through TransformUtil.apply with alt
            // and r, and the resulting vector is then scaled by azim.
            double azim = chunk.valueAt(offset, xIndex).doubleValue();
            double alt = chunk.valueAt(offset, yIndex).doubleValue();
            double r = chunk.valueAt(offset, zIndex).doubleValue();
            TransformUtil.apply(alt, r, sample.getVector());
            sample.getVector().scale(azim);
         }

         if (hasColor) {
            int red = chunk.valueAt(offset, redIndex).intValue();
            int green = chunk.valueAt(offset, greenIndex).intValue();
            int blue = chunk.valueAt(offset, blueIndex).intValue();

            // java.awt.Color throws IllegalArgumentException when a component is outside 0 to 255.
            sample.setColor(new Color(red, green, blue));
         }

         if (hasExtra) {
            Double val = chunk.valueAt(offset, extraIndex).doubleValue();

            sample.setValue(val);
         }

         if (parent.isValidGrid()) {
            sample.time = chunk.valueAt(offset, timeIndex).intValue();
            sample.value = chunk.valueAt(offset, valueIndex).intValue();
         } else {
            // Rows from a layer without a valid grid carry -1 for time and value.
            sample.time = -1;
            sample.value = -1;
         }
      }
      offset++;
      return sample;
   }

   @Override
   public boolean hasNext() {
      // Besides answering, this may load the next chunk, which moves elapsed and reports progress.
      if (chunk == null || (offset >= chunk.length)) {
         return nextChunk();
      } else {
         return true;
      }
   }
}
