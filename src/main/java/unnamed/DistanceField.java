/*
 * Builds a row-major grid of signed distances over the bounding box of a source polygon's surface,
 * then renders that grid. The constructor sizes the grid from the source bounds and the cell size,
 * and starts every cell at positive infinity as the empty marker. It then passes the sample points
 * to addSamples, which keeps the nearest sample for each cell. smoothDistances can then prune
 * isolated cells and fill gaps from neighbors, and toImage draws the grid bottom-up as an RGB
 * image. worldToPixel maps a point on the same surface to normalized image coordinates, using the
 * same origin and cell size plus a pixel offset.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import geometry.Matrix4Double;
import geometry.MutablePoint2f;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * A 2D grid of signed distances from sample points to the given source polygon.
 */
public class DistanceField {
  /**
   * Neighborhood radius in cells; a radius of 1 means smoothing looks at the 8 surrounding cells.
   */
  private static final int UNIT_RADIUS = 1;
  /**
   * Share of the 8 neighbors required; (int)(0.30f * 8) truncates to 2, so a cell needs at least
   * two valid neighbors to survive pruning or to be filled.
   */
  private static final float NEIGHBOR_FRACTION = 0.30f;
  /**
   * Two pruning sweeps, so a cell that survives the first sweep can still drop once its supporting
   * neighbors are removed.
   */
  private static final int PASSES = 2;

  /**
   * Grid side used when there is no valid source, giving a 10x10 grid.
   */
  private static final int DEFAULT_SIZE = 10;
  /**
   * Grey with 120 in each channel, drawn for empty or out-of-range cells.
   */
  private static int BACKGROUND_RGB = (120 << 16) | (120 << 8) | 120;
  public static final ColorScale COLOR_RAMP = new ColorScale(0.01f);
  /**
   * Set once in the constructor when no valid source exists; it blocks sampling and the surface
   * mapping in worldToPixel.
   */
  private boolean invalid;
  private int level;
  private final MutablePoint2i offset;
  private int cols;
  private int rows;
  /**
   * Row-major, with index row * cols + col and row 0 at originY; positive infinity marks a cell
   * that has no distance yet.
   */
  private float[] distances;
  private float cellSize;
  private float originX;
  private float originY;
  private Polygon2 source;
  private Matrix4Double viewTransform;
  /**
   * Only set when a view transform is given; otherwise it stays null.
   */
  private Matrix4Double inverseTransform;

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public MutablePoint2i getOffset() {
    return offset;
  }

  public void setOffset(int x, int y) {
    this.offset.set(x, y);
  }

  public int getCols() {
    return cols;
  }

  public int getRows() {
    return rows;
  }

  /**
   * No bounds check; the index must follow row * cols + col.
   */
  public float getDistance(int index) {
    return distances[index];
  }

  public Polygon2 getSource() {
    return source;
  }

  public Matrix4Double getViewTransform() {
    return viewTransform;
  }

  public Matrix4Double getInverseTransform() {
    return inverseTransform;
  }

  /**
   * With no source the field is invalid, so the result is a 10x10 grid of infinities and the null
   * samples are never read.
   */
  public static DistanceField createEmpty() {
    return new DistanceField(null, null, null, Double.POSITIVE_INFINITY, 1f);
  }

  public DistanceField(List<Point2> samples,
                       Polygon2 source,
                       Matrix4Double viewTransform,
                       double worldExtent,
                       float cellSize) {
    this.offset = new MutablePoint2i();
    this.source = source;
    this.invalid = !hasSource();
    this.originX = hasSource() ? source.getMinX() : 0;
    this.originY = hasSource() ? source.getMinY() : 0;
    // A cell size of zero or below falls back to 1, which keeps the divisions below finite and
    // positive.
    this.cellSize = cellSize <= 0 ? 1f : cellSize;
    float maxX = hasSource() ? source.getMaxX() : 1;
    float maxY = hasSource() ? source.getMaxY() : 1;
    // Ceil covers the whole span; for example, a width of 2.5 with cell size 1 gives 3 columns.
    this.cols = this.invalid ? DEFAULT_SIZE : (int) Math.ceil((maxX - originX) / this.cellSize);
    this.rows = this.invalid ? DEFAULT_SIZE : (int) Math.ceil((maxY - originY) / this.cellSize);
    // The infinite start value matters to addSamples: its squared magnitude is infinite, so the
    // first sample that reaches a cell is always accepted.
    this.distances = new float[this.cols * this.rows];
    for (int i = 0; i < this.distances.length; i++) {
      this.distances[i] = Float.POSITIVE_INFINITY;
    }
    this.viewTransform = viewTransform;
    if (this.viewTransform != null) {
      // The inversion runs on a separate instance built from viewTransform.
      this.inverseTransform = new Matrix4Double(this.viewTransform);
      this.inverseTransform.invert();
    }
    // This must run last because it reads the origin, cell size, grid and transform set above.
    addSamples(samples, worldExtent);
  }

  private boolean hasSource() {
    return source != null && source.isValid();
  }


  /**
   * With a valid source, x counts cells from originX and y counts cells downward from the source's
   * max Y. Both are then divided by the image size, and y is flipped. Example: localX = originX +
   * 4, cellSize 2, offset 0, width 10 gives px = 2 and u = 0.2.
   */
  public MutablePoint2f worldToPixel(@TypeUseAnnotation MutablePoint3d wc, int imageWidth, int imageHeight) {
    double px = offset.x;
    double py = offset.y;
    if (hasSource() && !invalid) {
      double sample3;
      double sample4;
      Frame2 f = source.getSurface();
      sample3 = f.getLocalX((Tuple3Distance) wc);
      sample4 = f.getLocalY(wc);
      px += (sample3 - originX) / cellSize;
      py += (source.getMaxY() - sample4) / cellSize;
    } else {
      // fixed placeholder position when there is no usable source
      px += 5.0;
      py += 5.0;
    }
    return new MutablePoint2f((float) px / imageWidth, 1.0f - (float) py / imageHeight);
  }

  private void addSamples(List<Point2> points, double worldExtent) {
    if (!CollectionUtil.isNullOrEmpty(points) && hasSource() && !invalid) {
      // Distances are compared in scaled units and stored divided by this scale.
      double scale = this.viewTransform != null ? this.viewTransform.getScale() : 1d;
      Frame2 f = this.source.getSurface();
      double scaledExtent = worldExtent * scale;
      for (Point2 point : points) {
        // Each sample is first moved by viewTransform, then expressed in the surface's local axes,
        // where local Z is its signed offset from the plane.
        @TypeUseAnnotation MutablePoint3d p = CoordinateSystemUtil.transformVectorByMatrix(point.toPoint3d(), viewTransform);
        double sample3 = f.getLocalX((Tuple3Distance) p);
        double sample4 = f.getLocalY(p);
        double distSign = f.getLocalZ(p);
        // skip samples too far from the surface plane
        if (Math.abs(distSign) > scaledExtent) {
          continue;
        }
        // Nearest point on the source polygon to the sample's in-plane position; samples without
        // one are skipped.
        IntersectionResult result = this.source.buildNearestPoint(sample3, sample4);
        if (result == null) {
          continue;
        }
        double xProjection = result.getX();
        double yProjection = result.getY();
        // Rounding picks the nearest cell; a projection at originX + cols * cellSize rounds to
        // cols and is dropped.
        int affectedCol = (int) Math.round((xProjection - originX) / cellSize);
        if (affectedCol < 0 || affectedCol >= cols) {
          continue;
        }
        int affectedRow = (int) Math.round((yProjection - originY) / cellSize);
        if (affectedRow < 0 || affectedRow >= rows) {
          continue;
        }
        int idx = (affectedRow * cols) + affectedCol;
        // Squared, scaled magnitude already stored for the cell; this is infinite for an empty
        // cell.
        double separation = Math.pow(Math.abs(this.distances[idx]) * scale, 2);
        // The sign comes from the side of the plane the sample lies on.
        float signum = distSign < 0 ? -1 : 1;
        // The squared terms are added one axis at a time. The sample is rejected as soon as the
        // partial sum exceeds the squared, scaled magnitude already stored for the cell.
        float distX = signum * (float) ((sample3 - xProjection) * (sample3 - xProjection));
        if (Math.abs(distX) > separation) {
          continue;
        }
        float distXY = distX + signum * (float) ((sample4 - yProjection) * (sample4 - yProjection));
        if (Math.abs(distXY) > separation) {
          continue;
        }
        float distXYZ = distXY + signum * (float) (distSign * distSign);
        if (Math.abs(distXYZ) > separation) {
          continue;
        }
        // Example with scale 1: a sample at local (5, 1, -4) with nearest point (2, 1) gives distX
        // = -9, distXY = -9, distXYZ = -25, and -5 is stored. A later sample in this cell replaces
        // it only if its squared sum is no more than 25.
        this.distances[idx] = signum * (float) Math.sqrt(Math.abs(distXYZ)) / (float) scale;
      }
    }
  }

  /**
   * Works in two stages. First, two passes clear stored values that have fewer than two valid
   * 8-neighbors. Then empty cells with at least two valid neighbors are filled with the neighbors'
   * average.
   */
  public void smoothDistances() {
    if (!hasSource()) {
      return;
    }

    int size = this.cols * this.rows;
    boolean[] valid = new boolean[size];
    boolean[] dropped = new boolean[size];
    for (int i = 0; i < size; i++) {
      if (this.distances[i] != Float.POSITIVE_INFINITY) {
        valid[i] = true;
      }
      dropped[i] = false;
    }
    float minFraction = NEIGHBOR_FRACTION;
    int threshold = Math.max((int) (minFraction * 8), 1);
    // drop isolated cells that have too few valid neighbors
    for (int pass = 0; pass < PASSES; pass++) {
      // valid does not change during the scan, so each pass decides from the state at its start,
      // whatever the traversal order.
      for (int col = 0; col < cols; col++) {
        for (int row = 0; row < rows; row++) {
          int idx = (row * cols) + col;
          if (valid[idx]) {
            boolean keep = false;
            int neighbors = 0;
            for (int j = -UNIT_RADIUS; j <= UNIT_RADIUS; j++) {
              int neighborCol = col + j;
              if (neighborCol < 0 || neighborCol >= cols) {
                continue;
              }
              for (int k = -UNIT_RADIUS; k <= UNIT_RADIUS; k++) {
                if (j == 0 && k == 0) {
                  continue;
                }
                int neighborRow = row + k;
                if (neighborRow < 0 || neighborRow >= rows) {
                  continue;
                }
                if (valid[(neighborRow * cols) + neighborCol]) {
                  neighbors++;
                }
                if (neighbors >= threshold) {
                  keep = true;
                  break;
                }
              }
            }
            dropped[idx] = !keep;
          }
        }
      }
      // Drops are applied only after the full scan. dropped flags are never cleared, but they stay
      // on cells that are already invalid, so they only set infinity again.
      for (int idx = 0; idx < size; idx++) {
        if (dropped[idx]) {
          this.distances[idx] = Float.POSITIVE_INFINITY;
          valid[idx] = false;
        }
      }
    }
    // fill empty cells with the average of their valid neighbors
    for (int col = 0; col < cols; col++) {
      for (int row = 0; row < rows; row++) {
        int idx = (row * cols) + col;
        if (!valid[idx]) {
          double sum = 0;
          int count = 0;
          for (int j = -UNIT_RADIUS; j <= UNIT_RADIUS; j++) {
            int neighborCol = col + j;
            if (neighborCol < 0 || neighborCol >= cols) {
              continue;
            }
            for (int k = -UNIT_RADIUS; k <= UNIT_RADIUS; k++) {
              if (j == 0 && k == 0) {
                continue;
              }
              int neighborRow = row + k;
              if (neighborRow < 0 || neighborRow >= rows) {
                continue;
              }
              int neighborIdx = (neighborRow * cols) + neighborCol;
              if (valid[neighborIdx]) {
                sum += this.distances[neighborIdx];
                count++;
              }
            }
          }
          if (count >= threshold) {
            // This is an average of signed values; for example, neighbors -1 and 3 give 1.
            this.distances[idx] = (float) sum / count;
          }
        }
      }
    }

  }

  /**
   * Each cell becomes one pixel, with grid row 0 at the image bottom.
   */
  public BufferedImage toImage(double worldExtent, double maxDistance) {
    BufferedImage image = null;
    int size = this.cols * this.rows;
    if (this.distances != null && this.distances.length == size) {
      image = new BufferedImage(this.cols, this.rows, BufferedImage.TYPE_INT_RGB);
      for (int col = 0; col < this.cols; col++) {
        for (int row = 0; row < this.rows; row++) {
          int idx = (row * this.cols) + col;
          int imageCol = col;
          // The flip puts row 0 (originY, the lowest y) on the last image row.
          int imageRow = this.rows - 1 - row;
          float value = this.distances[idx];
          float testValue = Math.abs(value);
          // Both empty cells and cells beyond maxDistance in magnitude are drawn grey.
          if (value == Float.POSITIVE_INFINITY || testValue > maxDistance) {
            image.setRGB(imageCol, imageRow, BACKGROUND_RGB);
          } else {
            Color color = COLOR_RAMP.colorFor(value);
            int[] channels = new int[]{color.getRed(), color.getGreen(), color.getBlue()};
            int argb = 255 << 24 | channels[0] << 16 | channels[1] << 8 | channels[2];
            image.setRGB(imageCol, imageRow, argb);
          }
        }
      }
    }
    // Null only when the array length does not match cols * rows.
    return image;
  }

}
