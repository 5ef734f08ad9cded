package unnamed;

/**
 * The changes of a constraint that its listeners are told about.
 */
public enum ConstraintState {
	NONE, SUPER_CONSTRAINT_ON_AXIS_MODIFIED;
}
