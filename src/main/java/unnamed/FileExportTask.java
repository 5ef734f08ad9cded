/*
 * Progress task that publishes 0, hands the target path and itself to the writer, then sets the
 * stored and published progress to 100 and reports completion to any listener, passing false.
 */
package unnamed;

import java.nio.file.Path;

class FileExportTask extends ProgressTask {
	final FileExportOwner owner;

	private final ImportedCloudNode writer;
	private final Path target;

	FileExportTask(FileExportOwner owner, ProgressPanel pan, ImportedCloudNode writer, Path target) {
		super(pan);

		this.owner = owner;
		this.writer = writer;
		this.target = target;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		this.publish(0);

		writer.importCloud(target, this, true);

		int value = 100;
		this.getStorage().setProgress((float) Math.min(value, 100));
		this.publish(Math.min(value, 100));
		if (this.listener != null) {
			this.listener.onDone(false);
		}
		return null;
	}

}
