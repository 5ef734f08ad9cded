/*
 * Adds a submenu of two informational actions to a document's context menu. One action shows the
 * workspace tools' description of the document, and the other sums the item counts over the
 * segments of the document's renderer and shows the total. Both actions do their work only when
 * clicked, and show a message dialog only if a frame was supplied. The submenu and a separator
 * after it are appended to the caller's list. The labels come from a table that the static
 * initializer unpacks before any call.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ContextMenuBuilder {
    public static void addMenuEntries(@TypeUseAnnotation Document3 document, Viewport2 viewport, Point coords, List<MenuEntry> entries, JFrame frame) {
        int[] flags = MenuState.getFlags();
        List<MenuEntry> subEntries = new ArrayList<>();
        Runnable runnable = () -> {
            String text = viewport.getWorkspace().getTools().describe(document);
            // The null check sits inside the action, so without a frame the description is still
            // computed but nothing is shown.
            if (frame != null) {
                JOptionPane.showMessageDialog(frame, text, LABELS[2], JOptionPane.INFORMATION_MESSAGE);
            }

        };
        subEntries.add(new LabeledItem(new Messages(LABELS[4]), LABELS[0], runnable));
        // Reassigning the local does not touch the first action, because that lambda was already
        // handed to the first LabeledItem.
        runnable = () -> {
            Renderer renderer = viewport.getWorkspace().getTools().getRenderer(document);
            Counter counter = new Counter();
            renderer.forEachSegment(segment -> {
                // Counts accumulate across segments: three segments with counts 2, 0 and 5 give a
                // total of 7, shown as the text "7".
                counter.add(segment.getItem().getCount());
            }, false);
            String text = String.valueOf(counter.total());
            if (frame != null) {
                JOptionPane.showMessageDialog(frame, text, LABELS[1], JOptionPane.INFORMATION_MESSAGE);
            }

        };
        subEntries.add(new LabeledItem(new Messages(LABELS[6]), LABELS[3], runnable));
        subEntries.add(new SeparatorItem());
        if (CollectionUtil.isEmpty(subEntries)) {
            return;
        }

        // The submenu's second label, LABELS[3], is the same one given to the counting entry.
        SubMenuItem subMenu = MenuUtils.createWithText(new Messages(LABELS[5]), LABELS[3]);
        subMenu.addChildren(subEntries);
        entries.add(subMenu);
        // The trailing separator sets the submenu apart from any entries the caller adds after
        // this call.
        entries.add(new SeparatorItem());

        if (flags != null) {
            // When MenuState reports flags, Settings4's instances are replaced with a new
            // one-element array whose slot is null.
            Settings4.setInstances(new Settings4[1]);
        }

    }
    private static final String[] LABELS;
    static {
        // unpacks the string table from two packed parts
        String[] table = new String[7];
        int count = 0;
        // The table is filled from two packed parts in turn, and count keeps running so the second
        // part's strings follow the first's. The first part uses key 80 with a first segment of 21
        // chars. When it runs out, the loop switches to the second part with key 20 and a first
        // segment of 19, and it stops only when that part is also used up.
        String packed = "";
        int length = packed.length();
        int segmentLength = 21;
        int position = -1;
        int key = 80;
        boolean lastPart = false;
        if (packed.isEmpty()) java.util.Arrays.fill(table, ""); else while (true) {
            position++;
            table[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            // Inside a part, the char just after a segment gives the next segment's length, which
            // is read from the following index.
            if (position < length) {
                segmentLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                lastPart = true;
                packed = "";
                length = packed.length();
                segmentLength = 19;
                position = -1;
                key = 20;
            }
        }
        LABELS = table;
    }

    /**
     * Each char is XORed with key ^ mix, where mix depends on index % 7. At index 3 mix is 9, so
     * key 80 XORs with 89 and key 20 XORs with 29.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mix;
            switch (index % 7) {
                case 0:
                    mix = 75;
                    break;
                case 1:
                    mix = 125;
                    break;
                case 2:
                    mix = 112;
                    break;
                case 3:
                    mix = 9;
                    break;
                case 4:
                    mix = 40;
                    break;
                case 5:
                    mix = 107;
                    break;
                default:
                    mix = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mix));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
