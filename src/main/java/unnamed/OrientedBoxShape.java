/*
 * Builds a solid with a ring of `sides` points at each end and slanted end caps, then turns it
 * into a Mesh. create fills the fields in a fixed order. It derives the two cap normals from the
 * angle pairs and gets the lower and upper rings from supportPoints, reached through getSidePoints
 * while vertices is still null. It then stores the rings in vertices, upper ring first. toMesh
 * reads those fields, so it expects an object built by create; it triangulates the side wall
 * between the rings and optionally closes each end.
 */
package unnamed;

import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector2Float;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class OrientedBoxShape
{
	public static final int			LOWER = 0;
	public static final int			UPPER = 1;
	private static final Vector3Double	UP_AXIS = new Vector3Double(0, 0, 1);
	
	public float						topWidth = 0;
	public float						topDepth = 0;
	public float						sizeX = 0;
	public float						sizeY = 0;
	public float						sizeZ = 0;
	public float						tiltAngle = 0;
	public float						secondAngleA = 0;
	public float						secondAngleB = 0;
	public float						firstAngleA = 0;
	public float						firstAngleB = 0;
	
	public Frame2						frame = null;
	
	/**
	 * Cap plane normals: normalA goes with the lower ring and normalB with the upper one; toMesh
	 * returns null while either is unset.
	 */
	public Vector3Double					normalA = null;
	public Vector3Double					normalB = null;
	public float						axisLength;
	
	public Vector3Float[]			faceNormals;
	/**
	 * Upper ring in indices 0 to sides-1, lower ring in sides to 2*sides-1; getSidePoints and
	 * toMesh both depend on this layout.
	 */
	public MutablePoint3f[]					vertices;
	public int							vertexCount;
	public int							edgeCount;
	public int							sides;
	
	public MutablePoint3f					upperPoint;
	public MutablePoint3f					lowerPoint;
	public MutablePoint3f					minCorner;
	public MutablePoint3f					maxCorner;
	
	public static OrientedBoxShape create(float topWidth, float topDepth, float sizeX, float sizeY, float sizeZ, float secondAngleA, float secondAngleB, float firstAngleA, float firstAngleB, int sides)
	{
		OrientedBoxShape			shape = new OrientedBoxShape();
		
		shape.topWidth = topWidth;
		shape.topDepth = topDepth;
		shape.sizeX = sizeX;
		shape.sizeY = sizeY;
		shape.sizeZ = sizeZ;
		shape.secondAngleA = secondAngleA;
		shape.secondAngleB = secondAngleB;
		shape.firstAngleA = firstAngleA;
		shape.firstAngleB = firstAngleB;
		shape.sides = sides;
		
		// Centres the box on the origin; its diagonal becomes the frame axis, and axisLength is
		// the diagonal's length. Sizes 2, 2, 2 run from (-1,-1,-1) to (1,1,1), so axisLength is
		// about 3.46.
		shape.minCorner = new MutablePoint3f(-(shape.sizeX) / 2, -(shape.sizeY) / 2, -(shape.sizeZ) / 2);
		shape.maxCorner = new MutablePoint3f(shape.sizeX / 2, shape.sizeY / 2, shape.sizeZ / 2);
		
		Vector3Float	axis = Geometry2.direction(shape.minCorner, shape.maxCorner);
		
		shape.axisLength = axis.length();
		axis.normalize();
		
		// The tilt is taken only when the footprint has no x and y extent. It is the angle between
		// the axis and the x-z line from the lower half-depth point to the upper half-width point.
		if (sizeX == 0 && sizeY == 0)
		{
			Vector3Float	side = Geometry2.direction(new MutablePoint3f(topDepth / 2, 0, -sizeZ / 2), new MutablePoint3f(topWidth / 2, 0, sizeZ / 2));
			
			shape.tiltAngle = side.angle(axis);
		}
		
		Vector3Double	crossA = new Vector3Double(Math.cos(shape.firstAngleA), 0, Math.sin(shape.firstAngleA));
		Vector3Double	crossB = new Vector3Double(0, Math.cos(shape.firstAngleB), Math.sin(shape.firstAngleB));
		
		// Each cap normal is the cross product of a direction tilted by the A angle in x-z and one
		// tilted by the B angle in y-z. With both angles zero that is (1,0,0) x (0,1,0) = (0,0,1),
		// and the negation makes the lower one (0,0,-1).
		shape.normalA = Geometry2.cross(crossA, crossB);
		shape.normalA.scale(-1);
		
		crossA = new Vector3Double(Math.cos(shape.secondAngleA), 0, Math.sin(shape.secondAngleA));
		crossB = new Vector3Double(0, Math.cos(shape.secondAngleB), Math.sin(shape.secondAngleB));
		shape.normalB = Geometry2.cross(crossA, crossB);
		
		shape.frame = new Frame2();
		shape.frame.setNormal(axis, false);
		shape.frame.setOrigin((Tuple3f)shape.minCorner);
		
		// vertices is still null here, so both calls compute fresh rings; each list must hold at
		// least sides points for the copy loops below.
		List<MutablePoint3f>		points = shape.getSidePoints(LOWER);
		List<MutablePoint3f>		addedPoints = shape.getSidePoints(UPPER);
		MutablePoint3f				point = null;
		
		shape.upperPoint = addedPoints.get(0);
		shape.lowerPoint = points.get(0);
		shape.vertexCount = 2 * sides;
		shape.vertices = new MutablePoint3f[shape.vertexCount];
		shape.edgeCount = (2 * sides) + (2 * sides);
		
		for (int i = 0; i < sides; i++)
		{
			MutablePoint3f		current = addedPoints.get(i);
			
			shape.vertices[i] = new MutablePoint3f(current);
		}
		
		for (int i = 0; i < sides; i++)
		{
			point = points.get(i);
			shape.vertices[sides + i] = new MutablePoint3f(point);
		}
		
		// One face normal in the x-y plane per unit direction; 24 sides reuse the prebuilt table.
		Vector2Float[]			directions = null;
		
		if (sides == 24)
		{
			directions = GeometryUtil2.UNIT_DIRECTIONS;
		}
		else
		{
			directions = GeometryUtil2.unitDirections(sides);
		}
		
		shape.faceNormals = new Vector3Float[directions.length];
		for (int i = 0; i < directions.length; i++)
		{
			Vector2Float		direction = directions[i];
			
			shape.faceNormals[i] = new Vector3Float(direction.x, direction.y, 0);
		}
		
		if (Settings4.getSettingsInstance() == null)
		{
			Polygons.setStrings(new String[4]);
		}
		
		return shape;
	}
	
	public static List<MutablePoint3f> supportPoints(int which, Vector3Double normalB, Vector3Double normalA, float topWidth, float topDepth, float sizeX, float sizeY, float sizeZ, int sides)
	{
		List<MutablePoint3f>		points = new ArrayList<MutablePoint3f>();
		// The lower ring uses half of topDepth, normalA and the min corner; the upper ring uses
		// half of topWidth, normalB and the max corner.
		float					offset = (which == LOWER)? 0.5F * topDepth : 0.5F * topWidth;
		Vector3Double					normal = (which == LOWER)? normalA : normalB;
		List<MutablePoint2f>			circlePoints = (sides == 24)? GeometryUtil2.UNIT_CIRCLE :
																	GeometryUtil2.circlePoints(sides);
		MutablePoint3d						extremePoint = (which == LOWER)? 
															new MutablePoint3d(-sizeX / 2, -sizeY / 2, -sizeZ / 2) : 
															new MutablePoint3d(sizeX / 2, sizeY / 2, sizeZ / 2);

		for (Iterator<MutablePoint2f> it = circlePoints.iterator(); it.hasNext();)
		{
			MutablePoint2f			pDirection = it.next();
			// Each circle direction shifts the corner sideways by offset while keeping its z. With
			// sizes 2, 2, 2, topDepth 4 and direction (1,0), the lower base point is (1,-1,-1).
			// intersectPlane is then given the corner, the cap normal, this point and the z axis.
			MutablePoint3d				basePoint = new MutablePoint3d(extremePoint.x + (offset * pDirection.x),
																  extremePoint.y + (offset * pDirection.y),
																  extremePoint.z);
			MutablePoint3d				pUpper = Geometry2.intersectPlane(extremePoint, normal, basePoint, UP_AXIS);
			
			// One failed intersection discards the whole ring.
			if (pUpper == null)
			{
				return null;
			}
			
			points.add(new MutablePoint3f(pUpper));
		}
		
		return points;
	}
	/**
	 * Once vertices exists, returns the stored point objects themselves, not copies: the upper
	 * ring from index 0, the lower from index sides.
	 */
	private List<MutablePoint3f> getSidePoints(int which)
	{
		if (vertices != null)
		{
			List<MutablePoint3f>		points = new ArrayList<MutablePoint3f>();
			int						index = (which == UPPER)? 0 : sides;
			
			for (int i = 0; i < sides; i++)
			{
				points.add(vertices[i + index]);
			}
			
			return points;
		}
		
		return supportPoints(which, normalB, normalA, topWidth, topDepth, sizeX, sizeY, sizeZ, sides);
	}
	public Mesh toMesh(boolean[] flags)
	{
		if (normalB == null || normalA == null)
			return null;
		
		Mesh						mesh = null;
		
		
		mesh = new Mesh(null);
		
		mesh.vertices = new MutablePoint3d[vertices.length];
		
		for (int i = 0; i < vertices.length; i++)
		{
			mesh.vertices[i] = new MutablePoint3d(vertices[i]);
		}
		
		mesh.normals = new Vector3Float[faceNormals.length + 2];
		
		for (int i = 0; i < faceNormals.length; i++)
		{
			mesh.normals[i] = faceNormals[i];
		}
		
		// Cap normals sit right after the face normals: with 24 face normals, upperCap is 24 and
		// lowerCap 25.
		int						upperCap = (faceNormals.length - 1) + 1;
		int						lowerCap = (faceNormals.length - 1) + 2;
		
		mesh.normals[upperCap] = new Vector3Float(normalB);
		mesh.normals[upperCap].normalize();
		mesh.normals[lowerCap] = new Vector3Float(normalA);
		mesh.normals[lowerCap].normalize();
		
		mesh.parts = new ArrayList<MeshPart>();
		
		MeshPart				mainPart = new MeshPart("");
		
		mesh.parts.add(mainPart);
		
		// Each side quad between ring positions i and i+1 becomes two triangles, wrapping to 0
		// after the last position. The addThirdIndex values are positions in mesh.normals, here
		// face normal i or i+1.
		for (int i = 0; i < sides; i++)
		{
			IndexSelection			firstSide = new IndexSelection();
			IndexSelection			secondSide = null;
			
			mainPart.addPart(firstSide);
			
			firstSide.addFirstIndex(sides + i);
			firstSide.addThirdIndex(i);
			firstSide.addFirstIndex(sides + ((i + 1) % sides));
			firstSide.addThirdIndex((i + 1) % sides);
			firstSide.addFirstIndex(i);
			firstSide.addThirdIndex(i);
			
			secondSide = new IndexSelection();
			mainPart.addPart(secondSide);
			
			secondSide.addFirstIndex(sides + ((i + 1) % sides));
			secondSide.addThirdIndex((i + 1) % sides);
			secondSide.addFirstIndex((i + 1) % sides);
			secondSide.addThirdIndex((i + 1) % sides);
			secondSide.addFirstIndex(i);
			secondSide.addThirdIndex(i);
		}
		
		// A null flags array closes both ends; a non-null one needs entries at both UPPER and
		// LOWER.
		boolean				upperFlag = flags != null? flags[UPPER] : true;
		boolean				lowerFlag = flags != null? flags[LOWER] : true;
		
		if (upperFlag)
		{
			IndexSelection		upperSide = new IndexSelection();
			
			mainPart.addPart(upperSide);
			
			for (int i = 0; i < sides; i++)
			{
				upperSide.addFirstIndex(i);
				upperSide.addThirdIndex(upperCap);
			}
		}
		
		if (lowerFlag)
		{
			IndexSelection		lowerSide = new IndexSelection();
			
			mainPart.addPart(lowerSide);
			
			// The lower cap walks its ring backwards, so it winds opposite to the upper cap; for
			// four sides the order is 7, 6, 5, 4.
			for (int i = 0; i < sides; i++)
			{
				lowerSide.addFirstIndex((2 * sides - 1) - i);
				lowerSide.addThirdIndex(lowerCap);
			}
		}
		
		mesh.finish();
		
		return mesh;
	}
}
