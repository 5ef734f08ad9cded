package unnamed;

/**
 * What a pick hit: nothing, a vertex, an edge, a face, or a detail of an item.
 */
public enum PickKind {
	NONE, VERTEX, EDGE, FACE, DETAIL;
}
