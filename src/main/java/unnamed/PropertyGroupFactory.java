/*
 * Supplies the items for a property group. getItems turns each key of the accessor into a
 * component through PropertyType. buildPrimaryItems builds a single section made of three
 * toggle-button parameter widgets. Each widget takes one of its labels from the first
 * MetadataFactory found in the accessor. The static block decodes the string table and then builds
 * the shared SectionIsotope group from it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JToggleButton;

public class PropertyGroupFactory extends ActionContext {

    /**
     * Non-final and static; it is set once when the class loads, after the string table is
     * decoded.
     */
    static ActionGroup SectionIsotope;

    @Override
    public List<ComponentHost2> getItems(Accessor filter2) {
        // One component per key, in the order the stream yields them.
        return filter2.keys()
                .map(p -> PropertyType.createComponentFor(p, filter2))
                .collect(Collectors.toList());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<ComponentHost2> buildPrimaryItems(Accessor filter2) {
        final MetadataFactory ns = CollectionUtil.firstOf(filter2, MetadataFactory.class);

        List<ComponentHost2> drawItems = new ArrayList<>();
        // hiddenItem is added at both ends, so the section holds five items: hidden, draw,
        // color-by, mode, hidden.
        drawItems.add(hiddenItem);

        // The option lists are raw, which is why unchecked and rawtypes warnings are suppressed on
        // this method.
        List drawChoices = drawnOptions();
        // Each pane has no messages, columnCount columns, is enabled, and uses JToggleButton for
        // its choices.
        ButtonFactory result1Pane = new ButtonFactory(Messages.NONE, Messages.NONE, drawChoices, columnCount,
                AccessMode.ENABLED, false, JToggleButton.class);
        ButtonParameterWidget drawButton = new ButtonParameterWidget(
                new Messages(lookupStrings[1]), ns.nameLabel, filter2, result1Pane, sharedTooltip);
        drawItems.add(drawButton);

        List colorMapChoices = drawnInMapOptions();
        ButtonFactory colorMapPane = new ButtonFactory(Messages.NONE, Messages.NONE, colorMapChoices, columnCount,
                AccessMode.ENABLED, false, JToggleButton.class);
        ButtonParameterWidget colorByButton = new ButtonParameterWidget(
                new Messages(lookupStrings[0]), ns.valueLabel, filter2, colorMapPane, sharedTooltip);
        drawItems.add(colorByButton);

        List modeChoices = drawn3dOptions();
        ButtonFactory modePane = new ButtonFactory(Messages.NONE, Messages.NONE, modeChoices, columnCount,
                AccessMode.ENABLED, false, JToggleButton.class);
        ButtonParameterWidget modeButton = new ButtonParameterWidget(
                new Messages(lookupStrings[3]), ns.modeLabel, filter2, modePane, sharedTooltip);
        drawItems.add(modeButton);

        drawItems.add(hiddenItem);

        // Used as the node's layout, so ActionGroupNode's default layout is not built here.
        ActionGroup keepSection = SwingUiHelper.createCaptionOk();

        List<ComponentHost2> sections = new ArrayList<>();
        // A null label on a non-collapsible node means ActionGroupNode draws no border around this
        // section.
        sections.add(new ActionGroupNode(null, 1,
                keepSection, drawItems.toArray(new ComponentHost2[drawItems.size()])));

        return sections;
    }

    @Override
    public ComponentHost2 getDefaultItem(Accessor axis) {
        // This context has no default item.
        return null;
    }

    private static final String[] lookupStrings;

    // The string table is stored encoded in chunks and decoded once when the class loads.
    static {
        // Uses the same chunked, length-prefixed scheme as ActionGroupNode, with its own keys and
        // masks, and has five slots.
        String[] strings = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u001f';
        int position = -1;
        int key = 95;
        boolean secondPart = false;
        if (data.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            position++;
            strings[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001f';
            position = -1;
            key = 71;
            secondPart = true;
        }
        lookupStrings = strings;
        // Must run after lookupStrings is assigned, since it reads slots 2 and 4.
        SectionIsotope = new ActionGroup().setTitle(lookupStrings[2]).setIcon(lookupStrings[4]).setTooltip("").setKey("");
    }

    /**
     * Each char is XORed with key ^ mask, with seven different masks chosen by index % 7; the
     * chunk must be non-empty.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
