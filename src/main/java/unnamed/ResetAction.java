/*
 * Action listener that, whenever fired, resets the swatch held in MainFrame2's static field,
 * whichever instance or target fired it.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class ResetAction extends BoundComponentListener {
	final MainFrame2 owner;

	ResetAction(MainFrame2 owner, Object target, String key, Component component) {
		super(target, key, component);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		MainFrame2.swatch.reset();
	}
}
