package unnamed;

import cadex.ModelData_PropertyTable;

/**
 * Collects the properties of an element of a CAD model, noting in the log the depth of the
 * element in the model.
 */
public class PropertyCollector extends ModelData_PropertyTable.VoidVisitor {

	private final int depth;
	private final PropertyBag2 properties = new PropertyBag2();

	public PropertyCollector(int depth) {
		this.depth = depth;
	}

	@Override
	public void Apply(String name, String value) {
		if (name == null) {
			return;
		}
		properties.put(name, value == null ? "" : value);
		Log.LOG.trace(depth + ": " + name);
	}

	/** The properties collected. */
	public PropertyBag2 result() {
		return properties;
	}
}
