/*
 * Tessellates a spherical cap that stands on the XY plane, with a base circle of radius width and
 * its apex at height on the Z axis. The constructor computes the sphere radius and places rows of
 * ring points plus an apex vertex and a base-centre vertex, each with a normal. buildGeometry
 * turns these into a Java 3D IndexedTriangleArray, and buildMesh turns them into a Mesh with the
 * same triangle layout. Geometry is built in the constructor when needsGeometry is set; otherwise
 * it is built on the first getGeometry call and then cached.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.IndexedTriangleArray;
import org.jogamp.java3d.TriangleArray;

public class SphereCap {

  private Normal3[] normals;

  private MutablePoint3f[] coords;

  private int vertexCount;

  private int indexCount;

  private byte segments;

  private byte rings;

  private float width, height, radius, offset;

  private Geometry geometry;
  /**
   * @return the geometry
   */
  public Geometry getGeometry() {
    // Builds on the first call and reuses the cached result afterwards.
    if (geometry == null) {
      geometry = buildGeometry();
    }
    return geometry;
  }

  /**
   * @return the normals
   */
  public Normal3[] getNormals() {
    return normals;
  }

  /**
   * @return the coords
   */
  public MutablePoint3f[] getCoords() {
    return coords;
  }

  /**
   * @return the vertexCount
   */
  public int getVertexCount() {
    return vertexCount;
  }

  /**
   * @return the indexCount
   */
  public int getIndexCount() {
    return indexCount;
  }

  /**
   * @return the offset
   */
  public float getOffset() {
    return offset;
  }

  /**
   * @return the radius
   */
  public float getRadius() {
    return radius;
  }

  /**
   * @return the width
   */
  public float getWidth() {
    return width;
  }

  public SphereCap(float width, float height, int rings, boolean needsGeometry) {
    this.rings = (byte)rings;
    segments = (byte)(0.5 * rings);
    this.width = width;
    this.height = height;
    // The sphere passes through the base circle and the apex: R = (w² + h²) / (2h), and offset
    // puts the sphere centre at z = -offset. Width 3 and height 1 give R 5, offset 4, and a base
    // circle of radius sqrt(25 - 16) = 3.
    radius = (width * width + height * height) / (2.0f * height);
    offset = radius - height;
    // Row count scales with the cap's share of the diameter: 24 points per row, height 1 and R 5
    // give 24 * 0.1 = 2.4, which truncates to 2 and is then raised to the minimum of 5.
    segments = (byte)((double)this.rings * (height / (radius * 2.0f)));
    if (segments < 5)
      segments = 5;
    // Row points fill indices 0 to segments*rings - 1, row by row; the two extra slots hold the
    // apex and then the base centre.
    coords = new MutablePoint3f[segments * this.rings + 1 + 1];
    normals = new Normal3[segments * this.rings + 1 + 1];
    for (int s = 0; s < segments; s++) {
      // Rows start at z = 0 and stop one step below the apex, which gets its own vertex.
      double z = (double)((float)s * height / (float)segments);
      double radius = Math.sqrt(this.radius * this.radius - (z + offset) * (z + offset));
      List<MutablePoint3f> points = GeometryUtil2.circleInPlane(new MutablePoint3f(0,0,(float)z), Geometry2.unitZ(), radius, this.rings);
      for (int r = 0; r < this.rings; r++) {
        MutablePoint3f p = points.get(r);

        coords[s * this.rings + r] = p;
        // Each normal points from the sphere centre (0, 0, -offset) through its point.
        normals[s * this.rings + r] = new Normal3(p.x,p.y,p.z + offset);
        normals[s * this.rings + r].normalize();
      }
    }
    coords[segments * this.rings] = new MutablePoint3f(0,0,height);
    coords[segments * this.rings + 1] = new MutablePoint3f(0,0,0);
    normals[segments * this.rings] = Geometry2.unitZ();
    normals[segments * this.rings + 1] = new Normal3(0,0,-1);

    // Triangle count is two per quad between adjacent rows, plus one fan of rings triangles at the
    // apex and another at the base; 24 points and 5 rows give 192 + 48 = 240.
    indexCount = 2 * this.rings * (segments - 1) + this.rings + this.rings;
    vertexCount = coords.length;

    if (needsGeometry) {
      geometry = buildGeometry();
    }
  }

  private Geometry buildGeometry() {
    if (coords == null) return null;
    // The index buffer holds three entries per triangle, and the loops below fill exactly
    // 6*rings*(segments-1) + 3*rings + 3*rings of them.
    IndexedTriangleArray triangle = new IndexedTriangleArray(coords.length,TriangleArray.COORDINATES | TriangleArray.NORMALS, 3*indexCount);
    triangle.setCoordinates(0, coords);
    triangle.setNormals(0, normals);

    int c = 0;
    // Each quad between rows s and s+1 is split into (s,r),(s,r+1),(s+1,r) and
    // (s,r+1),(s+1,r+1),(s+1,r); r+1 wraps to 0 to close the band.
    for (int s = 0; s < segments - 1; s++) {
      for (int r = 0; r < rings; r++) {
        triangle.setCoordinateIndex(c, s * rings + r);
        triangle.setNormalIndex(c, s * rings + r);
        c++;
        triangle.setCoordinateIndex(c, s * rings + (r + 1) % rings);
        triangle.setNormalIndex(c, s * rings + (r + 1) % rings);
        c++;
        triangle.setCoordinateIndex(c, (s + 1) * rings + r);
        triangle.setNormalIndex(c, (s + 1) * rings + r);
        c++;
        triangle.setCoordinateIndex(c, s * rings + (r + 1) % rings);
        triangle.setNormalIndex(c, s * rings + (r + 1) % rings);
        c++;
        triangle.setCoordinateIndex(c, (s + 1) * rings + (r + 1) % rings);
        triangle.setNormalIndex(c, (s + 1) * rings + (r + 1) % rings);
        c++;
        triangle.setCoordinateIndex(c, (s + 1) * rings + r);
        triangle.setNormalIndex(c, (s + 1) * rings + r);
        c++;
      }
    }

    // The apex fan joins the apex vertex to consecutive points of the top row.
    for (int r = 0; r < rings; r++) {
      triangle.setCoordinateIndex(c, segments * this.rings);
      triangle.setNormalIndex(c, segments * this.rings);
      c++;
      triangle.setCoordinateIndex(c, (segments - 1) * this.rings + r);
      triangle.setNormalIndex(c, (segments - 1) * this.rings + r);
      c++;
      triangle.setCoordinateIndex(c, (segments - 1) * this.rings + (r + 1) % this.rings);
      triangle.setNormalIndex(c, (segments - 1) * this.rings + (r + 1) % this.rings);
      c++;
    }

    // The base fan walks row 0 in reverse, opposite to the apex fan, and gives all three corners
    // the downward normal, so the base is flat-shaded while the same row points keep their sphere
    // normals in the side bands.
    for (int r = 0; r < rings; r++) {
      triangle.setCoordinateIndex(c, segments * this.rings + 1);
      triangle.setNormalIndex(c, segments * this.rings + 1);
      c++;
      triangle.setCoordinateIndex(c, (r + 1) % this.rings);
      triangle.setNormalIndex(c, segments * this.rings + 1);
      c++;
      triangle.setCoordinateIndex(c, r);
      triangle.setNormalIndex(c, segments * this.rings + 1);
      c++;
    }
    return triangle;
  }

  public Mesh buildMesh() {
    if (coords == null) return null;

    Mesh mesh = new Mesh(null);
    mesh.vertices = new MutablePoint3d[coords.length];
    for (int i=0; i < coords.length; i++)
      mesh.vertices[i] = new MutablePoint3d(coords[i]);
    // The normal array is shared by reference, so changes made through the mesh also change this
    // cap's normals.
    mesh.normals = normals;
    mesh.parts = new ArrayList<MeshPart>();
    MeshPart part = new MeshPart("");
    mesh.parts.add(part);

    // Emits the same triangles as buildGeometry, one IndexSelection each, with matching vertex and
    // normal indices.
    for (int s = 0; s < segments - 1; s++) {
      for (int r = 0; r < rings; r++) {
        IndexSelection face = new IndexSelection();
        part.addPart(face);

        face.addFirstIndex(s * rings + r);
        face.addThirdIndex(s * rings + r);

        face.addFirstIndex(s * rings + (r + 1) % rings);
        face.addThirdIndex(s * rings + (r + 1) % rings);

        face.addFirstIndex((s + 1) * rings + r);
        face.addThirdIndex((s + 1) * rings + r);

        face = new IndexSelection();
        part.addPart(face);

        face.addFirstIndex(s * rings + (r + 1) % rings);
        face.addThirdIndex(s * rings + (r + 1) % rings);

        face.addFirstIndex((s + 1) * rings + (r + 1) % rings);
        face.addThirdIndex((s + 1) * rings + (r + 1) % rings);

        face.addFirstIndex((s + 1) * rings + r);
        face.addThirdIndex((s + 1) * rings + r);
      }
    }

    for (int r = 0; r < rings; r++) {
      IndexSelection face = new IndexSelection();
      part.addPart(face);

      face.addFirstIndex(segments * rings);
      face.addThirdIndex(segments * rings);

      face.addFirstIndex((segments - 1) * rings + r);
      face.addThirdIndex((segments - 1) * rings + r);

      face.addFirstIndex((segments - 1) * rings + (r + 1) % rings);
      face.addThirdIndex((segments - 1) * rings + (r + 1) % rings);
    }

    // Every corner of the base fan gets the base-centre normal index, as in buildGeometry.
    for (int r = 0; r < rings; r++) {
      IndexSelection face = new IndexSelection();
      part.addPart(face);

      face.addFirstIndex(segments * rings + 1);
      face.addThirdIndex(segments * rings + 1);

      face.addFirstIndex((r + 1) % rings);
      face.addThirdIndex(segments * rings + 1);

      face.addFirstIndex(r);
      face.addThirdIndex(segments * rings + 1);
    }
    mesh.finish();
    return mesh;
  }
}
