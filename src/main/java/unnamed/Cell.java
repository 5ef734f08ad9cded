/*
 * Describes a cubic cell given by a center and an edge length that holds points, plus static
 * helpers that map coordinates to integer grid indices and "gx#gy#gz" keys. Points come in through
 * tryAddPoint, which applies the half-open bounds test before addPoint, and each implementation
 * decides how many points it keeps. emitGeometry appends a cell's eight corners to a shared vertex
 * list and adds up to six quad faces that point at those corners by offset. Because of that, cells
 * are emitted one after another into one list, and buildMesh and buildMeshFromMap do exactly this.
 * buildModel bakes the result, and createCell picks an implementation by its type id.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// World cell representation.
//
// Cells represent discrete cubic spatial units that hold points
// and can be collected into a cell group.
public interface Cell {
    // Six axis directions in this model's convention
    Vector3Float[] DIRECTIONS = new Vector3Float[]{new Vector3Float( 1.0f, 0.0f, 0.0f), new Vector3Float(-1.0f, 0.0f, 0.0f), new Vector3Float( 0.0f, 1.0f, 0.0f), new Vector3Float( 0.0f, -1.0f, 0.0f), new Vector3Float( 0.0f, 0.0f, 1.0f), new Vector3Float( 0.0f, 0.0f, -1.0f)};

    // Axis-indexed face ids for cube-like cells
    int FACE_POS_X = 0;
    /**
     * Each face id equals the index in DIRECTIONS of its outward axis, e.g. FACE_NEG_X = 1 matches
     * (-1, 0, 0); emitGeometry uses the same literal values as sub cell map keys and as per-corner
     * face ids.
     */
    int FACE_NEG_X = 1;
    int FACE_POS_Y = 2;
    int FACE_NEG_Y = 3;
    int FACE_POS_Z = 4;
    int FACE_NEG_Z = 5;

    void setSize(double sz);
    // Helper methods to get the coordinate of the center of the cell
    float getX();
    float getY();
    float getZ();

    /**
     * Stores the point with no bounds check; tryAddPoint is the variant that tests containment
     * first.
     */
    void addPoint(Point2 point);

    /**
     * May return null when the cell is empty, so the default methods here check for null before
     * using the list.
     */
    List<Point2> getPoints();

    /**
     * Returns the first stored point, or falls back to a new Vec3 built from the center when the
     * list is null or empty.
     */
    default Point2 getRepresentativePoint() {
        List<Point2> pts = this.getPoints();
        if (CollectionUtil.isEmpty(pts)) {
            return new Vec3(this.getCenter());
        }

        return pts.get(0);
    }
    // Center of the cell
    default MutablePoint3d getCenter() {
        // A new object is built on each call, so changing the returned point does not move the
        // cell.
        return new MutablePoint3d(this.getX(), this.getY(), this.getZ());
    }
    float getSize();
    // Indicates if the provided points are contained in the cell
    default boolean containsPoint(Point2 pt) {
        return this.isInside(pt.getX(), pt.getY(), pt.getZ());
    }

    /**
     * Uses a half-open box, inclusive at center - half and exclusive at center + half. For center
     * x 1.0 and size 2, x = 0.0 is inside and x = 2.0 is outside, so a point on a shared face
     * falls into only one of two adjacent cells.
     */
    default boolean isInside(double x, double y, double z) {
        float half = 0.5f * this.getSize();
        double dx = x - this.getX();
        double dy = y - this.getY();
        double dz = z - this.getZ();
        return dx < (double)(-half) ? false : (dx >= (double)half ? false : (dy < (double)(-half) ? false : (dy >= (double)half ? false : (dz < (double)(-half) ? false : (dz >= (double)half ? false : true)))));
    }

    // Adds the point if it lies inside the cell
    default boolean tryAddPoint(Point2 point) {
        // Returns false without storing a point that lies outside; otherwise it returns true once
        // addPoint is called, whether or not the implementation keeps the point.
        if (!isInside( point.getX(), point.getY(), point.getZ())) {
            return false;
        }
        addPoint(point);

        return true;
    }

    // Indicates if the cell has points
    boolean hasPoints();

    default int getPointCount() {
        List<Point2> pts = this.getPoints();
        return pts != null ? pts.size() : 0;
    }

    default void copyPointsFrom(Cell other) {
        List<Point2> srcPts = other.getPoints();
        // Each source point still passes through tryAddPoint, so points of other that lie outside
        // this cell's bounds are dropped.
        if (srcPts == null) return;
        for (Point2 pt : srcPts) {
            this.tryAddPoint(pt);
        }
    }

    // Returns every stride-th point that passes the feature filters.
    default List<Point2> filterPoints(List<AbstractFeature> includeFeatures, List<AbstractFeature> excludeFeatures, int stride, PathKey entity) {
        // Returns null, not an empty list, when the cell has no points or no include features are
        // given; stride must be positive, since zero makes the modulo throw ArithmeticException.
        if (!hasPoints() || CollectionUtil.isEmpty(includeFeatures)) {
            return null;
        }
        List<Point2> out = new ArrayList<>();
        int idx = 0;
        for (Point2 pt : getPoints()) {
            // idx counts every point, not only the ones that pass, so with stride 2 and points
            // p0..p4 only p0, p2 and p4 are tested against the filters.
            if (idx % stride == 0) {
                if (Point2.passesFilters(pt.getX(), pt.getY(), pt.getZ(), includeFeatures, excludeFeatures, entity)) {
                    out.add(pt);
                }
            }
            ++idx;
        }
        return out;
    }

    // Sets the index of the cell
    void setIndex(int index);
    // Returns the index of the cell
    int getIndex();

    void setGroup(CellGroup group);

    CellGroup getGroup();

    void setUserData(Object userData);

    Object getUserData();

    Map<Integer, Cell> getSubCells();

    void setSubCells(Map<Integer, Cell> subCells);

    /**
     * A non-null map counts even when it is empty.
     */
    default boolean hasSubCells() {
        if (this.getSubCells() != null) return true;
        return false;
    }

    /**
     * Prefers the cell's own map and asks the world only when that map is null; the result can
     * still be null.
     */
    default Map<Integer, Cell> resolveSubCells(RegionGraph world) {
        Map<Integer, Cell> subs = this.getSubCells();
        if (subs == null) {
            subs = world.findSubCells(this);
        }

        return subs;
    }

    /**
     * For example (1, -2, 3) gives "1#-2#3".
     */
    static String formatKey(int gx, int gy, int gz) {
        return "" + gx + "#" + gy + "#" + gz;
    }

    static String cellKey(Point2 point, double cellSize) {
        int[] pos = cellIndices(point.getX(), point.getY(), point.getZ(), cellSize);
        return formatKey(pos[0], pos[1], pos[2]);
    }

    static String cellKeyAt(double x, double y, double z, double cellSize) {
        int[] pos = cellIndices(x, y, z, cellSize);
        return formatKey(pos[0], pos[1], pos[2]);
    }

    /**
     * Math.floor rounds toward negative infinity, so x = -0.5 with size 1 gives index -1, where a
     * plain int cast would give 0 and merge two cells.
     */
    static int[] cellIndices(double x, double y, double z, double cellSize) {
        int cx = (int)Math.floor(x / cellSize);
        int cy = (int)Math.floor(y / cellSize);
        int cz = (int)Math.floor(z / cellSize);
        return new int[]{cx, cy, cz};
    }

    static double[] cellOrigin(Point2 point, double cellSize) {
        return cellOriginAt(point.getX(), point.getY(), point.getZ(), cellSize);
    }

    /**
     * Returns the minimum corner of the grid cell that holds the point: x = 2.7 with size 1 gives
     * index 2 and origin 2.0, which is the form createCell expects as start.
     */
    static double[] cellOriginAt(double x, double y, double z, double cellSize) {
        int[] pos = cellIndices(x, y, z, cellSize);
        return new double[]{pos[0] * cellSize, pos[1] * cellSize, pos[2] * cellSize};
    }

    /**
     * Works on the cell's center, so a center of 2.5 with size 1 floors to the cell's own index,
     * 2.
     */
    default int[] getCellIndices() {
        return cellIndices(this.getX(), this.getY(), this.getZ(), this.getSize());
    }

    default String getCellKey() {
        return cellKeyAt(this.getX(), this.getY(), this.getZ(), this.getSize());
    }

    // Emits the cube's faces and its eight corner points; faces that have
    // an entry in the sub cell map are skipped.
    default void emitGeometry(MeshPart shape, List<MutablePoint3d> outPoints, String name, boolean appendFaceIds, Matrix4Double transform, RegionGraph world) {
        this.getCenter();
        // When subs is null every face is emitted; otherwise a face is skipped if its face id is a
        // key in the map.
        Map<Integer, Cell> subs = this.resolveSubCells(world);
        float size = this.getSize();

        // x, y and z are the minimum corner, half an edge below the center on each axis.
        double x = this.getX() - 0.5 * (double)size;
        double y = this.getY() - 0.5 * (double)size;
        double z = this.getZ() - 0.5 * (double)size;
        // The eight corners are appended after the faces as base+0..base+7: 0 (x,y,z), 1
        // (x+s,y,z), 2 (x+s,y+s,z), 3 (x,y+s,z), and 4..7 the same four at z+s. The face indices
        // therefore refer to vertices that are added later in this call.
        int base = outPoints.size();

        // --- Negative Z face ---
        if (subs == null || !subs.containsKey(5)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 0);
            face.addFirstIndex(base + 3);
            face.addFirstIndex(base + 2);
            face.addFirstIndex(base + 1);
            // One face id is pushed per corner, four in total, so the third index list stays the
            // same length as the first.
            if (appendFaceIds) {
                face.addThirdIndex(5);
                face.addThirdIndex(5);
                face.addThirdIndex(5);
                face.addThirdIndex(5);
            }
        }

        // --- Positive Z face ---
        if (subs == null || !subs.containsKey(4)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 4);
            face.addFirstIndex(base + 5);
            face.addFirstIndex(base + 6);
            face.addFirstIndex(base + 7);
            if (appendFaceIds) {
                face.addThirdIndex(4);
                face.addThirdIndex(4);
                face.addThirdIndex(4);
                face.addThirdIndex(4);
            }
        }

        // --- Negative Y face ---
        if (subs == null || !subs.containsKey(3)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 0);
            face.addFirstIndex(base + 1);
            face.addFirstIndex(base + 5);
            face.addFirstIndex(base + 4);
            if (appendFaceIds) {
                face.addThirdIndex(3);
                face.addThirdIndex(3);
                face.addThirdIndex(3);
                face.addThirdIndex(3);
            }
        }

        // --- Positive Y face ---
        if (subs == null || !subs.containsKey(2)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 2);
            face.addFirstIndex(base + 3);
            face.addFirstIndex(base + 7);
            face.addFirstIndex(base + 6);
            if (appendFaceIds) {
                face.addThirdIndex(2);
                face.addThirdIndex(2);
                face.addThirdIndex(2);
                face.addThirdIndex(2);
            }
        }

        // --- Positive X face ---
        if (subs == null || !subs.containsKey(0)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 1);
            face.addFirstIndex(base + 2);
            face.addFirstIndex(base + 6);
            face.addFirstIndex(base + 5);
            if (appendFaceIds) {
                face.addThirdIndex(0);
                face.addThirdIndex(0);
                face.addThirdIndex(0);
                face.addThirdIndex(0);
            }
        }

        // --- Negative X face ---
        if (subs == null || !subs.containsKey(1)) {
            IndexSelection face = new IndexSelection();
            if (name != null) face.name = name;
            shape.addPart(face);
            face.addFirstIndex(base + 3);
            face.addFirstIndex(base + 0);
            face.addFirstIndex(base + 4);
            face.addFirstIndex(base + 7);
            if (appendFaceIds) {
                face.addThirdIndex(1);
                face.addThirdIndex(1);
                face.addThirdIndex(1);
                face.addThirdIndex(1);
            }
        }
        // Corners are appended in the fixed order 0..7 that the face indices above assume, each
        // transformed in place when a transform is given; all eight are added even if every face
        // was skipped.
        MutablePoint3d corner = new MutablePoint3d(x, y, z);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x + (double)size, y, z);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x + (double)size, y + (double)size, z);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x, y + (double)size, z);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x, y, z + (double)size);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x + (double)size, y, z + (double)size);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x + (double)size, y + (double)size, z + (double)size);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
        corner = new MutablePoint3d(x, y + (double)size, z + (double)size);
        if (transform != null) {
            transform.transform(corner);
        }
        outPoints.add(corner);
    }

    /**
     * Returns null for a null or empty list. Otherwise every cell is emitted into one shared
     * MeshPart and vertex list, with no name, no face ids and no transform, and the normals are
     * set to DIRECTIONS.
     */
    static Mesh buildMesh(RegionGraph world, List<Cell> cells) {
        if (CollectionUtil.isEmpty(cells)) return null;
        Mesh mesh = new Mesh(null);
        mesh.parts = new ArrayList<>();
        MeshPart surface = new MeshPart("");
        mesh.parts.add(surface);
        mesh.normals = DIRECTIONS;
        List<MutablePoint3d> points = new ArrayList<>();
        for (Cell cell : cells) {
            cell.emitGeometry( surface, points, null, false, null, world);
        }
        // The vertex array is assigned before mesh.update runs, and it is null when no points were
        // produced.
        mesh.vertices = !CollectionUtil.isEmpty(points) ? points.toArray(new MutablePoint3d[points.size()]) : null;
        mesh.update();
        return mesh;
    }

    // Builds a mesh from a map of cells, same as buildMesh(List) but iterates
    // map.entrySet() and skips null cells.
    static Mesh buildMeshFromMap(RegionGraph world, Map<String, Cell> cells) {
        // Map keys are ignored, null values are skipped, and cells are emitted in the map's
        // iteration order.
        if (cells == null || cells.size() == 0) {
            return null;
        }
        Mesh mesh = new Mesh(null);
        mesh.parts = new ArrayList<>();
        MeshPart surface = new MeshPart("");
        mesh.parts.add(surface);
        mesh.normals = DIRECTIONS;
        List<MutablePoint3d> points = new ArrayList<>();
        for (Map.Entry<String, Cell> entry : cells.entrySet()) {
            Cell cell = entry.getValue();
            if (cell == null) continue;
            cell.emitGeometry(surface, points, null, false, null, world);
        }
        mesh.vertices = !CollectionUtil.isEmpty(points) ? points.toArray(new MutablePoint3d[points.size()]) : null;
        mesh.update();
        return mesh;
    }

    // Builds the mesh of the cells and bakes it.
    static Item2 buildModel(RegionGraph world, List<Cell> cells) {
        // Returns null when buildMesh does, and otherwise bakes the mesh with the world's model
        // context.
        Mesh mesh = Cell.buildMesh(world, cells);
        if (mesh == null) return null;
        return mesh.toItem(true, null, world.getModelContext(), true, false);
    }

    // Builds and bakes a mesh directly from a map of cells.
    static Item2 buildModelFromMap(RegionGraph world, Map<String, Cell> cells) {
        Mesh mesh = Cell.buildMeshFromMap(world, cells);
        if (mesh == null) return null;
        return mesh.toItem(true, null, world.getModelContext(), true, false);
    }

    // Creates an empty cell of the requested type.
    static Cell createCell(int type, double[] start, double cellSize) {
        switch (type) {
            case SingleCell.TYPE_SINGLE: {
                return new SingleCell(start, (float)cellSize);
            }
            case ListCell.TYPE_LIST: {
                return new ListCell(start, (float)cellSize);
            }
            case QuantizedCell.TYPE_QUANTIZED: {
                return new QuantizedCell(start, (float)cellSize);
            }
            default: {
                return null;
            }
        }
    }

}
