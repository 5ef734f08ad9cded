/*
 * Stand-in for the CAD SDK (package cadex), which is not available here: only the members the
 * program calls, doing the plain work of a data holder. The SDK's licence manager always refuses,
 * so CAD import and export stop at that check and no model is ever read into these classes.
 */
package cadex;

import java.util.ArrayList;
import java.util.List;

/** A model: a tree of assemblies, instances and parts under its roots. */
public class ModelData_Model {

	private final List<ModelData_SceneGraphElement> roots = new ArrayList<>();

	/** Hands every root element to the visitor. */
	public void Accept(VoidElementVisitor visitor) {
		for (ModelData_SceneGraphElement root : roots) {
			visitor.visit(root);
		}
	}

	/** Is handed the elements of a model; visits all of them unless overridden. */
	public static class VoidElementVisitor {

		public boolean VisitEnter(ModelData_Assembly assembly) {
			return true;
		}

		public void VisitLeave(ModelData_Assembly assembly) {
		}

		public boolean VisitEnter(ModelData_Instance instance) {
			return true;
		}

		public void VisitLeave(ModelData_Instance instance) {
		}

		public void Apply(ModelData_Part part) {
		}

		void visit(ModelData_SceneGraphElement element) {
			if (element instanceof ModelData_Part) {
				Apply((ModelData_Part) element);
			} else if (element instanceof ModelData_Assembly) {
				VisitEnter((ModelData_Assembly) element);
				VisitLeave((ModelData_Assembly) element);
			} else if (element instanceof ModelData_Instance) {
				VisitEnter((ModelData_Instance) element);
				VisitLeave((ModelData_Instance) element);
			}
		}
	}
}
