/*
 * Wraps a failure raised while running a task in a Holder, keeping the task, the failure as an
 * Exception and a separate cause. It reports the failure to a Log4j logger or to a PrintWriter. An
 * Error becomes a RuntimeErrorException, and any other non-Exception throwable becomes an
 * UnsupportedOperationException. Both reporters treat a cancellation specially, writing one line
 * naming the task instead of the full report.
 */
package app.image;

import java.io.PrintWriter;
import java.util.concurrent.CancellationException;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

import annotations2.TypeUseAnnotation;
import unnamed.CollectionUtil;
import unnamed.Log;

public class TaskFailure extends RuntimeException {

    private final @TypeUseAnnotation Holder<?> task;
    public final @TypeUseAnnotation Exception failure;
    public final @TypeUseAnnotation Throwable cause;
    private static final String[] strings;

    static {
        // Builds eleven texts from two packed parts, filling the table in order across both. Each
        // part has its own first entry length and its own key. The key is XORed with a seven-value
        // mask that cycles by character position, and later entries carry their length in a
        // leading character.
        String[] decoded = new String[11];
        int count = 0;
        String[] parts = {"", ""};
        int[] firstLengths = {17, 23};
        int[] keys = {37, 122};
        for (int part = 0; part < parts.length; part++) {
            String data = parts[part];
            int length = firstLengths[part];
            int start = 0;
            if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
                char[] chars = data.substring(start, start + length).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 29; break;
                        case 1: mask = 42; break;
                        case 2: mask = 47; break;
                        case 3: mask = 79; break;
                        case 4: mask = 108; break;
                        case 5: mask = 121; break;
                        default: mask = 65; break;
                    }
                    chars[index] ^= keys[part] ^ mask;
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                start += length;
                if (start >= data.length()) {
                    break;
                }
                // each following entry is prefixed by its length
                length = data.charAt(start);
                start++;
            }
        }
        strings = decoded;
    }

    TaskFailure(@TypeUseAnnotation Holder<?> task, @TypeUseAnnotation Throwable cause, @TypeUseAnnotation Error e){
        // RuntimeErrorException lets an Error sit in the Exception-typed failure field while
        // keeping the Error's message.
        this(task, cause, new RuntimeErrorException(e, e.getMessage()));
    }

    TaskFailure(@TypeUseAnnotation Holder<?> task, @TypeUseAnnotation Throwable cause, @TypeUseAnnotation Exception e) {
        this.task = task;
        this.failure = e;
        this.cause = cause;
    }

    /**
     * Picks a constructor by runtime type. A Throwable that is neither Error nor Exception becomes
     * the cause of an UnsupportedOperationException.
     */
    public static RuntimeException wrap(Holder<?> parent, Throwable t, Throwable cause) {
        if (t instanceof Error) return new TaskFailure(parent, cause, (Error) t);
        if (t instanceof Exception) return new TaskFailure(parent, cause, (Exception) t);
        return new TaskFailure(parent, cause, new UnsupportedOperationException(strings[9], t));
    }

    public void logTo(Logger log) {
        // A cancelled task gives one info line instead of four error lines.
        if (isCancellation()) {
            log.info(strings[4] + task.toString());
            return;
        }
        log.error(strings[8]);
        log.error(strings[3] + task.toString());
        log.error(CollectionUtil.format(strings[5], new Object[]{failure}));
        log.error(Log.format(cause, strings[7]));
    }

    public void printTo(PrintWriter out) {
        if (isCancellation()) {
            out.append(strings[2] + task.toString());
            return;
        }
        out.append(strings[1]);
        out.append(strings[6] + task.toString());
        out.append(CollectionUtil.format(strings[0], new Object[]{failure}));
        out.append(Log.format(cause, strings[10]));
    }

    /**
     * Only the failure and its direct cause are checked, so a cancellation nested deeper is
     * reported as an error. failure must be non-null, or this throws NullPointerException.
     */
    private boolean isCancellation() {
        if (failure instanceof CancellationException) return true;
        if (failure.getCause() instanceof CancellationException) return true;
        return false;
    }
}
