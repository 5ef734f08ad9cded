package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The tool bar of a {@link SceneViewer}: six toggles (grid, axes, labels, hidden items, mirrored view, locked
 * grid), four commands on the selected node (add to the timed list, refresh, reload, revert) and saving it.
 */
public class ModeToolBar {
	/** Opaque switch read by the viewers; unset (null) in normal use. */
	private static String lookupKey;

	/** The state the tool bar shows and changes: the viewer's settings and its selected node. */
	public final Model model;
	private final JToolBar toolBar = new JToolBar();
	private final List<JToggleButton> toggles = new ArrayList<>();

	public ModeToolBar(SceneViewer viewer) {
		this.model = new Model(viewer);
		toolBar.setFloatable(false);
		addToggle(new ToggleOneAction(this, ""));
		addToggle(new ToggleTwoAction(this, ""));
		addToggle(new ToggleThreeAction(this, ""));
		addToggle(new ToggleFourAction(this, ""));
		addToggle(new ToggleFiveAction(this, ""));
		addToggle(new ToggleSixAction(this, ""));
		toolBar.addSeparator();
		toolBar.add(new JButton(new ExecuteFirstAction(this, "")));
		toolBar.add(new JButton(new ExecuteSecondAction(this, "")));
		toolBar.add(new JButton(new ExecuteThirdAction(this, "")));
		toolBar.add(new JButton(new ExecuteFourthAction(this, "")));
		toolBar.addSeparator();
		toolBar.add(new JButton(new ProjectSaveAction(this, "")));
		refreshState();
	}

	public static String getLookupKey() {
		return lookupKey;
	}

	public static void setLookupKey(String key) {
		lookupKey = key;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/** Shows the model's toggle states on the toggle buttons. */
	public void refreshState() {
		boolean[] states = {model.isToggleOne(), model.isToggleTwo(), model.isToggleThree(), model.isToggleFour(),
				model.isToggleFive(), model.isToggleSix()};
		for (int i = 0; i < toggles.size(); i++) {
			toggles.get(i).setSelected(states[i]);
		}
	}

	private void addToggle(javax.swing.Action action) {
		JToggleButton toggle = new JToggleButton(action);
		toggles.add(toggle);
		toolBar.add(toggle);
	}

	/**
	 * The viewer settings and commands behind the tool bar's buttons.
	 */
	public final class Model {
		private final SceneViewer viewer;

		Model(SceneViewer viewer) {
			this.viewer = viewer;
		}

		public boolean isToggleOne() {
			return viewer.isShowGrid();
		}

		public void setToggleOne(boolean on) {
			viewer.setShowGrid(on);
		}

		/** Redraws the viewer with the grid setting. */
		public void applyToggleOne() {
			viewer.refreshView(false, false);
			refreshState();
		}

		public boolean isToggleTwo() {
			return viewer.isShowAxes();
		}

		public void setToggleTwo(boolean on) {
			viewer.setShowAxes(on);
			viewer.refreshView(false, false);
			refreshState();
		}

		public boolean isToggleThree() {
			return viewer.isShowLabels();
		}

		public void setToggleThree(boolean on) {
			viewer.setShowLabels(on);
		}

		public boolean isToggleFour() {
			return viewer.isShowHidden();
		}

		public void setToggleFour(boolean on) {
			viewer.setShowHidden(on);
		}

		public boolean isToggleFive() {
			return viewer.isMirrored();
		}

		public void setToggleFive(boolean on) {
			viewer.setMirrored(on);
		}

		public boolean isToggleSix() {
			return viewer.isGridLocked();
		}

		public void setToggleSix(boolean on) {
			viewer.setGridLocked(on);
			refreshState();
		}

		/** Redraws the viewer with the current settings, rebuilding its selection view when asked. */
		public void updateToggles(boolean rebuild) {
			viewer.refreshView(rebuild, true);
			refreshState();
		}

		/** Adds the selected node to the viewer's timed list. */
		public void executeFirst() {
			viewer.addSelectedNodeToList();
		}

		/** Refreshes the selected node. */
		public void executeSecond() {
			viewer.addSelectedNode();
		}

		/** Reloads the selected node. */
		public void executeThird() {
			viewer.removeSelectedNode();
		}

		/** Reverts the changes of the selected node. */
		public void executeFourth() {
			viewer.resetSelected();
		}

		/** Saves the changes of the selected node. */
		public void save() {
			Layer node = viewer.getSelectedNode();
			if (node != null && node.isModified()) {
				node.save(false, false);
			}
		}
	}
}
