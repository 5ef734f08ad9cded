/*
 * Builds circle-related geometry: evenly spaced samples on the unit circle, circles placed in 3D,
 * circumcenters of three points, a flat circle mesh, and a test of a direction against a circle.
 * The 3D circle and circumcenter helpers share one pattern. They set a Frame2's origin and normal,
 * then convert between world space and that frame's local plane. The 24-entry UNIT_CIRCLE and
 * UNIT_DIRECTIONS tables are filled once, when the class loads.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector2Float;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class GeometryUtil2 {
    
    private static final double EPSILON = 1e-6;
    private static final int ITERATIONS = 500;
    private static final int MAX_ITERATIONS = 10000;
    public static final int SAMPLE_COUNT = 24;
    /**
     * Holds SAMPLE_COUNT points on the unit circle, starting at (1, 0) and stepping
     * counterclockwise by 2π/24, that is 15 degrees.
     */
    public static final List<MutablePoint2f> UNIT_CIRCLE;
	
	static {
		UNIT_CIRCLE = new ArrayList<MutablePoint2f>();
        double angle = 6.283185307179586;
        
        for (int i = 0; i < SAMPLE_COUNT; ++i) {
        	
            final double a = angle * i / SAMPLE_COUNT;
            
            GeometryUtil2.UNIT_CIRCLE.add(new MutablePoint2f((float)Math.cos(a), (float)Math.sin(a)));
        }
	}
	/**
	 * Same 24 angles as UNIT_CIRCLE, stored as vectors.
	 */
	public static final Vector2Float[] UNIT_DIRECTIONS = unitDirections(SAMPLE_COUNT);
	
	/**
	 * Returns sides points evenly spaced counterclockwise from (1, 0); zero or negative sides
	 * gives an empty list.
	 */
	public static List<MutablePoint2f> circlePoints(final int sides) {
		List<MutablePoint2f> result = new ArrayList<MutablePoint2f>();
		double angle = 6.283185307179586;
		
        for (int i = 0; i < sides; ++i) {
        	
            double a = angle * i / sides;
            
            result.add(new MutablePoint2f((float)Math.cos(a), (float)Math.sin(a)));
        }
		
		return result;
	}
	
	public static Vector2Float[] unitDirections(int sides) {
		Vector2Float[] result = new Vector2Float[sides];
		double pi = Math.PI;
		
        for (int i = 0; i < sides; ++i) {
        	
            double angle = 2.0 * pi * i / sides;
            
            result[i] = new Vector2Float((float) Math.cos(angle), (float) Math.sin(angle));
        }
		
		return result;
	}
	
	/**
	 * Moves the points into a frame at a oriented by the triangle's normal and solves the 2D
	 * circumcenter from their local x and y. It maps the result back with local z = 0. Returns
	 * null when the 2D solve rejects the points as nearly collinear.
	 */
	public static MutablePoint3d circumcenter3d(MutablePoint3f a, MutablePoint3f b, MutablePoint3f c) {
		Vector3Double normal = NormalMath.normalOf(a, b, c);
		Frame2 frame = new Frame2();
		
		frame.setOrigin((Tuple3f) a);
		frame.setNormal((Vector3Base) normal, false);
		
		MutablePoint3f localA = frame.toLocal(a);
		MutablePoint3f localB = frame.toLocal(b);
		MutablePoint3f localC = frame.toLocal(c);
		
		MutablePoint2d cc2 = circumcenter2d(
				new MutablePoint2d(localA.x, localA.y), 
				new MutablePoint2d(localB.x, localB.y), 
				new MutablePoint2d(localC.x, localC.y));
		
		if (cc2 == null) {
			return null;
		}
		
		return frame.toWorld(cc2.x, cc2.y, 0.0);
	}
	
	public static MutablePoint2d circumcenter2d(MutablePoint2d a, MutablePoint2d b, MutablePoint2d c) {
	       double[] result = new double[3];
	       boolean success = computeCircumcenter(a.x, a.y, b.x, b.y, c.x, c.y, result);
	       
	       if (!success) {
	    	   return null;
	       }
	       
	       return new MutablePoint2d(result[0], result[1]);
	   }
	   
	   /**
	    * num is twice the triangle's area up to sign, so any triangle whose doubled area is below
	    * EPSILON is rejected. Example: a=(0,0), b=(2,0), c=(0,2) give num=-4, x=(-8)/(-8)=1,
	    * y=(-8)/(-8)=1, so the center is (1,1).
	    */
	   private static boolean computeCircumcenter(double ax, double ay, double bx, double by, double cx, double cy, double[] outResult) {
			double adx = bx - ax;
			double ady = by - ay;
			double bdx = cx - bx;
			double bdy = cy - by;
			double cdx = ax - cx;
			double cdy = ay - cy;
			double a2 = ax * ax + ay * ay;
			double b2 = bx * bx + by * by;
			double c2 = cx * cx + cy * cy;
			double num = bdx * ady - adx * bdy;
			
			if (Math.abs(num) < EPSILON)
				return false;
			
			outResult[0] = (a2 * bdy + b2 * cdy + c2 * ady) / (2.0 * num);
			outResult[1] = -(a2 * bdx + b2 * cdx + c2 * adx) / (2.0 * num);
			
			return true;
	   }
	
	/**
	 * Samples sides points at radius around aroundPoint in the frame's local XY plane, starting at
	 * local angle 0.
	 */
	public static List<MutablePoint3d> circleAroundPoint(final MutablePoint3d aroundPoint, Vector3Double normal, double radius, final int sides) {
		List<MutablePoint3d> points = new ArrayList<MutablePoint3d>();
		double pi = Math.PI;
		
		Frame2 frame = new Frame2();
		
		
		frame.setOrigin((Tuple3d) aroundPoint);
		frame.setNormal((Vector3Base) normal, true);
		
		for (int j = 0; j < sides; ++j) {
			
			double angle = 2.0 * pi * j / sides;
			
			MutablePoint3d point = frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0.0);
			points.add(point);
		}
		
		return points;
	}
	
	
	/**
	 * Same sampling as circleAroundPoint for float input and output. Each world coordinate is
	 * computed by its own call and narrowed to float.
	 */
	public static List<MutablePoint3f> circleInPlane(MutablePoint3f aroundPoint, Vector3Float normal, double radius, int sides) {
		List<MutablePoint3f> points = new ArrayList<MutablePoint3f>();
		
		int flag = AbstractLocalizer.modeFlag();
		double pi = Math.PI;
		
		Frame2 frame = new Frame2();
		
		frame.setOrigin((Tuple3f) aroundPoint);
		frame.setNormal(normal, true);
		
		for (int j=0; j<sides; j++) {
			final double angle = 2.0 * pi * j / sides;
			
			double x = frame.toWorldX(radius * Math.cos(angle), radius * Math.sin(angle), 0.0);
			double y = frame.toWorldY(radius * Math.cos(angle), radius * Math.sin(angle), 0.0);
			double z = frame.toWorldZ(radius * Math.cos(angle), radius * Math.sin(angle), 0.0);
			
			MutablePoint3f p = new MutablePoint3f((float)x, (float)y, (float)z);
			points.add(p);
		}
		
		return points;
	}
	
	
	/**
	 * Signed result: negative inside, zero on the circle, positive outside. Point (3,4) against
	 * center (0,0) and radius 2 gives 5 - 2 = 3.
	 */
	public static double distanceToCircle(double x, double y, double x0, double y0, double radius) {
	       final double dx = x - x0;
	       final double dy = y - y0;
	       return Math.sqrt(dx * dx + dy * dy) - radius;
	   }
	
	@Deprecated
	public static Mesh createCircleMesh(final float radius, final int sides) {
		
		int mode = AbstractLocalizer.getMode();
		
		List<MutablePoint2f> uncircle = circlePoints(sides);
		List<MutablePoint3f> circlePoints = new ArrayList<MutablePoint3f>();
		
		// Lays the circle in the XZ plane at y = 0; negating x mirrors it, reversing the direction
		// in which the vertices run.
		for (MutablePoint2f p : uncircle) {
			final float y = 0;
			
			final float x = -radius * p.x;
			final float z = radius * p.y;

			MutablePoint3f p3 = new MutablePoint3f(x, y, z);
			circlePoints.add(p3);
		}
		
		Vector3Float[] normals = new Vector3Float[] { new Vector3Float(0.0f, 1.0f, 0.0f) };
		MutablePoint3d[] vertices = new MutablePoint3d[sides];
		
		
		for (int i=0; i<sides; i++) {
			vertices[i] = new MutablePoint3d((Tuple3f) circlePoints.get(i));
		}
		
		Mesh result = new Mesh(null);
		
		result.vertices = vertices;
		result.normals = normals;
		result.parts = new ArrayList<MeshPart>();
		
		MeshPart part = new MeshPart("");
		
		result.parts.add(part);
		
		IndexSelection selection = new IndexSelection();
		
		part.addPart(selection);
		
		// For each vertex j, addFirstIndex receives j and addThirdIndex receives 0, the index of
		// the only entry in normals.
		for (int j=0; j<sides; j++) {
			selection.addFirstIndex(j);
			selection.addThirdIndex(0);
		}
		
		result.finish();		
		
		return result;
	}
	
	/**
	 * Returns null in three cases: lineIntersection finds no point; allowDistance is set and the
	 * point lies on the positive side of centerPoint along rayDirection; or the point is farther
	 * than circleRadius from circlePoint. Otherwise returns a MutableStyle that holds the point
	 * and rayDirection as encoded by NormalMapRenderer.
	 */
	public static IntersectionResult findCircleIntersection(MutablePoint3d centerPoint, Vector3Double centerNormal, MutablePoint3d circlePoint, double circleRadius, Vector3Float rayDirection, boolean allowDistance) {
	    final MutablePoint3d intersection = Geometry2.lineIntersection(circlePoint, rayDirection, centerPoint, centerNormal);
	    if (intersection == null) {
	        return null;
	    }
	    if (allowDistance && Geometry2.dot(intersection.x - centerPoint.x, intersection.y - centerPoint.y, intersection.z - centerPoint.z, rayDirection.x, rayDirection.y, rayDirection.z) > 0.0) {
	        return null;
	    }
	    final double range = Geometry2.distanceBetween((Tuple3Distance) intersection, (Tuple3Distance) circlePoint);
	    if (range > circleRadius) {
	        return null;
	    }
	    final IntersectionResult style = new MutableStyle();
	    style.setPoint((float)intersection.x, (float)intersection.y, (float)intersection.z, 0);
	    style.setColor(NormalMapRenderer.encodeDirection(rayDirection.x, rayDirection.y, rayDirection.z, 0xA));
	    return style;
	}
	
}
