/*
 * Window that records itself as its FileRegistry owner's visible window while it is shown.
 */
package unnamed;

import java.awt.Window;

class OwnedWindow extends BaseWindow {

	OwnedWindow(FileRegistry owner,
			Window owner2, NodeTreeTableModel treeModel,
			String className) {
		super(owner2, treeModel, className);
		this.owner = owner;
	}
	
	final FileRegistry owner;
	
	@Override
	public void setVisible(boolean visible) {
		// A shown window stays recorded only when a base path exists; hiding it or a missing base
		// path clears the owner's field.
		String file = PersistentMap.getBasePath();
		super.setVisible(visible);
		if(isVisible()) {
			owner.visibleWindow = this;
			if(file!=null)
				return;
		}
		owner.visibleWindow = null;
	}


}
