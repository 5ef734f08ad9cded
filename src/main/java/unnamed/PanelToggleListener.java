/*
 * Shows or hides the owner's positionPanel inside a container from a checkbox. Unchecking removes
 * the panel and checking adds it with the static label as its constraint. Afterwards the container
 * and its parent are revalidated and repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class PanelToggleListener implements ActionListener
{
	private final JPanel container;
	final CameraSettingsDialog owner;

	PanelToggleListener(CameraSettingsDialog owner, JPanel container)
	{
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String locale = CameraSettingsDialog.getLocaleName();
		JCheckBox c = (JCheckBox) e.getSource();

		if(!c.isSelected())
		{
			container.remove(owner.positionPanel);
			// When locale is non-null the panel is added straight back after removal, so
			// unchecking leaves it in place.
			if(null != locale) container.add(owner.positionPanel, label);
		}
		else container.add(owner.positionPanel, label);

		container.validate();
		// repaint(50) asks for a repaint within 50 ms.
		container.repaint(50);

		// The parent is revalidated too, so its layout adapts to the container's new size; it must
		// not be null.
		container.getParent().validate();
		container.getParent().repaint(50);
	}

	private static final String label;

	/**
	 * Builds label by XOR-ing each char of a literal with a key picked by index mod 7, then with
	 * 89.
	 */
	static
	{
		final char[] decode0;
		for(int i = 0, index = (decode0 = "".toCharArray()).length - 1; i <= index; i += 1)
		{
			int encodeCode;
			switch(i % 7)
			{
				case 1:
					encodeCode = 43;
					break;
				case 2:
					encodeCode = 90;
					break;
				case 3:
					encodeCode = 46;
					break;
				case 4:
					encodeCode = 78;
					break;
				case 5:
					encodeCode = 62;
					break;
				case 6:
					encodeCode = 31;
					break;
				default:
					encodeCode = 94;
					break;
			}
			// For example, index 1 is XOR-ed with 43 and then 89.
			decode0[i] = (char) (decode0[i] ^ encodeCode ^ 89);
		}
		label = (new String(decode0)).intern();
	}
}
