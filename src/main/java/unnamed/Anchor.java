package unnamed;

/**
 * Where a widget is anchored in its view.
 */
public enum Anchor {
	CENTER;
}
