package unnamed;

import java.util.Arrays;

import geometry.Matrix4;
import geometry.Matrix4Double;

import java.util.Date;

/**
 * Loads a DATAL document and builds an item tree from it.
 */
public class DataLayerLoader extends ExportJob
{
    //message constants
    private static final String[] messages;

    static
    {
        //decode the message table
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 38;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (119 ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    public DataLayerLoader(Document4 context)
    {
        super(context);
    }

    /**
     * Loads the document of the given context and records the load counts on it.
     *
     * @param  context context to load
     * @return container item, or null if nothing was loaded
     */
    public static Item3 load(Document4 context)
    {
        DataLayerLoader loader = new DataLayerLoader(context);

        Item3 res = loader.buildDocument();

        context.setOffset(loader.getCount(), loader.getSkipped());

        return res;
    }

    /**
     * Parses the document and builds the item tree for display.
     *
     * @return container item, or null if the document could not be read or has no root
     */
    @Override
    public Item3 buildDocument()
    {
        bindProgress(getContext());

        //register the handler type
        PlatformInfo.getInstance().setHandlerTypes(NativeHabitat.withType(PlatformInfo.getInstance().getHandlerTypes(), Document3.class));

        //use a customised parser to build a tree from the document structure
        ComponentParser document = new ComponentParser(getOutputConsole());

        //forward events
        document.setCallback(getContext().getEventSource());

        //forward progress
        document.setProgressListener(this.progressListener);

        try
        {
            document.loadFileIfNeeded(getFile());
        }
        catch (Exception exc)
        {
            Log.LOG.error(messages[1] + getFile()); //$NON-NLS-1$
            Log.LOG.error(Log.describe(exc));

            return null;
        }

        //initialise the statistics
        pageCount = document.getOpenDepth();
        failedCount = document.getCloseDepth();

        logStatistics();

        //take the tree of draw nodes and convert to an Item3 tree
        Item3 node = renderResult(document.getRootItem());

        return node;
    }

    /**
     * Builds the item tree for the given root node and applies it with an asset builder.
     *
     * @param rootItem node tree built from document
     * @return top-level container, or null if there is no root node
     */
    protected Item3 renderResult(DrawNode rootItem)
    {
        if (rootItem == null)
        {
            return null;
        }

        if (closed)
        {
            //collapse the tree
            rootItem.setCollapsed(true);
        }

        //begin building at first level under container
        Item3 fragContainer = createContainer(rootItem);

        Document4 context = getContext();

        AssetBuilder componentLoader = new AssetBuilder(fragContainer, getFile(),
                                                        FileValidator.DATAL,
                                                        context.isReadable(),
                                                        context.isHidden(),
                                                        true,
                                                        context.isStrict(),
                                                        context.isEnabled(),
                                                        context.getContext(),
                                                        null, context.isRunning(),
                                                        context.isDirty(),
                                                        null, true,
                                                        null,
                                                        null,
                                                        null);

        componentLoader.build();

        return fragContainer;
    }

    /**
     * Creates a new container Item3 and builds the tree under it.
     *
     * @param root top-level root node for building tree
     * @return the container
     */
    protected Item3 createContainer(DrawNode root)
    {
        Item3 rootItem = new Item3(getContext().getAppContext());

        buildChildren(root, rootItem, getContext().getContext());

        return rootItem;
    }

    /**
     * Prepares the given node and adds all of its children.
     *
     * @param root top node of this layer
     * @param container item of this layer
     * @param layer layer under which the node is added
     * @return ItemNode of this layer
     */
    private ItemNode buildChildren(DrawNode root, Item3 container, ItemNode layer)
    {
        layer = prepareNode(root, container, layer);

        for (TreeNode3 childInfo : root.getChildren())
        {
            addChild(root, container, layer, (DrawNode) childInfo);
        }

        return layer;
    }

    /**
     * Adds given child node to the given item.
     * <p>
     * A node that is not rendered yet becomes a leaf item, rendered by the handler's renderer when possible; otherwise
     * a sub item is built for the node and its children.
     *
     * @param parent node whose children are added
     * @param frag item receiving the child
     * @param layer layer which {@code node} will join as new member
     * @param node to add to parent node
     */
    protected void addChild(DrawNode parent, Item3 frag, ItemNode layer, DrawNode node)
    {
        //save a reference to the handler
        Document3 appHandler = getContext().getHandler();

        AppContext appContext = getContext().getAppContext();

        if (!node.isRendered())
        { //not rendered

            node.setStyle(frag);
            node.setLayer(layer);

            {
                Sphere2 leafItem = new Sphere2(appContext,
                                               appHandler);

                //label, displayed text
                leafItem.setLabel(node.getName(), false);

                leafItem.setTransform(TransformUtil.combine(new Matrix4[] {placement(), node.getShape()}));

                leafItem.setScale(0.2f, false);

                leafItem.setDate(DateUtil.getCurrentDate(), false);

                if (getContext().isReadable() && (appHandler != null) &&
                    (appHandler.getDataSet() != null))
                {
                    //build a custom filter from the current options
                    Filter2 customFilter = getContext().copyOptions();
                    customFilter.setRecursive(false);
                    customFilter.setStrictMode(true);
                    customFilter.setCaching(false);

                    appHandler.getDataSet().insertItem(leafItem, layer, customFilter,
                                                    getContext().isHidden(), -1, null);

                }
                else
                {
                    //plain child append
                    frag.addChild(leafItem);
                }
            }
        }
        else
        {
            //When {@code node} is rendered, build a sub item for it and its children.
            Item3 subtree = new Item3(appContext);

            frag.appendSubItem(subtree);

            buildChildren(node, subtree, layer);
        }
    }

    /**
     * The transform the file is placed with, or null.
     */
    private Matrix4 placement()
    {
        Matrix4Double placement = getContext().getEventSource();
        return placement == null ? null : new Matrix4(placement);
    }

    /**
     * Tells whether the transform of a node is combined with the transform of its parent.
     *
     * @return true, always
     */
    @Override
    public boolean isCancelled()
    {
        return true;

    }

    /**
     * Populates the given item from a node and creates the node's own layer.
     *
     * @param currentInfo containing values for node
     * @param frag item filled with the node's values
     * @param parentNode layer under which the new node is created
     * @return the new layer node
     */
    protected ItemNode prepareNode(DrawNode currentInfo, Item3 frag, ItemNode parentNode)
    {
        String text = null;
        TypedValue value = null;
        String suffix = null;
        Date createdAt = DateUtil.getCurrentDate();
        Date updatedAt = createdAt;

        frag.setLabel(currentInfo.getName(), false);

        currentInfo.setStyle(frag);

        Matrix4 shape = currentInfo.getShape();

        if (isCancelled())
        {
            //combine with the parent's transform, the top node's with the placement of the file
            DrawNode parent = (DrawNode) currentInfo.getParent();
            shape = TransformUtil.combine(new Matrix4[] {parent == null ? placement() : parent.getShape(), shape});
            //keep shape properties in sync
            currentInfo.setShape(shape);
        }

        if (null != shape)
        {
            String shapeText = TransformUtil.toText(shape);

            suffix = messages[0] + shapeText;
        }

        //Set item with gathered values.
        frag.setCreated(createdAt != null ? createdAt : DateUtil.getCurrentDate());
        frag.setUpdateDate(updatedAt != null ? updatedAt : DateUtil.getCurrentDate());

        if (null != text)
            frag.setText(text, false);

        if (null != value)
            frag.setLink(value);

        frag.getProperties().setSuffix(suffix);

        //now new node can be created, to reference item
        ItemNode newNode = ItemNode.create(parentNode, getContext().isReadable(),
                                           getContext().isHidden(), getContext().getHandler(),
                                           frag);

        //connect nodes
        currentInfo.setLayer(newNode);

        return newNode;
    }
}
