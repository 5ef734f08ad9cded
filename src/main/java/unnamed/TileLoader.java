/*
 * Loads a page's three image layers under a shared permit and builds scan estimators for a list of
 * ranges, each range clipped to a quality level derived from the page's resolution. The
 * constructor fetches the depth, color and gray handles and installs a callback that reports the
 * running flag. reclaimMemory takes a permit, registers that callback, and loops while any ready
 * handle lacks an image, releasing the layers and decrementing the shared retry counter on each
 * failed pass. createTiles then builds the estimators, adds their counts to the shared byte total
 * and calls release, which returns the permit taken in reclaimMemory.
 */
package unnamed;

import app.image.ImageHandle;
import app.image.Validator;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Creates scan estimators for a list of ranges of a page while keeping the page's image layers loaded.
 * A semaphore limits how many loaders work at once, and out-of-memory failures while loading are retried.
 */
class TileLoader {
   /**
    * Handle for the DEPTH_Z layer; all three handles stay null when the page has no container.
    */
   private ImageHandle fileTask;
   private ImageHandle bitmapTask;
   private ImageHandle dataTask;

   private final TaskConfig budget;
   private final ModeFilter store;
   /**
    * Only its size is read, in the final message; createTiles declares a local list of the same
    * name.
    */
   private final List items;
   Attribute page;

   /**
    * Shared with other loaders: acquired in reclaimMemory and returned in release.
    */
   private final Semaphore permits;
   private final Consumer messages;
   /**
    * Shared across loaders, so each out-of-memory pass in any loader lowers the count seen by the
    * others.
    */
   private final AtomicInteger retries;
   /**
    * Reports the current running flag, so observers see true until release clears it.
    */
   private Validator<BufferedImage> callback;

   /**
    * Accumulates the count of every estimator collected by createTiles.
    */
   private final AtomicLong totalBytes;

   private boolean running;

   public TileLoader(Attribute page, TaskConfig budget, ModeFilter store, Semaphore permits, Consumer messages,
                     AtomicInteger retries, AtomicLong totalBytes, List items) {
      this.budget = budget;
      this.store = store;
      this.permits = permits;
      this.messages = messages;
      this.retries = retries;
      this.totalBytes = totalBytes;
      this.items = items;

      // Set before the container check, so the flag is true even when the constructor returns
      // early with handles, callback and page left unset.
      this.running = true;
      Container2 imageSet = page.getContainer();
      if (imageSet == null) {
         Log.LOG.error(strings[7] + page.getName());
         return;
      }
      this.fileTask = imageSet.getHandle(DisplayMode2.DEPTH_Z);
      this.bitmapTask = imageSet.getHandle(DisplayMode2.COLOR_Z);
      this.dataTask = imageSet.getHandle(DisplayMode2.GRAY_Z);
      this.callback = o -> running;
      this.page = page;
   }

   /**
    * Blocks until a permit is free, then keeps the page and its layers observed until they load
    * with images.
    */
   public void reclaimMemory() throws InterruptedException {
      this.permits.acquire();
      boolean done = false;
      Log.LOG.debug(strings[17] + this.page.toString());
      this.messages.accept(strings[13] + this.page.toString());
      Gate[] gate = Gate.get();
      this.page.retain(this.callback);
      this.fileTask.addObserver(this.callback);
      this.dataTask.addObserver(this.callback);
      this.bitmapTask.addObserver(this.callback);

      do {
         try {
            // A handle that is ready but has no image counts as a failed load and is wrapped as an
            // out-of-memory ExecutionException, so all three layers share the recovery path below.
            if (this.fileTask.isReady() && this.fileTask.getImage() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[0]));
            }

            if (this.dataTask.isReady() && this.dataTask.getImage() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[9]));
            }

            if (this.bitmapTask.isReady() && this.bitmapTask.getImage() == null) {
               throw new ExecutionException(new OutOfMemoryError(strings[23]));
            }

            done = true;
            Log.LOG.debug(strings[16] + this.page.toString());
         } catch (ExecutionException | CompletionException e) {
            if (e.getCause() instanceof OutOfMemoryError) {
               // Freed memory is the combined size before release minus the size after, e.g. 300
               // MB before and 120 MB after logs 180 MB.
               long startMem = this.dataTask.estimateSize(false) + this.bitmapTask.estimateSize(false)
                     + this.fileTask.estimateSize(false);
               this.dataTask.removeObserver(this.callback);
               this.bitmapTask.removeObserver(this.callback);
               this.fileTask.removeObserver(this.callback);
               this.dataTask.release();
               this.bitmapTask.release();
               this.fileTask.release();
               long freedMemory = startMem -
                     (this.dataTask.estimateSize(false) + this.bitmapTask.estimateSize(false)
                           + this.fileTask.estimateSize(false));
               int retry = this.retries.decrementAndGet();
               Log.LOG.debug(strings[10] + CollectionUtil.formatBytes(freedMemory));
               // With retries left and a gate present, the loop retries at once; otherwise it
               // requests garbage collection and sleeps one second before checking again.
               if (retry > 0) {
                  Log.LOG.debug(strings[21] + retry + strings[1]);
                  this.messages.accept(strings[18] + retry + strings[20]);
                  // Each retry takes another permit from the shared semaphore before looping.
                  this.permits.acquire();
                  if (gate != null) {
                     continue;
                  }
               }

               Log.LOG.debug(strings[15]);
               System.gc();
               Thread.sleep(1000L);
               continue;
            }
         }
      } while (!done);

      Log.LOG.debug(strings[4] + this.page.toString());
   }

   public List<BlockScanEstimator> createTiles(List<DoubleRange> z) {
      Gate[] gate = Gate.get();
      CopyOnWriteArrayList<DoubleRange> items = new CopyOnWriteArrayList<>(z);
      Log.LOG.debug(strings[2] + this.page.toString());
      this.messages.accept(strings[3] + this.page.toString());

      long start = System.currentTimeMillis();
      Stream<BlockScanEstimator> buffers = items.stream()
            .map(range -> {
               // The quality level is looked up per range, and a zero or negative result falls
               // back to 132.
               int quality = this.budget.findLevel(this.page.getResolution());
               quality = quality > 0 ? quality : 132;
               // With quality 132, a range from 140 to 200 is dropped as null, while one from 100
               // to 200 becomes 100 to 132.
               if (quality <= range.getMin()) {
                  return null;
               } else {
                  double max = Math.min(range.getMax(), quality);
                  return new BlockScanEstimator(this.page, this.store, this.budget.limit,
                        range.getMin(), max, BlockScanEstimator.flagSecond);
               }
            })
            .filter(Objects::nonNull)
            .parallel();

      // The labelled block lets the break skip the average-size fallback when estimates are
      // computed and a gate already exists.
      estimated:
      {
         if (this.fileTask.isReady() && this.dataTask.isReady()) {
            // Compute the tile size immediately if all resources are ready.
            buffers = buffers.peek(BlockScanEstimator::computeEstimate);
            if (gate != null) {
               break estimated;
            }
            // With no gate, a four-slot gate array is installed and control falls through, so the
            // fallback peek is added after the compute peek.
            Gate.set(new Gate[4]);
         }
         Log.LOG.error(strings[11] + this.page.getName() + strings[8]);
         this.messages.accept(strings[14] + this.page.getName() + strings[19]);
         // Divide a quarter of the expected image size evenly by the number of tiles in the list.
         long averageSize = (long) ((double) (this.page.estimateSize(new DisplayMode2[]{DisplayMode2.DEPTH_ORIG}) / 4L) /
               items.size());
         // The divisor counts every input range, including ones filtered out; a page estimate of
         // 8000 bytes gives 2000, and five ranges give 400 per tile.
         this.messages.accept(strings[12] + averageSize);
         buffers = buffers.peek(v -> v.setCachedResult(averageSize));
      }

      // Peeks run only during this collect; the final sequential() call governs the whole
      // pipeline, since the last parallel or sequential setting applies to the entire stream.
      List scans = buffers.peek(v -> totalBytes.addAndGet(v.getCount()))
            .sequential().collect(Collectors.<BlockScanEstimator>toList());
      long end = System.currentTimeMillis();
      String message = strings[6];
      Log.LOG.debug(MessageFormat.format(message, this.items.size(), this.page.getName(), end - start));
      this.messages.accept(MessageFormat.format(message, this.items.size(), this.page.getName(), end - start));
      // Release comes after collecting, so the layers stay held while estimates are computed.
      this.release();
      return scans;
   }

   private void release() {
      // Clearing the flag first makes the callback report false before it is detached from the
      // page and handles.
      this.running = false;
      this.page.release(this.callback);
      this.dataTask.removeObserver(this.callback);
      this.bitmapTask.removeObserver(this.callback);
      this.fileTask.removeObserver(this.callback);

      this.dataTask.release();
      this.bitmapTask.release();
      this.fileTask.release();
      Log.LOG.debug(strings[5] + this.page.toString());
      this.messages.accept(strings[22] + this.page.toString());
      System.gc();
      this.permits.release();
   }

   /**
    * Filled once by the static initializer; entries serve as prefixes and patterns for log and
    * progress messages.
    */
   private static final String[] strings;

   static {
      String[] decoded = new String[24];
      int count = decodeBlock("", 5, 87, decoded, 0);
      decodeBlock("", 15, 23, decoded, count);
      strings = decoded;
   }

   /**
    * Decodes a block of length-prefixed masked strings into the target array, starting at the given index,
    * and returns the index after the last decoded string.
    */
   private static int decodeBlock(String packed, int firstLength, int key, String[] target, int index) {
      // Each character is XORed with the key combined with a mask entry chosen by its position
      // modulo 7.
      int[] mask = {68, 94, 52, 22, 58, 13, 65};
      int length = firstLength;
      int pos = 0;
      if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return target.length; }
      while (true) {
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         int j = 0;
         do {
            chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            j++;
         } while (j < chars.length);
         // After each string, the next character of the packed text gives the length of the
         // following string, and the returned index lets a second block continue where the first
         // stopped.
         target[index++] = new String(chars).intern();
         pos += length;
         if (pos >= packed.length()) {
            return index;
         }
         length = packed.charAt(pos);
         pos++;
      }
   }
}
