/*
 * Lays out measurement settings: a centre panel titled from a message, holding a row with a
 * disabled locale combo and a spinner, then one titled group per LENGTH, ANGLE, SURFACE and VOLUME
 * quantity. Each group gives every item of its quantity a label, a combo of that quantity's enum
 * units and a spinner; the combo writes the chosen unit back to the item and the spinner writes a
 * level through Options.setLevel. The static block decodes the strings and builds the shared row
 * layout, spinner value lists and cell renderer that every panel reuses.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;

/**
 * A panel with the locale row and a unit group for each measurement quantity.
 */
public class SettingsPanel extends JPanel {

    private static final String title;
    private static final ActionGroup gridLayout;
    private static final String[] unitNames;
    private static final String[] typeNames;
    private static final ListCellRenderer<ListItem> constantRenderer;
    private static final String[] strings;
    static {
        String[] decoded = new String[14];
        int index = decode(decoded, 0, "", 2, 124);
        // Continues at the index the first call returned, filling the fourteen slots in order.
        decode(decoded, index, "", 37, 113);
        strings = decoded;
        title = strings[13];
        gridLayout = new ActionGroup().withHeader(strings[5]).withFooter(strings[7]);
        // Values offered by item spinners; the locale row's spinner uses typeNames instead.
        unitNames = new String[] { strings[9], "", "", "", "", "", "", "", "", "", "", strings[2] };
        typeNames = new String[] { "", "", "", "", "", "", "", "", "", "", strings[0] };
        constantRenderer = new LabelCellRenderer();
    }

   
    public SettingsPanel() {
        super();
        String locale = Measure.current();
        JPanel center = new JPanel();
        center.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getMessage(strings[10], new Object[0])));
        center.setLayout(new ActionGroup().withHeader(strings[3]).withFooter(strings[1]).build());
        center.add(this.createLocaleRow());

        Category2[] categories = {Category2.LENGTH, Category2.ANGLE, Category2.SURFACE, Category2.VOLUME};
        // One ActionGroup serves all four groups; addUnitGroup calls build on it once per group.
        ActionGroup layout = new ActionGroup().withHeader(strings[8]).withFooter(strings[12]);
        if (locale != null) {
            // Given an array of one null element whenever a current measure is set.
            Settings4.reset(new Settings4[1]);
        }
        for (Category2 quantity : categories) {
            addUnitGroup(center, quantity, layout);
        }
        add(center);
    }

   
    public final JPanel createLocaleRow() {
        String locale = Measure.current();
        JPanel row = new JPanel();
        row.setLayout(gridLayout.build());
        row.add(new JLabel(Messages.getMessage(strings[6], new Object[0])));
        row.add(createLocaleCombo());

        row.add(new JLabel(Messages.getMessage(strings[11], new Object[0])));
        // A null item makes the spinner start from the level for null and write changes through
        // Options.setLevel with a null item.
        row.add(createUnitSpinner(typeNames, null));
        if (Settings4.getInstance() == null) {
            Measure.setCurrent("");
        }

        return row;
    }

    public JComboBox<Locale> createLocaleCombo() {
        JComboBox<Locale> combo = new JComboBox<>();

        Locale[] locales = Locale.getAvailableLocales();
        combo.setModel(new DefaultComboBoxModel<>(locales));
        combo.setSelectedItem(Options.getFallbackLocale());
        // Disabled, so the combo only shows the fallback locale; its list is every locale the
        // runtime reports.
        combo.setEnabled(false);
        return combo;
    }

  
    private void addUnitGroup(JPanel parent, Category2 type, ActionGroup layout) {
        String locale = Measure.current();
        Class<?> enumClass = type.getEnumType();

        // Quantities whose getEnumType is not an enum get no group.
        if (!enumClass.isEnum())
            return;

        JPanel group = new JPanel();
        group.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getMessage(strings[4] + type.name(), new Object[0])));
        group.setLayout(layout.build());

        // The cast needs the enum to implement ListItem; otherwise it throws ClassCastException.
        ListItem[] units = (ListItem[]) enumClass.getEnumConstants();
        Iterator<?> items = type.getItems().iterator();
        // with a current measure set, the first item is taken without a hasNext check
        boolean first = locale != null;
        while (first || items.hasNext()) {
            first = false;
            Category4 item = (Category4) items.next();
            group.add(new JLabel(item.getLabel()));

            JComboBox<ListItem>  combo;
            combo = new JComboBox<>(units);
            combo.setRenderer(constantRenderer);
            // Preselects the unit currently stored on the item.
            combo.setSelectedItem(item.getValue());

            combo.addActionListener((ActionEvent e) -> {
                // The combo was built from units, so its selected index points into the same
                // array.
                item.setValue(units[combo.getSelectedIndex()], true);
            });

            group.add(combo);
            group.add(createUnitSpinner(unitNames, item));
     
        // Runs once per item; Swing moves a child already in the parent instead of duplicating it,
        // and with no items and no current measure the group is never added.
        parent.add(group);
        }
    }

   
    private static JSpinner createUnitSpinner(String[] items, @TypeUseMarker Category4 item) {

        SpinnerListModel model = new SpinnerListModel(items);
        // The formatted level must be one of items, since SpinnerListModel rejects any other value
        // with IllegalArgumentException.
        model.setValue(Options.format(Options.levelFor(item), null != item));
        model.addChangeListener((ChangeEvent e) -> {
            String value = (String) model.getValue();
            Integer level = null;
            // The entry that also serves as title maps to a null level; any other value is parsed
            // and throws NumberFormatException if not numeric.
            if (!strings[13].equals(value)) {
                level = Integer.valueOf(value);
            }
            Options.setLevel(item, level);
        });
        return new JSpinner(model);
    }

    /**
     * Decodes the length-prefixed, XOR-masked strings of {@code data} into
     * {@code target} from {@code index} on and returns the index after the last one.
     */
    private static int decode(String[] target, int index, String data, int firstLength, int key) {
        int length = firstLength;
        int position = -1;
        // Here length and position are set before this check, which changes nothing because the
        // empty case returns at once.
        if (data.isEmpty()) {
            java.util.Arrays.fill(target, index, target.length, "");
            return index;
        }
        while (true) {
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[index++] = new String(chars).intern();
            if ((position += length) >= data.length()) {
                return index;
            }
            length = data.charAt(position);
        }
    }

    /**
     * Own seven-entry table; position 7 reuses the value for position 0.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 45;
            case 1:
                return 20;
            case 2:
                return 120;
            case 3:
                return 60;
            case 4:
                return 76;
            case 5:
                return 83;
            default:
                return 39;
        }
    }
}
