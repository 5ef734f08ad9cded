package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Starts a timed run of the detection window: the settings of every item are collected.
 */
class FolderAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainFrame4 owner;

	FolderAction(MainFrame4 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<Layer> items = new ArrayList<>();
		owner.forEachItem(items::add);
		owner.beginTimedRun(items);
	}
}
