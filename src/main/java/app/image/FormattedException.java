/*
 * Wraps a failure tied to an integer index in an exception whose message is formatted from a
 * decoded table, picking the template by the kind of failure. For timeouts the timeout itself
 * becomes the cause; the other two overloads use the wrapped exception's own cause instead.
 */
package app.image;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import unnamed.CollectionUtil;

final class FormattedException extends Exception {
    public FormattedException(final int index, final TimeoutException exception) {
        super(CollectionUtil.format(strings[1], new Object[]{index}), exception);
    }

    public FormattedException(final int index, final ExecutionException exception) {
        // ExecutionException carries the task's failure as its cause, so that inner failure is
        // unwrapped.
        super(CollectionUtil.format(strings[2], new Object[]{index}), exception.getCause());
    }

    /**
     * Overloads are chosen by the argument's static type, so a timeout or execution exception
     * passed as a plain Exception lands here; getCause may be null, leaving no cause.
     */
    public FormattedException(final int index, final Exception exception) {
        super(CollectionUtil.format(strings[0], new Object[]{index}), exception.getCause());
    }

    /**
     * Index 0 holds the general template, 1 the timeout one and 2 the execution one; the static
     * block below fills it before any constructor can run.
     */
    private static final String[] strings;

    // Decodes the packed message table; every segment is preceded by its length
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u001a';
        int pos = -1;
        // Segments are XOR-decoded with key 42 and a mask cycling over seven positions; the first
        // length is preset, each later one is read from the char following a segment.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (42 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(pos);
        }
        strings = decoded;
    }
}
