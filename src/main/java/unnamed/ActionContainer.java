package unnamed;

/**
 * What builds the menu entry that opens the targets of an item selection: the action of that entry
 * keeps it.
 */
public interface ActionContainer {
}
