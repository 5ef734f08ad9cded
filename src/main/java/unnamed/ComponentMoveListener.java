/*
 * Listener that, when the watched component is moved or resized, asks the target's secondary frame
 * to refresh its always-on-top state against the target's main frame.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentMoveListener extends ComponentAdapter { 
    final SecondaryFrame owner;

	private final ComponentHost target;


	ComponentMoveListener(SecondaryFrame owner, ComponentHost target) {
		this.owner = owner;
        this.target = target;
	}

	
	@Override
	public void componentMoved(ComponentEvent componentEvent) {
	 	// The null check comes first, so a host with no secondary frame ignores the event, and a
	 	// hidden frame is skipped too.
	 	if (this.target.getSecondaryFrame() != null && this.target.getSecondaryFrame().isVisible()) {
	 		this.target.getSecondaryFrame().refreshAlwaysOnTop(this.target.getFrame());
	 	}
	}
	
	@Override
	public void componentResized(ComponentEvent componentEvent) {
	 	if (this.target.getSecondaryFrame() != null && this.target.getSecondaryFrame().isVisible()) {
	 		this.target.getSecondaryFrame().refreshAlwaysOnTop(this.target.getFrame());
	 	}
	}
 }
