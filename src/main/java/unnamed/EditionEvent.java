package unnamed;

/**
 * The events of an edition of an element.
 */
public enum EditionEvent {
	EDITION_START, EDITION_END;
}
