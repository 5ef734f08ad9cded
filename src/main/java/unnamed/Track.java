/*
 * Holds 2D angle points tied to an Attribute map and derives 3D vertices and directions from them.
 * setPoints and setPointsGrid store the points and call rebuild, which turns each point into a
 * mirrored, map-transformed vertex plus a direction from the map origin. parse and read restore
 * points, label, map and quality from text or binary data without calling rebuild, so callers must
 * call it before vertices, lines or geometry reflect them.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Track {

    private List<MutablePoint2f> points = null;

    public List<MutablePoint3f> getVertices() {
        return vertices;
    }

    private List<MutablePoint3f> vertices = null;

    private Vector3Float geometry;

    public double getLength() {
        // Returns 0 when CollectionUtil reports vertices empty, as before any rebuild with a map;
        // otherwise the value is Polygons.computeArea over the vertices.
        return !CollectionUtil.isEmpty(vertices) ? Polygons.computeArea(vertices) : 0;
    }

    public List<Vector3Float> getLines() {
        return lines;
    }

    private List<Vector3Float> lines;

    private Attribute map = null;

    private String label = null;

    private QualityLevel quality = QualityLevel.LOC_QUALITY_NONE;

    public Track() {
        lines = null;
    }

    public void setQuality(QualityLevel value) {
        quality = value;
    }

    public QualityLevel getQuality() {
        return quality;
    }

    public String getMapName() {
        // Requires a map: with none set this throws NullPointerException, unlike getLabel and
        // getOrigin, which check for null.
        return map.getName();
    }

    public void setLabel(String value) {
        label = value;
    }

    public Attribute getMap() {
        return map;
    }

    public String getLabel() {
        String label = this.label;
        // An explicit label takes precedence; without one the map name is used, and null comes
        // back only when both are missing.
        if (label == null && map != null) label = map.getName();
        return label;
    }

    // Maps grid cells to spherical angles.
    public void setPointsGrid(List<MutablePoint2i> p, int width, Attribute map) {
        this.map = map;
        points = null;
        if (p != null) {
            // Treats the grid as having a height of half the width, by integer division, so a
            // width of 9 gives a height of 4. For width 8, cell (0, 0) maps to 2π·7/8 ≈ 5.498 and
            // π/2 ≈ 1.571, while cell (7, 4) maps to 0 and -π/2.
            int height = width / 2;
            points = new ArrayList<>();
            for (MutablePoint2i pt : p) {
                int x = pt.x;
                final int y = pt.y;
                points.add(new MutablePoint2f((float) (2 * Math.PI * (width - 1 - x) / width), (float) (Math.PI * (0.5 - y / (double) height))));
            }
        }
        rebuild();
    }

    public void setPoints(List<MutablePoint2i> p, Attribute map) {
        this.map = map;
        points = null;
        if (p != null) {
            points = new ArrayList<>();
            for (MutablePoint2i entry : p) {
                // map is asked for each cell's coordinates, so it must be non-null whenever p is.
                // A null p clears the points, and rebuild then yields empty vertex and line lists.
                MutablePoint2d coords = map.pointAt(entry.x, entry.y);
                points.add(new MutablePoint2f(coords));
            }
        }
        rebuild();
    }

    public void rebuild() {
        if (map == null) {
            label = null;
            vertices = null;
            geometry = null;
            lines = null;
            return;
        }
        Matrix4Double transform = map.getTransform();
        // label is overwritten with the map's label on each rebuild, replacing any value from
        // setLabel, parse or read.
        label = map.getLabel();
        lines = new ArrayList<>();
        vertices = new ArrayList<>();
        // With points null, vertices and lines stay empty, and geometry keeps its previous value
        // because it is assigned only inside this branch.
        if (points != null) {
            for (MutablePoint2f point : points) {
                MutablePoint3d direction = TransformUtil.toPoint3d(new MutablePoint2d(point));
                MutablePoint3f vertex = new MutablePoint3f(CoordinateSystemUtil.newMirrorTransformedVector(direction.x, direction.y, direction.z));
                if (transform != null) {
                    transform.transform(vertex);
                }
                vertices.add(vertex);
                // lines gets one direction per vertex, in the same order, so index i in both lists
                // refers to the same point.
                lines.add(Geometry2.directionBetween(new MutablePoint3f(map.getOriginVector()), vertex));
            }
            MutablePoint3d aabb = Polygons.boundingBoxCenter(vertices);
            geometry = Geometry2.directionBetween(new MutablePoint3f(map.getOriginVector()), new MutablePoint3f(aabb));
        }
    }

    public Vector3Float getGeometry() {
        return geometry;
    }

    public MutablePoint3f getOrigin() {
        return map != null ? new MutablePoint3f(map.getOriginVector()) : null;
    }

    public String describe() {
        // Returns null when there are no points; otherwise a map is needed, because its name is
        // read without a null check. Each point is appended as x and y separated by a space,
        // followed by the quality constant's name.
        if (points == null || points.isEmpty()) {
            return null;
        }
        String name = map.getName();
        String labelText = label != null ? label : "";
        String desc = keys[2] + name + "" + labelText + "";
        boolean first = true;
        for (MutablePoint2f point : points) {
            desc += (first ? "" : "") + point.x + " " + point.y;
            first = false;
        }
        return desc + "" + quality.toString();
    }

    public void parse(String[] lines, InfoList attributes) {
        String key = lines[0];
        String val = lines.length == 2 ? lines[1] : "";
        // Only a record whose first field equals keys[0] is parsed, and val is empty unless
        // exactly two fields were given. The parameter lines is reused for val's parts: map name,
        // label, point list and quality name. valueOf throws IllegalArgumentException for an
        // unknown name.
        if (key.equals(keys[0])) {
            lines = val.split("");
            map = attributes.lookup(lines[0].trim(), "");
            label = lines[1].trim();
            String[] pointLines = lines[2].trim().split("");
            points = new ArrayList<>();
            for (int i = 0; i < pointLines.length; i++) {
                String[] tmpLines = pointLines[i].trim().split(" ");
                final MutablePoint2f loc = new MutablePoint2f(Float.parseFloat(tmpLines[0].trim()), Float.parseFloat(tmpLines[1].trim()));
                points.add(loc);
            }
            quality = QualityLevel.valueOf(lines[3].trim());
        }
    }

    public void write(DataOutputStream stream, String mapName, String file) {
        try {
            // The first string is getLabel(), so the map name is written when no explicit label is
            // set, and the second is the raw label or an empty string. read consumes the same
            // order: two strings, a count, x and y floats per point, then the quality ordinal.
            mapName = getLabel();
            try {
                stream.writeUTF(mapName);
                mapName = (label != null) ? label : "";
            } catch (Exception e) {
                throw wrap(e);
            }
            int count = 0;
            try {
                stream.writeUTF(mapName);
                count = (points != null) ? points.size() : 0;
            } catch (Exception e) {
                throw wrap(e);
            }
            try {
                stream.writeInt(count);
                if (points != null && !points.isEmpty()) {
                    for (MutablePoint2f mutablePoint2f : points) {
                        stream.writeFloat(mutablePoint2f.x);
                        stream.writeFloat(mutablePoint2f.y);
                    }
                }
                // Quality is stored by ordinal, so reordering the QualityLevel constants changes
                // how existing data is read back.
                stream.writeInt(quality.ordinal());
            } catch (Exception e) {
                throw wrap(e);
            }
        } catch (Exception e) {
            // Each inner catch rethrows through wrap, so any failure ends the record at that point
            // and is only logged at debug level; the caller receives no exception.
            Log.LOG.debug(Log.formatException(e));
        }
    }

    public void read(DataInputStream stream, String okeys, String file, InfoList attributes) {
        try {
            String name = stream.readUTF();
            try {
                map = (attributes != null) ? attributes.lookup(name, "") : null;
            } catch (Exception e) {
                throw wrap(e);
            }
            label = stream.readUTF();
            points = new ArrayList<>();
            int size = stream.readInt();
            for (int i = 0; i < size; i++) {
                final MutablePoint2f point = new MutablePoint2f(stream.readFloat(), stream.readFloat());
                points.add(point);
            }
            // An ordinal outside the QualityLevel range throws ArrayIndexOutOfBoundsException,
            // which the catch below logs as an error. Fields read before a failure keep their new
            // values.
            quality = QualityLevel.values()[stream.readInt()];
        } catch (Exception e) {
            Log.LOG.error(keys[1]);
        }
    }

    private static Exception wrap(Exception e) {
        // Returns its argument unchanged, so throw wrap(e) rethrows the same exception to the
        // enclosing catch.
        return e;
    }

    private static final String[] keys;

    // Decodes the packed string table.
    static {
        // Uses the same chunked XOR decoding as the Settings table, but with a single pass, a
        // fixed key of 11 and three slots. Empty packed text gives empty strings.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 3;
        int pos = -1;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (11 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        keys = decoded;
    }
}
