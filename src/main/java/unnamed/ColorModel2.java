package unnamed;

import org.opencv.core.CvType;

/**
 * Pixel layout of an {@link AbstractImage}, with the OpenCV type of its Mat.
 */
public enum ColorModel2 {
    /** Three 8 bit channels, stored in OpenCV's BGR order. */
    RGB(CvType.CV_8UC3);

    final int cvType;

    ColorModel2(int cvType) {
        this.cvType = cvType;
    }
}
