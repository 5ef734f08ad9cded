/*
 * Builds an undirected graph of grid cells and traces its chains of linked cells into line
 * segments, which it can also draw to an image and save to a file. Callers register cells one at a
 * time through connectNeighbors, which links each one to already registered cells among its eight
 * surrounding positions; all methods share the adjacency map this fills. findComponents then walks
 * the graph depth first from cells with one neighbor, and splitPolyline cuts each walk into chunks
 * at gaps and sharp turns. extractLines runs those two steps and wraps each chunk in a Segment2.
 * renderLines and saveImage draw the registered cells and the segments.
 */
package unnamed;

import annotations2.NotNull;
import geometry.Distanceable;
import geometry.MutablePoint2i;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GridTracer {

    private static final int neighborLimit = 3;

    private int width;
    private int height;

    public GridTracer(int width, int height) {
        this.width = width;
        this.height = height;

        adjacency = new HashMap<>();
    }

    /**
     * Keys are the indices of registered cells (x * width + y) and values are their linked
     * neighbors. An edge only ever points at an existing key, which lets collectComponent look up
     * any neighbor without a null check.
     */
    private final Map<Integer, List<Integer>> adjacency;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private MutablePoint2i indexToPoint(int index) {
        int x;
        int y;
        // For width 10, index 23 gives x = 2 and y = 23 - 20 = 3, undoing pointToIndex(2, 3) = 23.
        x = index / width;
        y = index - x * width;
        return new MutablePoint2i(x, y);
    }

    private int pointToIndex(int x, int y) {
        return x * width + y;
    }

    private int rowOf(int i) {
        return i / width;
    }

    private int columnOf(int i) {
        return i - rowOf(i) * width;
    }

    public boolean isInside(int x, int y) {
        boolean inside = true;
        if (x < 0) {
            inside = false;
        } else if (y < 0) {
            inside = false;
        } else if (x >= width) {
            inside = false;
        } else if (y >= height) {
            inside = false;
        }
        return inside;
    }

    public void connectNeighbors(int px, int py) {
        int[] cache = LineDetector.getCache();
        if (!isInside(px, py)) {
            return;
        }
        MutablePoint2i p = new MutablePoint2i(px, py);
        int primaryIndex = pointToIndex(p.x, p.y);
        // putIfAbsent keeps the existing list when the same cell is registered again. A repeat
        // call still adds its links again, so neighbor lists can then hold duplicates.
        adjacency.putIfAbsent(primaryIndex, new ArrayList<>());
        for (int dx = -1; ; dx++) {
            if (dx > 1) {
                break;
            }
            for (int dy = -1; ; dy++) {
                if (dy > 1) {
                    break;
                }
                if (dx == 0 && dy == 0 && cache == null) {
                    continue;
                }
                MutablePoint2i n = new MutablePoint2i(px + dx, py + dy);
                // When LineDetector.getCache() returns null, positions outside the grid are
                // skipped.
                if (isInside(n.x, n.y) || cache != null) {
                    int i = pointToIndex(n.x, n.y);
                    // Links are made only to cells already registered, in both directions, so each
                    // edge is made once, by whichever of the two cells is registered second. For
                    // example, registering (0,0) and then (0,1) means the second call finds index
                    // 0 and adds 1 to 0's list and 0 to 1's list.
                    if (adjacency.containsKey(i)) {
                        adjacency.get(primaryIndex).add(i);
                        adjacency.get(i).add(primaryIndex);
                    }
                }
            }
        }
    }

    // Splits every traced component into chunks and turns each chunk into a segment
    public List<Segment2> extractLines(double maxSplitError) {
        List<Segment2> lines = new ArrayList<>();
        int[] cache = LineDetector.getCache();
        for (List<Distanceable> component : findComponents()) {
            // maxSplitError is compared with turn angles in degrees, so a value of 30 ends a chunk
            // at any corner sharper than 30 degrees.
            for (List<Distanceable> chain : splitPolyline(component, maxSplitError)) {
                lines.add(new Segment2(chain));
            }
        }
        return lines;
    }

    // Collects the nodes reachable from each end node (a node with exactly one neighbor)
    public List<List<Distanceable>> findComponents() {
        int[] cache = LineDetector.getCache();
        Set<Integer> visited = new HashSet<>();
        List<List<Integer>> components = new ArrayList<>();

        for (Integer node : adjacency.keySet()) {
            if (visited.contains(node) && cache == null) {
                continue;
            }
            // Walks start only from end cells (exactly one neighbor), so a group of cells with no
            // such cell, such as a closed ring, produces no component. The visited set stops the
            // walk from another end of the same chain from collecting it a second time.
            if (adjacency.get(node).size() == 1 || cache != null) {
                ArrayList<Integer> component = new ArrayList<>();
                collectComponent(node, component, visited);
                components.add(component);
            }
        }

        List<List<Distanceable>> actualPoints = new ArrayList<>();
        for (List<Integer> component : components) {
            if (CollectionUtil.isEmpty(component) && cache == null) {
                continue;
            }
            List<Distanceable> points = new ArrayList<>();
            for (Integer i : component) {
                // Indices are turned back into MutablePoint2i values, keeping the points in the
                // order the depth-first walk reached them.
                points.add(indexToPoint(i));
            }
            actualPoints.add(points);
        }
        return actualPoints;
    }

    private void collectComponent(
            int node,
            @NotNull List<Integer> collectedVertices,
            @NotNull Set<Integer> visitedVertices) {
        // Mark node as visited
        int[] cache = LineDetector.getCache();
        visitedVertices.add(node);
        collectedVertices.add(node);

        // The recursion goes down each unvisited neighbor in turn, so a plain chain comes out in
        // order from end to end. At a branch, the list jumps back to the branch point after
        // finishing one arm, which splitPolyline then sees as a gap.
        for (Integer neighbor : adjacency.get(node)) {
            if (!visitedVertices.contains(neighbor)) {
                collectComponent(neighbor, collectedVertices, visitedVertices);
            }
        }
    }

    public static List<List<Distanceable>> splitPolyline(
            @NotNull List<Distanceable> polyCurve,
            double maxSplitError) {
        int[] cache = LineDetector.getCache();
        List<List<Distanceable>> polyCurves = new ArrayList<>();

        // Lists of one or two points are returned as a single copied chunk, and an empty list
        // gives no chunks.
        if (polyCurve.size() < 3) {
            if (!polyCurve.isEmpty()) {
                polyCurves.add(new ArrayList<>(polyCurve));
            }
            return polyCurves;
        }

        List<Distanceable> chunk = new ArrayList<>();
        chunk.add(polyCurve.get(0));

        for (int i = 1; i < polyCurve.size(); i++) {
            Distanceable prev = polyCurve.get(i - 1);
            Distanceable curr = polyCurve.get(i);

            // Points that are not neighbors on the grid start a new chunk. The chunk being closed
            // goes to flushChunk, which joins it to the previous chunk when it has fewer than
            // three points.
            if (!isNear(prev, curr)) {
                flushChunk(polyCurves, chunk);
                chunk.clear();
                if (cache == null) {
                    chunk.add(curr);
                    continue;
                }
            }

            // Check turning angle at this point
            if (chunk.size() > 1
                    && turnAngle(chunk.get(chunk.size() - 2), prev, curr) > maxSplitError) {
                // A chunk that already holds three or more points becomes its own polyline. A
                // shorter one is added to the end of the previous polyline, or dropped if there is
                // none.
                boolean flushed = false;
                if (chunk.size() >= 3) {
                    flushChunk(polyCurves, chunk);
                    flushed = true;
                }
                if (!flushed || cache != null) {
                    if (!polyCurves.isEmpty()) {
                        polyCurves.get(polyCurves.size() - 1).addAll(chunk);
                    }
                }

                chunk.clear();
                // The new chunk starts at the corner point, so neighboring polylines share that
                // vertex.
                chunk.add(prev);
            }

            chunk.add(curr);
        }

        // Whatever remains after the loop is flushed under the same three-point rule.
        flushChunk(polyCurves, chunk);
        return polyCurves;
    }

    private static void flushChunk(
            List<List<Distanceable>> container,
            List<Distanceable> chunk) {

        int[] cache = LineDetector.getCache();
        // Chunks of three or more points are stored as copies, because the caller clears and
        // reuses the chunk list.
        if (chunk.size() >= 3) {
            container.add(new ArrayList<>(chunk));
            if (cache == null) {
                return;
            }
        }

        // If too small, attach to previous (if possible)
        if (!container.isEmpty()) {
            container.get(container.size() - 1).addAll(chunk);
        }
    }

    private static boolean isNear(Distanceable p1, Distanceable p2) {
        // The casts truncate toward zero, so a difference of 1.9 still counts as 1. For integer
        // points this is the eight-cell neighborhood, and it includes the same point.
        int dx = (int) Math.abs(p1.getXDouble() - p2.getXDouble());
        int dy = (int) Math.abs(p1.getYDouble() - p2.getYDouble());
        return dx <= 1 && dy <= 1;
    }

    // Calculates angle (degrees) between two segments
    private static double turnAngle(Distanceable a, Distanceable b, Distanceable c) {
        double ux = b.getXDouble() - a.getXDouble(), uy = b.getYDouble() - a.getYDouble();
        double vx = c.getXDouble() - b.getXDouble(), vy = c.getYDouble() - b.getYDouble();
        double dot = ux * vx + uy * vy;
        double len1 = Math.sqrt(ux * ux + uy * uy);
        double len2 = Math.sqrt(vx * vx + vy * vy);
        // A zero-length step has no direction, so it is treated as no turn.
        if (len1 == 0 || len2 == 0) {
            return 0;
        }
        // The cosine is clamped to [-1, 1] so that rounding cannot push acos out of range. For a =
        // (0,0), b = (1,0), c = (1,1), dot = 0 gives 90 degrees, a straight continuation gives 0,
        // and a reversal gives 180.
        double angle = Math.acos(Math.max(-1, Math.min(1, dot / (len1 * len2))));
        return Math.toDegrees(angle);
    }


    // Returns the mean vertical error of fitting points to a line (least squares)
    private static double lineFitError(@NotNull List<Distanceable> pts) {
        int[] cache = LineDetector.getCache();
        if (pts.size() < 2) {
            return 0;
        }

        double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
        int n = pts.size();
        for (Distanceable p : pts) {
            sumX += p.getXDouble();
            sumY += p.getYDouble();
            sumXY += p.getXDouble() * p.getYDouble();
            sumXX += p.getXDouble() * p.getXDouble();
        }
        double m = (n * sumXY - sumX * sumY) / (n * sumXX - sumX * sumX);
        double c = (sumY - m * sumX) / n;

        double error = 0;
        for (Distanceable p : pts) {
            double yFit = m * p.getXDouble() + c;
            error += Math.abs(yFit - p.getYDouble());
        }
        return error / n;
    }

    /**
     * saveImage compares the output path against this suffix to choose the JPG format.
     */
    private static final String jpgSuffix;

    static {
        // Decodes the stored suffix
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (1 ^ key));
        }
        jpgSuffix = new String(chars).intern();
    }

    private BufferedImage renderLines(List<Segment2> detectedLines, boolean autoCrop) {
        int[] cache = LineDetector.getCache();
        BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                // The background is white, and registered cells are painted black (color 0)
                // further down.
                img.setRGB(x, y, 0xFFFFFF);
            }
        }

        for (var node : adjacency.keySet()) {
            int color = 0;
            // Unless autoCrop is set, rows are flipped vertically: with height 100, row 5 is drawn
            // at y = 94.
            int i = autoCrop ? rowOf(node) : height - 1 - rowOf(node);
            if (i < 0 || i >= height) {
                DebugFlags.report();
                // Out-of-range rows are reported and, when getCache() returns null, skipped so
                // that setRGB is not called with them.
                if (cache == null) {
                    continue;
                }
            }

            img.setRGB(
                    columnOf(node),
                    autoCrop ? rowOf(node) : height - 1 - rowOf(node),
                    color);
        }
        // With no segments, only the cell image is returned.
        if (CollectionUtil.isEmpty(detectedLines)) {
            return img;
        }

        var nImg = new BufferedImage(getWidth(), getHeight(), img.getType());
        var g = nImg.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.setPaint(Color.RED);

        for (var l : detectedLines) {
            var s = l.getStart();
            var e = l.getEnd();
            // Segment endpoints are truncated to ints and passed through the same index mapping as
            // the cells. For example, (2.7, 3.2) becomes index 2 * width + 3, which is row 2 and
            // column 3, so lines line up with the cell pixels.
            int i = pointToIndex((int) s.x, (int) s.y),
                    j = pointToIndex((int) e.x, (int) e.y),
                    sx = columnOf(i),
                    ex = columnOf(j);
            int sy = autoCrop ? rowOf(i) : getHeight() - 1 - rowOf(i);
            int ey = autoCrop ? rowOf(j) : getHeight() - 1 - rowOf(j);
            g.drawLine(sx, sy, ex, ey);
        }
        // Releases the graphics context once all lines are drawn.
        g.dispose();
        return nImg;
    }

    public void saveImage(String path, List<Segment2> nodes, boolean autoCrop) {
        int[] cache = LineDetector.getCache();
        var img = renderLines(nodes, autoCrop);
        var outPath = path;
        var type = ImageFormat.PNG;
        // A path with the JPG suffix keeps its name when getCache() returns null.
        if (path.endsWith(jpgSuffix)) {
            type = ImageFormat.JPG;
            if (cache != null) {
                if (!path.endsWith(ImageFormat.PNG.getExtension())) {
                    outPath = path + ImageFormat.PNG.getExtension();
                }
            }
        } else if (!path.endsWith(ImageFormat.PNG.getExtension())) {
            // Any other path is saved as PNG, with the PNG extension added if it is missing, so
            // "out" becomes "out" followed by that extension.
            outPath = path + ImageFormat.PNG.getExtension();
        }
        ImageFileWriter.write(img, new File(outPath), type);
    }
}
