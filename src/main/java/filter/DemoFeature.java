package filter;

/**
 * The kind of patch work a brush or project applies.
 */
public enum DemoFeature {
	DISABLED, DEMO_PATCH, DEMO_HQ_FLATTEN, VIRTUAL, AUGMENT;

	public String getDisplayName() {
		return name();
	}
}
