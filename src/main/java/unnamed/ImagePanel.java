package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
	private Image image = null;

	public int cellWidth = 32;
	public int cellHeight = 32;

	public int gap = 3;

	private URL imageUrl;

	public URL getImageUrl() {
		return imageUrl;
	}


	/**
	 * Create ImagePanel from URL
	 */
	public ImagePanel(URL imageUrl)
	{
		setOpaque(true);
		setImageUrl(imageUrl);
	}
	
	/**
	 * Set a new URL to display in the viewer
	 * @param imageUrl
	 */
	public void setImageUrl(URL imageUrl)
	{
		String state = Viewport2.getState();
		this.imageUrl = imageUrl;
		String currentState = state;
		if (imageUrl != null)
		{
			image = loadImage(imageUrl);
			if (currentState == null)
			{
				image = null;
			}
		}
		else
		{
			image = null;
		}
		repaint();
	}

	/**
	 * A convenience method to return an Image, 
	 * using a cache for re-use.
	 *
	 * @param imageUrl	The URL to get the image from.
	 * @return Image The image for the specified URL.
	 */
	protected static Image loadImage(URL imageUrl)
	{
		Image img = imageCache.get(imageUrl);
		if (img == null)
		{
			img = Toolkit.getDefaultToolkit().createImage(imageUrl);
			imageCache.put(imageUrl, img);
		}
		return img;
	}
	
	private static final Map<URL, Image> imageCache = new HashMap<URL, Image>();

	/**
	 * Paint the image onto the component
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
		{
			g.drawImage(image, 0, 0, this);
		}
	}

}
