/*
 * Builds the right-click menu entries for a list of selected documents, using the items, groups
 * and leaves fields inherited from ItemSelection. entriesFor may add view actions, then
 * confirm-and-apply entries for a simple selection. It then returns early unless the current
 * selection passes several checks; otherwise it adds one submenu, plus a second one for a
 * top-level simple selection, each filled by buildItems. Entries of the first submenu apply values
 * directly, while the second goes through tryApply, and its prompt variant is posted to the Swing
 * event thread. Menu labels come from a static table that is filled once when the class loads.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

class ContextMenuProvider extends ItemSelection implements Displayable {
    /**
     * Ten slots, read by index from entriesFor and buildItems.
     */
    private static final String[] labels;

    static {
        // Labels are stored as two packed blobs of length-prefixed, XOR-masked segments.
        String[] decoded = new String[10];
        int count = 0;
        // count is passed through both calls so that the second blob fills the slots after the
        // ones the first blob used.
        count = unpack("", ',', 82, decoded, count);
        count = unpack("", '\u0016', 94, decoded, count);
        labels = decoded;
    }

    /**
     * The caller gives the length of the first segment, and each later segment is preceded by one
     * char whose code is its length. For example, with firstLength 3, an 8-char blob holds 3
     * chars, then a char of code 4, then 4 chars, which yields two segments and returns count + 2.
     */
    private static int unpack(String blob, int firstLength, int key, String[] out, int count) {
        // An empty blob writes "" into every slot from count to the end and returns count
        // unchanged, so no slot is left null.
        if (blob.isEmpty()) {
            java.util.Arrays.fill(out, count, out.length, "");
            return count;
        }
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decode(blob.substring(pos, pos + length), key);
            pos += length;
            // A length prefix that claims more chars than remain makes substring throw before this
            // test is reached.
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven values by index mod 7;
     * index 8 uses the case-1 mask. Applying the routine twice restores the input, and intern
     * returns the canonical instance.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        // The body runs before the length test, so a segment must have at least one char or
        // chars[0] fails.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 98;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public ContextMenuProvider(List<Document2> selected) {
        super(selected);
    }

    @Override
    public Collection<MenuEntry> entriesFor(ClickContext context) {
        List<MenuEntry> actions = new ArrayList<>();
        // View actions are added only when no group has the recycle-bin change source and no item
        // is read-only.
        if (this.groups.stream().allMatch(dataItem -> {
            return dataItem.getChangeSource() != ChangeSource.RecycleBin.getValue();
        }) && this.items.stream().allMatch(dataItem2 -> {
            return !dataItem2.isReadOnly();
        })) {
            ViewActionMenu.buildEntries(actions, this.items, context, null);
        }
        if (isSimpleSelection()) {
            actions.add(new LabeledItem(new Messages(labels[7]), false, labels[6], () -> {
                ConfigUtil.confirmAndApply(this);
            }));
            // This entry is added only when every item is an Item3, which is what the cast of each
            // group in the lambda below relies on.
            if (this.items.stream().allMatch(dataItem3 -> {
                return dataItem3 instanceof Item3;
            })) {
                actions.add(new LabeledItem(new Messages(labels[0]), false, labels[4], () -> {
                    List<Item2> descendants = new ArrayList<>();
                    List<Item3> children = new ArrayList<>();
                    Iterator it = this.groups.iterator();
                    while (it.hasNext()) {
                        Item3 group = (Item3) it.next();
                        group.forEachChild(child -> {
                            children.add(child);
                        });
                        group.forEachDescendant(item2 -> {
                            descendants.add(item2);
                        });
                    }
                    ConfigUtil.confirmAndApply(this);
                }));
            }
            actions.add(new SeparatorItem());
        }
        Item3 current = SelectionManager.getCurrentSelection();
        // If any of these holds, the list is returned without submenus. current is dereferenced
        // here, so the current selection must be non-null.
        if (this.groups.stream().anyMatch(item -> {
            return item.getParent() == null || item.getChangeSource() == ChangeSource.RecycleBin.getValue();
        }) || current.isFolder() || current.isLocked() || DataSet.isBlocked(current) || !current.hasFlag(4) || this.items.stream().anyMatch(dataItem4 -> {
            return dataItem4.isReadOnly();
        })) {
            return actions;
        }
        SubMenuItem main = MenuUtils.createWithText(new Messages(labels[1]), labels[3]);
        main.addChildren(buildItems(true));
        actions.add(main);
        if (isTopLevel() && isSimpleSelection()) {
            SubMenuItem shared = MenuUtils.createWithText(new Messages(labels[9]), labels[5]);
            shared.addChildren(buildItems(false));
            actions.add(shared);
        }
        return actions;
    }

    /**
     * Returns false if any leaf's parent has a link, or if any selected group is the current
     * selection or one of its ancestors; otherwise returns true.
     */
    private boolean isTopLevel() {
        for (Item2 leaf : this.leaves) {
            if (leaf.getParent().getLink() != null) {
                return false;
            }
        }
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            Item3 group = (Item3) it.next();
            // Walk up from the current selection; a selected group on that path disqualifies.
            Item3 current = SelectionManager.getCurrentSelection();
            while (current != null) {
                if (current == group) {
                    return false;
                }
                current = current.getParent();
            }
        }
        return true;
    }

    private List<MenuEntry> buildItems(boolean primary) {
        List<MenuEntry> children = new ArrayList<>();
        // The first submenu's latest entry applies synchronously, while the other defers
        // applyCurrent with invokeLater so the prompt opens after the menu callback has returned.
        Runnable valueApplyLatest = primary ? () -> {
            applyDefault();
        } : () -> {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ContextMenuProvider.this.applyCurrent();
                }
            });
        };
        LabeledItem applyLatestItem = new LabeledItem(new Messages(labels[8]), true, labels[5], valueApplyLatest);
        Item3 current = SelectionManager.getCurrentSelection();
        children.add(applyLatestItem);
        // If the current selection is itself one of the selected Item3 items, the submenu keeps
        // only the latest entry.
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Document2 item = (Document2) it.next();
            if (item instanceof Item3 && item == current) {
                return children;
            }
        }
        // Both variants capture current. The first applies it to every group and leaf, and the
        // second passes it to the data's applyTo.
        Runnable valueApplyValue = primary ? () -> {
            applyValue(current);
        } : () -> {
            tryApply(current);
        };
        children.add(new LabeledItem(new Messages(labels[2], current.getName()), false, labels[5], valueApplyValue));
        return children;
    }

    private void applyDefault() {
        applyValue(DialogUtils.promptForField(Host2.PRIMARY, Host2.SECONDARY));
    }

    /**
     * Does nothing for empty or null items or a null item; otherwise groups are applied before
     * leaves.
     */
    private void applyValue(Item3 item) {
        if (this.items == null || this.items.size() == 0 || item == null) {
            return;
        }
        this.groups.forEach(group -> {
            group.apply(item);
        });
        this.leaves.forEach(item2 -> {
            item2.apply(item);
        });
    }

    private void applyCurrent() {
        Item3 latestItem = DialogUtils.promptForField(Host2.PRIMARY, Host2.SECONDARY);
        // A null result from the prompt ends the call without applying anything.
        if (latestItem == null) {
            return;
        }
        tryApply(latestItem);
    }

    /**
     * Returns false for null settings, otherwise whatever applyTo reports for the leaves and
     * groups under the settings' key.
     */
    private boolean tryApply(@TypeUseAnnotation Item3 settings) {
        if (settings == null) {
            return false;
        }
        return settings.getData().applyTo(this.leaves, this.groups, settings.getKey(), true);
    }

    /**
     * An empty item list is not simple. Each leaf must have flag 4 and each group must be
     * editable, while items of other types pass.
     */
    private boolean isSimpleSelection() {
        if (CollectionUtil.isEmpty(this.items)) {
            return false;
        }
        for (Document2 item : this.items) {
            if (item instanceof Item2 leaf && !leaf.hasFlag((byte) 4) || item instanceof Item3 group && !group.isEditable()) {
                return false;
            }
        }
        return true;
    }
}
