/*
 * Builds a rectangular tube bent along a circular arc in the XY plane. buildArc samples the arc at
 * evenly spaced angles and places four rectangle corners around each sample point. It stores them
 * ring by ring, four per ring, in an ArcSection, together with the first and last centreline
 * points and their direction normals.
 */
package unnamed;

import geometry.MutablePoint3f;
import geometry.Normal3;

public class ArcBuilder {
  /**
   * Corner signs in order around the rectangle are (-1,-1), (1,-1), (1,1), (-1,1); X scales the
   * radial offset and Y scales the height offset.
   */
  private static final int[] CORNER_X = { -1, 1, 1, -1 };
  private static final int[] CORNER_Y = { -1, -1, 1, 1 };

  public static ArcSection buildArc(float arc, float innerRadius, float outerRadius, float stepAngle, float height) {
    ArcSection section = new ArcSection();
    // Centreline runs at the mean radius, so inner 1 and outer 3 give radius 2 and halfSpan 1.
    section.halfSpan = (outerRadius - innerRadius) / 2.0f;
    section.radius = (outerRadius + innerRadius) / 2.0f;
    double arcAngle;
    // The arc is wrapped into [0, 2π), so a negative arc counts as its positive equivalent.
    if ((arcAngle = (arc % (Math.PI * 2.0))) < 0) arcAngle += Math.PI * 2.0;
    // The quotient is truncated to a byte: arc π with step π/4 gives 4 segments, while a quotient
    // of 200 wraps to -56 and is then raised to 1.
    section.segments = (byte)(arcAngle / stepAngle);
    if (section.segments <= 0) section.segments = 1;
    section.coords = new MutablePoint3f[(section.segments+1) * 4];
    section.normals = new Normal3[(section.segments+1) * 4];
    section.vertexCount = (section.segments+1) * 4;
    section.indexCount = 2 * 4 + 2 * section.segments * 4;
    section.indexCount = 4 * section.segments + 4 * section.segments + 4;
    section.vertexCount = 2 
        * 4 + 4 * (section.segments+1);
    Normal3 z = Geometry2.unitZ();
    
    for (int s = 0; s <= section.segments; s++) {
      double angle = (double)(s * stepAngle);
      if (s == section.segments) angle = arc;
      float angleX = (float)Math.cos(angle);
      float angleY = (float)Math.sin(angle);
      // x is perpendicular to the radial direction (cos, sin), so it runs along the arc; the
      // cross-section is spanned by y and z.
      Normal3 x = new Normal3(angleY, -angleX, 0);
      Normal3 y = Geometry2.cross(z, x);
      
      MutablePoint3f p = new MutablePoint3f(section.radius * angleX, section.radius * angleY, 0);
      if (s == 0) {
        section.start = new MutablePoint3f(p);
        section.startNormal = new Normal3(x);
      }
      if (s == section.segments) {
        section.end = new MutablePoint3f(p);
        section.endNormal = new Normal3(x);
      }
      
      double halfHeight = height / 2.0f;
      for (int c=0; c < 4; c++) {
        section.normals[s * 4 + c] = new Normal3();
        section.normals[s * 4 + c].x = CORNER_X[c] * y.x;
        section.normals[s * 4 + c].y = CORNER_X[c] * y.y;
        section.normals[s * 4 + c].z = CORNER_X[c] * y.z;
        
        section.coords[s * 4 + c] = new MutablePoint3f();
        section.coords[s * 4 + c].x = (float) (p.x + CORNER_X[c] * section.halfSpan * y.x + CORNER_Y[c] * halfHeight * z.x);
        section.coords[s * 4 + c].y = (float) (p.y + CORNER_X[c] * section.halfSpan * y.y + CORNER_Y[c] * halfHeight * z.y);
        section.coords[s * 4 + c].z = (float) (p.z + CORNER_X[c] * section.halfSpan * y.z + CORNER_Y[c] * halfHeight * z.z);
      }
    }    
    return section;
  }
}
