/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.concurrent.atomic.AtomicInteger;

/** An element of a model: an assembly, an instance or a part. */
public abstract class ModelData_SceneGraphElement {

	static final AtomicInteger TYPE_IDS = new AtomicInteger();

	private String name = "";
	private ModelData_Appearance appearance;
	private ModelData_PropertyTable properties;

	public String Name() {
		return name;
	}

	public ModelData_Appearance Appearance() {
		return appearance;
	}

	public ModelData_PropertyTable Properties() {
		return properties;
	}

	/** The identifier of the type of the element. */
	public abstract int TypeId();
}
