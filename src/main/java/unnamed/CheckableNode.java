package unnamed;

/**
 * A node of the check box trees that can be put into an event group and taken out of it again.
 */
public interface CheckableNode extends MenuProvider {

	void attachTo(EventGroup group);

	void detachFrom(EventGroup group);
}
