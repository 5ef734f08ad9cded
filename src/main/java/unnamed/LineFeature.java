/*
 * A feature that adds a line width, read from or written to the owner map's property group for its
 * type name. buildProperties is the only code that moves the width: when not rebuilding it resets
 * to 0.3 and then takes any matching stored value, and when rebuilding it writes the current width
 * into a fresh group. Names and keys come from a static string table that unpack fills before any
 * instance exists.
 */
package unnamed;

import java.util.Arrays;

import java.util.Map;

/**
 * 线要素。<br>
 * 用于设定线的宽度等属性。
 */
public class LineFeature extends AbstractFeature {

    /**
     * Set to 0 by the two-argument constructor and to 0.3 whenever buildProperties runs with
     * rebuild false on an Item2 host.
     */
    protected float width;

    private static final String[] strings = new String[4];

    static {
        // The second call starts writing at the index the first call returned, so the two blobs
        // fill the table back to back.
        int next = unpack("", 9, 75, strings, 0);
        unpack("", 16, 111, strings, next);
    }

    // 解码加密的字符串常量，每段之前的字符为下一段的长度
    private static int unpack(String blob, int length, int seed, String[] out, int next) {
        int[] key = {77, 36, 74, 59, 4, 5, 65};
        int offset = 0;
        if (blob.isEmpty()) { Arrays.fill(out, ""); return out.length; }
        while (true) {
            char[] chars = blob.substring(offset, offset + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % 7]));
                index++;
            } while (index < chars.length);
            out[next++] = new String(chars).intern();
            offset += length;
            if (offset >= blob.length()) {
                return next;
            }
            length = blob.charAt(offset++);
        }
    }

    /**
     * 使用默认宽度创建线要素。
     *
     * @param host  关联实体
     * @param style 线样式组
     */
    public LineFeature(ImplicitFunction host, PathKey style) {
        this(host, style, 0);
    }

    /**
     * 使用指定宽度创建线要素。
     *
     * @param host  关联实体
     * @param style 线样式组
     * @param width 线宽
     */
    public LineFeature(ImplicitFunction host, PathKey style, float width) {
        super(host, style);
        this.width = width;
    }

    @Override
    public AbstractFeature copyFor(ImplicitFunction newHost) {
        // Copies style and width only; visibility and highlight start fresh on the new feature.
        return new LineFeature(newHost, style, width);
    }

    @Override
    protected String buildProperties(boolean rebuild) {
        if (!(getHost() instanceof Item2)) {
            return "";
        }
        PropertyStore group = AppContext.findProperties(((Item2)getHost()), getTypeName());
        // Reset to 0.3 first, so a group with no matching key leaves the width at that default.
        if (!rebuild) {
            this.width = 0.3F;
        }
        if (group!=null) {
            if (rebuild) {
                group = new PropertyStore();
                group.put(strings[1], "");
            }
            for (Map.Entry<String, String> entry : group.<String, String>entrySet()) {
                String key = entry.getKey();
                // Keys are lower-cased before comparison, so stored keys match regardless of case.
                if (key.toLowerCase().equals(strings[0])) {
                    if (!rebuild) {
                        this.width = Float.parseFloat(entry.getValue());
                    } else {
                        entry.setValue(Float.toString(this.width));
                    }
                }
            }
        }
        return GroupFactory.toText(group);
    }

    @Override
    public String getTypeName() {
        return strings[2];
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getProperty(String key) {
        // Returns the same table entry whatever key is asked for.
        return strings[3];
    }

    @Override
    protected boolean copyStateFrom(AbstractFeature other) {
        if (!super.copyStateFrom(other)) return false;
        // Fails when other is not a LineFeature even after the base state was copied.
        if (other instanceof LineFeature lf) {
            this.width = lf.width;
            return true;
        }
        return false;
    }
}
