/*
 * Runs one export job in the background and hands the result back through maps shared with whoever
 * created the task. doInBackground first lets ProgressTask start its storage, then builds an
 * output path from the duration in whole milliseconds when an output directory is given. It passes
 * the stored parameters to ShapeFactory.createSliceResult and files the returned ClusterGrid under
 * this task's index. The caller reads the flags and outputs maps by that same index.
 */
package unnamed;

import geometry.Tuple3Distance;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class ExportTask extends ProgressTask {
    private final Path outputDir;
    private final double duration;
    private final Frame2 sourceModel;
    private final double offset;
    private final List segments;
    private final String prefix;
    private final double gain;
    private final double minLevel;
    private final double maxLevel;
    private final Tuple3Distance codec;
    private final boolean loop;
    private final Map flags;
    private final int index;
    private final Map outputs;

    ExportTask(ProgressPanel listener, Path outputDir, double duration,
            Frame2 sourceModel, double offset, List segments, String prefix,
            double gain, double minLevel, double maxLevel,
            Tuple3Distance codec, boolean loop, Map flags,
            int index, Map outputs) {
        super(listener);
        this.outputDir = outputDir;
        this.duration = duration;
        this.sourceModel = sourceModel;
        this.offset = offset;
        this.segments = segments;
        this.prefix = prefix;
        this.gain = gain;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.codec = codec;
        this.loop = loop;
        this.flags = flags;
        this.index = index;
        this.outputs = outputs;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        showStatus(TaskMessages.STARTING);

        Path target = null;
        if(outputDir != null) {
            Path directory = outputDir;
            // Converts seconds to whole milliseconds with rounding, e.g. 1.2345 s gives 1234.5,
            // which rounds to 1235; the rounded long is then cast to int.
            int milliseconds = (int)(Math.round(duration * 1000));
            // The file name is the millisecond count placed between the two entries of strings;
            // without an output directory target stays null and is passed on as null.
            target = directory.resolve(strings[0] + milliseconds + strings[1]);
        }

        // The same offset is given for both the first and second offset arguments.
        ClusterGrid selection = ShapeFactory.createSliceResult(
            sourceModel,
            offset,
            offset,
            segments,
            prefix,
            gain,
            minLevel,
            maxLevel,
            codec,
            loop,
            target,
            duration, Tolerance.DEFAULT);

        // Marks this index as finished and stores its result; the null return means get() on this
        // worker yields null.
        flags.put(index, new AtomicBoolean(true));
        outputs.put(index, selection);
        return null;
    }

    /**
     * Two-entry table set once at class load and used around the millisecond count in the output
     * file name.
     */
    private static final String[] strings;
    static {
	String[] decoded = new String[2];
	String s = "";
	char c = '\n';
	int cnt = 0;
	//length-prefixed encoded chunks
	int i = -1;
	if (s.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
	    i++;
	    char[] charArray = s.substring(i, i + c).toCharArray();
	    int j = 0;
	    do {
		charArray[j] = (char) (charArray[j] ^ (18 ^ (new int[] {
		    118, 120, 73, 78, 20, 42, 3
		})[j % 7]));
		j++;
	    } while (j < charArray.length);
	    decoded[cnt++] = new String(charArray).intern();
	    i += c;
	    if (i >= s.length())
		break;
	    c = s.charAt(i);
	}
	strings = decoded;
    }
}
