package unnamed;

/**
 * The functions of a rule script that give a value: a definition by its key, the name, the path
 * or a property of the item the rules are applied to, or a property of its ancestors or parent.
 */
public enum ValueFunction implements FunctionType {
	GET_FLAG(1),
	NAME(0),
	PATH(0),
	PROP(1),
	PROP_ANCESTOR_IF_UNSET(3),
	PROP_ANCESTOR(3),
	PROP_PARENT(2);

	private final int argumentCount;

	ValueFunction(int argumentCount) {
		this.argumentCount = argumentCount;
	}

	/** The function written as {@code name} (in any case), or null. */
	public static ValueFunction fromName(String name) {
		if (name != null) {
			for (ValueFunction function : values()) {
				if (function.name().equalsIgnoreCase(name.trim())) {
					return function;
				}
			}
		}
		return null;
	}

	@Override
	public int getArgumentCount() {
		return argumentCount;
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public int getKind() {
		return ordinal();
	}
}
