package unnamed;

/**
 * The structures an application context builds over its items: the site structure and the group
 * structure.
 */
public enum StructureType {
	SITE_STRUCTURE,
	GROUP_STRUCTURE
}
