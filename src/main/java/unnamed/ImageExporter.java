/*
 * Runs a point-cloud export. exportTo checks the source file, maps the input format to an index
 * kind in a TaskConfig, and hands it to runExport. runExport starts DataProcessor asynchronously,
 * polls it once per second to report progress and, if it succeeds, passes the stored result
 * through PointCloudProcessor to the target. Progress goes to the optional ProgressTask and Log2,
 * scaled into the span from the task's current progress to progressEnd. createOutput gives each
 * output cache a chunk path from a per-instance counter.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class ImageExporter extends Bounds2
{
    private final TaskConfig settings;
    /**
     * Counts the caches this exporter has created; createOutput divides it by settings.capacity to
     * choose a chunk.
     */
    private final AtomicInteger counter;

    public ImageExporter()
    {
        super(DiskCache.factory2());
        this.settings = new TaskConfig();
        this.counter = new AtomicInteger(0);
    }

    public ImageExporter(final BoundingBox2 bounds, final TaskConfig config)
    {
        super(DiskCache.factory2());
        this.sizeLimit = config.limit;
        this.settings = config;
        this.counter = new AtomicInteger(0);
        this.output = config.result.value();
        this.indexKind = config.kind;

        // A setBounds failure is only logged, so the constructor still returns an exporter whose
        // other fields are already set from config.
        try
        {
            this.setBounds(bounds);
        } catch (Exception e) {
            Log.LOG.error(Log.describe(e));
        }

    }

    @Override
    public DiskCache createOutput(BoundingBox2 bounds)
    {
        DiskCache cache = (DiskCache) super.createOutput(bounds);
        // The counter is incremented before the division. With capacity 1000, calls 1 to 999 give
        // chunk 0 and the 1000th call gives chunk 1.
        int chunk = counter.incrementAndGet() / settings.capacity;
        Path chunkPath = settings.basePath.resolve(messages[1] + chunk);
        cache.setPath(chunkPath);
        // When no Settings4 is active, a new four-element array is stored through Lease before the
        // cache is returned.
        if (Settings4.active() == null)
        {
            Lease.store(new Settings4[4]);
        }

        return cache;
    }

    public void appendTo(final StringBuilder builder, final String name,
                         final int from, final int to,
                         EntryHeader header, final int step, final
                         HashMap<String, Set<SpatialTile>> tiles,
                         final String suffix)
                throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public static boolean exportTo(final Path source, ReadContext format,
                                   final Path outputDirectory, final Path target, final
                                   BoundingBox2 bounds, final ProgressTask task,
                                   int progressEnd, final Log2 log)
    {
        // The lease is read up front because it decides whether an E57 source keeps its own kind.
        Settings4[] lease = Lease.peek();

        if (!source.toFile().exists())
        {
            return false;
        }

        TaskConfig config = TaskConfig.createDefault();
        switch (format)
        {
            // E57 keeps kind E57 only while a lease is present. Without one it falls through, and
            // kind is overwritten with PTS while items still holds the source.
            case E57:
                config.kind = IndexType.E57;
                config.items = CollectionUtil.toList(new BinaryUtil[]{BinaryUtil.forPath(source, false)});
                if (lease != null)
                {
                    break;
                }
                // fall through
            case XYZ:
            case PTS:
            case PTX:
                config.kind = IndexType.PTS;
                break;
            default:
                break;
        }

        // No case set a kind, so the format is reported as unsupported and progress is reset to
        // zero.
        if (config.kind == IndexType.UNDEFINED)
        {
            Log.LOG.error(messages[0] + format);
            log.setMessage(format.displayName() + messages[5]);
            log.setProgress(0.0F);
            return false;
        }

        config.outputPath = source;
        config.threshold = 0.001F;
        config.enabled = false;
        config.basePath = outputDirectory;
        config.callback = bounds;

        boolean exported = false;
        try
        {
            exported = runExport(config, target, task, progressEnd, log);
        } catch (InterruptedException e) {
            Log.LOG.error(messages[4]);
            Log.LOG.error(Log.describe(e));
            // Re-asserts the interrupt flag after logging, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | IOException e) {
            Log.LOG.error(messages[3]);
            Log.LOG.error(Log.describe(e));
        }

        return exported;
    }

    public static boolean runExport(final TaskConfig config, final Path target,
                                    final ProgressTask task, int progressEnd,
                                    final Log2 log) throws InterruptedException,
            ExecutionException, IOException {
        Path basePath = config.basePath;
        Settings4[] lease = Lease.peek();
        DataProcessor processor = new DataProcessor(config);
        // The trailing carriage return lets each message overwrite the previous one on the same
        // console line.
        Consumer<String> printer = message -> System.out.print(message + "\r");
        ProgressTracker3 tracker = new ProgressTracker3();
        // Start of the progress span; all reported values lie between this and progressEnd.
        float progressStart = task != null ? task.getProgress() : 0;

        Consumer<Float> conversionProgress = ignored -> {
            // The accepted value is ignored; only the tracker's two fractions count. With start 0,
            // end 100 and both fractions at 0.5, progress is 0 + 0.4 × 1.0 × 100 = 40.
            float progress = progressStart + 0.4F * (tracker.getPrimaryProgress() +
                    tracker.getSecondaryProgress()) * (progressEnd - progressStart);
            if (task != null)
            {
                task.getStorage().setProgressValue((int) progress);
            }

            if (log != null)
            {
                log.setProgress(progress);
            }
        };

        // exceptionally turns any processing error into a returned Exception. future.get therefore
        // yields the failure as a value instead of throwing it for that case.
        CompletableFuture future = processor.processAsync(tracker, printer).exceptionally(ex -> {
            Log.LOG.error("");
            Log.LOG.error(Log.describe(ex));
            return new Exception(ex);
        });

        Exception failure = null;
        // with a lease present the first pass only checks for completion
        boolean skipSleep;
        // Without a lease, a three-element Settings4 array is assigned before polling starts.
        if (lease != null)
        {
            skipSleep = true;
        } else {
            Settings4.assign(new Settings4[3]);
            skipSleep = false;
        }

        while (true)
        {
            if (!skipSleep)
            {
                try
                {
                    // Progress is sampled once per second while the future runs.
                    Thread.sleep(1000L);
                    conversionProgress.accept(0.5F * (processor.getProgressPercent() + processor.getCompletionPercent()));
                } catch (InterruptedException e) {
                    // An interrupted sleep cancels processing and records a failure, so the
                    // success branch below is skipped.
                    failure = new InterruptedException(messages[6]);
                    future.cancel(true);
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            skipSleep = false;
            if (future.isDone())
            {
                break;
            }
        }

        if (failure == null)
        {
            // Only reached when polling was not interrupted. A non-null result is the Exception
            // produced by the exceptionally handler.
            failure = (Exception) future.get();
        }

        if (failure == null)
        {
            StorageKind storage = new StorageKind<>(ImageExporter.class, basePath);
            storage.initialize();
            (new PointCloudProcessor(storage, target)).execute((stepProgress) -> {
                // Post-processing covers the last 20% of the span. With start 0 and end 100, a
                // step progress of 0 reports 80 and a step progress of 1 reports 100.
                float progress = progressStart + (0.8F + 0.2F * stepProgress) * (progressEnd - progressStart);
                if (task != null)
                {
                    task.getStorage().setProgressValue((int) progress);
                }

                if (log != null)
                {
                    log.setProgress(progress);
                }
            }, printer);
            // The exporter instance created from storage is disposed once the target has been
            // written.
            ImageExporter exporter = (ImageExporter) storage.createInstance();
            exporter.dispose();
            return true;
        }

        // On failure, the error is logged and a report built from the failure message is attached
        // to the log and dispatched, and the method returns false.
        Log.LOG.error(messages[7] + Log.describe(failure));
        EventDispatcher dispatcher = AppContext.instance().eventDispatcher();
        Reporter report = dispatcher.createReport(Messages.format(messages[2], failure.getMessage()));
        dispatcher.attach(log, report);
        dispatcher.dispatch(report);
        return false;
    }

    private static final String[] messages;

    /**
     * Builds the eight-entry messages table when the class loads. Each segment's characters are
     * XORed with key ^ mask[index % 7], and the character that follows a segment gives the next
     * segment's length.
     */
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = ' ';
        int position = -1;
        int key = 82;
        boolean lastPart = false;
        final int[] mask = {23, 32, 127, 117, 104, 91, 105};

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
        {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;

            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((position += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            // second encoded block, decoded with its own key
            data = "";
            dataLength = "".length();
            segmentLength = '#';
            position = -1;
            key = 23;
            lastPart = true;
        }

        messages = decoded;
    }
}
