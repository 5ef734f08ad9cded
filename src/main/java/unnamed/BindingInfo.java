package unnamed;

public class BindingInfo {
	
	/** The target this handler belongs to. */
	public Item2 target;

	/** The supported target type. */
	public Class<? extends Item2> targetType;

	/** The priority of this handler. */
	public int priority;

}
