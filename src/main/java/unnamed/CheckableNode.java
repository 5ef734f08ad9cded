package unnamed;

/**
 * A node of the check box trees that can be attached to a shot and detached from it again.
 */
public interface CheckableNode extends Displayable {

	void attachTo(Row2 row);

	void detachFrom(Row2 row);
}
