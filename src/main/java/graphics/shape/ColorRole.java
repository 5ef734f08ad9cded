package graphics.shape;

/**
 * The colours a {@link ColorScheme} holds.
 */
public enum ColorRole {
	BACKGROUND,
	FOREGROUND,
	TEXT
}
