/*
 * Turns the four-corner rings from ArcBuilder into a Mesh. Corner points become vertices, and each
 * pair of neighbouring rings is joined by four quad faces, one per side of the cross-section. When
 * closed, the first and last rings also get a quad cap that uses one of two normals appended after
 * the per-vertex normals.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Normal3;

import java.util.ArrayList;

public class ArcSection {

  public MutablePoint3f start;
  public Normal3 startNormal;
  public MutablePoint3f end;
  public Normal3 endNormal;
  public Normal3[] normals;
  public MutablePoint3f[] coords;
  public float radius;
  public byte segments;
  public int vertexCount;
  public int indexCount;
  public float halfSpan;

  public Mesh buildMesh(boolean isClosed) {
    Mesh mesh = new Mesh(null);

    mesh.vertices = new MutablePoint3d[coords.length];
    for (int i=0; i < coords.length; i++)
      mesh.vertices[i] = new MutablePoint3d(coords[i]);
    mesh.normals = new Normal3[normals.length + 2];
    for (int i=0; i < normals.length; i++)
      mesh.normals[i] = normals[i];

    // The start cap uses slot normals.length and the end cap uses normals.length + 1; the end
    // normal is copied before it is negated, so this section's endNormal keeps its value.
    int startNormal = normals.length-1 + 1;
    int endNormal = normals.length-1 + 2;
    mesh.normals[startNormal] = this.startNormal;
    mesh.normals[endNormal] = new Normal3(this.endNormal);
    mesh.normals[endNormal].negate();

    mesh.parts = new ArrayList<MeshPart>();
    int sides = 4;
    MeshPart part = new MeshPart("");
    mesh.parts.add(part);
    if (isClosed) {
      IndexSelection face = new IndexSelection();
      part.addPart(face);

      for (int i=0; i < 4; i++) {
        face.addFirstIndex(i);
        face.addThirdIndex(startNormal);
      }

      face = new IndexSelection();
      part.addPart(face);

      // The end cap walks the last ring's corners in reverse (3 down to 0), opposite to the start
      // cap's order.
      for (int i=sides-1; i>=sides-1-3; i--) {
        face.addFirstIndex(segments * sides + i);
        face.addThirdIndex(endNormal);
      }
    }

    for (int j=0; j < segments; j++) {
      for(int i=0; i < sides; i++) {
        IndexSelection face = new IndexSelection();
        part.addPart(face);
        int t0[] = { 0, 0, 1, 1 };
        int t1[] = { 0, 1, 1, 0 };
        // Corners are added in reverse, e.g. j=0, i=3 gives 7, 4, 0, 3; the modulo closes the
        // fourth side back to corner 0, and the same indices are then passed to addThirdIndex.
        for (int idx=t0.length-1; idx >= 0; idx--) {
          face.addFirstIndex((j + t0[idx]) * sides + (i + t1[idx]) % sides);
        }
        for (int idx=t0.length-1; idx >= 0; idx--) {
          face.addThirdIndex((j + t0[idx]) * sides + (i + t1[idx]) % sides);
        }
      }
    }

    mesh.finish();
    return mesh;
  }
}
