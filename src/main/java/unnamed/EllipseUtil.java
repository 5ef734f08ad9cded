/*
 * Builds a flat ellipse in the XY plane. One method samples points evenly around it, and the other
 * joins 24 of them into a triangle-fan mesh around a centre vertex, all sharing one +Z normal.
 */
package unnamed;

import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

public class EllipseUtil
{
    /**
     * Samples n3 points by equal angle steps, starting at (n, 0) and going counterclockwise, with
     * n and n2 as the semi-axes along X and Y. With n3 = 4, n = 2 and n2 = 1 the points are (2,0),
     * (0,1), (-2,0) and (0,-1), up to float rounding. An n3 of zero or less gives an empty list,
     * and the first point is never repeated at the end.
     */
    public static List<MutablePoint2f> ellipsePoints(final double n, final double n2, final int n3) {
        final List<MutablePoint2f> list = new ArrayList<>();
        for (int i = 0; i < n3; ++i) {
            // 6.28… * i is a double before the divide, so i / n3 is never cut down by integer
            // division.
            final double n4 = 6.283185307179586 * i / n3;
            list.add(new MutablePoint2f((float)(n * Math.cos(n4)), (float)(n2 * Math.sin(n4))));
        }
        return list;
    }
    
    public static Mesh ellipseMesh(final double n, final double n2) {
        final Mesh mesh = new Mesh(null);
        final List<MutablePoint2f> ellipsePoints = ellipsePoints(n, n2, 24);
        final int size = ellipsePoints.size();
        // One slot for each rim point plus one for the centre, which goes last so its index equals
        // size.
        mesh.vertices = new MutablePoint3d[size + 1];
        int n4 = 0;
        for (int n3 = 0; n3 < size; ++n3) {
            final MutablePoint2f point = ellipsePoints.get(n3);
            mesh.vertices[n4++] = new MutablePoint3d(point.x, point.y, 0.0);
        }

        mesh.vertices[n4++] = new MutablePoint3d(0.0, 0.0, 0.0);
        mesh.normals = new Vector3Float[1];
        mesh.normals[0] = new Vector3Float(0.0f, 0.0f, 1.0f);
        mesh.parts = new ArrayList<>();
        final MeshPart meshPart = new MeshPart("");
        mesh.parts.add(meshPart);
        // the last vertex is the centre of the fan
        final int center = mesh.vertices.length - 1;
        for (int i = 0; i < size; ++i) {
            final IndexSelection indexSelection = new IndexSelection();
            meshPart.addPart(indexSelection);
            indexSelection.addFirstIndex(i);
            // The modulo closes the fan: with 24 points, triangle 23 uses vertices 23, 0 and the
            // centre.
            indexSelection.addFirstIndex((i + 1) % size);
            indexSelection.addFirstIndex(center);
            // Each corner gets third index 0, and normal 0 is the only normal created above.
            indexSelection.addThirdIndex(0);
            indexSelection.addThirdIndex(0);
            indexSelection.addThirdIndex(0);
        }
        mesh.compact();
        return mesh;
    }
}
