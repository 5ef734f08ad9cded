package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Runs the detection on every item of the detection window, their settings applied again.
 */
class KAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame4 owner;

	KAction(MainFrame4 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<Layer> items = new ArrayList<>();
		owner.forEachItem(items::add);
		owner.runBatch(items, true, true);
	}
}
