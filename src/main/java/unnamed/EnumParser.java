package unnamed;

/**
 * Reads enum constants from text, such as the values of a settings file.
 */
public final class EnumParser {

	private EnumParser() {
	}

	/**
	 * The constant of the type named by the text (any case, spaces around it ignored); the
	 * default for a missing or unknown name.
	 */
	public static <E extends Enum<E>> E parse(Class<E> type, String text, E defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String name = text.trim();
		for (E constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name)) {
				return constant;
			}
		}
		return defaultValue;
	}
}
