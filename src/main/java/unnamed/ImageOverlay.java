/*
 * Base for overlays that draw one image at its natural size wherever the subclass's locate puts
 * it; a null location skips drawing. Visibility follows the enabled flag unless overridden.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

public abstract class ImageOverlay implements Renderer2
{
	private Image image;

	protected boolean enabled;

	public void setEnabled(boolean b)
	{
		enabled = b;
	}

	public ImageOverlay(Image img)
	{
		image = null;

		image = img;

		enabled = true;
	}

	@Override
	public boolean render(Graphics2D g2d, ViewMode horizon, Viewport2 ol2)
	{
		Point point2d = locate(ol2);

		if (point2d == null) return false;

		Image img = getImage();

		Dimension size = sizeOf(img);

		int originX = point2d.x;
		int originY = point2d.y;

		// Equal source and destination sizes copy the image unscaled with its top-left at the
		// located point; the result is false either way.
		g2d.drawImage(img, originX, originY, originX + size.width, originY + size.height, 0, 0, size.width, size.height, null);

		return false;
	}

	protected static Dimension sizeOf(Image img)
	{
		return img != null ? new Dimension(img.getWidth(null), img.getHeight(null)) : new Dimension(0, 0);
	}

	@Override
	public boolean isVisibleIn(Viewport2 view2)
	{
		return enabled;
	}

	protected abstract Point locate(Viewport2 view2);

	protected Image getImage()
	{
		return image;
	}

	protected void replaceImage(Image newImage)
	{
		image = newImage;
	}

}
