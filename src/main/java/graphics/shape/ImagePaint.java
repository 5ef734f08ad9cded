/*
 * Carries a fixed BufferedImage as a Paint and reports the image's own transparency and size. It
 * cannot produce a PaintContext because createContext always throws, so drawing code must take the
 * image out through getImage and draw it directly instead of letting Graphics2D fill with it.
 */
package graphics.shape;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public final class ImagePaint implements Paint {
    private final BufferedImage image;
    private static final String UNSUPPORTED_MESSAGE;
    

    static {
        // Builds the exception message by XOR-ing each character with 126 and with a position key
        // from xor that repeats every seven characters.
        String s = "";
		char ch[] = s.toCharArray();
        int i = 0;
		if (ch.length > 0) do {
            ch[i] ^= 126 ^ xor(i);
            i++;
        } while (i < ch.length);

        UNSUPPORTED_MESSAGE = new String(ch).intern();
    }

    /**
     * Returns the key for position i, cycling through seven fixed values by i modulo 7.
     */
    private static int xor(int i) {
        switch(i % 7) {
            case 0:
                return 85;
            case 1:
                return 16;
            case 2:
                return 86;
            case 3:
                return 15;
            case 4:
                return 120;
            case 5:
                return 43;
            default:
                return 89;
        }
    }

    /**
     * Stores the image as given; every accessor dereferences it, so a null image fails on first
     * use.
     */
    ImagePaint(BufferedImage anImage) {
        image = anImage;
    }

    @Override
    public int getTransparency() {
        return image.getTransparency();
    }

    @Override
    public PaintContext createContext(ColorModel colorModel, Rectangle rectangle, Rectangle2D rectangle2D, AffineTransform affineTransform, RenderingHints renderingHints) {
        throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public BufferedImage getImage() {
        return image;
    }

}
