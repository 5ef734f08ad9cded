package unnamed;

/**
 * Keys of the action entries of a node's property form (rename, show name, parent, localise, follow a link,
 * remove).
 */
public enum ActionKey implements PropertyKey3 {
	PATH_NAME,
	PATH_TYPE,
	PARENT,
	LOCALIZE,
	SHOWNAME,
	FOLLOW_LINK,
	REMOVE
}
