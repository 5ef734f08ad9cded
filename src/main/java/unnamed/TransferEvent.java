package unnamed;

import annotations2.TypeUseAnnotation;

/**
 * Event carrying a {@link ConstraintState} of a {@link ConstraintHelper}.
 */
public class TransferEvent {
    /** Triggering {@link ConstraintState}. */
    private ConstraintState source;

    public ConstraintState getSource() {
	return source;
    }

    /**
     * Creates a new <code>TransferEvent</code> instance.
     * 
     * @param owner the owner; not stored
     * @param source the triggering state
     */
    public TransferEvent(@TypeUseAnnotation ConstraintHelper owner, @TypeUseAnnotation ConstraintState source) {
	// The owner is not kept; getSource gives only the state.
	this.source = source;
    }
}
