package unnamed;

/**
 * A node of a document's site structure that the user can go to (a campaign item, an attribute
 * placed on one); {@link InfoList#select(NavigableNode)} makes it the current one.
 */
public interface NavigableNode {
}
