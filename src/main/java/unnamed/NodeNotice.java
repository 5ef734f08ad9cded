package unnamed;

/**
 * Property event subtype that adds no members.
 */
public class NodeNotice extends PropertyHolder {
}
