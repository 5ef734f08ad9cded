/*
 * Branch node that decides matching with a Predicate over Accessor, tagged with a Mode. The filter
 * starts out accepting everything, can be replaced or nulled, and a null filter makes matches
 * succeed. evaluate turns the filter result into a text value, and collectFilters walks the parent
 * chain.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PredicateNode extends BranchNode {

    @Nullable
    protected Predicate<Accessor> filter = accessor -> true;

    @NotNull
    protected Mode kind = Mode.UNKNOWN;

    @Nullable
    protected java.util.function.Predicate<Accessor> getFilter() {
        return this.filter;
    }

    protected void setFilter(@Nullable java.util.function.Predicate<Accessor> predicate) {
        this.filter = predicate;
    }

    /**
     * The boolean result of the filter is returned as the text "true" or "false" inside a
     * TextValue.
     */
    Value evaluate(@NotNull Accessor accessor) {
        final boolean valid = this.getFilter().test(accessor);
        return new TextValue(Boolean.toString(valid));
    }

    public PredicateNode() {
        // Gives a parentless IF node with a null filter, so matches returns true for every
        // accessor.
        this(null, null, Mode.IF);
    }

    public PredicateNode(@Nullable BranchNode parent, @Nullable java.util.function.Predicate<Accessor> predicate, @Nullable String kind) {
        // The mode text is converted through Mode.fromString before the main constructor runs.
        this(parent, predicate, Mode.fromString(kind));
    }

    public PredicateNode(@Nullable BranchNode parent, @Nullable java.util.function.Predicate<Accessor> predicate, @NotNull Mode kind) {
        super(parent);
        this.filter = predicate;
        this.kind = kind;
    }

    @Override
    public boolean matches(Accessor accessor) {
        if (this.filter == null) {
            return true;
        }
        return this.filter.test(accessor);
    }

    /**
     * Adds one entry per node on the chain from this node up to the root; for a chain of three
     * nodes the list has three entries. The debug flag only makes the loop start with the null
     * check on this node, which is not null, so the list comes out the same.
     */
    List<Predicate<Accessor>> collectFilters() {
        boolean bl = ScriptParser.isDebugMode();
        ArrayList<Predicate<Accessor>> result = new ArrayList<Predicate<Accessor>>();
        BranchNode node = this;
        int n = !bl ? 0 : 1;
        do {
            if (n == 0) {
                result.add(this.filter);
                node = node.getParent();
                n = 1;
                continue;
            }
            if (node == null) {
                return result;
            }
            n = 0;
        } while (true);
    }

    private static final String template;

    static {
        // Builds the format template used by toString, once at class initialization.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int step = 0;
        int limit = len;
        char[] chars1 = chars;
        int key = 79;
        int loop;
        if (len <= 1) {
            loop = 0;
        } else {
            loop = 1;
        }
        if (chars.length == 0) template = ""; else while (true) {
            if (loop == 0) {
                int key2 = key;
                char[] chars2 = chars1;
                int idx = step;
                while (true) {
                    char[] chars3 = chars2;
                    int idx2 = idx;
                    int key3 = key2;
                    char ch = chars2[idx];
                    int mask;
                    switch (step % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 44;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 9;
                            break;
                    }
                    chars3[idx2] = (char) (ch ^ (key3 ^ mask));
                    step++;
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
            if (key2 <= step) {
                String decodedString = new String(chars1).intern();
                int idx2 = limit;
                template = decodedString;
                break;
            }
            loop = 0;
        }
    }

    @Override
    public String toString() {
        //noinspection ConstantConditions
        return String.format(template, this.kind.name(), this.getDepth(), this.filter);
    }

    @Override
    public PredicateNode createNode() {
        return createDefault();
    }

    public static PredicateNode createDefault() {
        return new PredicateNode();
    }

    /**
     * Shared predicate that accepts any object.
     */
    public static final Predicate<?> ALWAYS_TRUE = o -> true;

}
