/*
 * Shows or hides the owner's fieldPanel inside the owner panel from a checkbox, using the static
 * label as its constraint. Afterwards the owner, its parent and its grandparent are revalidated
 * and repainted, so the size change reaches the outer layouts.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class VisibilityToggleListener2 implements ActionListener
{
	final PointEditorPanel owner;

	VisibilityToggleListener2(PointEditorPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String locale = CameraSettingsDialog.getLocaleName();
		JCheckBox c = (JCheckBox) e.getSource();

		if(!c.isSelected())
		{
			owner.remove(owner.fieldPanel);
			// When the locale name is non-null the panel is re-added right after removal, so
			// unchecking leaves it shown.
			if(null != locale) owner.add(owner.fieldPanel, label);
		}
		else owner.add(owner.fieldPanel, label);

		owner.validate();
		owner.repaint(50);

		owner.getParent().validate();
		owner.getParent().repaint(50);

		// This needs the owner to sit two containers deep; a null parent or grandparent throws.
		owner.getParent().getParent().validate();
		owner.getParent().getParent().repaint(50);
	}

	private static final String label;

	static
	{
		final char[] decode0;
		for(int i = 0, index = (decode0 = "".toCharArray()).length - 1; i <= index; i += 1)
		{
			int encodeCode;
			switch(i % 7)
			{
				case 1:
					encodeCode = 87;
					break;
				case 2:
					encodeCode = 2;
					break;
				case 3:
					encodeCode = 103;
					break;
				case 4:
					encodeCode = 69;
					break;
				case 5:
					encodeCode = 17;
					break;
				case 6:
					encodeCode = 117;
					break;
				default:
					encodeCode = 32;
					break;
			}
			// Each char is XOR-ed with a key chosen by i mod 7, then with 85.
			decode0[i] = (char) (decode0[i] ^ encodeCode ^ 85);
		}
		label = (new String(decode0)).intern();
	}
}
