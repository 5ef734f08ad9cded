package unnamed;

/**
 * An editor of the nodes of the item tree.
 */
public interface NodeEditor {
}
