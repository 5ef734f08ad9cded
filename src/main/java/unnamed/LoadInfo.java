package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * What loading a scene file produced: the group the scene hangs from and the bounds of its content.
 */
public class LoadInfo {

	public BranchGroup root;
	public BoundingBox2 extent;

	public LoadInfo(BranchGroup root) {
		this.root = root;
	}
}
