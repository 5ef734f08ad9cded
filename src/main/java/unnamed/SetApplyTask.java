/*
 * Progress task that, in the background, hands its stored item set to the renderer's apply method
 * with both flags true and returns 0.
 */
package unnamed;

import java.util.Set;

class SetApplyTask extends ProgressTask {

	final ModelViewManager owner;
	private final Renderer applier;
	private final Set items;

	SetApplyTask(ModelViewManager owner, Renderer applier, Set items) {
		this.owner = owner;
		this.applier = applier;
		this.items = items;
	}

	@Override
	public Integer doInBackground() {
		this.applier.apply(this.items, true,true);
		return 0;
	}
}
