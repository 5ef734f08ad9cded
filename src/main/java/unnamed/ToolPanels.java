/*
 * Builds a toolbar of three ActionButtonPanel rows from tool objects, each created with the button
 * size and the list for its row, then keeps the rows enabled only while the host does not lock
 * input. initialize must run before the constructor adds the listener, since updateToolsEnabled
 * uses all three panel fields.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

public class ToolPanels extends BasePanel {
	private static final long serialVersionUID = 1L;
	
	private ActionButtonPanel firstToolPanel;
	private ActionButtonPanel secondToolPanel;
	private ActionButtonPanel thirdToolPanel;
	
	/**
	 * Constructor.
	 * 
	 * @param parent The host component.
	 * @param parentBorder The parent border.
	 */
	public ToolPanels(final ComponentHost parent, final int parentBorder) {
		super(parent, parentBorder);
		initialize();
		// Keep the tool panels' enabled state in sync with the host.
		getHost().getStateNotifier().addListener(() -> updateToolsEnabled());
	}
	
	@Override
	public final boolean initialize() {
		
		final int toolBorder = getButtonSize();
		final int panelHeight = toolBorder + 8;
		// Each cell is 8 pixels taller and then 16 wider than a button; a button size of 24 gives
		// 32 tall by 48 wide.
		final Dimension size = new Dimension(panelHeight + 16, panelHeight);
		final ArrayList firstButtons = new ArrayList<>();
		new ZoomTool(toolBorder, firstButtons);
		new PanTool(toolBorder, firstButtons);    
		new RotateTool(toolBorder, firstButtons);    
		new SnapTool(toolBorder, firstButtons);    	
		// Read once here; a nonzero value makes Settings4.applyAll run after all three rows are
		// added.
		final int buildState = BasePanel.buildState();
		new GridTool(toolBorder, firstButtons);
		new RulerTool(toolBorder, firstButtons);
		this.firstToolPanel = new ActionButtonPanel(firstButtons, size);
		add(firstToolPanel);
		final ArrayList secondButtons = new ArrayList<>();
		new LineTool(toolBorder, secondButtons);
		new ArcTool(toolBorder, secondButtons);
		new CircleTool(toolBorder, secondButtons);
		new RectTool(toolBorder, secondButtons);
		this.secondToolPanel = new ActionButtonPanel(secondButtons, size);
		add(secondToolPanel);
		final ArrayList thirdButtons = new ArrayList<>();
		new TextTool(toolBorder, thirdButtons);
		new CircleTangentTool(toolBorder, thirdButtons);
		new PipeStep(toolBorder, thirdButtons);    
		new RouteBuilderTool(toolBorder, thirdButtons);    	
		this.thirdToolPanel = new ActionButtonPanel(thirdButtons, size);
		add(thirdToolPanel);
        if (buildState != 0) {
            Settings4.applyAll(new Settings4[4]);
        }
		return true;
	}

	private void updateToolsEnabled() {
		final boolean disableTools = getHost().isInputLocked();
		this.firstToolPanel.setEnabled(!disableTools);
    	this.secondToolPanel.setEnabled(!disableTools);
    	this.thirdToolPanel.setEnabled(!disableTools);
    	
    	// Locking also cancels pending selection input; unlocking only re-enables the rows.
    	if (disableTools) {
    		SelectionManager.getInstance().cancelPendingInput(true);
    	}
	}
}
