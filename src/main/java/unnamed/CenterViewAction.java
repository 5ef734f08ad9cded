/*
 * Centers the tool on the current scene. It reads the scene's stored center, saves it as the
 * owner's anchor, moves the viewport camera there, updates any listener, and then starts the tool.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jogamp.vecmath.Tuple3f;

import geometry.Point3;

class CenterViewAction extends AbstractAction {

	final ToolPanel owner;

	CenterViewAction(ToolPanel owner, String s) {
		super(s);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		CampaignItem node = SelectionManager.getInstance().getCurrentScene();
		Tuple3f center = (Tuple3f)node.getValue(CenterKey.CENTER);
		// The anchor is stored on the owner before the camera and listener calls, because both of
		// them read it.
		owner.anchor = new Point3(center);
		AppContext.getInstance().getViewport().getCamera().setPosition(owner.anchor, node.getDocument());

		if(owner.listener != null)
		{
			owner.listener.applyColor(owner.target);
			owner.listener.setStart(owner.anchor);
		}

		owner.startTool();
	}
}
