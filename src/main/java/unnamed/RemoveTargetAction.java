/*
 * An action fixed to one imported cloud node. Firing it asks the owner to remove that node, and
 * the owner does the removal.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveTargetAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final FileExportOwner owner;
	private final ImportedCloudNode target;

	RemoveTargetAction(FileExportOwner owner, String s, ImportedCloudNode target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {	
		owner.remove(target);			
	}
}
