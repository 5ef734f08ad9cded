/*
 * Presents a list of Document2 items as one read-only property target. The constructor splits the
 * items into leaves and groups, counts the leaves plus everything visited under each group, and
 * finds the document they share, or null when they come from more than one. getValue reports the
 * counts. setValue passes a write to every member and succeeds only if all of them accept it, and
 * getAccess disables a key as soon as any member does. The fields are filled once in the
 * constructor and only read after that.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class ItemSelection implements AxisSpec {
    protected final List<Document2> items;
    /**
     * Holds the direct leaves plus every Item2 reached under a group; being a set, an item reached
     * twice is stored once.
     */
    private Set<Item2> selectedSet = new HashSet<>();

    public Set<Item2> getSelectedSet() {
        return selectedSet;
    }
    protected List<Item3> groups = new ArrayList<>();
    protected List<Item2> leaves = new ArrayList<>();

    public Document3 getParent() {
        return parent;
    }

    /**
     * Direct leaves plus every item visited under any group, leaf or not: 2 leaves and a group
     * visiting 3 descendants give 5.
     */
    private int selectedCount;
    /**
     * Null when the items are empty or do not all report the same document.
     */
    private Document3 parent = null;


    public List<Document2> getItems() {
        return items;
    }

    public List<Item3> getGroups() {
        return groups;
    }

    public List<Item2> getLeaves() {
        return leaves;
    }


    public  ItemSelection(@TypeUseAnnotation List<Document2> items) {
        this.items = items;
        // On an empty list the collections stay empty, selectedCount stays 0 and parent stays
        // null.
        if (!items.isEmpty()) {
            // Must run first, because registerListeners reads the leaves and groups it fills.
            MenuRefresher.partitionNodes(leaves, groups, items);
            registerListeners();
            updateParent();
        }
    }

    /**
     * Compares documents by reference. For items in documents A, A, B, parent starts as A and is
     * reset to null at the third item.
     */
    private void updateParent() {
        parent = null;
        if (items.size() == 0)
            return;
        var fisrt = items.get(0);
        parent = fisrt.getDocument();
        for (Document2 item : items) {
            if (parent != item.getDocument()) {
                parent = null;
                return;
            }
        }
    }

    /**
     * Members with invalid bounds are skipped. Each remaining box is moved from its own document
     * into the parent's coordinates before it is merged, and an empty selection returns a fresh
     * box with nothing included.
     */
    public BoundingBox2 collectValues() {
        BoundingBox2 boundingBox = new BoundingBox2();
        for (Item2 leaf : leaves) {
            BoundingBox2 bb = leaf.getBounds();
            if (BoundingBox2.isValid(bb)) {
                boulingBoxAccumulate(boundingBox, bb, leaf.getDocument());
            }
        }
        for (Item3 group : groups) {
            BoundingBox2 v = group.getBounds();
            if (BoundingBox2.isValid(v)) {
                boulingBoxAccumulate(boundingBox, v, group.getDocument());
            }
        }
        return boundingBox;
    }

    private void boulingBoxAccumulate(BoundingBox2 boundingBox, BoundingBox2 bb, Document3 docGroup) {
        // Maps from the member's document to the selection's common parent, so boxes from nested
        // documents line up.
        var transcorr=Application.getTransform(docGroup,parent);
        bb = bb.transformed(transcorr);
        boundingBox.include(bb);
    }

    /**
     * Seeds the count and the set with the direct leaves, then walks each group's descendants with
     * one shared consumer that adds to both.
     */
    private void registerListeners() {
        selectedCount = leaves.size();
        selectedSet.addAll(leaves);
        var consumer = getConsumer();
        for (Item3 list : groups) {
            list.getDescendants().visit(consumer);
        }
    }

    /**
     * Every visited item bumps the count, but only Item2 instances enter the set.
     */
    private Consumer<Document2> getConsumer() {
        return item -> {
            selectedCount++;
            if (item instanceof Item2 leaf)
                selectedSet.add(leaf);
        };
    }

    /**
     * Direct leaves are matched with List.contains. Group descendants are matched by identity,
     * through a BooleanProperty because the lambda cannot assign a local. Once a match is found,
     * later visits return at once, but every group is still walked.
     */
    public boolean containsNode(@TypeUseAnnotation Document2 document) {
        BooleanProperty result = new BooleanProperty(false);
        if (document instanceof Item2 leaf) {
            if (leaves.contains(leaf)) {
                return true;
            }
        }
        for (Item3 list : groups) {
            list.getDescendants().visit(item -> {
                if (result.getValue())
                    return;
                if (item == document)
                    result.setValue(true);
            });
        }
        return result.getValue();
    }


    @Override
    public
    @TypeUseAnnotation
    Stream<PropertyKey3> keys() {
        return Stream.of();
    }

    @Override
    public String getTitle() {
        return strings[2];
    }

    @Override
    public Object getValue(PropertyKey3 ms) {
        // Keys that are not CountKind answer only for AttributeKey.TYPE_MS, with the title.
        // COUNTSELECTED returns the item count as an Integer, while COUNTIMPACTED returns
        // selectedCount as a String.
        var ca = ms.asType(CountKind.class);
        if (ca == null) {
            AttributeKey key = ms.asType(AttributeKey.class);
            if (key == AttributeKey.TYPE_MS)
                return getTitle();
        } else
            switch (ca) {
                case COUNTSELECTED:
                    return items.size();
                case COUNTIMPACTED:
                    return String.valueOf(selectedCount);
                default:
                    // Logs the unhandled key with the class name, using entries 1 and 0 of the
                    // string table.
                    Log.LOG.error(strings[1] + this.getClass().getSimpleName() + strings[0] + ms + "");
                    return null;
            }
        return null;
    }

    public AccessMode getAccessMode() {
        return AccessMode.READ_ONLY;
    }

    @Override
    public AccessMode getAccess(PropertyKey3 ms, Object data) {
        {
            {
                // PredicatedProperty keys are always enabled, before any member is asked.
                var cr = ms.asType(PredicatedProperty.class);
                if (cr != null)
                    return AccessMode.ENABLED;
            }
        }
        var cs = AccessMode.ENABLED;
        if (ms instanceof CountKind m) {
            switch (m) {
                default:
                    return AccessMode.DISABLED;
            }
        }
        // Leaves are asked first, and groups only while everything is still enabled; the first
        // DISABLED ends the search. Other modes from members leave the result ENABLED, and so does
        // an empty selection.
        for (Item2 listItem : leaves) {
            var wi = listItem.getAccess(ms, data);
            if (wi == AccessMode.DISABLED) {
                cs = AccessMode.DISABLED;
                break;
            }
        }
        if (cs == AccessMode.ENABLED) {
            for (Item3 listItem : groups) {
                var wo = listItem.getAccess(ms, data);
                if (wo == AccessMode.DISABLED) {
                    cs = AccessMode.DISABLED;
                    break;
                }
            }
        }
        return cs;
    }

    @Override
    final public boolean setValue(PropertyKey3 ms, Object data, boolean ab) {
        // A predicated key that is also a ValueRule is decided by the rule, and an exception from
        // it is logged and read as refusal. Other predicated keys fall through to the steps below.
        if (ms.asType(PredicatedProperty.class) != null) {
            try {
                var rule = ms.asType(ValueRule.class);
                if (rule != null)
                    return rule.accepts(this, data, ab);
            } catch (Exception e) {
                Log.LOG.error(Log.describe(e));
                return false;
            }
        }
        // The count keys are derived values and cannot be written.
        if (ms == CountKind.COUNTIMPACTED)
            return false;

        if (ms == CountKind.COUNTSELECTED) {
            return false;
        }
        // Every member receives the write even after one refuses, so the result is true only when
        // all accept, which includes an empty selection.
        boolean ham = true;
        for (Item2 listItem : leaves) {
            var wasApplied = listItem.setValue(ms, data, ab);
            if (!wasApplied)
                ham = false;
        }
        for (Item3 listItem : groups) {
            var wasApplied = listItem.setValue(ms, data, ab);
            if (!wasApplied)
                ham = false;
        }
        return ham;
    }

    public boolean hasNoVisibleItems() {

        for (Document2 item : items) {
            if (item.isVisible())
                return false;
        }
        return false;

    }

    public boolean isFullyEnabled() {
        // allMatch is true on an empty stream, so a selection with no groups and no leaves counts
        // as fully enabled.
        if (groups.stream().allMatch(item -> item.isEnabled())) {
            if (leaves.stream().allMatch(item -> item.hasFlag((byte) 4))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Appends to the caller's lists. The leaf check compares the list's whole size, so it holds
     * only if leafRefArray starts empty. For example, 3 leaves with 2 flagged give 2 against 3,
     * which returns true.
     */
    public Boolean collectItems(List<Item3> groupRefArray, List<Item2> leafRefArray) {
        for (Item2 leaf : this.leaves) {
            if (leaf.hasFlag((byte) 4))
                leafRefArray.add(leaf);
        }
        boolean repairActionsHere = leafRefArray.size() != leaves.size();

        for (Item3 item_group : groups) {
            // The flag goes in as an argument and comes back, so once set it stays set for the
            // rest of the groups.
            if (collectEntry(groupRefArray, leafRefArray, repairActionsHere, item_group)) repairActionsHere = true;
        }
        return repairActionsHere;
    }

    /**
     * Recurses through collectEntry for each child. It starts from false and reports whether any
     * child needed a repair.
     */
    private boolean collectFrom(List<Item3> groupRefArray, List<Item2> leafRefArray, Item3 item_group) {
        boolean repairActionsHere = false;
        for (int j = 0; j < item_group.getChildCount(); j++) {
            if (collectEntry(groupRefArray, leafRefArray, repairActionsHere, item_group.getChild(j))) repairActionsHere = true;
        }
        return repairActionsHere;
    }

    private boolean collectEntry(List<Item3> groupRefArray, List<Item2> leafRefArray, boolean repairActions, Item3 item_group) {
        boolean repairActionsHere = repairActions;
        // A group that is locked, linked, read-only or visible is taken whole. It is skipped when
        // it is disabled, or when it is unlinked with RecycleBin level 2 or more; a skipped group
        // raises the flag only if it is visible.
        if (item_group.isLocked() || item_group.getLink() != null || item_group.isReadOnly() || item_group.isVisible()) {
            if (item_group.getLevel(ChangeSource.RecycleBin) >= 2 && item_group.getLink() == null || !item_group.isEnabled()) {
                if (item_group.isVisible())
                    repairActionsHere = true;
            } else groupRefArray.add(item_group);
        } else {
            // Otherwise the group is opened: flagged leaves are collected, and any unflagged leaf
            // raises the flag.
            for (Item2 item_leaf : item_group.getLeafItems()) {
                if (item_leaf.hasFlag((byte) 4)) leafRefArray.add(item_leaf);
                else
                    repairActionsHere = true;
            }
            // The group itself is added only when none of its children reported a repair. A single
            // problem child keeps the parent out and raises the flag instead.
            if (!collectFrom(groupRefArray, leafRefArray, item_group))
                groupRefArray.add(item_group);
            else
                repairActionsHere = true;
        }
        return repairActionsHere;
    }

    public static void setNumbers(int[] numbers) {
        ItemSelection.numbers = numbers;
    }
    /**
     * Static and shared by all instances; the static initializer sets it to a one-element array.
     */
    private static int[] numbers;
    public static int[] getNumbers(){return numbers;}
    /**
     * Three entries, set once in the static initializer, used by getTitle and by the getValue
     * error message.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\n';
        int pos = -1;
        setNumbers(new int[1]);
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int z = 0;
            do {
                int key = z % 7 == 0 ? 121 : z % 7 == 1 ? 122 : z % 7 == 2 ? 48 : z % 7 == 3 ? 15 : z % 7 == 4 ? 121 : z % 7 == 5 ? 112 : 54;
                chars[z] = (char) (chars[z] ^ (7 ^ key));
                z++;
            } while (z < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
