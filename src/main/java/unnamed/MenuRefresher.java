/*
 * Builds option editors and Swing components, and commits item selections. A static block fills a
 * shared message table, which feeds log text, dialog keys, the label font and the default layout
 * spec. An optional static editor factory takes precedence in createEditor. confirmAndApply
 * collects a selection, may ask the user to confirm, and filters the collected items with
 * partitionNodes and isRooted. It then hands leaf and group lists to commitChanges, which sorts
 * them into batch, detach and remove work on the shared AppContext.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Static helpers for building option editors and components and for applying item selections.
 */
public class MenuRefresher {

    /**
     * Shared by every caller of createEditor. It stays null until setEditorFactory installs one.
     */
    private static Function<BooleanOption, ValueBinding<?>> editorFactory;
    /**
     * Built at the end of the static block from three entries of the message table. createPanel
     * uses it to create every panel's layout.
     */
    public static final ActionGroup defaultSpec;

    /**
     * Indexed directly by the methods below, so all 18 slots must be filled before any of them
     * runs.
     */
    private static final String[] messages;
    static {
        // The array size must cover the highest index used below, 17.
        String[] s = new String[18];
        int index = 0;
        String packed = "";
        int limit = packed.length();
        int idx = -1;
        char mask = 5;
        // Otherwise the packed text is walked chunk by chunk: the length of each chunk is read
        // from the character that follows the previous one.
        if (packed.isEmpty()) java.util.Arrays.fill(s, ""); else
        outer:
        do {
            int xorKey = 76;
            idx++;
            String chunk = packed.substring(idx, idx + mask);

            int i = -1;
            do {
                char[] chars = chunk.toCharArray();
                int n = chars.length;
                for (int j = 0; n > j; j++) {
                    int step;
                    // Each character is XORed with the current key combined with a step chosen by
                    // its position modulo 7. For example, position 8 uses step 3.
                    switch (j % 7) {
                    case 0: step = 21; break;
                    case 1: step = 3; break;
                    case 2: step = 69; break;
                    case 3: step = 30; break;
                    case 4: step = 117; break;
                    case 5: step = 1; break;
                    default: step = 71; break;
                    }
                    chars[j] ^= xorKey ^ step;
                }

                String decrypted = new String(chars).intern();
                // The first pass (i = -1) continues the outer loop while packed text remains. It
                // then switches to an empty second source with key 121, whose case 0 ends the
                // loop.
                switch (i) {
                case 0:
                    s[index++] = decrypted;
                    if ((idx += mask) < limit) {
                        mask = packed.charAt(idx);
                        break;
                    }
                    break outer;
                default:
                    s[index++] = decrypted;
                    if ((idx += mask) < limit) {
                        mask = packed.charAt(idx);
                        continue outer;
                    }
                    packed = "";
                    limit = packed.length();
                    idx = -1;
                    mask = 27;
                    break;
                }

                xorKey = 121;
                idx++;
                chunk = packed.substring(idx, idx + mask);
                i = 0;
            } while (true);
        } while (true);
        // Must run before defaultSpec is built, because the spec reads entries 5, 6 and 15.
        messages = s;
        editorFactory = null;
        defaultSpec = new ActionGroup(
            messages[5],
            messages[6],
            messages[15]
        );
    }

    /**
     * Replaces the factory for all later createEditor calls. Passing null restores the built-in
     * switch.
     */
    public static void setEditorFactory(Function<BooleanOption, ValueBinding<?>> factory) {
        editorFactory = factory;
    }

    private static Item2 defaultNode(NodeEditor pv) {
        // Apart from this null check, pv is not used. Any non-null editor yields the global
        // current selection.
        if (pv == null) {
            return null;
        }
        return SelectionManager.getInstance().getSelectedItem();
    }

    /**
     * Returns whether the implementation class overrides every reference class
     * method whose name is among the supplied names.
     */
    public static <T> boolean hasOverride(Class<T> refClass, Class<? extends T> implClass,
                                          String... methodNames) {
        // Only public methods are examined, because getMethods returns public members. Names that
        // match no reference method are ignored, so an empty name list yields true.
        try {
            for (Method m : refClass.getMethods()) {
                String name = m.getName();
                Class<?>[] paramTypes = m.getParameterTypes();
                for (String target : methodNames) {
                    if (name.equals(target)) {
                        // The name is passed through ProjectionType.resolveMethodName before
                        // lookup, and the parameter types must match exactly.
                        Method imp = implClass.getMethod(
                            ProjectionType.resolveMethodName(name, implClass, paramTypes), paramTypes);
                        // If the resolved method is still declared by the same class as the
                        // reference method, it was inherited rather than overridden, so one such
                        // method makes the whole check fail.
                        if (imp.getDeclaringClass() == m.getDeclaringClass()) {
                            return false;
                        }
                    }
                }
            }
        } catch (NoSuchMethodException | SecurityException e) {
            // A missing method or a denied lookup counts as "not overridden".
            return false;
        }
        return true;
    }

    /**
     * Creates the editor for the given option, preferring the installed editor factory.
     */
    static ValueBinding<?> createEditor(BooleanOption c) {
        PropertyType type = c.getValueType();
        // A factory result of null does not stop the lookup. It falls through to the built-in
        // choice by value type.
        if (editorFactory != null) {
            ValueBinding<?> injected = editorFactory.apply(c);
            if (injected != null) {
                return injected;
            }
        }
        switch (type) {
        case LENGTH:
        case SURFACE:
        case VOLUME:
        case ANGLE:
        case TIME:
        case INTEGER:
        case SCALE:
        case PERCENTAGE:
        case PIPE_DIAM:
            // Numeric-like types need a ChartParameterWidget. Other options are wrapped in a new
            // one that copies the name, key, accessor and defaults.
            return new TextEditor(c instanceof ChartParameterWidget ? (ChartParameterWidget) c
                : new ChartParameterWidget(c.name, c.getKey(), c.getAccessor(), c.defaults));
        case POSITION3:
        case DISPLACEMENT3:
        case ANGLE3:
        case POSITION3_INVARIANT:
        case DISPLACEMENT3_INVARIANT:
        case ANGLE3_INVARIANT:
        case DISPLACEMENT3_LITERAL:
        case DISPLACEMENT2_LITERAL:
        case TUPLE2_LITERAL:
        case TUPLE2_INT:
            return new ValuePropertyEditor(c);
        case DIRECTION3:
        case DIRECTION3_INVARIANT:
            return new ComponentPanel(c, new LineMeasureTool(Axis.W), null);
        case VERTEX_LIST:
            // The three list editors cast directly, so an option of these types must be a
            // GroupParameterWidget or a ClassCastException is thrown.
            return new VertexTablePanel((GroupParameterWidget) c);
        case PROVIDER_LIST:
            return new GroupEditor((GroupParameterWidget) c);
        case CAMPAIGN_LIST:
            return new CampaignTablePanel((GroupParameterWidget) c);
        case GENERIC_LIST:
            return new ListEditor<>(c);
        case MATRIX3:
        case MATRIX4:
            return new ValuePropertyEditor(c);
        case STRING:
        case STRING_MULTILINE:
        case STRING_LOG:
        case HYPERPATH:
        case PATH:
        case FOLDER_PATH:
            return new StringEditor(c);
        case BOOLEAN:
            return new BooleanCheckBoxField(c, new ButtonFactory(c.name, null, (String) null, 0, null, false, null));
        case EMPTY:
            return new DefaultEditor(c);
        default:
            break;
        }
        // Reached only for types without a case. The caller gets null after the key, the type and
        // the accessor's string class name are logged.
        Log.LOG.error(messages[16] + c.getKey() + " " + type + messages[0] +
                c.getAccessor().toString().getClass().getSimpleName());
        return null;
    }

    /*
    * Parses config strings into property store values.
    */
    public static void parseConfig(String[] config, PropertyStore names, PropertyStore values, List<String> orderedKeys) {
       // All three stores are emptied first, so the result reflects only this config, and an empty
       // array leaves them empty.
       names.clear();
       values.clear();
       orderedKeys.clear();

       for (int i = 0; i < config.length; i++) {
           String line = config[i];
           String norm = line.replace("\t","").trim();
           String[] tokens = norm.split("");

           String key = null;
           String display = null;
           String defVal = null;
           boolean hidden = false;

           for (int t2 = 0; t2 < tokens.length; t2++) {
             String token = tokens[t2].trim();
             String[] parts = token.split("");
             // A token needs at least a tag and a value; shorter tokens are skipped silently.
             if (parts.length < 2) {
                 continue;
             }

             String tag = parts[0].trim();
             StringBuilder sb = new StringBuilder(parts[1]);

             if (parts.length > 2){
                for (int k = 2; k < parts.length; k++) {
                    // Value parts after the first are joined back together with nothing between
                    // them.
                    sb.append("" + parts[k]);
                }
             }

             String join = sb.toString().trim();

             if (tag.equals(messages[11])) {
                 key = join;
             } else if (tag.equals(messages[1])) {
                 display = join;
             } else if (tag.equals(messages[3])) {
                 defVal = join;
             } else if (tag.equals(messages[4])) {
                 // The hidden flag is set only by a case-insensitive match against entry 17; any
                 // other value leaves it false.
                 hidden = messages[17].equalsIgnoreCase(join);
             }
         }

         // A line is kept only when key, display name and default are all present; the hidden tag
         // is optional. A later line with the same key calls put again and adds the key to the
         // order list again.
         if (key != null && display != null && defVal != null) {
             names.putWithAttribute(key, display, Boolean.valueOf(hidden));
             values.put(key, defVal);
             orderedKeys.add(key);
         }
     }
    }

    /**
     * Creates a left-aligned label in a font one point smaller than the default.
     */
    public static JLabel createLabel(String h) {
        JLabel title = new JLabel(h);
        Font titleFont = title.getFont();
        title.setHorizontalAlignment(SwingConstants.LEFT);
        // The size is derived from the label's current font. For example, a 12-point default
        // becomes 11.
        title.setFont(new Font(messages[12], Font.PLAIN, titleFont.getSize() - 1));
        return title;
    }

    /**
     * Returns a component binder for a DecimalSpinner with the value 4.
     */
    public static ComponentBinder createDefault() {
        // Every call creates a new binder for the DecimalSpinner class with Integer 4; the other
        // four arguments are null.
        return new ComponentBinder(null, null, null, DecimalSpinner.class, 
                Integer.valueOf(4), null);
    }

    /**
     * Returns the host's component, or a placeholder label when it has none.
     */
    public static JComponent createComponent(ComponentHost2 model) {
        JComponent component =  model.getComponent();
        if (component != null) {
            return component;
        }
        // The placeholder text is a message prefix followed by the host's index, and it is also
        // logged at debug level.
        String stub = messages[9] + String.valueOf(model.getIndex());
        Log.LOG.debug(stub);
        return new JLabel(stub);
    }

    /**
     * Returns a bordered panel holding the components of all non-null hosts.
     */
    public static JComponent createPanel(ComponentHost2[] hosts) {
        JPanel panel = new JPanel();
        EmptyBorder spacer = new EmptyBorder(5, 5, 5, 5);
        EtchedBorder frame = new EtchedBorder();
        // The etched frame is outside, with 5 pixels of empty padding inside it on each side.
        CompoundBorder border = new CompoundBorder(frame, spacer);

        panel.setLayout(defaultSpec.createLayout());
        panel.setBorder(border);
        panel.setOpaque(true);
        panel.setVisible(true);

        // Components are added in array order and null entries leave no gap. A null array itself
        // throws NullPointerException.
        for (ComponentHost2 host : hosts) {
            if (host != null) {
                panel.add(createComponent(host));
            }
        }

        return panel;
    }

    /**
     * Collects the selection's items and commits them, asking for confirmation first when needed.
     */
    public static void confirmAndApply(@TypeUseAnnotation ItemSelection bindings) {
        List<Item3> groupBindings = new ArrayList<>();
        List<Item2> leafBindings = new ArrayList<>();
        // collectItems fills both lists and returns a flag. Only when the flag is set are the
        // collected lists used; otherwise the selection's own leaves and groups are committed
        // unchanged.
        boolean internal = bindings.collectItems(groupBindings, leafBindings);

        // nothing collected: warn and stop
        if (internal && groupBindings.isEmpty() && leafBindings.isEmpty()) {
            JFrame frame = AppContext.getInstance().getMainFrame();
            // Plural or singular message keys are chosen by whether the selection holds more than
            // one item.
            String text = bindings.getItems().size() > 1 ? Messages.get(messages[13], new Object[0]) : Messages.get(messages[7], new Object[0]);
            JOptionPane.showMessageDialog(frame, text, Messages.get(messages[14], new Object[0]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (internal) {
            JFrame frame = AppContext.getInstance().getMainFrame();
            String text = bindings.getItems().size() > 1 ? Messages.get(messages[10], new Object[0]) : Messages.get(messages[8], new Object[0]);
            // Closing the dialog or answering No both abort, since only YES_OPTION proceeds.
            int option = JOptionPane.showConfirmDialog(frame, text, Messages.get(messages[2], new Object[0]), JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }

            // commit only items whose ancestors are not collected themselves
            final List<Document2> items = Stream.concat(groupBindings.stream().<Document2>map(b -> b), leafBindings.stream()).toList();
            List<Item3> rootGroups = new ArrayList<>();
            List<Item2> rootLeaves = new ArrayList<>();
            partitionNodes(rootLeaves, rootGroups, items);
            commitChanges(rootLeaves, rootGroups);
            return;
        }

        commitChanges(bindings.getLeaves(), bindings.getGroups());
    }

    /**
     * Adds the items whose ancestors are not in the list to the group and leaf lists by type.
     */
    public static void partitionNodes(List<Item2> internal, List<Item3> bindings, List<Document2> items) {
        // The parent is tested, not the item itself, so an item in the list is not excluded by its
        // own presence. For example, with A and its child B both collected, B is dropped and A is
        // kept unless an ancestor of A is also collected. Null items are removed.
        final Predicate<? super Document2> validNode = g -> g != null && MenuRefresher.isRooted(g.getParent(), items);
        final List<Document2> rooted = items.stream().filter(validNode).toList();

        // An object that is both an Item3 and an Item2 would be added to both lists.
        bindings.addAll(rooted.stream()
            .filter(g -> g instanceof Item3)
            .map(Item3.class::cast)
            .collect(Collectors.toCollection(ArrayList::new)));
        internal.addAll(rooted.stream()
            .filter(g -> g instanceof Item2)
            .map(Item2.class::cast)
            .collect(Collectors.toCollection(ArrayList::new)));
    }


    /**
     * Returns whether neither the given node nor any of its ancestors is an element of the list.
     */
    private static boolean isRooted(AbstractTreeNode n, List<Document2> elements) {
        if (n == null) {
            return true;
        } else if (elements.contains(n)) {
            return false;
        }
        // Walks upward one parent per call until a parent is null; the depth of the recursion
        // equals the depth of the tree.
        return n.getParent() != null ? isRooted(n.getParent(), elements) : true;
    }

    /**
     * Applies the given leaf and group items; returns false when nothing was given
     * or the batch did not process every item.
     */
    public static boolean commitChanges(@TypeUseAnnotation List<Item2> internalSet,
                                        @TypeUseAnnotation List<Item3> externalSet) {
        // check that there are edits to be made
        if (internalSet == null || externalSet == null) {
            return false;
        } else if (internalSet.isEmpty() && externalSet.isEmpty()) {
            return false;
        }

        // create working set
        List<Item2> batchRemovals = new ArrayList<>();
        List<Item2> copies = new ArrayList<>();
        List<Item3> batchChildren = new ArrayList<>();
        List<Item3> batchInsertions = new ArrayList<>();

        AppContext context = AppContext.getInstance();
        int inserted = 0;

        // Root items, items with a source, indexed items that are both visible and enabled, and
        // WrappedItem instances all go to the batch. Only the rest are detached individually.
        for (Item2 src : internalSet) {
            if (src.isRoot() || src.getSource() != null
                || (src.getIndex() != -1 && src.isVisible() && src.isEnabled())
                || src instanceof WrappedItem) {
                batchRemovals.add(src);
                continue;
            }

            copies.add(src);
        }

        for (Item3 dst : externalSet) {
            // Locked, DacElements and TagElements groups are never batched or removed themselves.
            // Only when such a group is hidden or fixed are its children queued both for removal
            // and for detaching.
            if (dst.isLocked() || dst.getKind() == ChangeSource.DacElements.getCode()
                || dst.getKind() == ChangeSource.TagElements.getCode()) {
                if (dst.isHidden() || dst.isFixed()) {
                    dst.forEachChild(child -> batchInsertions.add(child));
                    copies.addAll(dst.getChildren());
                }
                continue;
            }

            // Groups with an owner, roots and group items go to the batch; any other group is
            // removed individually.
            if (dst.getOwner() != null || dst.isRoot() || dst.isGroup()) {
                batchChildren.add(dst);
                continue;
            }

            batchInsertions.add(dst);
        }

        if (batchRemovals.size() + batchChildren.size() > 0) {
            // The batch count is compared with the number of items sent. For example, with 2
            // removals and 1 child, a result of 3 continues and 2 returns false before any detach
            // or removal. With nothing to batch, both sides are 0 and the commit proceeds.
            inserted = context.applyBatch(batchRemovals, batchChildren);
        }

        if (inserted != batchChildren.size() + batchRemovals.size()) {
            return false;
        }

        if (copies.size() > 0) {
            for (Item2 item : copies) {
                context.detach(item);
            }
        }

        if (batchInsertions.size() > 0) {
            for (Item3 fig : batchInsertions) {
                context.removeItem(fig);
            }
        }

        // This pass covers every given group, including the locked or special ones skipped above.
        // Every DacElements or TagElements group gets setItemState(false, true) after the detach
        // and removal passes.
        for (Item3 item : externalSet) {
            if (item.getKind() == ChangeSource.DacElements.getCode()
                || item.getKind() == ChangeSource.TagElements.getCode()) {
                context.setItemState(item, false, true);
            }
        }

        return true;
    }
}
