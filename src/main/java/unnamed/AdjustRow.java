package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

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
	private boolean syncEnabled;
	private boolean listening;
	private boolean syncing;
	private AdjustRow linked;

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

	/** Shows in the difference labels how far the typed position is from the original one. */
	public void arrange() {
		if (!showDeltas || transform == null) {
			return;
		}
		showDelta(xDeltaLabel, xField, transform.m03);
		showDelta(yDeltaLabel, yField, transform.m13);
		showDelta(zDeltaLabel, zField, transform.m23);
	}

	/** Whether typing in the fields updates the difference labels (and the linked row) at once. */
	public void setSyncEnabled(boolean enabled) {
		this.syncEnabled = enabled;
		if (enabled && !listening) {
			listening = true;
			DocumentListener listener = new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					onEdited();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					onEdited();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					onEdited();
				}
			};
			xField.getDocument().addDocumentListener(listener);
			yField.getDocument().addDocumentListener(listener);
			zField.getDocument().addDocumentListener(listener);
		}
	}

	/** Copies the position typed in this row into {@code other} as it is typed. */
	public void linkTo(AdjustRow other) {
		this.linked = other;
	}

	private void onEdited() {
		if (!syncEnabled || syncing) {
			return;
		}
		syncing = true;
		try {
			arrange();
			if (linked != null && linked != this) {
				linked.xField.setText(xField.getText());
				linked.yField.setText(yField.getText());
				linked.zField.setText(zField.getText());
				linked.arrange();
			}
		}
		finally {
			syncing = false;
		}
	}

	private void showDelta(JLabel label, JTextField field, float original) {
		if (label == null) {
			return;
		}
		try {
			float value = Float.parseFloat(field.getText().trim());
			label.setText((title == null ? "" : title) + FormUtils.truncate3(value - original));
		}
		catch (NumberFormatException e) {
			label.setText(title == null ? "" : title);
		}
	}
}
