/*
 * Paints a label that, when active, draws its own box instead of or beneath the icon. When not
 * pressed, or when DraggableTreeTable.getCurrentName() is null, it draws a light-gray box with an
 * inner fill; when pressed, a black box with an inner fill goes down first. When checked, a
 * light-gray and white inner square is added. The icon is drawn only if the label is inactive, or
 * checked with a null current name. Setters only store flags, so a caller must repaint to see a
 * change.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class BorderedIconLabel extends JLabel
{

	private Color fillColor = Color.GRAY;
	private int width = 14;
	private int height = 14;
	private int x = 0;
	private int y = 0;
	private boolean isActive = false;
	private boolean pressed = false;
	private boolean isChecked = false;

	public BorderedIconLabel(final DecoratedCellRenderer decoratedCellRenderer, ImageIcon icon)
	{
		super(icon);
	}

	public void paint(Graphics g)
	{
		String filter = (DraggableTreeTable.getCurrentName());
		if (this.isActive)
		{
			if (this.pressed)
			{
				g.setColor(Color.BLACK);
				g.fillRect(this.x, this.y, this.width + this.x +1, this.height + 1);
				g.setColor(this.fillColor);
				int lineWeight = 1;
				g.fillRect(this.x + 1 + lineWeight, this.y + 1 + lineWeight, this.width + this.x - (2 + lineWeight), this.height - (2 + lineWeight));
			}
			// When pressed and the name is null, both blocks run and this one paints over the
			// black box.
			if (!this.pressed || filter == null)
			{
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(this.x+1, this.y, this.width + this.x - 1, this.height );
				g.setColor(this.fillColor);
				int lineWeight = 2;
				g.fillRect(this.x + lineWeight, this.y + 1, this.width + this.x - 3, this.height - 2);
			}
			// An active, unchecked label returns here, so its icon is never painted.
			if (!this.isChecked)
			{
				return;
			}
			// With the default 14 by 14 size, padding and offset are both 14/4+1 = 4, giving a 6
			// by 6 gray square at (4,4) and a 5 by 5 white square at (5,5).
			int padding = this.width / 4 + 1;
			int headerlabelOffset = this.height / 4 + 1;
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(this.x  + padding, this.y + headerlabelOffset, this.width + this.x - 2*padding, this.height - 2*headerlabelOffset);
			g.setColor(Color.WHITE);
			g.fillRect(this.x + padding + 1, this.y + headerlabelOffset + 1,  this.width + this.x - (2* padding + 1 ), this.height - (2* headerlabelOffset + 1 ));
			if(filter != null) return;
		}
		super.paint(g);	
	}

	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public void setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;

	}
}
