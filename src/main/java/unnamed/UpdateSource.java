package unnamed;

/**
 * Where a change of an effect value came from: a slider or spinner, a preset chosen in a combo
 * box, or the panel's own update from the stored settings. The source decides which of the other
 * controls follow the change.
 */
public enum UpdateSource {
	/** A slider, spinner or check box was moved by the user. */
	SpinnerUpdate,
	/** A preset was chosen in a combo box. */
	ComboUpdate,
	/** The controls are set from the stored settings. */
	GUIUpdate
}
