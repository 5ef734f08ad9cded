package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

public class Group5 implements PayloadListener, ChangeListener4, ChangeListener3 {
    private Predicate<Layer> filter;
    private CountingColumnTableView handler;
    private Attributes2 helper = new Attributes2();
    protected List<NodeContextMenu> entries = null;
    protected AppContext context;
    private MainFrame4 source = null;
    protected List<Layer> items = new ArrayList<>();
    private final EventListenerList listeners = new EventListenerList();

    public Attributes2 getHelper() {
        return helper;
    }

    public List<NodeContextMenu> getEntries() {
        return entries;
    }

    public AppContext getContext() {
        return context;
    }

    public MainFrame4 getSource() {
        return source;
    }

    public List<Layer> getItems() {
        return items;
    }

    public void addListener(ValueHolderListener listener) {
        listeners.add(ValueHolderListener.class, listener);
    }

    public void removeListener(ValueHolderListener listener) {
        listeners.remove(ValueHolderListener.class, listener);
    }

    public ValueHolderListener[] getListeners() {
        return listeners.getListeners(ValueHolderListener.class);
    }

    public Group5(AppContext context, MainFrame4 source, Predicate<Layer> filter) {
        this.context = context;
        this.source = source;
        this.filter = filter;
    }

    public void forEachItem(Consumer<Layer> consumer) {
        if (!CollectionUtils.isEmpty(items)) {
            if (consumer != null) {
                for (Layer item : items) {
                    consumer.accept(item);
                }
            }
        }
    }

    public SceneNode buildTree() {
        SceneNode root = new SceneNode();
        root.setEntry(new TransferableNode(null));
        if (entries != null) {
            entries.forEach(entry -> {
                SceneNode child = new SceneNode();
                root.addChild(child);
                child.setEntry(new TransferableNode(entry));
            });
        }
        return root;
    }

    /** Lists the elements of the document of {@code element} again. */
    public void refresh(Document2 element) {
        refresh(element != null ? element.getDocument() : null);
    }

    public void refresh(Document3 document) {
        if (entries != null)
            entries.clear();
        items.clear();
        entries = new ArrayList<NodeContextMenu>();
        if (document == null) {
            return;
        }
        document.getDataSet().getRoot().forEach(node -> {
            if (node instanceof Layer) {
                Layer item = (Layer)node;
                if (filter != null) {
                    try {
                        if (!filter.test(item) || item.isExcluded()) {
                            return;
                        }
                        NodeContextMenu entry = new NodeContextMenu(this, item);
                        entries.add(entry);
                        items.add(item);
                    } catch (Exception x) {
                        Log.LOG.error(messages[3]);
                        Log.LOG.error(Log.wrapException(x));
                    }
                }
            }
        });
        entries.sort((e1, e2) -> {
            Layer i1 = e1.getNode();
            Layer i2 = e2.getNode();
            return Long.compare(Math.abs(i1.getSortKey()), Math.abs(i2.getSortKey()));
        });
        ViewConfig.invalidateIndex();
    }

    /** Tells the listeners that {@code layer}, one of the elements, changed. */
    public void update(Layer layer) {
        ViewConfig.invalidateIndex();
        if (layer != null && items.contains(layer)) {
            fireItemChanged(layer);
        }
    }

    public void fireItemChanged(Layer pathItem) {
        PropertyStore attributes = new PropertyStore();
        attributes.put(messages[4], pathItem);
        ValueHolder3 vh = null;
        for (ValueHolderListener listener : getListeners()) {
            if (vh == null) { vh = new ValueHolder3(attributes); }
            listener.onB(vh);
        }
    }

    @Override
    public void onPayload(Binding event) {
        switch (event.getConfig()) {
            case DRAWN_ON_TOP_VIEW_MODIFIED:
            case DRAWN_ON_POV_MODIFIED:
            case IS_PICKING_CONTRIBUTOR_MODIFIED:
            case SRC_LOCATOR_NAME_MODIFIED:
            case SITE_STRUCTURE_NODE_PATH_MODIFIED:
            case CREATOR_ID_MODIFIED:
            case DATE_LAST_MODIFIED:
            case NAME_MODIFIED:
            case ITEM_GROUP_MODIFIED:
            case COMMENTS_MODIFIED:
            case HYPERLINK_MODIFIED:
            case STRUCTURE_MODIFIED:
            case CONSTITUANT_MODIFIED:
            case PICKING_CONTRIBUTOR_MODIFIED:
            case DRAWN_ON_3D_MODIFIED:
            case ATTACHED_FILE_MODIFIED:
            case CREATE_MODE_TERMINATED:
            case VERTEX_INSERTED:
            case VERTEX_REMOVED:
            case MATRIX_MODIFIED:
            case METADATA_SET_MODIFIED:
                if (event.getHandler() != null && items.contains(event.getHandler())) {
                    fireItemChanged((Layer) event.getHandler());
                }
                break;
            case ITEM_DELETED:
                if (event.getHandler() != null && items.contains(event.getHandler())) {
                    Log.LOG.debug(messages[1]);
                    Layer item = (Layer) event.getHandler();
                    PropertyStore attributes = new PropertyStore();
                    attributes.put(messages[5], item);
                    ValueHolder3 vh = null;
                    for (ValueHolderListener listener : getListeners()) {
                        if (vh == null) { vh = new ValueHolder3(attributes); }
                        listener.onC(vh);
                    }
                    Log.LOG.debug(messages[0]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleSilent(ChangeObserver observer) {

    }

    @Override
    public void handleStructureChange(ChangeEvent5 v) {
        try {
            Session2 session;
            Item6 item;
            Document3 document;
            switch (v.getSource()) {
                case ITEM_ADDED:
                case ITEM_REMOVED:
                case ITEM_MOVED:
                    Object node = v.getRoot();
                    if (node == null || !(node instanceof Layer)) {
                        return;
                    } else {
                        document = ((Layer) node).getDocument();
                    }
                    refresh(document);
                    for (ValueHolderListener listener : getListeners()) {
                        listener.onA(null);
                    }
                    return;
                case GROUP_ADDED:
                    session = v.getOwner();
                    item = session != null ? session.getItem() : null;
                    if (item == null) {
                        return;
                    } else {
                        // the first accepted node decides which document to reload
                        final boolean[] match = { false };
                        final Document3[] location = { null };
                        item.forEachNode(node1 -> {
                            if (match[0])
                                return;
                            if (node1 instanceof Layer) {
                                Layer item1 = (Layer)node1;
                                if (filter != null && filter.test(item1)) {
                                    match[0] = true;
                                    location[0] = node1.getDocument();
                                }
                            }
                        });
                        if (!match[0] || location[0] == null) {
                            return;
                        }
                        document = location[0];
                    }
                    refresh(document);
                    for (ValueHolderListener listener : getListeners()) {
                        listener.onA(null);
                    }
                    return;
                case STRUCTURE_MODIFIED:
                case GROUP_REMOVED:
                case STRUCTURE_RESET:
                    session = v.getOwner();
                    document = session != null && session.getDocument() != null ? session.getDocument().getDocument() : null;
                    refresh(document);
                    for (ValueHolderListener listener : getListeners()) {
                        listener.onA(null);
                    }
                    return;
                case GROUPS_REMOVED:
                    List itemList = v.getItems();
                    List nodeList = v.getNodes();
                    boolean noItems = CollectionUtils.isEmpty(itemList);
                    boolean noNodes = CollectionUtils.isEmpty(nodeList);
                    if (noItems && noNodes)
                        return;
                    List objects = !noItems ? itemList : nodeList;
                    Object object = objects.get(0);
                    if (object == null)
                        return;
                    Context3 context = Application.contextOf(object);
                    if (context == null) {
                        return;
                    }
                    refresh(context.getFileSegment());
                    for (ValueHolderListener listener : getListeners()) {
                        listener.onA(null);
                    }
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.LOG.error(messages[2]);
            Log.LOG.error(Log.wrapException(e));
        }
    }

    private static final String[] messages;
    static {
        // decodes the message table from two encoded blocks
        String[] result = new String[6];
        int count = 0;
        String data = "";
        int length = "".length();
        char partLength = '\u001b';
        int index = -1;
        int key = 55;
        boolean lastBlock = false;
        if (data.isEmpty()) Arrays.fill(result, ""); else while (true) {
            index++;
            char[] part = data.substring(index, index + partLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                part[position] = (char)(part[position] ^ (key ^ mask));
                position++;
            } while (position < part.length);
            result[count++] = new String(part).intern();
            if ((index += partLength) < length) {
                partLength = data.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = "".length();
            partLength = '\u0004';
            index = -1;
            key = 77;
            lastBlock = true;
        }
        messages = result;
    }

    private static volatile int[] eventKindOrdinals;

    static int[] getEventKindOrdinals() {
        int[] ordinals = eventKindOrdinals;
        if (ordinals != null)
            return ordinals;
        ordinals = new int[ChangeType.values().length];
        try {
            ordinals[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUPS_MODIFIED.ordinal()] = 40;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUPS_REMOVED.ordinal()] = 46;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 42;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_ADDED.ordinal()] = 37;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 43;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 44;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 45;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_REMOVED.ordinal()] = 38;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 41;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_ADDED.ordinal()] = 33;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_DELETED.ordinal()] = 19;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_MOVED.ordinal()] = 35;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH.ordinal()] = 48;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.ITEM_REMOVED.ordinal()] = 34;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.NAME_MODIFIED.ordinal()] = 9;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.STRUCTURE_RESET.ordinal()] = 47;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.UNDEFINED.ordinal()] = 49;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
        }
        catch (NoSuchFieldError ex) {
        }
        try {
            ordinals[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
        }
        catch (NoSuchFieldError ex) {
        }
        eventKindOrdinals = ordinals;
        return ordinals;
    }
}
