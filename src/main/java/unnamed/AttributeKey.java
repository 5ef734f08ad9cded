package unnamed;

/**
 * Keys of the general attributes of an item (name, identifier, creator, dates, comment...).
 */
public enum AttributeKey implements PropertyKey3 {
	NAME,
	ID,
	TYPE_MS,
	CREATOR,
	DATE_CREATED,
	VERSION_SOFT,
	COMMENT
}
