package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The panel of a camera shot's position fields; enabling or disabling it does the same to its
 * fields.
 */
class PositionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	final CameraSettingsDialog owner;

	PositionPanel(CameraSettingsDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Component child : getComponents())
		{
			child.setEnabled(enabled);
		}
	}
}
