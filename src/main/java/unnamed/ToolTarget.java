package unnamed;

/**
 * A tool that can be the target of the selection: it works on a scene (a campaign node), which becomes the current
 * scene when the tool is selected.
 */
public interface ToolTarget extends AxisSpec {

	/** The scene the tool works on. */
	CampaignItem getScene();
}
