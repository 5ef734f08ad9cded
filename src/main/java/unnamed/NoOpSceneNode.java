package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * Scene node that is never compatible with a viewport and builds no branch group.
 */
class NoOpSceneNode extends FlyWalkView3D {

	private final ToolPanelModel sceneOwner;
	NoOpSceneNode(final ToolPanelModel sceneOwner, final AppContext manager,
			final PickMode pickMode,
			final boolean askForFilename, final String proposedFilename)
	{
		super(manager, pickMode, askForFilename,proposedFilename);
		this.sceneOwner = sceneOwner;
	}

	@Override
	public boolean isCompatibleWith(Viewport2 sceneNode3D)
	{
		return false;
	}

	@Override
	public BranchGroup buildBranchGroup(Viewport2 viewportView3D, BranchGroup clearBackgroundColor)
	{
		return null;
	}
}
