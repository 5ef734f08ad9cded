/*
 * Traces the input shapes onto a tile image centred on a grid cell, picks the tile groups selected
 * by an action point, and records the tiles of those groups that touch the image border as
 * positions on the opposite border. The action point is either a 3D point or a list of tile
 * coordinates.
 */
package unnamed;

import geometry.MutablePoint2f;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.List;

// Border tiles of a traced region, mapped onto the opposite border
// of the neighbouring tile area.
public class TileEdges {
    /**
     * Only xMaxEdges is created here; the constructor creates the other three, so all four are
     * non-null after construction.
     */
    private List<MutablePoint2i> xMaxEdges = new ArrayList();
    private List<MutablePoint2i> xMinEdges;
    private List<MutablePoint2i> yMaxEdges;
    private List<MutablePoint2i> yMinEdges;

    /**
     * Ids 1 to 4 select x-max, x-min, y-max and y-min in that order, and any other id returns
     * null.
     */
    public List<MutablePoint2i> getEdges(int id) {
        return id == 1 ? xMaxEdges : (id == 2 ? xMinEdges : (id == 3 ? yMaxEdges : (id == 4 ? yMinEdges : null)));
    }

    public static TileEdges extractEdges(int gridX, int gridZ, int regionTileSize, float tileScale, float sdfSnap, Object actionPoint, List<Layer> inputShapes, Frame2 bounds) {
        if (actionPoint == null || CollectionUtil.isEmpty(inputShapes)) {
            return null;
        }
        // With regionTileSize 2 the grid spans 5 tiles, so gridX 1 gives originX 5 - 2 = 3. Each
        // tile covers 16 image pixels, making the image 80 pixels wide, and tileWOE is the world
        // size of one pixel.
        int tileGridDim = 2 * regionTileSize + 1;
        int originX = tileGridDim * gridX - regionTileSize;
        int originZ = tileGridDim * gridZ - regionTileSize;
        float tileWOE = tileScale / 16.0f;
        float worldOriginX = (float)originX * tileScale;
        float worldOriginZ = (float)originZ * tileScale;
        int imageWidth = tileGridDim * 16;
        int imageHeight = tileGridDim * 16;
        ContourTracer contourtracer = new ContourTracer(new MutablePoint2f(worldOriginX, worldOriginZ), imageWidth, imageHeight, tileWOE, false);
        // getTileAt and getGroups are read only after these four tracer passes have run.
        contourtracer.drawShapes(Layer.project(inputShapes, bounds, sdfSnap), 3, bounds, false, false);
        contourtracer.fillTiles();
        contourtracer.labelTiles();
        contourtracer.groupTiles();
        List<Tile> faces = null;
        // A 3D point is converted to the local frame and the tile under it is looked up; no tile,
        // or a label of -1, returns null.
        if (actionPoint instanceof MutablePoint3d) {
            MutablePoint3d localPoint = bounds.toLocal((MutablePoint3d)actionPoint);
            Tile tile = contourtracer.getTileAt(localPoint.x, localPoint.y);
            if (tile == null || tile.getLabel() == -1) {
                return null;
            }
            int id = tile.getLabel();
            faces = contourtracer.getGroups().get(id);
        } else {
            // Any other action point must be an ArrayList of MutablePoint2i, since another type
            // throws ClassCastException.
            List<MutablePoint2i> facesMagic = (ArrayList)actionPoint;
            faces = new ArrayList();
            List<Integer> tempLoop_processed = new ArrayList();
            for (MutablePoint2i v : facesMagic) {
                Tile tile = contourtracer.getTile(v.x, v.y);
                if (tile == null || tile.getLabel() == -1) continue;
                int id = tile.getLabel();
                // Each label is merged only once, so two coordinates in the same group do not add
                // its tiles twice.
                if (tempLoop_processed.contains(id)) continue;
                List<Tile> temp = contourtracer.getGroups().get(id);
                if (temp != null) {
                    faces.addAll(temp);
                }
                tempLoop_processed.add(id);
            }
        }
        if (faces == null) {
            return null;
        }
        return new TileEdges(faces, imageWidth, imageHeight);
    }

    /**
     * A tile on column 0 is mirrored to column width - 1 in xMaxEdges (with width 80, tile (0, 7)
     * becomes (79, 7)), and the other borders work the same way. A corner tile can land in two
     * lists.
     */
    public TileEdges(List<Tile> members, int imageWidth, int imageHeight) {
        this.xMinEdges = new ArrayList();
        this.yMaxEdges = new ArrayList();
        this.yMinEdges = new ArrayList();
        for (Tile t : members) {
            if (t.getGridX() == 0) {
                this.xMaxEdges.add(new MutablePoint2i(imageWidth - 1, t.getGridY()));
            }
            if (t.getGridX() == imageWidth - 1) {
                this.xMinEdges.add(new MutablePoint2i(0, t.getGridY()));
            }
            if (t.getGridY() == 0) {
                this.yMaxEdges.add(new MutablePoint2i(t.getGridX(), imageHeight - 1));
            }
            // Only tiles on the last row are added to yMinEdges, mapped to row 0.
            if (t.getGridY() != imageHeight - 1) continue;
            this.yMinEdges.add(new MutablePoint2i(t.getGridX(), 0));
        }
    }
}
