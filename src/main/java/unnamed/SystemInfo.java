/*
 * Runs an external command whose four arguments come from the string table, closes its input and
 * returns the second whitespace-separated token of its output. Any exception along the way is
 * logged, and the method returns null in that case.
 */
package unnamed;

import java.io.IOException;
import java.util.Scanner;

public class SystemInfo {
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        int count = unpack("", 4, 56, decoded, 0);
        unpack("", 12, 56, decoded, count);
        strings = decoded;
    }

    public static String readSystemIdentifier() throws IOException {
        try {
            Runtime runtime = Runtime.getRuntime();
            // exec with an array passes each element as a separate argument, without shell
            // parsing.
            Process process = runtime.exec(new String[] {
                    strings[0], strings[3], 
                    strings[1], strings[2]
            });
            // Closing the process's input means it sees end of input at once.
            process.getOutputStream().close();
            Scanner sc = new Scanner(process.getInputStream());
            // the first token is skipped, the second one is returned
            sc.next();
            // Fewer than two tokens makes next throw NoSuchElementException, which the catch below
            // turns into null.
            String serial = sc.next();
            sc.close();
            return serial;
        } catch (Exception e) {
            // Catches every Exception, so a failed start and a short output both end here.
            Log.LOG.error(e);
            return null;
        }
    }

    // a packed text holds several masked strings; each one after the first is prefixed by its length
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        // Same packing scheme as BaseClient; both calls use key 56.
        if (packed.isEmpty()) {
        	java.util.Arrays.fill(target, index, target.length, "");
        	return target.length;
        }
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = unmask(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position++);
        }
    }

    /**
     * XORs each char with key XOR a salt from position mod 7; position 6 uses salt 28.
     */
    private static String unmask(String masked, int key) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 7) {
                case 0:
                    salt = 110;
                    break;
                case 1:
                    salt = 12;
                    break;
                case 2:
                    salt = 114;
                    break;
                case 3:
                    salt = 34;
                    break;
                case 4:
                    salt = 127;
                    break;
                case 5:
                    salt = 47;
                    break;
                default:
                    salt = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }

}
