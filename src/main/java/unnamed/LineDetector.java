/*
 * Finds straight lines among the pure-black pixels of an image and returns each line as a list of
 * pixel indices. detectLines scans the image into indices. groupCollinear then repeatedly runs a
 * RANSAC search over the pixels not yet claimed and removes each found line's pixels. mergeLines
 * finally joins lines with similar angles that touch. Pixels are encoded as single ints by
 * ContourTracer.toIndex using the image width, so that same width must be passed to every method
 * that decodes them. main draws test segments with renderLines and logs what is detected.
 */
package unnamed;

import annotations2.NotNull;

import geometry.MutablePoint2i;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javafx.util.Pair;

public class LineDetector {

    /**
     * A line needs at least this many inliers to be kept, and the search stops once fewer pixels
     * than this remain.
     */
    private static final int minLinePoints = 5;

    /**
     * Pixel distance below which two lines count as touching in isNearLine.
     */
    private static final double mergeDistance = 3.0;

    /**
     * Largest difference in degrees between two lines' angles for mergeLines to join them.
     */
    private static final double maxAngleDiff = 10.0;

    /**
     * Number of random point pairs tried per line search.
     */
    private static final int ransacIterations = 100;

    /**
     * Largest vertical gap, in pixels, between a point and the candidate line for the point to
     * count as an inlier.
     */
    private static final double inlierTolerance = 2.0;

    private static int[] cache;

    /**
     * Log messages, decoded from packed strings when the class is loaded.
     */
    private static final String[] logMessages;

    static {
        // Each part is XOR-ed character by character with the key combined with a mask that
        // repeats every seven positions. The character after each part gives the next part's
        // length. Once the first block is used up, a second block is processed with its own key
        // and starting length.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setCache(null);
        char partLength = '\u001e';
        int offset = -1;
        int key = 115;
        boolean secondPart = false;
        // When the packed block is empty, the loop is skipped and all nine slots are filled with
        // empty strings, so indexing logMessages never yields null.
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            String part = packed.substring(++offset, offset + partLength);
            char[] chars = part.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();

            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Continue with the second packed block
            packed = "";
            packedLength = packed.length();
            partLength = '6';
            offset = -1;
            key = 116;
            secondPart = true;
        }
        logMessages = decoded;
    }

    /**
     * The image width is passed on so the later steps can turn indices back into x and y.
     */
    public static List<List<Integer>> detectLines(BufferedImage image) {
        List<Integer> blackPixels = collectBlackPixels(image);
        return blackPixels != null ? groupCollinear(blackPixels, image.getWidth()) : null;
    }

    /**
     * Works on a copy, so the caller's list is not changed. Each pass claims one line's pixels, so
     * a pixel shared by two lines, such as a crossing point, belongs only to the line found first.
     */
    public static List<List<Integer>> groupCollinear(@NotNull List<Integer> blackPixels, int width) {
        List<Integer> remainingPixels = new ArrayList<>(blackPixels);
        List<List<Integer>> lines = new ArrayList<>();

        // RANSAC: repeatedly take the best line and remove its pixels
        while (!remainingPixels.isEmpty()) {
            List<Integer> linePixels = findBestInliers(remainingPixels, width);

            // The first search that finds fewer than minLinePoints inliers ends the loop, even if
            // more pixels remain.
            if (linePixels.size() < minLinePoints) {
                break;
            }

            Log.LOG.debug(logMessages[6] + linePixels.size());
            lines.add(new ArrayList<>(linePixels));
            Log.LOG.debug(logMessages[3] + lines.size());
            if (lines.size() == 19) {
                DebugFlags.lineLimitReached();
            }

            // A HashSet makes each membership test constant time; the kept pixels stay in their
            // original raster order.
            List<Integer> tempList = new ArrayList<>();
            Set<Integer> linePixelSet = new HashSet<>(linePixels);
            for (Integer p : remainingPixels) {
                if (!linePixelSet.contains(p)) {
                    tempList.add(p);
                }
            }
            Log.LOG.debug(logMessages[7]);
            remainingPixels = tempList;

            // If this check throws, the exception is printed and the loop goes on to the next
            // pass.
            try {
                if (CollectionUtil.isEmpty(linePixels) || remainingPixels.size() < minLinePoints) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.LOG.debug(logMessages[0]);
        // Merge similar lines
        return mergeLines(lines, width);
    }

    /**
     * Scans row by row, so indices come out in raster order; only pixels whose RGB bits are all
     * zero count, whatever their alpha.
     */
    private static List<Integer> collectBlackPixels(BufferedImage image) {
        List<Integer> blackPixels = new ArrayList<>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0) { // black pixel, alpha ignored
                    blackPixels.add(ContourTracer.toIndex(x, y, image.getWidth()));
                }
            }
        }
        return blackPixels;
    }

    /**
     * Finds the largest set of points lying on one line, using RANSAC.
     *
     * @param points pixel indices to search.
     * @return Inliers of the best line.
     */
    private static List<Integer> findBestInliers(List<Integer> points, int imageWidth) {
        // The fixed seed makes each call draw the same index sequence for a list of a given size,
        // so results are repeatable.
        Random rand = new Random(0);
        List<Integer> bestInliers = new ArrayList<>();

        for (int i = 0; i < ransacIterations; i++) {
            // pick two random points
            int p1 = points.get(rand.nextInt(points.size()));
            int p2 = points.get(rand.nextInt(points.size()));

            // Pairs that pick the same pixel are skipped, but they still use up one of the
            // iterations.
            if (p1 != p2) {

                // Line parameters: y = mx + b
                double dx = (ContourTracer.getX(p2, imageWidth) - ContourTracer.getX(p1, imageWidth)) + 1e-6; // Prevent division by zero
                double m = (ContourTracer.getY(p2, imageWidth) - ContourTracer.getY(p1, imageWidth)) / dx;
                double b = ContourTracer.getY(p1, imageWidth) - m * ContourTracer.getX(p1, imageWidth);

                // collect the points close to the line
                List<Integer> inliers = new ArrayList<>();
                for (Integer p : points) {
                    // Residual is measured vertically, not perpendicular to the line. For example,
                    // the pair (0,0),(10,5) gives m≈0.5 and b≈0, and the point (4,3) has residual
                    // |2−3|=1, below 2, so it is an inlier.
                    double dist = Math.abs((m * ContourTracer.getX(p, imageWidth) + b) - ContourTracer.getY(p, imageWidth));
                    if (dist < inlierTolerance) {
                        inliers.add(p);
                    }
                }

                // keep the model with the most inliers
                if (inliers.size() > bestInliers.size()) {
                    bestInliers = inliers;
                }
            }
        }

        return bestInliers;
    }

    /**
     * Returns the angle of a line in degrees, from its first to its last point.
     */
    private static double lineAngle(List<Integer> line, int imageWidth) {
        // Uses only the first and last points, which by raster order are the topmost and
        // bottommost pixels. atan2 gives degrees in (−180, 180].
        Integer p1 = line.get(0);
        Integer p2 = line.get(line.size() - 1);
        int dx = ContourTracer.getX(p2, imageWidth) - ContourTracer.getX(p1, imageWidth);
        int dy = ContourTracer.getY(p2, imageWidth) - ContourTracer.getY(p1, imageWidth);
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Merges lines that lie close to each other and have similar angles.
     *
     * @param lines lines, each a list of pixel indices.
     * @return the merged lines.
     */
    private static List<List<Integer>> mergeLines(List<List<Integer>> lines, int imageWidth) {
        // Greedy merge: each unmerged line absorbs every later line that passes both checks, and
        // absorbed lines are never revisited.
        List<List<Integer>> mergedLines = new ArrayList<>();
        boolean[] merged = new boolean[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            if (!merged[i]) {

                List<Integer> currentLine = new ArrayList<>(lines.get(i));
                // The angle is taken from the original line i and is not recomputed as lines are
                // added. The nearness test, by contrast, uses the growing currentLine.
                double angle1 = lineAngle(lines.get(i), imageWidth);

                for (int j = i + 1; j < lines.size(); j++) {
                    if (!merged[j] && Math.abs(angle1 - lineAngle(lines.get(j), imageWidth)) < maxAngleDiff // angle difference check
                            && isNearLine(currentLine, lines.get(j), imageWidth)) {

                        currentLine.addAll(lines.get(j));
                        merged[j] = true;
                    }
                }

                mergedLines.add(currentLine);
                merged[i] = true;
            }
        }

        return mergedLines;
    }

    /**
     * Checks whether any point of the first line is closer than mergeDistance
     * to any point of the second line.
     */
    private static boolean isNearLine(List<Integer> line1, List<Integer> line2, int imageWidth) {
        // Compares every pair of points, so the cost is the product of the two sizes; it returns
        // on the first close pair.
        for (Integer p1 : line1) {
            for (Integer p2 : line2) {
                if (ContourTracer.distance(p1, p2, imageWidth) < mergeDistance) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void main(String[] args) {
        final int width = 1000, height = 1000;

        // All six segments pass through (500,500), so they share pixels at the centre.
        List<Pair<MutablePoint2i, MutablePoint2i>> lines = new ArrayList<>();
        lines.add(new Pair<>(new MutablePoint2i(100, 500), new MutablePoint2i(900, 500)));
        lines.add(new Pair<>(new MutablePoint2i(100, 100), new MutablePoint2i(900, 900)));
        lines.add(new Pair<>(new MutablePoint2i(300, 100), new MutablePoint2i(700, 900)));
        lines.add(new Pair<>(new MutablePoint2i(400, 100), new MutablePoint2i(600, 900)));
        lines.add(new Pair<>(new MutablePoint2i(100, 300), new MutablePoint2i(900, 700)));
        lines.add(new Pair<>(new MutablePoint2i(100, 400), new MutablePoint2i(900, 600)));

        BufferedImage image = renderLines(width, height, lines);
        List<List<Integer>> result = detectLines(image);
        Log.LOG.debug(logMessages[1]);
        for (int i = 0; i < result.size(); i++) {
            List<MutablePoint2i> l = new ArrayList<>();
            for (Integer i2 : result.get(i)) {
                l.add(new MutablePoint2i(ContourTracer.getX(i2, width), ContourTracer.getY(i2, width)));
            }
            Segment2 segment2 = new Segment2(l);
            // Logs each line's number and pixel count, followed by the two value lists taken from
            // a Segment2 built from its points.
            Log.LOG.debug(logMessages[4] + (i + 1) + logMessages[8] + result.get(i).size() + logMessages[5]
                    + CollectionUtil.join(" ", segment2.getFirstValues()) + logMessages[2] + CollectionUtil.join(" ", segment2.getSecondValues()));
        }
    }

    private static BufferedImage renderLines(int width, int height, @NotNull List<Pair<MutablePoint2i, MutablePoint2i>> lines) {
        // TYPE_INT_RGB has no alpha, so painted pixels read back as exact white or black for
        // collectBlackPixels.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                image.setRGB(j, i, 0xFFFFFF);
            }
        }
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        // Segments are drawn with the default one-pixel stroke, so each rendered line is about one
        // pixel thick.
        g2d.setPaint(Color.BLACK);
        for (Pair<MutablePoint2i, MutablePoint2i> pair : lines) {
            MutablePoint2i p1 = pair.getKey(), p2 = pair.getValue();
            g2d.drawLine(p1.x, p1.y, p2.x, p2.y);
        }
        // Releases the graphics context once drawing is done; the image keeps what was drawn.
        g2d.dispose();
        return image;
    }

    public static void setCache(int[] i) {
        (cache) = i;
    }

    public static int[] getCache() {
        return cache;
    }

}
