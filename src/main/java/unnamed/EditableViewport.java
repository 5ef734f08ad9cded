package unnamed;

/**
 * A view in which the elements shown can be edited; its edits are recorded in an edit session.
 */
public interface EditableViewport {

	/** Whether the elements shown may be edited now. */
	boolean isEditable();

	/** Called when an edit of the elements shown begins (a transform is started); nothing by default. */
	default void beginEdit() {
	}
}
