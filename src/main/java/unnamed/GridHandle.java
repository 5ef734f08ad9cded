package unnamed;

import java.util.List;

import javax.swing.JComponent;

/**
 * A {@link BooleanSource} handle shown in the viewport options panel.
 */
class GridHandle extends BooleanSource {
    /**
     * The viewport options panel the handle belongs to.
     */
    final ViewOptions owner;

    /**
     * The handle's label.
     */
    private static final String label;

    static {
        label = decode("");
    }

    /**
     * Creates a grid handle bound to the given messages, backing option, and owning panel. <br>
     * 创建一个网格控制柄，绑定给定的消息、后台选项和所属面板。
     *
     * @param owner the viewport options panel the handle belongs to <br>作为 handle 所属的 viewport options panel
     * @param type the message source of the handle <br>handle 的消息源
     * @param option the backing option of the handle <br>handle 的 backing option
     * @param enabledSource the accessor passed to the base class <br>传给基类的 accessor
     */
    GridHandle(ViewOptions owner, Messages type, PropertyKey3 option, Accessor enabledSource) {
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
                    key = 23;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 10;
                    break;
                case 4:
                    key = 102;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (87 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
