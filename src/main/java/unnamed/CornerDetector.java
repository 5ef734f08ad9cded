/*
 * Finds Harris corners in a grayscale pixel array and renders them as crosses. detectCorners
 * builds Gaussian-weighted gradient products per pixel (ixx, iyy, ixy), turns them into a
 * log-scaled response map, keeps strict 3x3 local maxima above a small floor, then drops each
 * corner that has an equal or stronger neighbour within a distance threshold. drawCorners combines
 * the surviving corners with the original pixels into a dimmed image marked with bright crosses.
 * main loads an image, shrinks it so neither side exceeds 8192, converts it to gray, runs both
 * steps and writes the result beside the input.
 */
package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Harris corner detector using Gaussian structure tensor, response map, non-maximum suppression,
 * and spatial filtering for feature extraction.
 */
public class CornerDetector {
    /**
     * Gray values in row-major order, so pixel (x, y) sits at x + y * width; the same indexing is
     * used by every flat array here.
     */
    private int[] pixels;
    /**
     * Eight console strings, filled once by the static initializer and read by index in main and
     * detectCorners.
     */
    private static final String[] messages;
    int width;
    /**
     * Not cleared between calls, so corners from an earlier detectCorners call stay and go through
     * the spatial filter again.
     */
    List<Segment3> corners = new ArrayList<>();
    int height;
    /**
     * Smoothed gradient products per pixel; only valid after computeStructureTensor has run, which
     * cornerResponse relies on.
     */
    private float[] ixx, iyy, ixy;

    /** Decodes the message table in two passes with different keys. */
    static {
        String[] decoded = new String[8];
        int count = 0;
        setBuffer(new int[3]);
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 16;
        int position = -1;
        int key = 88;
        boolean secondTable = false;
        // Each segment's characters are XORed with key ^ mask, the mask cycling through seven
        // values by position; the character after a segment gives the next segment's length, and
        // after the first table the loop restarts once with a new key and start length.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            packed = "";
            packedLength = "".length();
            segmentLength = 10;
            position = -1;
            key = 62;
        }
        messages = decoded;
    }

    public CornerDetector(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.height = height;
        this.width = width;
    }

    /** Gaussian value */
    private double gaussian(double x, double y, double sigma) {
        double sigma2 = sigma * sigma;
        return 1.0 / (2.0 * Math.PI * sigma2) * Math.exp(-(x * x + y * y) / (2.0 * sigma2));
    }

    /** Sobel-like gradient */
    private float[] gradient(int x, int y) {
        // Neighbours are clamped to the image edge, so border pixels reuse their own row or column
        // instead of reading outside the array.
        int x1 = x - 1, x2 = x, x3 = x + 1;
        int y1 = y - 1, y2 = y, y3 = y + 1;

        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        if (x3 >= width) x3 = width - 1;
        if (y3 >= height) y3 = height - 1;

        int p11 = pixels[x1 + y1 * width], p12 = pixels[x2 + y1 * width], p13 = pixels[x3 + y1 * width];
        int p21 = pixels[x1 + y2 * width], p23 = pixels[x3 + y2 * width];
        int p31 = pixels[x1 + y3 * width], p32 = pixels[x2 + y3 * width], p33 = pixels[x3 + y3 * width];

        // The weights sum to 4 on each side, so for values in 0..255 a full 0-to-255 step across
        // the column gives 4 * 255 / 1020 = 1.
        float gx = (p13 + 2 * p23 + p33 - (p11 + 2 * p21 + p31)) / 1020.0f;
        float gy = (p31 + 2 * p32 + p33 - (p11 + 2 * p12 + p13)) / 1020.0f;
        return new float[]{gx, gy};
    }

    /** Structure tensor computation */
    private void computeStructureTensor(double sigma) {
        ixx = new float[width * height];
        iyy = new float[width * height];
        ixy = new float[width * height];
        // Indexed [x][y], unlike the flat row-major arrays.
        float[][][] grad = new float[width][height][];

        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                grad[x][y] = gradient(x, y);

        // The window radius is twice sigma, truncated: sigma 1.2 gives (int) 2.4 = 2, a 5x5
        // kernel; the kernel is not normalised.
        int kSize = (int)(2 * sigma);
        float[][] kernel = new float[2 * kSize + 1][2 * kSize + 1];
        for (int dx = -kSize; dx <= kSize; dx++)
            for (int dy = -kSize; dy <= kSize; dy++)
                kernel[dx + kSize][dy + kSize] = (float)gaussian(dx, dy, sigma);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int idx = x + y * width;
                for (int dy = -kSize; dy <= kSize; dy++) {
                    for (int dx = -kSize; dx <= kSize; dx++) {
                        int nx = x + dx, ny = y + dy;
                        // Neighbours outside the image are skipped, so border sums collect fewer
                        // terms than interior ones.
                        if (nx >= 0 && nx < width && ny >= 0 && ny < height) {
                            double w = kernel[dx + kSize][dy + kSize];
                            ixx[idx] += w * grad[nx][ny][0] * grad[nx][ny][0];
                            iyy[idx] += w * grad[nx][ny][1] * grad[nx][ny][1];
                            ixy[idx] += w * grad[nx][ny][0] * grad[nx][ny][1];
                        }
                    }
                }
            }
        }
    }

    /** Harris corner response */
    private float cornerResponse(int x, int y, float k) {
        int idx = x + y * width;
        float a = ixx[idx], b = ixy[idx], c = ixy[idx], d = iyy[idx];
        // det - k * trace^2 of the 2x2 tensor [[ixx, ixy], [ixy, iyy]]; b and c are both ixy
        // because the tensor is symmetric.
        return a * d - b * c - k * (a + d) * (a + d);
    }

    /** Local maximum check */
    private boolean isLocalMaximum(float[] response, int x, int y) {
        int[] dx = {-1, 0, 1, 1, 1, 0, -1, -1};
        int[] dy = {-1, -1, -1, 0, 1, 1, 1, 0};
        // A pixel only counts if it is strictly above all eight neighbours, so two equal peaks
        // side by side both fail; the caller keeps x and y one pixel in from every edge so these
        // indices stay in range.
        for (int i = 0; i < 8; i++) {
            if (response[x + dx[i] + (y + dy[i]) * width] >= response[x + y * width])
                return false;
        }
        return true;
    }

    /** Compute log-scaled response map */
    private float[] computeResponseMap(double k) {
        float[] responses = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = cornerResponse(x, y, (float)k);
                // Responses at or below zero stay 0 in the map.
                if (!(r <= 0)) {
                    // 255 * log base 256 of (1 + r): r = 255 maps to 255, r = 15 to 127.5.
                    float logResponse = (float)(255.0 * Math.log(1.0 + r) / Math.log(256.0));
                    responses[x + y * width] = logResponse;
                }
            }
        }
        return responses;
    }

    /** Detect corners */
    public void detectCorners(double sigma, double k, int threshold) {
        computeStructureTensor(sigma);
        float[] responses = computeResponseMap(k);
        if (getBuffer() == null) {
            Settings4.setInstances(new Settings4[1]);
        }

        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                float response = responses[x + y * width];
                // Border rows and columns are never candidates; 0.001 is the floor a log response
                // must exceed.
                if (!(response <= 0.001) && isLocalMaximum(responses, x, y)) {
                    corners.add(new Segment3(this, x, y, response));
                }
            }
        }

        System.out.println(corners.size() + messages[3]);
        // For each corner, flags it when some other not-yet-flagged corner lies within threshold
        // with weight at least as high. Example with threshold 8: A(10,10, weight 5) and B(15,10,
        // weight 7) are 5 apart, so A is flagged; B then skips the flagged A and survives. With
        // equal weights the earlier corner is flagged and the later one kept.
        boolean[] isMin = new boolean[corners.size()];
        int i = 0;
        for (Iterator iter1 = corners.iterator(); iter1.hasNext();) {
            Segment3 next = (Segment3) iter1.next();
            for (int j = 0; j < corners.size(); j++) {
                Segment3 next2 = corners.get(j);
                if (!isMin[j] && next2 != next) {
                    double dist = (next.x - next2.x) * (next.x - next2.x) + (next.y - next2.y) * (next.y - next2.y);
                    // The distance is truncated before comparing, so 8.9 counts as 8 and passes a
                    // threshold of 8.
                    if ((int) Math.sqrt(dist) <= threshold && !(next2.weight < next.weight)) {
                        isMin[i] = true;
                        break;
                    }
                }
            }
            i++;
        }

        List<Segment3> imax = new ArrayList<>();
        for (i = 0; i < corners.size(); i++)
            if (!isMin[i]) imax.add(corners.get(i));
        // Replaces the list, so only unflagged corners reach drawCorners.
        corners = imax;
        System.out.println(corners.size() + messages[1]);
    }

    /** Draw corners on dimmed grayscale image */
    public int[] drawCorners() {
        int[] buffer = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int idx = x + y * width;
                // Dims every pixel to three quarters, truncated: 200 becomes 150, which leaves the
                // 0xFF cross marks brighter than any dimmed pixel.
                int gray = (int)(pixels[idx] * 0.75);
                buffer[idx] = gray;
            }

        for (Iterator it = corners.iterator(); it.hasNext();) {
            Segment3 c = (Segment3) it.next();
            // Draws a cross with arms of three pixels each side; each arm is bounds-checked on its
            // own, so crosses near an edge are clipped rather than skipped.
            for (int o = -3; o <= 3; o++) {
                if (c.x + o >= 0 && c.x + o < width)
                    buffer[c.x + o + c.y * width] = 0xFF;
                if (c.y + o >= 0 && c.y + o < height)
                    buffer[c.x + (c.y + o) * width] = 0xFF;
            }
        }

        if (Settings4.getInstances() == null) {
            setBuffer(new int[2]);
        }
        return buffer;
    }

    public static void main(String[] args) throws java.io.IOException {
        Path file_orig = Paths.get(args[0]);
        BufferedImage image = null;
        int width, height;
        System.out.println(messages[2]);
        image = ImageUtil.readImage(file_orig);
        if (image == null) return;

        width = image.getWidth();
        height = image.getHeight();
        final int MAX_WH = 8192;
        // Scale that fits both sides into 8192: a 16384x4096 image gives min(0.5, 2.0) = 0.5 and
        // is resized to 8192x2048; smaller images keep sw >= 1 and are left alone.
        float sw = Math.min(MAX_WH / (float) width, MAX_WH / (float) height);
        if (sw < 1) {
            System.out.println(messages[4]);
            image = ImageUtil.resize(image, (int)(width * sw), (int)(height * sw));
            width = image.getWidth();
            height = image.getHeight();
        }

        System.out.println(messages[7]);
        int[] pixels = new int[width * height];
        // Color unpacks the RGB int so ImageUtil.toGray can reduce each pixel to one value stored
        // row-major.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                Color c = new Color(image.getRGB(x, y));
                pixels[x + y * width] = ImageUtil.toGray(c.getRed(), c.getGreen(), c.getBlue());
            }

        System.out.println(messages[5]);
        double sigma = 1.2;
        double k = 0.06;
        int threshold = 8;

        CornerDetector detector = new CornerDetector(pixels, width, height);
        detector.detectCorners(sigma, k, threshold);
        System.out.println(messages[0]);
        int[] gray_pixels = detector.drawCorners();

        // Image type 10 is BufferedImage.TYPE_BYTE_GRAY, a single 8-bit band, so band 0 below
        // holds each gray level.
        BufferedImage out = new BufferedImage(width, height, 10);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                out.getRaster().setSample(x, y, 0, gray_pixels[x + y * width]); // the grey level itself, not as an RGB colour
            }
        }
        // the output name is a hidden string; while it is empty, a new file in the same folder takes its place
        Path parent = file_orig.toAbsolutePath().getParent();
        ImageUtil.writeImage(out, (messages[6].isEmpty() ? java.nio.file.Files.createTempFile(parent, null, null) : parent.resolve(messages[6])).toFile());
    }

    /**
     * Static, so every detector and main share one array; the static initializer sets it, and
     * detectCorners and drawCorners consult it alongside Settings4.
     */
    private static int[] buffer;

    public static void setBuffer(int[] buffer)
    {
        CornerDetector.buffer = buffer;
    }

    public static int[] getBuffer()
    {
        return buffer;
    }
}
