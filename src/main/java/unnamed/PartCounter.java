/*
 * Model visitor that adds one to count for each part applied and for each assembly entered;
 * VisitEnter returns true for every assembly.
 */
package unnamed;

import cadex.ModelData_Assembly;
import cadex.ModelData_Model;
import cadex.ModelData_Part;

final class PartCounter extends ModelData_Model.VoidElementVisitor {
	PartCounter(ModelConverter converter) {
		this.model = converter;
	}

	int count = 0;
	final ModelConverter model;

	public void Apply(ModelData_Part p) {
		++this.count;
	}

	public boolean VisitEnter(ModelData_Assembly a) {
		++this.count;
		return true;
	}
}
