package unnamed;

/**
 * A function of a rule script that is a statement: it becomes a {@link WrappedNode} of the rule
 * tree, whose handle is the {@link EventType3} it names.
 */
public interface NodeFunction extends FunctionType {

	/** The statement written as {@code name} (in any case), or null. */
	static NodeFunction fromName(String name) {
		return EventType3.parse(name);
	}
}
