package unnamed;

/**
 * Handles the export actions offered for an imported point cloud node.
 */
public interface FileExportOwner {

	/** Exports the node's points. */
	void export(ImportedCloudNode target);

	/** Clears the node's imported points. */
	void clear(ImportedCloudNode target);

	/** Removes the node. */
	void remove(ImportedCloudNode target);
}
