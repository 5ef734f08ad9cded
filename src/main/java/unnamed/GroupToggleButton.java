/*
 * Toggle button bound to one annotation tool type; a click clears finished annotations, then
 * selects its tool, or, when that tool was already current, clears the whole group's selection.
 */
package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

public class GroupToggleButton extends JToggleButton {
	private AnnotationType toolType;

	public GroupToggleButton(String label, final ScreenshotDialog owner, final ButtonGroup bg, final AnnotationType toolType) {
		super(label);
		this.toolType = toolType;
		
		addActionListener(e -> {
            final AnnotationType savedType = owner.getCurrentToolType();
            final String eid = AnnotationType.currentEditId();
            owner.removeFinished();
            // The current tool and edit id are read before removeFinished, so this choice uses the
            // state from before the click; the same tool is reselected only while an edit id is
            // set.
            if (savedType == toolType) {
                bg.clearSelection();
                if (eid != null) {
                    owner.selectTool(toolType);
                }
            }
            else {
                owner.selectTool(toolType);
            }
            owner.updateControls();
        });
	}
}
