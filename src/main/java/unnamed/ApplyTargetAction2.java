/*
 * An action fixed to one imported cloud node. Firing it hands that node to the owner's export
 * method, which does the export work itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyTargetAction2 extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final FileExportOwner owner;
	private final ImportedCloudNode target;

	ApplyTargetAction2(FileExportOwner owner, String s, ImportedCloudNode target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {	
		owner.export(target);			
	}
}
