/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named properties of an element. */
public class ModelData_PropertyTable {

	private final Map<String, String> properties = new LinkedHashMap<>();

	/** Hands each property to the visitor, in the order they were added. */
	public void Accept(VoidVisitor visitor) {
		for (Map.Entry<String, String> property : properties.entrySet()) {
			visitor.Apply(property.getKey(), property.getValue());
		}
	}

	/** Is handed properties; does nothing unless overridden. */
	public static class VoidVisitor {
		public void Apply(String name, String value) {
		}
	}
}
