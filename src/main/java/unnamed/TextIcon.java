/*
 * Overlay that shows its text as an image of the set width and height; changing the text or size
 * drops the stored image, and defaultImage renders a fresh one from the current values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;

public class TextIcon extends FilteredOverlay
{

    private String  text;
    private int     width;
    private int     height;
    private Color   textColor=Color.BLACK;
    /**
     * Defaults are black text on a lighter red background.
     */
    private Color   backgroundColor=Color.RED.brighter();

    public TextIcon(final String text, final int width, final int height)
    {
        setText(text);
        setWidth(width);
        setHeight(height);
    }

    @Override
    protected Image defaultImage()
    {
        // Renders and stores the image first, then returns what the overlay now holds.
        this.replaceImage(Painter.renderText(getText(),getWidth(),getHeight(),getTextColor(),getBackgroundColor()));
        return this.getImage();
    }

    private Color getBackgroundColor()
    {
        return backgroundColor;
    }

    private Color getTextColor()
    {
        return textColor;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
        // Clears the stored image, which was drawn from the old text.
        replaceImage((Image)null);
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(final int width)
    {
        this.width = width;
        replaceImage((Image)null);
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(final int height)
    {
        this.height = height;
        replaceImage((Image)null);
    }

    public void setTextColor(final Color textColor)
    {
        // Unlike the text and size setters, this leaves the stored image in place.
        this.textColor = textColor;
    }

    public void setBackgroundColor(final Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }
}
