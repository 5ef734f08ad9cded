/*
 * Static helpers that supply paints: they copy one Paint into an element's three paint fields, put
 * two paints behind a condition, and load images as ImagePaint values. Image loading goes through
 * ContentLoader with a chosen Factory strategy. When no image comes back, it logs an error and
 * uses a placeholder image, then scales to a requested height.
 */
package graphics.shape;

import app.image.Factory;
import app.image.ImageHandle;
import app.image.LocationType;
import app.image.ContentLoader;
import app.image.Validator;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import unnamed.AppLogger;
import unnamed.ImageUtil;

public class PaintUtils {

    /**
     * Colour with every channel and alpha set to zero, so it draws nothing; ConditionalPaint
     * passes it to firstNonNull next to the chosen paint.
     */
    static final Paint TRANSPARENT;
    private static final String IMAGE_ERROR;

    static {
        String s = "";
		char ch[] = s.toCharArray();
        int i = 0;
		if (ch.length > 0) do {
            // Each character is XOR-ed with 2 and with the seven-step key from xor below.
            ch[i] ^= 2 ^ xor(i);
            i++;
        } while (i < ch.length);

        IMAGE_ERROR = new String(ch).intern();
        TRANSPARENT = new Color(0x0, true);
    }

    private static int xor(int i) {
        switch(i % 7) {
            case 0:
                return 7;
            case 1:
                return 76;
            case 2:
                return 55;
            case 3:
                return 65;
            case 4:
                return 57;
            case 5:
                return 3;
            default:
                return 69;
        }
    }

    private PaintUtils() {}

    /**
     * The same Paint instance goes into all three fields, so a ConditionalPaint passed here is
     * shared and resolved separately wherever each field is used.
     */
    public static void setPaints(Element2 anElement2D, Paint aPaint) {
        setPrimaryPaint(anElement2D, aPaint);
        setSecondaryPaint(anElement2D, aPaint);
        setTertiaryPaint(anElement2D, aPaint);
    }

    public static void setPrimaryPaint(Element2 anElement, Paint aPaint) {
        anElement.greenPaint = (aPaint);
    }

    public static void setSecondaryPaint(Element2 anElement, Paint aPaint) {
        anElement.bluePaint = (aPaint);
    }

    public static void setTertiaryPaint(Element2 anElement, Paint aPaint) {
        anElement.yellowPaint = (aPaint);
    }

    public static Paint conditional(Paint trueResult, Paint falseResult, BooleanSupplier condition) {
        return new ConditionalPaint(condition, falseResult, trueResult);
    }

    public static ImagePaint loadImage(Path aPath, int anImageHeight, Object relatedObject) {
        return loadImageFrom(aPath, LocationType.APP_PACKAGE, anImageHeight, relatedObject);
    }

    /**
     * relatedObject is attached as an observer through Validator.weakRef; aResource must be
     * non-null whenever loading fails, because its toString is written to the log.
     */
    public static <T> ImagePaint loadImageFrom(T aResource, Factory<T> aStrategy, int anImageHeight, Object relatedObject) {
        BufferedImage image = ContentLoader.load(aStrategy, aResource)
            .addObserver(Validator.weakRef(relatedObject))
            .getImage();

        if (image == null) {
            AppLogger.LOG.error(IMAGE_ERROR, aResource.toString());
            image = ImageHandle.placeholder().getImage();
        }
        // A height of 0 keeps the image's own size; any other value, negative included, goes to
        // ImageUtil.scaleToHeight, and this applies to the placeholder as well.
        if (anImageHeight != 0)
            image = ImageUtil.scaleToHeight(image, anImageHeight);

        return new ImagePaint(image);
    }

}
