package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * A {@link BooleanSource} handle shown in the histogram panel.
 */
class RulerHandle extends BooleanSource {
    /**
     * The histogram panel the handle belongs to.
     */
    final HistogramPanel owner;

    /**
     * The handle's label.
     */
    private static final String label;

    static {
        label = decode("");
    }

    /**
     * Creates a ruler handle bound to the given messages, backing option, and owning panel. <br>
     * 创建一个标尺控制柄，绑定给定的消息、后台选项和所属面板。
     *
     * @param owner the histogram panel the handle belongs to <br>作为 handle 所属的 histogram panel
     * @param type the message source of the handle <br>handle 的消息源
     * @param option the backing option of the handle <br>handle 的 backing option
     * @param enabledSource the accessor passed to the base class <br>传给基类的 accessor
     */
    RulerHandle(HistogramPanel owner, Messages type, PropertyKey3 option, Accessor enabledSource) {
        super(type, option, enabledSource);
        this.owner = owner;
    }

    /**
     * Returns the owning panel's icon label.
     */
    @Override
    public JComponent getComponent() {
        return owner.iconLabel;
    }

    /**
     * Returns the histogram panel so the ruler handle can read its owner's state.
     */
    @Override
    public Accessor getOwner() {
        return owner;
    }

    /**
     * Appends the handle's label.
     */
    @Override
    public boolean addLabel(List<String> parts, int ordinal) {
        return parts.add(label);
    }

    /**
     * Decodes an XOR-encoded string constant.
     */
    private static String decode(String encoded) {
        if (encoded.isEmpty()) return "";
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 22;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 44;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (101 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
