package unnamed;

import java.nio.file.Path;

/**
 * Background task that imports a point cloud file into a node, logging to the given log.
 */
class CloudImportTask extends ProgressTask {

	private final ImportedCloudNode node;
	private final PathKey document;
	private final Path file;
	private final ReadContext format;
	private final Log2 log;

	CloudImportTask(ImportedCloudNode node, ProgressPanel pane, PathKey document, Path file, ReadContext format, Log2 log) {
		super(pane);
		this.node = node;
		this.document = document;
		this.file = file;
		this.format = format;
		this.log = log;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		publish(0);
		boolean imported = node.importCloud(file, this, true);
		if (log != null) {
			if (imported) {
				log.finish();
			}
			log.close();
		}
		publish(100);
		return imported ? 0 : 1;
	}
}
