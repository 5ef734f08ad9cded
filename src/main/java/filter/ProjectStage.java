package filter;

/**
 * The stage of a filter project: being designed, compiled into its output, or published.
 */
public enum ProjectStage {
	DESIGN, COMPILED, PUBLISHED;

	public String getLabel() {
		return name();
	}
}
