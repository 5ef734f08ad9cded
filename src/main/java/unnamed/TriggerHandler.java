/*
 * On a trigger, has its buffer view prepare an update and then refresh, in that order.
 */
package unnamed;

class TriggerHandler implements TriggerListener {
	final CachedBufferView owner;

	TriggerHandler(CachedBufferView owner) {this.owner=owner;}

	@Override
	public void onTrigger() {
		owner.prepareUpdate();
		owner.refresh();
	}
}
