package unnamed;

import javax.swing.JPanel;

/**
 * A panel of a record search window that holds the extended options.
 */
class SubPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	final RecordSearchFrame owner;

	SubPanel(RecordSearchFrame owner) {
		this.owner = owner;
	}
}
