package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The task of a track that sets the settings of its elements: each element takes its own settings
 * (the common ones, {@code limits}, when it has none) and is built again; an element that can't take
 * them is reported under the task's group name.
 */
class ItemImpl extends ProgressTask {

	private final String name;
	private final List<Layer> nodes;
	private final List<PropertyStore> infos;
	private final String groupName;
	private final PropertyStore limits;
	private final GroupedLog errorHandler;

	ItemImpl(ProgressPanel pane, String name, List<Layer> nodes, List<PropertyStore> infos, String groupName,
			PropertyStore limits, GroupedLog errorHandler) {
		super(pane);
		this.name = name;
		this.nodes = nodes != null ? nodes : new ArrayList<>();
		this.infos = infos != null ? infos : new ArrayList<>();
		this.groupName = groupName;
		this.limits = limits;
		this.errorHandler = errorHandler;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		int failures = 0;
		int count = nodes.size();
		for (int i = 0; i < count; i++) {
			Layer node = nodes.get(i);
			PropertyStore info = i < infos.size() ? infos.get(i) : null;
			try {
				node.applySettings(info != null ? info : limits, true);
			} catch (RuntimeException e) {
				failures++;
				report(node.getName() + ' ' + e);
			}
			updateProgress(100f * (i + 1) / Math.max(1, count));
		}
		return failures == 0 ? 0 : 1;
	}

	private void report(String message) {
		if (errorHandler != null) {
			errorHandler.addEntry(groupName != null ? groupName : "", message);
		}
	}
}
