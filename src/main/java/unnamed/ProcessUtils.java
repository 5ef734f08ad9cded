/*
 * Static helpers for process inspection: the current JVM's numeric id, whether a named process
 * appears in a listing command's output, and a worker-thread count derived from the processor
 * count. isProcessRunning chooses a command by matching the os.name property against table entries
 * and delegates to runCommandContains, which starts the command and scans its standard output line
 * by line. All messages and command words come from the string table built by the static
 * initializer, so it runs before any method. The class has no usable instances.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

public class ProcessUtils {
    private static final String[] strings;

    /**
     * Throws on every call, so the class is used only through its static members.
     */
    private ProcessUtils() {
        String[] table = strings;
        throw new IllegalStateException(table[17]);
    }

    /**
     * Parses the leading piece of the runtime MXBean's name as a long; a null or empty name gives
     * 0, and so does any parse failure, after the name is logged.
     */
    public static long getProcessId() {
        String name = (ManagementFactory.getRuntimeMXBean()).getName();
        if (name == null || name.length() <= 0) {
            return 0L;
        } else {
            try {
                return Long.parseLong(name.split("")[0]);
            } catch (Exception e) {
                Log.LOG.error(strings[16] + name);
                return 0L;
            }
        }
    }

    /**
     * Each OS branch builds its own command but runs it only when FileLocator reports Windows. If
     * the first branch matches on a non-Windows platform, the second check is still tried; when
     * nothing runs, the name is logged and the result is false.
     */
    public static boolean isProcessRunning(String processName) {
        boolean windows = FileLocator.isWindows();
        // Lower-cased so the table entries are compared against a lower-case name; an absent
        // property becomes an empty string rather than null.
        String osName = System.getProperties().getProperty(strings[13], "").toLowerCase();
        String[] command = new String[]{strings[11], strings[14], strings[1]};
        if (osName.indexOf(strings[6]) >= 0) {
            command = new String[]{strings[0], strings[7], strings[10] + processName + ""};
            if (windows) {
                return runCommandContains(processName, command);
            }
        }

        if (osName.indexOf(strings[3]) >= 0 || osName.indexOf(strings[2]) >= 0) {
            command = new String[]{strings[15], strings[12], strings[4]};
            if (windows) {
                return runCommandContains(processName, command);
            }
        }

        Log.LOG.error(strings[5], processName);
        return false;
    }

    /**
     * Returns true at the first standard-output line that contains the name with one space on each
     * side, so a name at the very start or end of a line does not count. It returns false at end
     * of output, when the start fails (logged as an error) or when reading fails (logged as
     * warnings naming the command).
     */
    private static boolean runCommandContains(String processName, String[] command) {
        Log.LOG.debug(strings[8], String.join(" ", command));
        Process process = null;
        ProcessBuilder builder = new ProcessBuilder(new String[0]);
        builder.command(command);

        try {
            process = builder.start();
        } catch (IOException e) {
            Log.LOG.error(Log.describe(e));
            return false;
        }

        try {
            // The reader decodes output with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            do {
                if ((line = reader.readLine()) == null) {
                    return false;
                }
            } while (!line.contains(" " + processName + " "));
        } catch (Exception e) {
            Log.LOG.warn(strings[9] + String.join(" ", command));
            Log.LOG.warn(Log.describe(e));
            return false;
        }

        return true;
    }

    /**
     * Leaves two processors free but never returns less than one: 8 processors give 6, while 1, 2
     * or 3 give 1.
     */
    public static int getWorkerThreadCount() {
        return Math.max(Runtime.getRuntime().availableProcessors() - 2, 1);
    }

    static {
        // Decodes the string table: each chunk is XORed with a key and a repeating mask.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 8;
        int pos = -1;

        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer:
        while (true) {
            int key = 26;
            String chunk = data.substring(++pos, pos + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;

                do {
                    int mask;
                    switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 121;
                    }

                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    ++index;
                } while (index < length);

                String value = (new String(chars)).intern();
                // Stage -1 marks the first data section, decoded with key 26, where each chunk
                // restarts the outer loop after reading the next length. When it ends, the second
                // section is loaded with key 67 and stage 0, and its chunks loop here until the
                // last one assigns the table.
                switch (stage) {
                case 0:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        break;
                    }

                    strings = decoded;
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }

                    data = "";
                    dataLength = "".length();
                    chunkLength = 41;
                    pos = -1;
                }

                key = 67;
                chunk = data.substring(++pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
