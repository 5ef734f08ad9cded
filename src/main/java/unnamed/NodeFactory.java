/*
 * Creates scene-graph nodes of one type, or attaches existing ones.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

public interface NodeFactory<T extends Node> {
    T createNode();
    void attachNode(T node);
    Class<? extends Node> getNodeType();
    /**
     * An existing node is attached and returned; null yields a freshly created node that is not
     * passed to attachNode.
     */
    default T ensureNode(T node) {
        if (node!=null) {
            attachNode (node);
            return node;
        }
        return this.createNode();
    }
    public static boolean supports(NodeFactory<?> nodeFactory, Class<BranchGroup> cls) {
        // True when cls is the factory's node type or a subclass of it.
        return nodeFactory.getNodeType().isAssignableFrom(cls);
    }
}
