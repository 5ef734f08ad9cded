package unnamed;

/**
 * Where a shape stands against a region (a box, a clip volume): wholly inside it, crossing its
 * border, wholly outside it, or not known.
 */
public enum Containment {
	INCLUDED,
	PARTIALLY,
	EXCLUDED,
	UNKNOWN
}
