/*
 * Turns a rod's transform, thickness and x-offset into a Bound segment, and separately builds a
 * capped cylinder mesh. createBody maps two points on the local z axis through the transform to
 * get the segment ends, and takes the segment radius from half the length of the transformed
 * x-offset vector. createCylinder lays two rings of circle points along y, gives each side a
 * normal plus one normal per cap, then joins the rings with quad walls and optional caps.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class Rod extends ChildItem {

    public double thickness;
    public double offsetX;

    private static final String[] STRINGS;

    // Decodes the class's string table from length-prefixed encoded segments
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '4';
        int position = -1;
        // Each segment's characters are XORed with a fixed key mixed with a mask chosen by the
        // character's position modulo 7; the character after each segment gives the next segment's
        // length.
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (106 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    public Rod(GroupedLog context) {
        super(STRINGS[1], context);
    }

    @Override
    protected Item2 createBody(boolean p_switch0, AppContext context, Document3 document, boolean relative, boolean texture) {
        Bound result = null;

        try {
            result = new Bound(context, document);

            try {
                // A zero thickness is replaced in the field itself, so p1 and p2 below never
                // coincide; a negative thickness is left as it is.
                if (this.thickness == 0) {
                    this.thickness = 0.000001;
                }
            }
            catch (Exception ex) {
                // The inner catch rethrows through passThrough, so the outer catch logs it and the
                // method returns whatever result holds at that point.
                throw passThrough(ex);
            }

            Vector3Double vOffset = new Vector3Double(this.offsetX, 0.0, 0.0);
            this.transform.transform(vOffset);

            MutablePoint3d p1 = new MutablePoint3d(0.0, 0.0, -thickness / 2.0);
            this.transform.transform(p1);

            MutablePoint3d p2 = new MutablePoint3d(0.0, 0.0, thickness / 2.0);
            this.transform.transform(p2);

            // With an identity transform, an offsetX of 4 gives a segment radius of 0.5 * 4 = 2.
            result.setSegment(p1, p2, 0.5 * vOffset.length());

            if (relative) {
                result.reset();
            }
        }
        catch (Exception ex) {
            // On failure result is null only if the Bound constructor threw; otherwise a partly
            // set Bound is returned.
            Log.LOG.error(STRINGS[0]);
        }
        return result;
    }

    @Deprecated
    public static Mesh createCylinder(float radius, float capOffset, int segments, boolean[] addOns) {

        // The loops below index start and end from 0 to segments - 1, so circlePoints must return
        // at least segments points.
        List<MutablePoint2f> circle = PolygonUtil.circlePoints(segments);

        List<MutablePoint3f> start = new ArrayList<MutablePoint3f>();
        List<MutablePoint3f> end = new ArrayList<MutablePoint3f>();

        for (MutablePoint2f p : circle) {
            start.add(new MutablePoint3f(radius * p.x, (-0.5f) * capOffset, radius * p.y));
            end.add(new MutablePoint3f(radius * p.x, 0.5f * capOffset, radius * p.y));
        }

        // Define all of the normals

        MutablePoint3f midPt = new MutablePoint3f(0f, (-0.5f) * capOffset, 0f);
        Vector3Float[] normals = new Vector3Float[segments + 2];
        int n = 0;
        for (MutablePoint3f p : start) {
            normals[n] = Geometry2.crossFloat(midPt, p);
            n++;
        }
        // The two slots after the side normals hold the cap normals: index segments points up,
        // index segments + 1 points down.
        normals[segments] = new Vector3Float(0f, 1f, 0f);
        normals[segments + 1] = new Vector3Float(0f, -1f, 0f);

        // Define all of the vertices

        MutablePoint3d[] vertices = new MutablePoint3d[2 * segments];
        // Vertices 0 to segments - 1 form the +y ring, and vertices segments to 2 * segments - 1
        // form the -y ring.
        for (int m = 0; m < segments; m++) {
            vertices[m] = new MutablePoint3d((Tuple3f) end.get(m));
            vertices[segments + m] = new MutablePoint3d((Tuple3f) start.get(m));
        }

        // Create the domains of the mesh...(re: vertices)
        //-------------------------------------------------

        Mesh result = new Mesh(null);
        result.vertices = vertices;
        result.normals = normals;

        //Mesh Parts
        //----------
        result.parts = new ArrayList<MeshPart>();
        MeshPart meshPart = new MeshPart("");
        result.parts.add(meshPart);

        //Walls
        for (int i = 0; i < segments; i++) {
            IndexSelection indexSelection = new IndexSelection();
            meshPart.addPart(indexSelection);
            // Each wall is a quad joining neighbouring columns of both rings; the third index
            // picks the side normal of its column. With segments = 4 and i = 3, the vertices are
            // 3, 0, 4 and 7 and the normals are 3, 0, 0 and 3.
            indexSelection.addFirstIndex(i);
            indexSelection.addThirdIndex(i);
            indexSelection.addFirstIndex((i + 1) % segments);
            indexSelection.addThirdIndex((i + 1) % segments);
            indexSelection.addFirstIndex(segments + (i + 1) % segments);
            indexSelection.addThirdIndex((i + 1) % segments);
            indexSelection.addFirstIndex(segments + i);
            indexSelection.addThirdIndex(i);
        }

        //End-Caps
        boolean addBottom = true, addTop = true;
        // A null addOns keeps both caps; otherwise index 0 controls the bottom and index 1 the
        // top, so the array needs at least two entries.
        if (addOns != null) {
            addBottom = addOns[0];
            addTop = addOns[1];
        }

        if (addBottom) {
            //Bottom
            IndexSelection indexSelection = new IndexSelection();
            meshPart.addPart(indexSelection);
            for (int j = 0; j < segments; j++) {
                // The bottom cap walks the -y ring in increasing order with the downward normal.
                indexSelection.addFirstIndex(segments + j);
                indexSelection.addThirdIndex(segments + 1);
            }
        }
        if (addTop) {
            //Top
            IndexSelection indexSelection = new IndexSelection();
            meshPart.addPart(indexSelection);
            for (int j = 0; j < segments; j++) {
                // The top cap walks the +y ring in reverse order, opposite to the bottom, with the
                // upward normal.
                indexSelection.addFirstIndex(segments - 1 - (j + 0));
                indexSelection.addThirdIndex(segments);
            }
        }

        result.finish();
        return result;
    }

    /**
     * Returns the exception unchanged, so the caller can write it as a throw expression.
     */
    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
