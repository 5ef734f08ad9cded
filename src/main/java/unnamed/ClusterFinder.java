package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class ClusterFinder {
    private static final Random random = new Random();
    private static final int MIN_POINTS = 3; // Minimum points to form a line

    public static List<List<Point>> findClusters(int[][] grid) {
        int rows = grid.length, cols = grid[0].length;
        boolean[][] visited = new boolean[rows][cols];
        List<List<Point>> clusters = new ArrayList<>();

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (grid[y][x] == 1 && !visited[y][x]) {
                    List<Point> blob = new ArrayList<>();
                    floodFill(grid, visited, x, y, blob);

                    List<List<Point>> foundClusters = splitIntoClusters(blob);
                    clusters.addAll(foundClusters); // Return as list of clusters
                }
            }
        }
        return clusters;
    }

    private static void floodFill(int[][] grid, boolean[][] visited, int x, int y, List<Point> blob) {
        int rows = grid.length, cols = grid[0].length;
        Queue<Point> queue = new LinkedList<>();
        queue.add(new Point(x, y));
        visited[y][x] = true;

        while (!queue.isEmpty()) {
            Point p = queue.poll();
            blob.add(p);

            // Check 8 neighbors (horizontal, vertical, diagonal)
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dy == 0) continue;
                    int nx = p.x + dx, ny = p.y + dy;
                    if (nx >= 0 && ny >= 0 && nx < cols && ny < rows && grid[ny][nx] == 1 && !visited[ny][nx]) {
                        visited[ny][nx] = true;
                        queue.add(new Point(nx, ny));
                    }
                }
            }
        }
    }

    private static List<List<Point>> splitIntoClusters(List<Point> blob) {
        List<List<Point>> clusters = new ArrayList<>();
        while (!blob.isEmpty()) {
            List<Point> line = extractLine(blob);
            if (line.size() >= MIN_POINTS) clusters.add(line);
            else break; // No further line can be extracted
        }
        return clusters;
    }

    private static final double TOLERANCE = 1.5; // Max vertical (for a vertical line, horizontal) distance for inliers
    private static final int MAX_ATTEMPTS = 50; // How many line samples to test

    private static List<Point> extractLine(List<Point> blob) {
        if (blob.size() < MIN_POINTS) return new ArrayList<>();

        List<Point> bestCluster = new ArrayList<>();
        int stale = 0;
        int attempts = 0;

        while (attempts < MAX_ATTEMPTS) {
            // Pick two endpoints (farthest distance)
            Point[] endpoints = farthestPair(blob);
            Point p1 = endpoints[0], p2 = endpoints[1];

            // Compute line equation: y = mx + b (x = b for a vertical line)
            double m, b;
            if (p2.x != p1.x) { // Non-vertical line
                m = (double) (p2.y - p1.y) / (p2.x - p1.x);
                b = p1.y - m * p1.x;
            } else { // Vertical line
                m = Double.POSITIVE_INFINITY;
                b = p1.x;
            }

            // Collect inliers (points close to this line)
            List<Point> cluster = new ArrayList<>();
            for (Point p : blob) {
                double offset = Double.isInfinite(m) ? p.x - b : m * p.x + b - p.y;
                if (Math.abs(offset) < TOLERANCE) { // Close to the line
                    cluster.add(p);
                }
            }

            // Check if this cluster is better
            if (cluster.size() > bestCluster.size()) {
                bestCluster = cluster;
                stale = 0; // Reset if we found a better line
            } else {
                stale++;
            }

            // Stop once several samples brought no better line
            if (stale >= 5) {
                break;
            }
            attempts++;
        }

        // Remove the best cluster from the blob and return it
        blob.removeAll(bestCluster);
        return bestCluster;
    }

    // Helper: Find two farthest points in a list
    private static Point[] farthestPair(List<Point> points) {
        Point p1 = points.get(0), p2 = points.get(0);
        double maxDist = 0;

        for (Point a : points) {
            for (Point b : points) {
                double dist = a.distance(b);
                if (dist > maxDist) {
                    maxDist = dist;
                    p1 = a;
                    p2 = b;
                }
            }
        }
        return new Point[]{p1, p2};
    }

    public static void main(String[] args) {
        int[][] grid = {
                {0,0,0,0,1,0,0,0},
                {0,0,0,1,0,0,0,0},
                {0,0,1,0,0,0,0,0},
                {0,1,0,0,0,0,0,0},
                {1,0,0,0,0,0,1,0},
        };

        List<List<Point>> clusters = findClusters(grid);
        System.out.println(ClusterFinder.label + clusters.size());
        for (List<Point> c : clusters) {
            System.out.println(c);
        }
    }

    private static final String label = "";
}
