package unnamed;

/**
 * Something that can be picked or matched: it has bounds, can be compared with another candidate
 * and can be highlighted.
 */
public interface Candidate {

	/** The bounds of the candidate. */
	BoundingBox2 getBox();

	/** Whether the candidate stands for the same thing as {@code other}. */
	default boolean sameAs(Candidate other) {
		return equals(other);
	}

	/** Shows the candidate highlighted or not. */
	void setHighlighted(boolean highlighted);
}
