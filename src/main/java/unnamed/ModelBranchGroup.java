/*
 * Java 3D branch group that carries an id fixed at construction, a replaceable payload object, and
 * a typed view of its user data.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class ModelBranchGroup extends BranchGroup {
	
	
	// per-instance data
	private Object payload;
	
	private final long id;

	public long getId() {
		return id;
	}
	
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	public Object getPayload() {
		return this.payload;
	}

	public ModelBranchGroup(long id) {
		this.id = id;
	}

	public Item2 getModelData() {
		// A null user data value passes through; any other type throws ClassCastException.
		return (Item2) this.getUserData();
	}
	
}
