/*
 * Wraps a polygon built from a list of elements. The constructor hands the elements to
 * PolygonUtils.encodeShape and takes the surface, bounding box, counts, vertex data and an
 * optional AWT outline out of the returned map, using keys from the static string table. Every
 * geometry accessor first checks isValid and otherwise returns 0, 0.0F or null, so a layer whose
 * construction stopped early gives inert results instead of failing. The reversed flag is kept and
 * passed to every PolygonUtils reader alongside the stored data.
 */
package unnamed;

import java.util.Arrays;

import geometry.Vector3;
import java.awt.Polygon;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GeoLayer implements Polygon2 {

  /**
   * Set to true only at the end of the static initializer; the two-argument constructor passes it
   * on as the proceed flag.
   */
  public static boolean decodingDone;
  private Frame2 source;
  private BoundingBox2 meta;
  /**
   * Starts as a fresh four-element array so it is non-null even when the constructor returns
   * early; it is replaced by the map's array on success.
   */
  private int[] counts;
  private Polygon bounds;
  private Object data;
  private boolean reversed;
  private static final String[] strings;

  @Override
  public Frame2 getSurface() {
    return this.source;
  }

  @Override
  public BoundingBox2 getBox() {
    return this.meta;
  }

  public GeoLayer(List<?> elements, boolean reversed) {
    this(elements, reversed, decodingDone);
  }

  public GeoLayer(List<?> elements, boolean reversed, boolean proceed) {
    String[] table = Polygons.getStrings();
    this.counts = new int[4];
    // An empty list leaves source, meta and data null, so isValid stays false.
    if (CollectionUtil.isEmpty((Collection) elements)) {
      return;
    }
    this.reversed = reversed;
    Map map = PolygonUtils.encodeShape(elements, this.reversed, proceed);
    this.source = map != null ? (Frame2) map.get(strings[4]) : null;
    // Each early return happens before data is set, which keeps isValid false for that layer.
    if (this.source == null) {
      return;
    }
    this.meta = (BoundingBox2) map.get(strings[5]);
    if (!BoundingBox2.isValid(this.meta)) {
      return;
    }
    this.counts = (int[]) map.get(strings[2]);
    // A reversed layer first takes the byte array; when Polygons.getStrings() returns a table, it
    // is replaced by the float array that a non-reversed layer takes.
    if (this.reversed) {
      this.data = (byte[]) map.get(strings[3]);
      if (table != null) {
        this.data = (float[]) map.get(strings[1]);
      }
    } else {
      this.data = (float[]) map.get(strings[1]);
    }
    // May be null, in which case contains falls back to ray casting.
    this.bounds = (Polygon) map.get(strings[0]);
  }

  @Override
  public boolean isValid() {
    return BoundingBox2.isValid(this.meta) && this.source != null && this.data != null;
  }

  @Override
  public boolean contains(double x, double y) {
    if (this.bounds != null) {
      // java.awt.Polygon holds int coordinates, so the query point is scaled by 10000 first; for
      // example (0.5, 0.25) is tested as (5000.0, 2500.0).
      return this.bounds.contains(10000.0 * x, 10000.0 * y);
    }
    return containsByRayCasting(x, y);
  }

  @Override
  public double edgeDistance(double x, double y) {
    return distanceToBoundary(x, y);
  }

  @Override
  public boolean isClosed() {
    return isConvex();
  }

  /**
   * Builds a non-reversed layer and calls writeTo only when it is valid; an invalid shape returns
   * false without writing to slot.
   */
  public static boolean decode(ByteBuffer slot, List<Vector3> points) {
    GeoLayer poly = new GeoLayer(points, false);
    if (poly.isValid()) {
      return poly.writeTo(slot);
    }
    return false;
  }

  @Override
  public int vertexCount() {
    if (isValid()) {
      return PolygonUtils.readCount(this.data, this.reversed);
    }
    return 0;
  }

  @Override
  public float getX(int segment) {
    return isValid() ? PolygonUtils.getVertexX(segment, this.data,
            this.counts, this.reversed, this.bounds) : 0.0F;
  }

  @Override
  public float getY(int segment) {
    return isValid() ? PolygonUtils.getVertexY(segment, this.data,
            this.counts, this.reversed, this.bounds) : 0.0F;
  }

  @Override
  public float getEdgeDx(int at) {
    return isValid() ? PolygonUtils.getSegmentX(at, this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getEdgeDy(int at) {
    return isValid() ? PolygonUtils.getSegmentY(at, this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getEdgeLength(int at) {
    return isValid() ? PolygonUtils.getLengthAt(at, this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getMinX() {
    return isValid() ? PolygonUtils.getCenterX(this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getMinY() {
    return isValid() ? PolygonUtils.getCenterY(this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getMaxX() {
    return isValid() ? PolygonUtils.getExtentX(this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public float getMaxY() {
    return isValid() ? PolygonUtils.getExtentY(this.data, this.counts,
            this.reversed) : 0.0F;
  }

  @Override
  public List<Integer> getIndices() {
    // Unlike the numeric accessors, which return 0 when invalid, this returns null.
    return isValid() ? PolygonUtils.readIndices(this.data, this.counts,
            this.reversed) : null;
  }

  static {
    // Decodes the string table: each chunk is XOR-ed with a key and a 7-step mask.
    String[] decoded = new String[6];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\n';
    int position = -1;
    int key = 26;
    boolean lastPart = false;
    // Otherwise chunks are read in sequence: the char right after each chunk gives the next
    // chunk's length, and once the first text is used up a second pass starts with its own key and
    // initial length.
    if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 35;
            break;
          case 1:
            mask = 25;
            break;
          case 2:
            mask = 105;
            break;
          case 3:
            mask = 37;
            break;
          case 4:
            mask = 112;
            break;
          case 5:
            mask = 96;
            break;
          default:
            mask = 86;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\t';
      position = -1;
      key = 18;
      lastPart = true;
    }
    strings = decoded;
    // Set only after strings is assigned, so a true value means the map keys are available.
    decodingDone = true;
  }
}
