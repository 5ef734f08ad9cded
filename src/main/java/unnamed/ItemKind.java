package unnamed;

import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_Representation;

/**
 * The kind of an item: an element of an imported model tree, or a campaign entry.
 */
public enum ItemKind {
	UNDEFINED, ASSEMBLY, INSTANCE, PART, POLYREP, BREP, KEYPLAN, SUBSCRIPTIONNOTIFICATION;

	/** The kind of a model representation: polygonal, boundary, or neither. */
	public static ItemKind of(ModelData_Representation representation) {
		if (representation instanceof ModelData_PolyRepresentation) {
			return POLYREP;
		}
		if (representation instanceof ModelData_BRepRepresentation) {
			return BREP;
		}
		return UNDEFINED;
	}
}
