/*
 * Holds a process-wide integer flag behind static accessors, plus a message string built at class
 * load. The static block depends on field order: flag's initializer sets it to 0 first, so
 * computeFlagCode returns 102 and the block changes the flag to 47 before any caller can read it.
 */
package unnamed;

public class FlagHolder {
    private static int flag = 0;
    private static final String MESSAGE;
    static final String DEFAULT_VALUE;

    /**
     * Only static members are used, and the private constructor prevents instances.
     */
    private FlagHolder() {
    }

    public static void setFlag(int flag) {
        FlagHolder.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Maps a zero flag to 102 and any other value to 0.
     */
    public static int computeFlagCode() {
        if(getFlag() == 0) {
            return 102;
        } else {
            return 0;
        }
    }

    static {
        if(computeFlagCode() != 0) {
            setFlag(47);
        }

        // Decodes the stored message.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length != 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 71;
                    break;
            }
            // Uses the same per-character XOR scheme, with 99 as the base key and seven masks
            // rotating by index.
            chars[index] = (char) (chars[index] ^ (99 ^ mask));
            index++;
        } while (index < chars.length);
        MESSAGE = new String(chars).intern();
        DEFAULT_VALUE = null;
    }
}
