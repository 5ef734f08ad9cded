/*
 * Builds a tree of nodes, each of which may wrap a GroupNode source, and turns that tree into a
 * matching SceneNode tree for display. Every node made through addChild shares its parent's
 * ListenerBroadcaster, and addChildNode sets the back link that removeNode relies on. createMenu
 * works recursively: it adds a header entry, then the source's items, then the child nodes. A
 * failure in one entry is logged and skipped. Only the outermost call asks for countNodes.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;

import java.util.ArrayList;
import java.util.Iterator;

public class ResourceNode implements MenuProvider {
    /**
     * This is null until setSource is called, and while it is null, getItems and evaluate return
     * null.
     */
    private GroupNode source = null;
    private ListenerBroadcaster info;
    private ResourceNode parent;
    /**
     * The list is created on the first addChildNode, so null means no children, and isLeaf,
     * findNode and removeNode check for it.
     */
    private ArrayList<ResourceNode> children;

    public ListenerBroadcaster getInfo() {
        return info;
    }

    public ArrayList<CheckableNode> getItems() {
        return (source != null ? source.getActivities() : null);
    }

    @RuntimeRetainedMarker
    public Object evaluate(String expr) {
        if (source == null)
            return null;

        // A Clickable source handles the expression itself through invoke, and any other source is
        // resolved by DescriptorLookup.find.
        if (source instanceof Clickable) {
            return ((Clickable) source).invoke(strings[1], expr.split(""));
        }
        else {
            return DescriptorLookup.find(expr, source);
        }
    }

    @RuntimeRetainedMarker
    public Object evaluateAsString(String expr) {
        // A null result from a missing source or a failed lookup becomes an empty string rather
        // than null.
        Object result = evaluate(expr);
        if (result == null) {
            return new String("");
        }
        else {
            return result.toString();
        }
    }

    public boolean isLeaf() {
        // An empty list counts as a leaf too, because removing children leaves the list in place.
        if (children == null || children.size() <= 0)
            return true;

        return false;
    }

    public ResourceNode getParent() {
        return parent;
    }

    public ArrayList<ResourceNode> getChildren() {
        return children;
    }


    public void setSource(GroupNode source) {
        this.source = source;
    }

    public void setParent(ResourceNode parent) {
        this.parent = parent;
    }

    public GroupNode getSource() {
        return source;
    }

    private static final String[] strings;
    // Decodes the obfuscated string table.
    static {
        // Three entries are used: index 1 in evaluate, and indexes 0 and 2 for the log messages in
        // createMenu.
        final String[] decoded = new String[3];
        int count = 0;

        String data = "";
        int dataLength = "".length();
        char chunkLength = '\'';
        int pos = -1;

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            ++pos;
            char[] str = data.substring(pos, pos + chunkLength).toCharArray();
            int n4 = 0;
            do {
                int n7;
                switch (n4 % 7) {
                    case 0: {
                        n7 = 89;
                        break;
                    }
                    case 1: {
                        n7 = 88;
                        break;
                    }
                    case 2: {
                        n7 = 55;
                        break;
                    }
                    case 3: {
                        n7 = 110;
                        break;
                    }
                    case 4: {
                        n7 = 22;
                        break;
                    }
                    case 5: {
                        n7 = 53;
                        break;
                    }
                    default: {
                        n7 = 21;
                        break;
                    }
                }
                str[n4] = (char) (str[n4] ^ (62 ^ n7));
                ++n4;
            } while (n4 < str.length);

            decoded[count++] = new String(str).intern();

            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }

        strings = decoded;
    }

    public ResourceNode(ListenerBroadcaster info) {
        source = null;
        children = null;
        parent = null;

        this.info = info;
    }

    public void addChild(GroupNode source) {
	// The new child reuses this node's broadcaster, so the whole tree shares one.
	ResourceNode newNode = new ResourceNode(info);
	
	newNode.setSource(source);
	
	addChildNode(newNode);    
    }

    public void addChildNode(ResourceNode node) {
	if (children == null) {
		children = new ArrayList<ResourceNode>();
	}
	
	children.add(node);
	// The back link is set here so that removeNode can reach the list holding the node.
	node.setParent(this);
    }

    public ResourceNode findNode(GroupNode source) {
	if (children == null) {
	    return null;
	}
	
	// The first pass checks only direct children, by identity (==) and not equals.
	for (Iterator<ResourceNode> itc = children.iterator(); itc.hasNext(); ) {
	        ResourceNode res = itc.next();
	        if (res.getSource() == source) {
	            return res;
	        }  
	}
	
	// After that, each child's subtree is searched in list order.
	for (Iterator<ResourceNode> itc = children.iterator(); itc.hasNext(); )
	{
	    ResourceNode node = itc.next();
		ResourceNode res = node.findNode(source);
		if (res != null) {
		    return node;
		}	    
	}
	
	return null;
    }

    public void removeNode(GroupNode source) {
	// A node with no children has nothing to search, so it returns at once.
	if (children == null) return;
	
	ResourceNode node = findNode(source);
	if (node != null) {
	    ResourceNode parent = node.getParent();
	    // The found node is taken out of its parent's list, and a node without a parent link is
	    // left where it is.
	    if (parent != null) {
		if (parent.getChildren() != null) {
		    parent.getChildren().remove(node);
		}
	    }
	}
    }

    @Override
    public SceneNode createMenu(boolean rebuildTree) {
	SceneNode component = new SceneNode();

        // The header goes in first, so the component's order is header, then source items, then
        // child nodes.
        TransferableNode pageHeader = new TransferableNode(this);
        component.setEntry(pageHeader);


	ArrayList<CheckableNode> list = getItems();
	if (list != null) {
	    for (Iterator<CheckableNode> itc = list.iterator(); itc.hasNext(); )
	    {
	        CheckableNode item = itc.next();
	    
    		try {
    		    // Nested entries are built with false, so countNodes runs once at the top and not
    		    // at every level.
    		    SceneNode child = item.createMenu(false);
    		    component.addChild(child);
    		}
    		catch (Exception ecs) {
    		    // A failing item is logged and skipped so the rest of the menu still builds.
    		    Log.LOG.error(strings[2]);
    		    Log.LOG.error(Log.describe(ecs));
    		    continue;
    		}
	    }
	}


	if (children != null) {
	    for (Iterator <ResourceNode> itc = children.iterator(); itc.hasNext(); )
	    {
	        ResourceNode res = itc.next();
		
    		try {
    		    SceneNode childComp = res.createMenu(false);
    		    component.addChild(childComp);
    		}
    		catch (Exception ecs) {
    		    Log.LOG.error(strings[0]);
    		    Log.LOG.error(Log.describe(ecs));
    		    continue;
    		}
	    }
	}

	// Counting runs only after the whole subtree has been added.
	if (rebuildTree) {
	    try {
		component.countNodes();
	    }
	    catch (Exception ecs)
	    {
		// Unlike failures in entries, an exception from countNodes is passed on to the caller.
		throw ecs;
	    }
	}


	return component;
    }
}
