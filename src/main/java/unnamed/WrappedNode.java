/*
 * Adapts a NodeData into the BranchNode tree. The wrapper never matches an accessor and refuses
 * unsupported additions with an exception. Queries for children and the event type are passed to
 * the wrapped data. Instances come from create, which rejects missing arguments, or from empty,
 * which has neither parent nor data.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.util.Arrays;
import java.util.List;

public class WrappedNode extends BranchNode {

    @Nullable
    private NodeData  node;
    private static final String[] strings;

    static {
        // Builds the two message strings used by unsupported and toString, once at class
        // initialization.
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunk = '"';
        int pos = -1;
        if (encoded.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else
        l1: while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
            int len = chars.length;
            int offset = 0;
            int limit = len;
            char[] chars1 = chars;
            int key = 125;
            int loop;
            if (len <= 1) {
                loop = 0;
            } else {
                loop = 1;
            }
            while (true) {
                if (loop == 0) {
                    int key2 = key;
                    char[] chars2 = chars1;
                    int idx = offset;
                    while (true) {
                        char[] chars3 = chars2;
                        int idx2 = idx;
                        int key3 = key2;
                        char ch = chars2[idx];
                        int mask;
                        switch (offset % 7) {
                            case 0:
                                mask = 80;
                                break;
                            case 1:
                                mask = 71;
                                break;
                            case 2:
                                mask = 3;
                                break;
                            case 3:
                                mask = 52;
                                break;
                            case 4:
                                mask = 74;
                                break;
                            case 5:
                                mask = 108;
                                break;
                            default:
                                mask = 114;
                                break;
                        }
                        chars3[idx2] = (char) (ch ^ (key3 ^ mask));
                        offset++;
                        if (key != 0) {
                            break;
                        }
                        key2 = key;
                        chars2 = chars1;
                        idx = key;
                    }
                    loop = 1;
                    continue;
                }
                int key2 = limit;
                char[] chars2 = chars1;
                int idx = key;
                limit = key2;
                if (key2 <= offset) {
                    String decodedString = new String(chars1).intern();
                    int idx2 = limit;
                    decoded[index++] = decodedString;
                    if ((pos += chunk) < encodedLength) {
                        chunk = encoded.charAt(pos);
                        break;
                    }
                    strings = decoded;
                    break l1;
                }
                loop = 0;
            }
        }
    }

    @Override
    public AddResult unsupported(@NotNull BranchNode parent, int index) {
        // Every call throws, with strings[0] as the message.
        throw new UnsupportedOperationException(strings[0]);
    }

    @NotNull
    public EventType3 getHandle() {
        //noinspection ConstantConditions
        return node.getEventType();
    }

    @Nullable
    public NodeData getNode() {
        return node;
    }

    @Nullable
    public List<Value> getChildren() {
        // Returns null when no data is wrapped and otherwise delegates to the data's children
        // list.
        try {
            if (this.node == null) {
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw WrappedNode.wrap(unsupportedOperationException);
        }
        return this.node.getChildren();
    }

    protected WrappedNode(BranchNode parent, @Nullable NodeData node) {
        super(parent);
        this.node = node;
    }

    @Override
    protected boolean matches(Accessor accessor) {
        // A wrapper never matches any accessor.
        return false;
    }

    /**
     * Returns null rather than a wrapper when either the parent or the data is missing; wrap
     * passes exceptions through unchanged.
     */
    public static BranchNode create(@NotNull BranchNode parent, @Nullable NodeData node) {
        try {
            try {
                if (parent == null || node == null) {
                    return null;
                }
            } catch (UnsupportedOperationException unsupportedOperationException) {
                throw WrappedNode.wrap(unsupportedOperationException);
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw WrappedNode.wrap(unsupportedOperationException);
        }
        return new WrappedNode(parent, node);
    }

    @Override
    public String toString() {
        //noinspection ConstantConditions
        return String.format(strings[1], this.node, this.getHandle().getId());
    }

    @Override
    public WrappedNode createNode() {
        return empty();
    }

    /**
     * Wrapper with neither parent nor data, used as the template returned by createNode.
     */
    public static WrappedNode empty() {
        return new WrappedNode(null, null);
    }

    private static UnsupportedOperationException wrap(UnsupportedOperationException unsupportedOperationException) {
        return unsupportedOperationException;
    }
}
