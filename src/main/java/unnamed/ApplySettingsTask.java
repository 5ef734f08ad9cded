/*
 * Progress task whose background step runs the base task setup, then applies the shared
 * application settings to its owning document.
 */
package unnamed;

class ApplySettingsTask extends ProgressTask {

	private final Document2 owner;

	ApplySettingsTask(ProgressPanel panel, Document2 owner) {
		super(panel);
		this.owner = owner;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		this.owner.apply(true, AppContext.getInstance().getSettings(), 1.0);
		return null;
	}

}
