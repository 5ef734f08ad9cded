/*
 * Holds the per-frame data as public mutable fields: image sizes, coordinate, colour and sort
 * arrays, an origin, two images, a validity mask, a scale and a list of segment points, with no
 * logic of its own.
 */
package unnamed;

import geometry.Point4Float;
import java.awt.image.BufferedImage;
import java.util.List;

public class FrameData {
    public int width;
    public int height;
    public int[] xValues;
    public int[] yValues;
    public int depth;
    public int stride;
    public byte[] redBytes;
    public byte[] greenBytes;
    public int[] blueValues;
    public int[] alphaValues;
    public int[] sortKeys;
    public int[] sortOrder;
    public int originX;
    public int originY;
    public BufferedImage previewImage;
    public boolean[] validMask;
    public double scale;
    public BufferedImage outputImage;
    public List<Point4Float> segments;
}
