package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;

import geometry.Matrix4;

/**
 * The controls of a row of a position form (see {@link FormUtils#addAdjustRow}): its caption, the x, y and z
 * fields of the position, and the labels that show how far each coordinate is from the original position.
 */
public class AdjustRow {
	public JLabel label;
	/** The caption of the difference labels. */
	public String title;
	/** Whether the row shows the differences to the original position. */
	public boolean showDeltas;
	/** The original position (the translation of the matrix). */
	public Matrix4 transform;
	public JTextField xField;
	public JTextField yField;
	public JTextField zField;
	public JLabel xDeltaLabel;
	public JLabel yDeltaLabel;
	public JLabel zDeltaLabel;

	/** Shows the original position in the fields again. */
	public void reset() {
		xField.setText(transform != null ? "" + FormUtils.truncate3(transform.m03) : "");
		yField.setText(transform != null ? "" + FormUtils.truncate3(transform.m13) : "");
		zField.setText(transform != null ? "" + FormUtils.truncate3(transform.m23) : "");
	}

	/** Whether the position may be typed in (while the row is not locked). */
	public void setEditable(boolean editable) {
		xField.setEditable(editable);
		yField.setEditable(editable);
		zField.setEditable(editable);
	}

	/** Locks the row: its fields can't be changed while it is locked. */
	public void setLocked(boolean locked) {
		xField.setEnabled(!locked);
		yField.setEnabled(!locked);
		zField.setEnabled(!locked);
	}
}
