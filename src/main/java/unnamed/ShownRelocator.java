/*
 * On every show of its DetailsDialog2, places the dialog relative to the AppContext2 frame and
 * then calls refresh; hiding does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRelocator extends ComponentAdapter {
	
	final DetailsDialog2 target;
	
	ShownRelocator(final DetailsDialog2 dialog) {
		super();
		this.target = dialog;
	}
	
	@Override
	public void componentShown(final ComponentEvent event) {
		final AppContext2 context = AppContext2.getInstance();
		target.setLocationRelativeTo(context.getFrame());
		target.refresh();
	}
	
	@Override
	public void componentHidden(final ComponentEvent event) {
	}
}
