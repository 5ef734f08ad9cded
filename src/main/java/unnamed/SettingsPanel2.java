package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The content of a camera shot's settings dialog: the sections the flags name (as
 * {@link BaseFrame}'s flags do), top to bottom: the shot's name and position, the key editor, and
 * the table of the keys.
 */
class SettingsPanel2 extends JPanel
{
	private static final long serialVersionUID = 1L;

	static final byte FLAG_POSITION = 0x01;
	static final byte FLAG_EDITOR = 0x02;
	static final byte FLAG_TABLE = 0x04;

	final CameraSettingsDialog owner;

	SettingsPanel2(CameraSettingsDialog owner, byte flags)
	{
		this.owner = owner;
		setLayout(new MigLayout("", "", ""));
		if ((flags & FLAG_POSITION) != 0)
		{
			JPanel positionSection = new JPanel();
			add(positionSection, "wrap");
			owner.buildPositionSection(positionSection);
		}
		if ((flags & FLAG_EDITOR) != 0)
		{
			JPanel editorSection = new JPanel(new MigLayout("", "", ""));
			add(editorSection, "wrap");
			owner.addPointEditor(editorSection, this);
		}
		if ((flags & FLAG_TABLE) != 0)
		{
			JPanel tableSection = new JPanel();
			owner.buildTable(this, tableSection);
		}
	}
}
