package unnamed;

/**
 * A node of the trees that stands for another object of the model (an entry, a document, the
 * result of a search): the trees and the renderers show the wrapped object through it.
 */
public class WrapperNode implements MenuProvider {

	private Object model;

	public WrapperNode() {
	}

	public WrapperNode(Object model) {
		this.model = model;
	}

	/**
	 * @return the wrapped object
	 */
	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	@Override
	public String toString() {
		return String.valueOf(model);
	}
}
