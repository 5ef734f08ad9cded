/*
 * An action fixed to one imported cloud node. Firing it asks the owner to clear that node, and the
 * owner does the clearing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearTargetAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final FileExportOwner owner;
	private final ImportedCloudNode target;

	ClearTargetAction(FileExportOwner owner, String s, ImportedCloudNode target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {	
		owner.clear(target);		
	}
}
