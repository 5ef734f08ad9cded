/*
 * Overlay shown at the mouse in every hovered viewport, whose getImage returns its own field and
 * so bypasses the inherited default fallback.
 */
package unnamed;

import java.awt.Image;

public class SimpleImageOverlay extends FilteredOverlay
{
	private Image currentImage;
	
	public SimpleImageOverlay(Image image)
	{
		setImage(image);
	}
	
	@Override
	protected Image defaultImage()
	{
		return getImage();
	}

	@Override
	public Image getImage()
	{
		return currentImage;
	}
	
	public void setImage(Image image)
	{
		currentImage = image;
	}

}
