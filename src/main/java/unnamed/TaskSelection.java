package unnamed;

/**
 * The selection of a timeline panel: the task that is selected in it.
 */
public class TaskSelection {
	public BaseTask node;

	public TaskSelection() {
	}

	public TaskSelection(BaseTask node) {
		this.node = node;
	}
}
