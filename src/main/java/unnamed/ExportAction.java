package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An export action: on a progress panel it stops the running export task; on the main frame's
 * toolbar it asks the frame to export the results of the data set.
 */
class ExportAction extends AbstractAction {

	final ProgressTask task;

	final MainFrame4 frame;

	final DataSet dataSet;

	ExportAction(ProgressTask task, String s) {
		super(s);
		this.task = task;
		this.frame = null;
		this.dataSet = null;
	}

	ExportAction(MainFrame4 frame, String s, DataSet dataSet) {
		super(s);
		this.task = null;
		this.frame = frame;
		this.dataSet = dataSet;
	}

	public void actionPerformed(ActionEvent e) {
		if (task != null) {
			task.stop();
		} else if (frame != null) {
			frame.exportResults();
		}
	}
}
