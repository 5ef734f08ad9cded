/*
 * Builds the context-menu entries for a click whose provider is an item selection, and returns an
 * empty list for any other provider. Selection actions from ViewActionMenu are added when every
 * selected item is writable and, if it is an Item3, is not in the recycle bin source. A separate
 * labeled entry, which confirms and applies settings to the selection, is added when at least one
 * item is blocking.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuBuilder {
    public static List<MenuEntry> buildMenuItems(@TypeUseAnnotation ClickContext context, @TypeUseAnnotation AppContext2 ctx) {
        List<MenuEntry> items = new ArrayList<>();
        MenuProvider provider = context.provider();
        ItemSelection selection;
        if (provider instanceof ItemSelection sel) {
            selection = sel;
            List<Document2> selectedItems = sel.getItems();
            // allMatch is true for an empty stream, so an empty selection still reaches
            // buildEntries, with an empty list.
            if (selectedItems.stream()
                  .allMatch(it -> !it.isReadOnly() && (!(it instanceof Item3 item) || !ChangeSource.RecycleBin.contains(item)))) {
                ViewActionMenu.buildEntries(items, selectedItems, context, null);
            }

            // This test is independent of the one above, so a selection can get both the view
            // actions and the confirm entry.
            if (hasBlockingItem(selectedItems)) {
                items.add(new LabeledItem(new Messages(LABELS[1]), false, LABELS[0], () -> {
                    // The lambda captures the selection and runs later, when the entry is chosen,
                    // not while the menu is built.
                    ConfigUtil.confirmAndApply(selection);
                }));
            }
        }

        return items;
    }

    /**
     * Null entries never block. For an item that is not an Item3, the deleted, restricted and
     * reserved flags stay false, so only the status, stored and read-only checks apply. For
     * example, a plain unstored document blocks because it is unstored and not deleted.
     */
    private static boolean hasBlockingItem(List<Document2> items) {
        return items.stream().anyMatch(it -> {
            if (it == null) {
                return false;
            }
            boolean isDeleted = false;
            boolean isRestricted = false;
            boolean isReserved = false;
            if (it instanceof Item3 item) {
                isDeleted = item.isDeleted();
                isRestricted = ChangeSource.ImportedFiles.contains(item);
                isReserved = ChangeSource.RecycleBin.contains(item);
            }
            // && binds tighter than ||, so this means: status 1, or restricted, or (unstored and
            // not deleted), or (stored and read-only), or reserved.
            return it.getStatus(ChangeSource.ImportedFiles) == 1 || isRestricted || !it.isStored() && !isDeleted || it.isStored()
                  && it.isReadOnly() || isReserved;
        });
    }
    private static final String[] LABELS;
    static {
        // unpacks the string table
        String[] table = new String[2];
        int count = 0;
        // Segments are laid end to end. The first is 27 chars long, and the char right after each
        // segment gives the length of the next one. From position -1 the first read is
        // substring(0, 27), position becomes 27, and charAt(27) sets the next length, which is
        // read from index 28.
        String packed = "";
        int length = packed.length();
        int segmentLength = 27;
        int position = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
            position++;
            table[count++] = decode(packed.substring(position, position + segmentLength));
            position += segmentLength;
            if (position >= length) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        LABELS = table;
    }

    /**
     * Requires a non-empty segment, because the do-while touches index 0 before it checks the
     * length. Each char is XORed with 7 ^ mix, where mix cycles every seven positions. At index 9,
     * 9 % 7 = 2 gives mix 14, and 7 ^ 14 = 9.
     */
    private static String decode(String segment) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mix;
            switch (index % 7) {
                case 0:
                    mix = 36;
                    break;
                case 1:
                    mix = 76;
                    break;
                case 2:
                    mix = 14;
                    break;
                case 3:
                    mix = 80;
                    break;
                case 4:
                    mix = 102;
                    break;
                case 5:
                    mix = 33;
                    break;
                default:
                    mix = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (7 ^ mix));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
