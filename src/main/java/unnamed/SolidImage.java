package unnamed;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;

import geometry.Color3Float;

/**
 * An image of one colour.
 */
public class SolidImage extends AbstractImage {
    private final Color3Float color;

    public SolidImage(int width, int height, ColorModel2 format, Color3Float color) {
        super(width, height, format);
        this.color = color;
    }

    /** An image of the size and format of the given one, in the given colour. */
    public SolidImage(AbstractImage image, Color3Float color) {
        this(image.width, image.height, image.format, color);
    }

    @Override
    public Mat toMat() {
        Mat mat = super.toMat();
        mat.setTo(toScalar(color));
        return mat;
    }

    /** The colour as an 8 bit BGR scalar. */
    static Scalar toScalar(Color3Float color) {
        return new Scalar(255.0 * color.z, 255.0 * color.y, 255.0 * color.x);
    }
}
