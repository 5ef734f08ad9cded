package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the tree of event groups a {@link ModelBroadcaster} builds: the group it holds (none
 * for the root) and its child nodes. The tree is handed to the tree tables as {@link SceneNode}s
 * whose entries are the groups, with the group's members under each group.
 */
public class EventGroupNode {
    private final ModelBroadcaster owner;
    private EventGroup group;
    private EventGroupNode parent;
    private List<EventGroupNode> children;

    public EventGroupNode(ModelBroadcaster owner) {
        this.owner = owner;
    }

    public void setGroup(EventGroup group) {
        this.group = group;
    }

    public void addChild(EventGroupNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
        node.parent = this;
    }

    /**
     * Adds a node for the group under this one.
     */
    public void addGroup(EventGroup g) {
        EventGroupNode node = new EventGroupNode(owner);
        node.setGroup(g);
        addChild(node);
    }

    /**
     * @return the node holding the group, searched among the descendants of this node, or null
     */
    public EventGroupNode findNode(EventGroup g) {
        if (children == null) {
            return null;
        }
        for (EventGroupNode child : children) {
            if (child.group == g) {
                return child;
            }
            EventGroupNode found = child.findNode(g);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Takes the node holding the group out of the tree.
     */
    public void removeGroup(EventGroup g) {
        EventGroupNode node = findNode(g);
        if (node != null && node.parent != null) {
            node.parent.children.remove(node);
            node.parent = null;
        }
    }

    /**
     * Adds, under the given scene node, a node for each child group (its entry is the group), with
     * a node for each member of the group and then the nodes of the group's own children.
     */
    public void exportTo(SceneNode target) {
        if (children == null) {
            return;
        }
        for (Iterator<EventGroupNode> it = children.iterator(); it.hasNext(); ) {
            EventGroupNode child = it.next();
            SceneNode node = new SceneNode();
            node.setEntry(new TransferableNode(child.group));
            if (child.group != null) {
                for (ItemTarget member : child.group.getMembers()) {
                    if (member instanceof MenuProvider) {
                        SceneNode memberNode = new SceneNode();
                        memberNode.setEntry(new TransferableNode((MenuProvider) member));
                        node.addChild(memberNode);
                    }
                }
            }
            child.exportTo(node);
            target.addChild(node);
        }
    }
}
