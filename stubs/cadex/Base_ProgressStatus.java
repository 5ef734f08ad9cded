/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;


/** The progress of a job of the SDK, from 0 to 100, told to its observers. */
public class Base_ProgressStatus {

	private float value;
	

	public float Value() {
		return value;
	}

	/** Is told the progress of a job. */
	public abstract static class Observer {
		public abstract void ChangedValue(Base_ProgressStatus status);

		public abstract void Completed(Base_ProgressStatus status);
	}
}
