package unnamed;

/**
 * A slot of a block tree: the block it holds and the set of items kept for it.
 */
public interface Owner2 {

	/** The block in the slot; null while it is empty. */
	BaseBlock getBlock();

	/** The items kept for the slot. */
	BaseTarget getItemSet();
}
