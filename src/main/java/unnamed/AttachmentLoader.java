package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4;
import geometry.Matrix4Double;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;

import org.apache.commons.io.FilenameUtils;

/**
 * Loads an ATT document and builds an item tree from it.
 */
public class AttachmentLoader extends ExportJob
{

    public AttachmentLoader(Document4 context)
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
        AttachmentLoader loader = new AttachmentLoader(context);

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
        //parse the document and visit all its nodes
        PipeListParser document = parseDocument();

        if (document == null)
        {
            //failed to load the document
            return null;
        }

        DrawNode rootNode = document.getRootItem();

        if (rootNode == null)
        {
            //no document root
            return null;
        }

        logStatistics();

        //take the tree of draw nodes and convert to an Item3 tree
        Item3 node = renderResult(rootNode);

        return node;
    }

    /**
     * Parses the document for this loader and rearranges its node tree.
     *
     * @return parsed document, or null if the file could not be loaded
     */
    public PipeListParser parseDocument()
    {
        bindProgress(getContext());

        //register the handler type
        PlatformInfo.getInstance().setHandlerTypes(NativeHabitat.withType(PlatformInfo.getInstance().getHandlerTypes(), Document3.class));

        //use a customised parser to build a tree from the document structure
        PipeListParser document = new PipeListParser(getOutputConsole());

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
            Log.LOG.error(messages[0] + getFile()); //$NON-NLS-1$
            Log.LOG.error(Log.describe(exc));

            return null;
        }

        //label the document with the file's base name
        document.attachLabel(FilenameUtils.getBaseName(getFile().getName()));

        //initialise the statistics
        pageCount = document.getOpenDepth();
        failedCount = document.getCloseDepth();

        //move the nodes of the tree under their parents
        visitRoot(document.getRootItem());

        return document;
    }

    /**
     * Moves the nodes of the given tree under their parents.
     *
     * @param  startNode root of the tree
     * @return true, always
     */
    private boolean visitRoot(TreeNode3 startNode)
    {
        walkTree(startNode);

        return true;
    }

    private boolean walkTree(TreeNode3 document)
    {
        //Breadth-first walk over the tree, resolving the parent of each node.
        Deque<TreeNode3> nodeDeque = new ArrayDeque<TreeNode3>();
        nodeDeque.add(document);
        while (!nodeDeque.isEmpty())
        {
            TreeNode3 node = nodeDeque.pollFirst();
            resolveNode(node, document);
            nodeDeque.addAll(node.getChildren());
        }
        return true;
    }

    /**
     * Follows the given names down from the given node.
     *
     * @param  pathArgs names of the nodes along the path
     * @param  searchTree node to start the search at
     * @return node at the end of the path, or null if a name is not found
     */
    public static TreeNode3 findByPath(Collection<String> pathArgs, TreeNode3 searchTree)
    {
        if (searchTree == null)
        {
            //abort
            return null;
        }

        TreeNode3 resultSphere = searchTree;

        for (String pathName : pathArgs)
        {
            //locate the pathName in the resultSphere
            TreeNode3 childVal = resultSphere.findByName(pathName, false);

            if (childVal == null)
            {
                return null;
            }
            else
            {
                //keep burrowing
                resultSphere = childVal;
            }
        }

        return resultSphere;
    }

    /**
     * Moves a node under the node whose tag matches the node's parent reference.
     *
     * @param  currentInfo node under inspection
     * @param  parentInfo root of the tree searched for the new parent
     * @return outcome of the move
     */
    private AddResult resolveNode(@TypeUseMarker TreeNode3 currentInfo, @TypeUseAnnotation TreeNode3 parentInfo)
    {
        //Sanity check for valid nodes
        if (currentInfo == null)
        {
            getOutputConsole().error(messages[2]);
            return AddResult.FAIL;
        }

        String parentTag = currentInfo.getId();

        if (CollectionUtil.isNullOrEmpty(parentTag))
        {
            if (currentInfo.hasParent())
            {
                getOutputConsole().warn(//
                        String.format(messages[4], currentInfo.getName()));

                return AddResult.FAIL;
            }
            else
            {
                //do not treat unparsable top level node as an error
                getOutputConsole().info(//
                        String.format(messages[8], //
                                      currentInfo.getName()));

                return AddResult.SKIP;
            }
        }

        String parentTag2 = currentInfo.getParent() == null ? "" : //$NON-NLS-1$
                currentInfo.getParent().getTag();

        if (parentTag2.equals(parentTag))
        {
            //Do nothing since the parent is already correct.
            getOutputConsole().info(//
                    String.format(messages[5],
                                  currentInfo.getName(), currentInfo.getId()));

            return AddResult.SKIP;
        }

        //need to search for the parent
        TreeNode3 childCandidate = parentInfo.findByTag(parentTag, true);

        if (childCandidate == null)
        {
            if (!messages[1].equals(parentTag))
            {
                getOutputConsole().warn(
                                        String.format(messages[7], currentInfo.getName(),
                                                      parentTag));
            }

            return AddResult.FAIL;
        }
        else
        {
            //object graph: move current node to candidate child
            Log.LOG.warn(//
            String.format(messages[3],
            currentInfo.getName(), parentTag2, childCandidate.getName()));

            currentInfo.reparentTo(childCandidate);

            return AddResult.SUCCESS;
        }
    }

    /**
     * Builds the item tree for the given root node and applies it with an asset builder.
     *
     * @param masterNode node tree built from document
     * @return top-level container, or null if there is no root node
     */
    protected Item3 renderResult(DrawNode masterNode)
    {
        if (masterNode == null)
        {
            return null;
        }

        if (closed)
        {
            //collapse the tree
            masterNode.setCollapsed(true);
        }

        //begin building at first level under container
        Item3 container = createContainer(masterNode);

        //apply attachments
        AssetBuilder attachmentLoader = new AssetBuilder(container, getFile(), FileValidator.ATT,
                                                         getContext().isReadable(), getContext().isHidden(), true,
                                                         getContext().isStrict(), getContext().isEnabled(),
                                                         getContext().getContext(),
                                                         null, getContext().isRunning(), getContext().isDirty(), null,
                                                         true, null, null, null);

        attachmentLoader.build();

        return container;
    }

    /**
     * Creates a new container Item3 and builds the tree under it.
     *
     * @param root top-level root node for building tree
     * @return the container
     */
    protected Item3 createContainer(DrawNode root)
    {
        Item3 container = new Item3(getContext().getAppContext());

        buildChildren(root, container, getContext().getContext());

        return container;
    }

    /**
     * Prepares the item of the given node and adds all of its children.
     *
     * @param root top node of this layer
     * @param container instance containing this layer
     * @param layer layer under which the node is added
     * @return ItemNode of this layer
     */
    private ItemNode buildChildren(DrawNode root, Item3 container, ItemNode layer)
    {
        layer = prepareNode(root, container, layer);

        for (TreeNode3 childInfo : root.getChildren())
        {
            addChild(root, (DrawNode) childInfo);
        }

        return layer;
    }

    /**
     * Adds given child node to the layer of its parent.
     * <p>
     * A node that is not rendered yet becomes a leaf item, rendered by the handler's renderer when possible; otherwise
     * a sub item is built for the node and its children.
     *
     * @param parent node whose layer receives the child
     * @param node to add to parent node
     */
    protected void addChild(DrawNode parent, DrawNode node)
    {
        //save a reference to the handler
        Document3 appHandler = getContext().getHandler();

        AppContext appContext = getContext().getAppContext();

        //layer of the parent node
        ItemNode appScene = parent.getLayer();

        if (!node.isRendered())
        { //not rendered

            node.setLayer(appScene);

            Sphere2 leafItem = new Sphere2(appContext,
                                           appHandler);

            //label, displayed text
            leafItem.setLabel(node.getName(), false);

            leafItem.setTransform(TransformUtil.combine(new Matrix4[] {parent.getShape(), node.getShape()}));

            leafItem.setScale(0.2f, false);

            leafItem.setDate(DateUtil.getCurrentDate(), false);

            if (getContext().isReadable() && (appHandler != null) && (appHandler.getDataSet() != null))
            {
                //build a custom filter from the current options
                Filter2 customFilter = getContext().copyOptions();
                customFilter.setRecursive(false);
                customFilter.setStrictMode(true);
                customFilter.setCaching(false);

                appHandler.getDataSet().insertItem(leafItem, appScene, customFilter, getContext().isHidden(), -1,
                                                null);
            }
            else
            {
                //plain child append
                appScene.getItem().addChild(leafItem);
            }
        }
        else
        {
            //build a subtree for the node and its children
            Item3 subtree = new Item3(appContext);
            appScene.getItem().appendSubItem(subtree);

            buildChildren(node, subtree, appScene);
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
     * @param layerElement item filled with the node's values
     * @param parentNode layer under which the new node is created
     * @return the new layer node
     */
    protected ItemNode prepareNode(DrawNode currentInfo, Item3 layerElement, ItemNode parentNode)
    {
        String text = null;
        TypedValue value = null;
        String suffix = null;
        Date createdAt = DateUtil.getCurrentDate();
        Date updatedAt = createdAt;

        layerElement.setLabel(currentInfo.getName(), false);

        //associate to layer node
        currentInfo.setLayer(parentNode);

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

            suffix = messages[6] + shapeText;
        }

        //Set item with gathered values.
        layerElement.setCreated(createdAt != null ? createdAt : DateUtil.getCurrentDate());
        layerElement.setUpdateDate(updatedAt != null ? updatedAt : DateUtil.getCurrentDate());

        if (null != text)
            layerElement.setText(text, false);

        if (null != value)
            layerElement.setLink(value);

        layerElement.getProperties().setSuffix(suffix);

        //now new node can be created, to reference item
        ItemNode newNode = ItemNode.create(parentNode, getContext().isReadable(), getContext().isHidden(),
                                           getContext().getHandler(), layerElement);

        //connect nodes
        currentInfo.setLayer(newNode);

        return newNode;
    }

    //message constants
    private static final String[] messages;

    static
    {
        //decode the message table
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 61;
        boolean lastPart = false;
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
                    mask = 55;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 25;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            //continue with the second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = '#';
            position = -1;
            key = 53;
            lastPart = true;
        }
        messages = decoded;
    }
}
