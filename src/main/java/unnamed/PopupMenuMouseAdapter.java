/*
 * Popup-trigger handler that wraps the mouse event in a Selection, adds its owner to the
 * Selection's owners and sends it on to the parent of the owner's component.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMenuMouseAdapter extends MouseAdapter {
	final ValueBinding owner;

	PopupMenuMouseAdapter(ValueBinding owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		mouseReleased(me);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		boolean doPerform = false;

		String[] args1 = ActionContext.getArgs();
		boolean popupTrigger = me.isPopupTrigger();
		if (!popupTrigger) {
			return;
		}
		Selection  selectionEvent;
		// When the parent has this listener too, it receives the Selection here and only adds its
		// own owner.
		if(me instanceof Selection) {
			selectionEvent = (Selection) me;
		}else {
			// new selection
			me.consume();
			selectionEvent= new Selection(me);
			
			
			// Only the handler that created the Selection performs the action, and only when
			// ActionContext holds no arguments.
			doPerform = args1 == null;
			
		}
		
		
		selectionEvent.owners.add(this.owner);
		
		this.owner.getComponent().getParent().dispatchEvent(selectionEvent);
		
		
		// Runs after dispatch, so enclosing owners have already been added.
		if(doPerform) {// perform on original selection

			this.owner.performOnSelection(selectionEvent);
			
		}
		
	}

}
