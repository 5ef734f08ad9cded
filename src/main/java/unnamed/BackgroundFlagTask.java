/*
 * Progress task that stores two flags at construction and, in the background, passes them along
 * with itself to its owning document's apply method.
 */
package unnamed;

class BackgroundFlagTask extends ProgressTask {
	private final Document2 owner;
	private final boolean flagOne;
	private final boolean flagTwo;

	BackgroundFlagTask(Document2 document2, boolean flagOne, boolean flagTwo) {
		this.owner = document2;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		this.owner.apply(this.flagOne, this.flagTwo, this);
		return null;
	}
}
