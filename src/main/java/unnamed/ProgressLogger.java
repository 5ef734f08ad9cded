/*
 * Logs a message when a progress operation finishes and passes its progress value on to the owning
 * converter's listener. The message text is built once in the static block, and the label from the
 * constructor is formatted into it for each completion.
 */
package unnamed;

import cadex.Base_ProgressStatus;

final class ProgressLogger extends Base_ProgressStatus.Observer {
    private String label;

    final ModelConverter owner;

    private static final String messageFormat;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each char is XORed with a fixed key combined with a mask that repeats every seven
        // positions; an empty array skips the loop and yields an empty interned string.
        if (chars.length != 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (116 ^ mask));
            index++;
        } while (index < chars.length);
        messageFormat = new String(chars).intern();
    }

    public ProgressLogger(ModelConverter owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    /**
     * The label is passed as the only argument to the shared message format.
     */
    public void Completed(Base_ProgressStatus status) {
        AppLogger.LOG.info(CollectionUtil.format(messageFormat, new Object[]{this.label}));
    }

    public void ChangedValue(Base_ProgressStatus status) {
        // The value is scaled by 0.2 before reaching the listener, so a status value of 0.5 is
        // reported as 0.1.
        this.owner.progressListener.accept(0.2F * status.Value());
    }
}
