package unnamed;

/**
 * What a pick selects: an item, a context in the octree, or pixels of an image.
 */
public enum PickMode2 {
	ITEM, OCTREE_CONTEXT, PIXEL_SELECT;
}
