package unnamed;

import org.opencv.core.Mat;

import geometry.Color3Float;

/**
 * An image of one colour with a one pixel border of another.
 */
public class BorderedImage extends AbstractImage {
    private final Color3Float edgeColor;
    private final Color3Float innerColor;

    public BorderedImage(int width, int height, ColorModel2 format, Color3Float edgeColor, Color3Float innerColor) {
        super(width, height, format);
        this.edgeColor = edgeColor;
        this.innerColor = innerColor;
    }

    @Override
    public Mat toMat() {
        Mat mat = super.toMat();
        mat.setTo(SolidImage.toScalar(edgeColor));
        if (width > 2 && height > 2) {
            mat.submat(1, height - 1, 1, width - 1).setTo(SolidImage.toScalar(innerColor));
        }
        return mat;
    }
}
