package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * The branch group built for one item of a document in a renderer.
 */
public class BranchItem {

	private final Item2 item;
	private final BranchGroup group;

	public BranchItem(Item2 item, BranchGroup group) {
		this.item = item;
		this.group = group;
	}

	/** The item of the branch. */
	public Item2 getItem() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Item2 getModelData() {
		return item;
	}

	public BranchGroup getGroup() {
		return group;
	}
}
