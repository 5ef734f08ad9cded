/*
 * Builds the Swing property form for one item as a tree of ComponentHost2 nodes. getSubItems
 * assembles three groups: the display and extra group from getExtra, the rule-driven group from
 * getItems, and the creator/remove/date row from getDefaultItem. createComponent turns these
 * groups into a panel, while getName hands a line list to each group's validate to produce text.
 * AccessMode arguments decide what each slot holds, and a HIDDEN slot is filled with one shared
 * static placeholder. Every call rebuilds all nodes, so the only state shared between calls and
 * instances is static: the string table, the placeholder, the tooltip group, the column count, the
 * root group and two AtomicBoolean flags.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.logging.log4j.Logger;

/**
 * Implements ItemComponentProvider and has no instance fields, so instances differ only through
 * subclass overrides of the public and protected builders below.
 */
public abstract class ActionContext implements ItemComponentProvider {

    /**
     * One placeholder instance returned wherever a slot is HIDDEN or a mode is null, so the same
     * object can appear several times in one list and in the lists of every context.
     */
    public static final BooleanOption hiddenItem;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    /**
     * Group attached to every localize widget; it is protected and non-final, so reassigning it
     * affects only widgets built afterwards.
     */
    protected static ActionGroup sharedTooltip;
    /**
     * Column count given to the toggle and localize ButtonFactory instances; it is static and
     * mutable, so a change applies to every context. The remove row in buildActionRowWith passes a
     * literal 32 and does not follow this field.
     */
    protected static int columnCount;

    /**
     * Group that captions the level-0 node built by getExtra.
     */
    static ActionGroup rootGroup;

    /**
     * Starts false and is given to the extra sub-group in getExtra; every such node from any
     * context receives this one AtomicBoolean instance, not a copy.
     */
    private static AtomicBoolean initFlag;
    /**
     * Starts true and is given to the rule-driven node in getItems; like initFlag, it is one
     * instance shared by all those nodes.
     */
    private static AtomicBoolean readyFlag;

    /**
     * Label table of 55 entries, indexed directly by the builders; every index from 0 to 54 is
     * looked up somewhere, so a shorter table makes those lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] stringTable;

    // Decodes the string table, then sets up the shared static items.
    static {
        // Both branches below assign the table and every shared static. Static finals must be
        // assigned exactly once on each path, and the loop branch leaves only through break outer.
        String[] table = new String[55];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later chunk is preceded by one character whose value
        // gives that chunk's length.
        char ch = (char) 25;
        int pos = -1;

        // With nothing to decode, every slot gets one common value and the shared items are built
        // right away.
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(table, "");
            stringTable = table;
            String[] strings = ActionContext.stringTable;
            // Built from stringTable, so it can only be created after the table is assigned.
            hiddenItem = new BooleanOption(new Messages(strings[9]),
                    AxisSpec.DEFAULT_PANEL, new PlaceholderAccessor(null), null);
            sharedTooltip = (new ActionGroup()).withName(strings[36]);
            columnCount = 32;
            rootGroup = (new ActionGroup())
                    .withName(strings[53])
                    .withCaption(strings[14])
                    .withPrefix("")
                    .withSuffix("");
            initFlag = new AtomicBoolean(false);
            readyFlag = new AtomicBoolean(true);
        } else
        outer:
        while (true) {
            // Key base for the first segment; the base = 76 step switches to a different base for
            // the segment that follows.
            int base = 65;
            pos++;
            String chunk = encoded.substring(pos, pos + ch);
            int state = -1;

            while (true) {
                int kind = state;
                char[] chars = chunk.toCharArray();
                int len = chars.length;
                int k = 0;
                int limit = len;
                char[] chars1 = chars;
                int code = base;
                // more alternates the loop between checking whether index k has passed the end and
                // transforming the character at k in place.
                int more = (len <= 1 ? 0 : 1);

                while (true) {
                    if (more != 0) {
                        if (limit <= k) {
                            String decoded = (new String(chars1)).intern();
                            // kind 0 marks the second segment: reaching its end builds the shared
                            // items and exits. Any other kind stores into the next slot and moves
                            // to the next chunk, or at the segment's end resets position and chunk
                            // length and continues with kind 0.
                            switch (kind) {
                                case 0 -> {
                                    table[index++] = decoded;
                                    if ((pos += ch) >= encodedLength) {
                                        stringTable = table;
                                        String[] strings = ActionContext.stringTable;
                                        hiddenItem = new BooleanOption(new Messages(strings[9]),
                                                AxisSpec.DEFAULT_PANEL, new PlaceholderAccessor(null), null);
                                        sharedTooltip = (new ActionGroup()).withName(strings[36]);
                                        columnCount = 32;
                                        rootGroup = (new ActionGroup())
                                                .withName(strings[53])
                                                .withCaption(strings[14])
                                                .withPrefix("")
                                                .withSuffix("");
                                        initFlag = new AtomicBoolean(false);
                                        readyFlag = new AtomicBoolean(true);
                                        break outer;
                                    }
                                    ch = encoded.charAt(pos);
                                }
                                default -> {
                                    table[index++] = decoded;
                                    if ((pos += ch) < encodedLength) {
                                        ch = encoded.charAt(pos);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    ch = (char) 28;
                                    pos = -1;
                                }
                            }

                            base = 76;
                            pos++;
                            chunk = encoded.substring(pos, pos + ch);
                            state = 0;
                            break;
                        }
                        more = 0;
                        continue;
                    }

                    int keyCode = code;
                    char[] out = chars1;
                    int outIndex = k;

                    while (true) {
                        char c = out[outIndex];

                        // The per-character key is the base XORed with a mask chosen by the index
                        // modulo 7, so the same input character gives different results at
                        // different positions.
                        int mask = switch (k % 7) {
                            case 0 -> 46;
                            case 1 -> 36;
                            case 2 -> 109;
                            case 3 -> 86;
                            case 4 -> 122;
                            case 5 -> 20;
                            default -> 102;
                        };

                        out[outIndex] = (char) (c ^ (keyCode ^ mask));
                        k++;

                        if (code != 0) {
                            more = 1;
                            break;
                        }

                        keyCode = code;
                        out = chars1;
                        outIndex = code;
                    }
                }
            }
        }
    }

    /** Opaque switches read by the form code; unset (null) in normal use. */
    private static String[] flags;

    /**
     * Returns the stored reference itself; setFlags stores its argument without copying, so setter
     * and getter callers share one array.
     */
    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] value) {
        flags = value;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] getNames() {
        return flags;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] names() {
        return flags;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] getStrings() {
        return flags;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] getLabels() {
        return flags;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] getDefaults() {
        return flags;
    }

    /** Same as {@link #getFlags()}. */
    public static String[] getArgs() {
        return flags;
    }

    /**
     * Rebuilds all three groups on each call and gives them to ConfigUtil.createPanel; no
     * component or node is cached.
     */
    @Override
    public JComponent createComponent(final Accessor accessor) {
        ComponentHost2[] items = this.getSubItems(accessor);
        return ConfigUtil.createPanel(items);
    }

    /**
     * Always three null-header groups in this order: getExtra, getItems, then getDefaultItem.
     * getName walks this same array, so a change here changes its text too.
     */
    @Override
    public ComponentHost2[] getSubItems(final Accessor accessor) {
        return new ComponentHost2[]{
                new ActionGroupNode((Messages) null,
                        new ComponentHost2[]{this.getExtra(accessor)}),
                new ActionGroupNode((Messages) null,
                        this.getItems(accessor)),
                new ActionGroupNode((Messages) null,
                        new ComponentHost2[]{this.getDefaultItem(accessor)})
        };
    }

    @Override
    public String getName(@TypeUseAnnotation final Accessor accessor) {
        // Text is built from five fixed header lines, one line with the title, then whatever each
        // group's validate appends, joined with newline characters.
        List<String> lines = new ArrayList<>();
        String[] defaults = Defaults.getDefaults();

        addLabels(lines);
        String title = accessor.getTitle();
        // String concatenation turns a null title into the text null instead of failing.
        lines.add(stringTable[22] + title);

        String[] n = defaults;
        ComponentHost2[] subItems = this.getSubItems(accessor);
        ComponentHost2[] groups = subItems;
        int len = subItems.length;
        int i = 0;
        // ix3 alternates between the bound check and validating groups[i]. With non-null defaults,
        // group 0 is validated before the first check, which is safe because getSubItems always
        // returns three groups. Either way, groups 0, 1 and 2 are each visited once, in order.
        int ix3 = (n != null ? 0 : 1);

        while (true) {
            if (ix3 != 0) {
                if (i >= len) {
                    return String.join("\n", lines);
                }
                ix3 = 0;
                continue;
            }
            groups[i].validate(lines, 0);
            i = i + 1;
            ix3 = 1;
        }
    }

    /**
     * Appends the five header labels in a fixed order; getName calls it before anything else, so
     * they lead the text.
     */
    private static void addLabels(List<String> lines) {
        String[] strings = stringTable;
        lines.add(strings[24]);
        lines.add(strings[10]);
        lines.add(strings[4]);
        lines.add(strings[1]);
        lines.add(strings[3]);
    }

    @Override
    public ActionGroupNode getExtra(final Accessor accessor) {
        ActionGroupNode extraItems;
        // The capacity of 25 only sizes the backing array; the list grows as needed.
        List<ComponentHost2> items = new ArrayList<>(25);
        Messages header = new Messages(stringTable[35]);
        List<ComponentHost2> primary = this.buildPrimaryItems(accessor);
        items.addAll(primary);

        List<ComponentHost2> secondary = this.buildExtraItems(accessor);
        extraItems = (new ActionGroupNode(header, secondary)).setCollapsedFlag(initFlag);
        items.add(extraItems);

        ComponentHost2[] subItems = items.toArray(
                new ComponentHost2[items.size()]);

        return new ActionGroupNode((Messages) null, 0, rootGroup, subItems);
    }

    /**
     * Traced through buildMainItems: color (mode2), propagate (mode1) and transparency (mode7) are
     * HIDDEN, while drawn, map, 3D, localize and the name field are ENABLED.
     */
    public List<ComponentHost2> buildPrimaryItems(final Accessor accessor) {
        return this.buildMainItems(accessor,
                AccessMode.HIDDEN,
                AccessMode.HIDDEN,
                AccessMode.ENABLED,
                AccessMode.ENABLED,
                AccessMode.ENABLED,
                AccessMode.ENABLED,
                AccessMode.HIDDEN,
                AccessMode.ENABLED);
    }

    /**
     * mode2 to mode6 and mode8 go into SixItems for the display group, and mode1 and mode7 go into
     * GuPair for the secondary group. mode8 also sets the name field's mode. An ItemSelection
     * accessor gets only the display group; any other accessor gets the display group, the
     * secondary group and the name entry, in that order.
     */
    public List<ComponentHost2> buildMainItems(final Accessor accessor, final AccessMode mode1,
                                               final AccessMode mode2, final AccessMode mode3, final AccessMode mode4, final AccessMode mode5,
                                               final AccessMode mode6, final AccessMode mode7, final AccessMode mode8) {
        SixItems sixItems = new SixItems(mode2, mode3, mode4, mode5, mode6,
                mode8);

        GuPair modePair = new GuPair(mode1, mode7);

        List<ComponentHost2> resultList = new ArrayList<>();
        this.addPrimaryItems(accessor, sixItems, resultList);
        if (accessor instanceof ItemSelection) {
            return resultList;
        }

        this.addSecondaryItems(accessor, modePair, resultList);
        this.addNameItem(accessor, mode8, resultList);
        return resultList;
    }

    /**
     * Wraps the transparency and propagate entries in a level-1 node captioned by the group from
     * createCaptionCancel, with its suffix set before use.
     */
    private void addSecondaryItems(Accessor accessor, GuPair modePair, List<ComponentHost2> resultList) {
        List<ComponentHost2> secondary = this.collectSecondaryItems(accessor, modePair);
        ActionGroup actionGroup = SwingUiHelper.createCaptionCancel();
        actionGroup.withSuffix("");
        resultList.add(new ActionGroupNode(null, 1, actionGroup, secondary.toArray(
                new ComponentHost2[secondary.size()])));
    }

    /**
     * Wraps the display entries in a level-1 node captioned by the group from createCaptionOk,
     * with its suffix set before use.
     */
    private void addPrimaryItems(Accessor accessor, SixItems sixItems, List<ComponentHost2> resultList) {
        List<ComponentHost2> primary = this.collectDisplayItems(accessor, sixItems);
        ActionGroup actionGroup = SwingUiHelper.createCaptionOk();
        actionGroup.withSuffix("");
        resultList.add(new ActionGroupNode(null, 1, actionGroup,
                primary.toArray(
                        new ComponentHost2[primary.size()])));
    }

    /**
     * HIDDEN adds a null entry first; with null defaults that is all, and with non-null defaults
     * the name row follows the null. Any other mode adds only the name row.
     */
    private void addNameItem(Accessor accessor, AccessMode mode, List<ComponentHost2> resultList) {
        String[] defaults = Defaults.getDefaults();
        String[] n = defaults;

        if (mode == AccessMode.HIDDEN) {
            resultList.add(null);
            if (n == null) {
                return;
            }
        }

        Messages empty = Messages.EMPTY;
        List<String> options = ButtonFactory.listOf(
                stringTable[7],
                stringTable[43],
                stringTable[31],
                stringTable[12]
        );

        // Toggle buttons over four options in 16 columns, always ENABLED; only the text-field
        // binder below receives mode.
        ButtonFactory nameButtons = new ButtonFactory(
                empty,
                empty,
                null,
                options,
                16,
                AccessMode.ENABLED,
                false,
                JToggleButton.class,
                null,
                null,
                ComponentBinder.DEFAULT
        );

        ComponentBinder binder = new ComponentBinder(empty, empty, mode,
                JTextField.class, 0, true);

        ActionGroup defaultCaption = SwingUiHelper.createCaptionDefault();
        // One PropertyNode carries both the text-field binder for AttributeKey.NAME and the toggle
        // buttons tied to ActionKey.SHOWNAME.
        resultList.add(new PropertyNode(
                new Messages(stringTable[0]),
                AttributeKey.NAME,
                ActionKey.SHOWNAME,
                accessor,
                defaultCaption,
                binder,
                nameButtons
        ));
    }

    /**
     * Fills slots in the order color, drawn, map, 3D, localize. A HIDDEN mode yields hiddenItem
     * through createModeItem, so the slot still holds an entry. With the modes from
     * buildPrimaryItems and a plain accessor the result is hiddenItem, three toggle widgets and
     * the localize widget: five entries.
     */
    protected List<ComponentHost2> collectDisplayItems(final Accessor accessor, final SixItems items) {
        String[] n = Defaults.getDefaults();
        List<ComponentHost2> result = new ArrayList<>();
        String[] a2 = n;

        // For an ItemSelection accessor a null entry leads the list, and the color entry follows
        // it only when defaults are non-null.
        if (accessor instanceof ItemSelection) {
            result.add(null);
            if (a2 != null) {
                BooleanOption obj = ActionContext.this.createItem(accessor, PropertyKey.COLOR, items.first());
                result.add(obj);
            }
        } else {
            BooleanOption obj2 = ActionContext.this.createItem(accessor, PropertyKey.COLOR, items.first());
            result.add(obj2);
        }

        BooleanOption drawn = ActionContext.this.createItem(accessor, PropertyKey.DRAWN, items.second());
        result.add(drawn);

        BooleanOption inMap = ActionContext.this.createItem(accessor, PropertyKey.DRAWN_IN_MAP, items.third());
        result.add(inMap);

        BooleanOption in3d = ActionContext.this.createItem(accessor, PropertyKey.DRAWN_IN_3D, items.fourth());
        result.add(in3d);

        // A HIDDEN fifth mode adds hiddenItem and, with null defaults, stops there; with non-null
        // defaults the localize widget is added after it as well.
        if (items.fifth() == AccessMode.HIDDEN) {
            BooleanOption booleanOption2 = hiddenItem;
            result.add(booleanOption2);
            if (a2 == null) {
                return result;
            }
        }

        BooleanOption booleanOption3 = ActionContext.this.createLocalizeItem(accessor, items.fifth());
        result.add(booleanOption3);
        return result;
    }

    /**
     * Orders transparency before propagate. Each HIDDEN mode adds hiddenItem; transparency is
     * still added after it when defaults are non-null, and propagate is skipped when defaults are
     * null. With the modes from buildPrimaryItems and null defaults, the result is two hiddenItem
     * entries.
     */
    private List<ComponentHost2> collectSecondaryItems(Accessor accessor, GuPair pair) {
        String[] defaults = Defaults.getDefaults();
        String[] n = defaults;
        List<ComponentHost2> items = new ArrayList<>();

        String[] a2 = n;
        if (pair.second() == AccessMode.HIDDEN) {
            items.add(hiddenItem);
            if (a2 != null) {
                this.addTransparencyItem(accessor, pair.second(), items);
            }
        } else {
            this.addTransparencyItem(accessor, pair.second(), items);
        }

        if (pair.first() == AccessMode.HIDDEN) {
            items.add(hiddenItem);
            if (a2 == null) {
                return items;
            }
        }

        this.addPropagateItem(accessor, pair.first(), items);
        return items;
    }

    /**
     * A ChartParameterWidget for PropertyKey.TRANSPARENCY with its own group carrying a name, a
     * caption and a suffix.
     */
    private void addTransparencyItem(Accessor accessor, AccessMode mode, List<ComponentHost2> list) {
        ChartParameterWidget parameterWidget = new ChartParameterWidget(
                new Messages(ActionContext.stringTable[47]),
                PropertyKey.TRANSPARENCY,
                accessor,
                new ActionGroup()
                        .withName(ActionContext.stringTable[16])
                        .withCaption(ActionContext.stringTable[41])
                        .withPrefix("")
                        .withSuffix(ActionContext.stringTable[5])
        );
        list.add(parameterWidget);
    }

    /**
     * One checkbox in a ButtonFactory with zero columns, bound to ActionType.PROPAGATE; mode is
     * handed to that factory.
     */
    private void addPropagateItem(Accessor accessor, AccessMode mode, List<ComponentHost2> list) {
        ButtonFactory buttonFactory = new ButtonFactory(
                new Messages(ActionContext.stringTable[13]),
                Messages.EMPTY,
                (String) null,
                0,
                mode,
                false,
                JCheckBox.class
        );

        ButtonParameterWidget widget = new ButtonParameterWidget(
                new Messages(ActionContext.stringTable[19]),
                ActionType.PROPAGATE,
                accessor,
                buttonFactory,
                null
        );

        list.add(widget);
    }

    /**
     * HIDDEN returns before the key is examined, so any key yields hiddenItem in that case. COLOR
     * becomes a plain BooleanOption whose label depends on whether the accessor is an
     * AlternateColorAccessor. The three DRAWN keys become toggle-button widgets with their own
     * option lists and columnCount columns, and any other key falls back to hiddenItem.
     */
    private BooleanOption createModeItem(Accessor accessor, PropertyKey key, AccessMode mode,
                                         Messages iconProvider, Messages model) {
        if (mode == AccessMode.HIDDEN) {
            return hiddenItem;
        }

        // Switching on a null enum throws NullPointerException, so a null key fails here unless
        // mode was HIDDEN.
        switch (key) {
            case COLOR -> {
                String label = accessor instanceof AlternateColorAccessor
                        ? stringTable[32]
                        : stringTable[25];
                return new BooleanOption(new Messages(label),
                        PropertyKey.COLOR, accessor, null);
            }

            case DRAWN -> {
                // The option lists come from protected methods, so a subclass can change the
                // choices for each key without touching this switch.
                List<String> options = this.drawnOptions();
                ButtonFactory buttonFactory = new ButtonFactory(
                        iconProvider, model, options,
                        columnCount, mode, false, JToggleButton.class
                );
                return new ButtonParameterWidget(
                        new Messages(stringTable[44]),
                        key, accessor, buttonFactory, null
                );
            }

            case DRAWN_IN_MAP -> {
                List<String> options = this.drawnInMapOptions();
                ButtonFactory buttonFactory = new ButtonFactory(
                        iconProvider, model, options,
                        columnCount, mode, false, JToggleButton.class
                );
                return new ButtonParameterWidget(
                        new Messages(stringTable[46]),
                        key, accessor, buttonFactory, null
                );
            }

            case DRAWN_IN_3D -> {
                List<String> options = this.drawn3dOptions();
                ButtonFactory buttonFactory = new ButtonFactory(
                        iconProvider, model, options,
                        columnCount, mode, false, JToggleButton.class
                );
                return new ButtonParameterWidget(
                        new Messages(stringTable[33]),
                        key, accessor, buttonFactory, null
                );
            }

            default -> {
                return hiddenItem;
            }
        }
    }

    /**
     * Every call to createModeItem goes through here, so the DRAWN factories always receive
     * Messages.EMPTY for both their icon and model arguments.
     */
    protected BooleanOption createItem(Accessor accessor, PropertyKey key, AccessMode mode) {
        return createModeItem(accessor, key, mode, Messages.EMPTY, Messages.EMPTY);
    }

    /**
     * Three choices for the DRAWN toggle buttons; the two methods below do the same for the map
     * and 3D keys.
     */
    protected List<String> drawnOptions() {
        return ButtonFactory.listOf(
                stringTable[40],
                stringTable[38],
                stringTable[21]
        );
    }

    protected List<String> drawnInMapOptions() {
        return ButtonFactory.listOf(
                stringTable[27],
                stringTable[28],
                stringTable[54]
        );
    }

    protected List<String> drawn3dOptions() {
        return ButtonFactory.listOf(
                stringTable[8],
                stringTable[20],
                stringTable[37]
        );
    }

    /**
     * Builds a row of two JButtons whose ShowErrorAction is bound to this context. The label
     * depends on whether the accessor is a NodeWrapper, and the shared sharedTooltip group is
     * attached. A HIDDEN mode is only passed on to the factory; the widget is built anyway.
     */
    public BooleanOption createLocalizeItem(Accessor accessor, AccessMode mode) {
        ShowErrorAction action = new ShowErrorAction(this, "");

        List<String> options = ButtonFactory.listOf(
                stringTable[34],
                stringTable[23]
        );

        ButtonFactory factory = new ButtonFactory(
                Messages.EMPTY,
                new Messages(stringTable[2]),
                null,
                options,
                columnCount,
                mode,
                false,
                JButton.class,
                null,
                null,
                action
        );

        String label = accessor instanceof NodeWrapper
                ? stringTable[52]
                : stringTable[42];

        return new ButtonParameterWidget(
                new Messages(label),
                ActionKey.LOCALIZE,
                accessor,
                factory,
                sharedTooltip
        );
    }

    /**
     * Passes four ENABLED modes to emptyItems; because emptyItems ignores them and returns an
     * empty list, the extra sub-group in getExtra stays empty unless a subclass overrides one of
     * these methods.
     */
    public List<ComponentHost2> buildExtraItems(Accessor accessor) {
        return emptyItems(accessor,
                AccessMode.ENABLED,
                AccessMode.ENABLED,
                AccessMode.ENABLED,
                AccessMode.ENABLED);
    }

    /**
     * Returns a new mutable list on each call, so callers may add to it.
     */
    public List<ComponentHost2> emptyItems(Accessor accessor, AccessMode mode1,
                                           AccessMode mode2, AccessMode mode3, AccessMode mode4) {
        return new ArrayList<>();
    }

    @Override
    public List<ComponentHost2> getItems(final Accessor accessor) {
        List<ComponentHost2> list = new ArrayList<>();
        populateItems(list, accessor);

        List<ComponentHost2> result = new ArrayList<>();
        ActionGroupNode node = (new ActionGroupNode(
                new Messages(stringTable[11]),
                0,
                list.toArray(new ComponentHost2[0])
        )).setCollapsedFlag(readyFlag);

        result.add(node);
        return result;
    }

    /**
     * Returns false and leaves the list untouched when the RuleManager singleton is disabled;
     * otherwise it returns applyTo's result. Entries are appended to the caller's list in the
     * order applyTo visits nodes.
     */
    public boolean populateItems(List<ComponentHost2> list, Accessor accessor) {
        RuleManager ruleManager = RuleManager.getInstance();
        if (!ruleManager.isEnabled()) {
            return false;
        }

        // The cast expects applyTo to pass WrappedNode instances, and any other BranchNode throws
        // ClassCastException. The boolean returned by addMatchingItems is discarded by the
        // Consumer.
        Consumer<BranchNode> callback = node ->
                addMatchingItems((WrappedNode) node, accessor, list);

        // The debug line is written only when the rule depth exceeds 1; String.valueOf turns a
        // null NAME attribute into the text null instead of failing.
        if (ruleManager.getDepth() > 1) {
            Logger logger = Log.LOG;
            String name = String.valueOf(accessor.getAttribute(AttributeKey.NAME));
            logger.debug(stringTable[6] + name);
        }

        return ruleManager.applyTo(callback, accessor);
    }

    /**
     * Turns one rule node into form entries through RuleManager.createPmEntry. It returns false
     * only when the entry or its key is null, and every path that returns true logs the key's name
     * first.
     */
    private boolean addMatchingItems(WrappedNode node, Accessor accessor, List<ComponentHost2> list) {
        String[] defaults = Defaults.getDefaults();
        MappingEntry entry = RuleManager.createPmEntry(node, accessor);

        String[] n = defaults;
        if (entry == null || entry.key == null) {
            return false;
        }

        EntryKey key = entry.key;

        // ALL adds a BooleanOption for each property that is ENABLED for this accessor or whose
        // current value shouldShowPm accepts. With null defaults it stops after that; with
        // non-null defaults it goes on to handle ALL as a single key below.
        if (key == EntryKey.ALL) {
            Property.all().forEach(property -> {
                AccessMode access = property.accessFor(accessor);
                boolean visible = (access == AccessMode.ENABLED) ||
                        RuleManager.shouldShowPm(accessor.getPropertyValue(property));

                if (visible) {
                    BooleanOption option = new BooleanOption(
                            property.getContainer(),
                            property,
                            accessor,
                            SwingUiHelper.createCaptionDefault()
                    );
                    list.add(option);
                }
            });

            if (n == null) {
                Logger logger = Log.LOG;
                String name = key.name();
                logger.debug(stringTable[49] + name);
                return true;
            }
        }

        // A key is shown when its access is ENABLED, or whatever the access, when
        // RuleManager.shouldShowPm accepts its current value.
        AccessMode access = accessor.queryAccess(key, (Object) null);
        boolean visible = (access == AccessMode.ENABLED) ||
                RuleManager.shouldShowPm(accessor.getPropertyValue(key));

        if (visible) {
            // A HYPERPATH key gets a link item whose HyperlinkAction is tied to FOLLOW_LINK. With
            // null defaults this replaces the plain option; with non-null defaults both entries
            // are added.
            if (key.getValueType() == PropertyType.HYPERPATH) {
                HyperlinkAction action = new HyperlinkAction(this, "", accessor, key);
                ComponentHost2 linkItem = PropertyType.createLinkItem(
                        key.getLabel(),
                        key,
                        ActionKey.FOLLOW_LINK,
                        accessor,
                        action
                );
                list.add(linkItem);

                if (n == null) {
                    Logger logger = Log.LOG;
                    String name = key.name();
                    logger.debug(stringTable[49] + name);
                    return true;
                }
            }

            BooleanOption option = new BooleanOption(
                    key.getLabel(),
                    key,
                    accessor,
                    SwingUiHelper.createCaptionDefault()
            );
            list.add(option);
        }

        Logger logger = Log.LOG;
        String name = key.name();
        logger.debug(stringTable[49] + name);
        return true;
    }

    @Override
    public ComponentHost2 getDefaultItem(Accessor accessor) {
        return this.buildActionRowWith(accessor,
                AccessMode.READ_ONLY,
                AccessMode.ENABLED,
                AccessMode.READ_ONLY);
    }

    /**
     * Builds the row with the creator, the remove button and the creation date.
     * A null mode puts the hidden item in that place.
     */
    public ComponentHost2 buildActionRowWith(Accessor accessor, AccessMode mode1, AccessMode mode2, AccessMode mode3) {
        String[] defaults = stringTable;
        // Caption group for the level-2 node that holds the three entries.
        ActionGroup actionGroup = new ActionGroup(defaults[48], defaults[17], defaults[50]);
        ActionGroup defaultActions = SwingUiHelper.createCaptionDefault();

        ActionGroup caption = new ActionGroup(defaults[30], defaults[29], "");
        caption.withSuffix(defaults[26]);

        // Two labels for the remove buttons, which are laid out in 32 columns.
        List<String> buttonLabels = ButtonFactory.listOf(defaults[18], defaults[39]);

        // The binders and the button factory are built even when their mode is null and the slot
        // becomes hiddenItem.
        ComponentBinder creatorBinder = new ComponentBinder(
                Messages.EMPTY, Messages.EMPTY, mode1, JTextField.class
        );
        ButtonFactory buttons = new ButtonFactory(
                Messages.EMPTY, Messages.EMPTY, buttonLabels, 32, mode2, false, JButton.class
        );
        ComponentBinder dateBinder = new ComponentBinder(
                Messages.EMPTY, Messages.EMPTY, mode3, JTextField.class
        );

        return new ActionGroupNode(
                Messages.EMPTY,
                2,
                actionGroup,
                mode1 != null
                        ? new PropertyNode(new Messages(defaults[51]), AttributeKey.CREATOR,
                        accessor, creatorBinder, defaultActions)
                        : hiddenItem,
                mode2 != null
                        ? new ButtonParameterWidget(new Messages(defaults[15]), ActionKey.REMOVE,
                        accessor, buttons, caption)
                        : hiddenItem,
                mode3 != null
                        ? new PropertyNode(new Messages(defaults[45]), AttributeKey.DATE_CREATED,
                        accessor, dateBinder, defaultActions)
                        : hiddenItem
        );
    }
}
