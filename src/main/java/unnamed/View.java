package unnamed;

import filter.Project;

/**
 * How a filter project shows one attribute.
 */
public class View {

	private final Attribute attribute;
	private final Project project;

	public View(Attribute attribute, Project project) {
		this.attribute = attribute;
		this.project = project;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public Project getProject() {
		return project;
	}
}
