package unnamed;

/**
 * Where the reference table of the schedule window takes its nodes from: the root of its tree.
 */
public interface ReferenceSource {

	/** The root of the reference tree. */
	SceneNode getRoot();
}
