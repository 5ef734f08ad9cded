/*
 * Converts between 3D directions, longitude/latitude angles and pixel positions on a map whose
 * width spans one turn of longitude, with pixel x falling as longitude grows, and whose height
 * spans π of latitude. buildGreatCircle walks from one point to another in steps that each turn
 * the direction from the origin by about one degree, and records the visited angles and their
 * bounds. unwrapRegion chains these walks around a closed outline into a pixel polygon that stays
 * continuous across the map seam. buildRegion fills that polygon, adding a detour and a cap band
 * when the outline encloses the y axis, and returns a painted-pixel mask with its placement.
 * Intermediate results travel between these methods as PropertyStore properties.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Point4Int;
import geometry.Rotation;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointMapper {
	/**
	 * Tolerance below which the y component of the cross product in buildGreatCircle counts as
	 * zero, so the segment is taken in one step.
	 */
	public static final double EPSILON = 1e-5;
	/**
	 * Guards the linear case of the step equation, where dividing by a k2 this close to zero would
	 * give a huge step, so the remaining distance is used instead.
	 */
	private static final double SMALL_EPSILON = 1e-10;
	
	/**
	 * π/180, used to turn the one-degree step angle into radians.
	 */
	private static final double DEG_TO_RAD = 0.017453292519943295;
	
	/**
	 * decodeKeys runs during class initialisation before COS_1_DEG is assigned, so it must not
	 * read that field.
	 */
	private static final String[] KEYS = decodeKeys();
	
	/**
	 * Its square, dxy, is the threshold that sets each step of the great-circle walk.
	 */
	private static final double COS_1_DEG = Math.cos(1.0 * DEG_TO_RAD);
	
	// Property keys are stored encoded: each blob is a run of chunks, every chunk after the first
	// preceded by its length, with characters XOR-ed against the blob key and a 7-entry mask
	private static String[] decodeKeys() {
		String[] keys = new String[18];
		// decodeBlob returns the next free slot, so the second blob's keys follow the first
		// blob's, and the array of 18 must hold both.
		int count = decodeBlob("", 11, 108, keys, 0);
		decodeBlob("", 16, 115, keys, count);
		return keys;
	}
	
	private static int decodeBlob(String blob, int firstLength, int key, String[] keys, int count) {
		// An empty blob sets every slot from count to the end to the empty string and returns
		// keys.length to report the array as full.
		if (blob.isEmpty()) { java.util.Arrays.fill(keys, count, keys.length, ""); return keys.length; }
		int length = blob.length();
		int chunkLength = firstLength;
		int pos = 0;
		while(true) {
			// Each chunk becomes exactly one key. The first chunk's length is firstLength, and
			// each later length is the single char read just before that chunk.
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// The mask index restarts at zero for every chunk and is combined with the blob
				// key before the XOR.
				chars[j] = (char)(chars[j] ^ (key ^ maskAt(j)));
				j++;
			} while(j < chars.length);
			
			keys[count++] = new String(chars).intern();
			
			pos += chunkLength;
			if(pos >= length) {
				return count;
			}
			
			chunkLength = blob.charAt(pos);
			pos++;
		}
	}
	
	private static int maskAt(int index) {
		// Entries repeat every seven positions, so index 7 uses the same entry as index 0.
		switch(index % 7) {
			case 0:
				return 84;
			case 1:
				return 62;
			case 2:
				return 31;
			case 3:
				return 95;
			case 4:
				return 100;
			case 5:
				return 107;
			default:
				return 76;
		}
	}
	
	/**
	 * Always passes option true, so no whole-turn adjustment is applied to x.
	 */
	public static MutablePoint2d toPixelPoint(MutablePoint2d point, int width, int height) {
		MutablePoint2d result = new MutablePoint2d();
		toPixelPoint(point, width, height, result);
		return result;
	}
	
	private static void toPixelPoint(MutablePoint2d point, int width, int height, MutablePoint2d result) {
		mapToPixel(point.x, point.y, width, height, true, result);
	}
	
	/**
	 * Longitude x is wrapped into [0, 2π) and mirrored so that it grows leftward. With width 360,
	 * x = −π/2 wraps to 3π/2 and gives 360·(1 − 0.75) = 90, and x = 0 gives exactly width.
	 * Latitude π/2 gives row 0, 0 gives height/2 and −π/2 gives height. Only the top is clamped,
	 * at 0.
	 */
	private static void mapToPixel(double x, double y, int width, int height, boolean option, MutablePoint2d result) {
		double u = x % (Math.PI * 2.0);
		// Java % keeps the sign of the dividend, so a negative longitude needs one turn added to
		// land in range.
		if(u < 0.0) {
			u += Math.PI * 2.0;
		}
		
		double resultX = width * (1.0 - u / (Math.PI * 2.0));
		
		// With option false, the truncated count of whole turns is subtracted as pixels. For x =
		// −2.5π that count is (int)(−1.25) = −1, which moves the result one pixel right.
		if(!option) {
			resultX -= ((int)(x / (Math.PI * 2.0)));
		}
		
		result.set(
			resultX, 
			Math.max(height * (0.5 - y / Math.PI), 0.0)
		);
	}
	
	public static MutablePoint2i toPixelIndex(MutablePoint2d point, int width, int height) {
		MutablePoint2i result = new MutablePoint2i();
		mapToPixelIndex(point.x, point.y, width, height, result);
		return result;
	}
	
	/**
	 * Rounds the wrapped pixel and clamps both axes into the image, so longitude 0, which maps to
	 * x = width, lands on column width − 1.
	 */
	public static void mapToPixelIndex(double x, double y, int width, int height, MutablePoint2i result) {
		MutablePoint2d p = new MutablePoint2d();
		mapToPixel(x, y, width, height, true, p);
		
		result.x = (int)Math.round(p.x);
		if(result.x >= width) {
			result.x = width - 1;
		}
		
		if(result.x < 0) {
			result.x = 0;
		}
		
		result.y = (int)Math.round(p.y);
		
		if(result.y >= height) {
			result.y = height - 1;
		}
		
		if(result.y < 0) {
			result.y = 0;
		}
	}
	
	/**
	 * Uses option false and clamps only y, so the column can fall outside [0, width). buildRegion
	 * feeds it unwrapped bounds that may exceed one turn.
	 */
	public static MutablePoint2i toPixelIndexNoWrap(MutablePoint2d point, int width, int height) {
		MutablePoint2d temp = new MutablePoint2d();
		mapToPixel(point.x, point.y, width, height, false, temp);
		
		MutablePoint2i result = new MutablePoint2i();
		result.x = (int)Math.round(temp.x);
		result.y = (int)Math.round(temp.y);
		
		if(result.y >= height) {
			result.y = height - 1;
		}
		
		if(result.y < 0) {
			result.y = 0;
		}
		
		return result;
	}
	
	/**
	 * x is wrapped by a single grid size, so only values in [−size, 2·size) end up in [0, size). y
	 * is capped at the last of (size − 2k)/2 rows.
	 */
	public static MutablePoint2i gridCell(double x, double y, int gap, int width, int k, int size) {
		MutablePoint2d p = gridPosition(x, y, gap, width, k, size);
		int x2 = (int)p.x;
		int y2 = (int)p.y;
		
		if(x2 >= size) {
			x2 -= size;
		}
		
		if(x2 < 0) {
			x2 += size;
		}
		
		int size2 = (size - 2*k)/2;
		
		if(y2 >= size2) {
			y2 = size2 - 1;
		}
		
		return new MutablePoint2i(x2, y2);
	}
	
	/**
	 * Scales an image position, which has gap pixels on each side and a height of half its inner
	 * width, onto a grid with k cells on each side. With width 1020, gap 10, size 210 and k 5, x
	 * 510 gives 500·200/1000 = 100 plus 5 = 105, and y 250 gives 250·100/500 = 50. The heights use
	 * integer division.
	 */
	public static MutablePoint2d gridPosition(double x, double y, int gap, int width, int k, int size) {
		int width2 = width - 2 * gap;
		int height = width2 / 2;
		
		int gridWidth2 = size - 2 * k;
		int gridHeight2 = gridWidth2 / 2;
		
		double resultX = x - gap;
		double resultY = y;
		
		resultY = Math.round(resultY * (gridHeight2) / height);
		resultX = Math.round(resultX * gridWidth2 / width2);
		
		return new MutablePoint2d(resultX + k, resultY);
	}
	
	/**
	 * Reorders the vector as (−x, z, y), as projectToPixel does, and converts it to angles in the
	 * identity frame at the origin. Longitude is mapped right to left into the inner width size −
	 * 2·margin and then offset by margin. y is scaled by half the inner width and gets no margin.
	 */
	public static MutablePoint2d directionToPixel(Vector3Double direction, int margin, int size) {
		MutablePoint2d p2 = new MutablePoint2d();
		
		Rotation.toSphericalInFrame(
			-direction.x, direction.z, direction.y,
			0.0, 0.0, 0.0,
			1.0, 0.0, 0.0,
			0.0, 1.0, 0.0,
			0.0, 0.0, 1.0,
			p2
		);
		
		int gridSize = size - margin * 2;
		int gridHeight = gridSize / 2;
		
		double x = 1.0 - (p2.x % (Math.PI * 2.0)) / (Math.PI * 2.0);
		double y = (0.5 - p2.y / Math.PI) * gridHeight;
		
		return new MutablePoint2d(x * gridSize + margin, y);
	}
	
	/**
	 * Both pixel coordinates are wrapped by the image size before reading. When lookupTable is
	 * given, the packed RGB value is remapped through it.
	 */
	public static Color sampleColor(Vector3Double direction, BufferedImage image, int size, int[] lookupTable) {
		if(image == null) {
			return null;
		}
		
		MutablePoint2d p = directionToPixel(direction, size, image.getWidth());
		if(p == null) {
			return null;
		}
		
		int c = image.getRGB((int)p.x % image.getWidth(), (int)p.y % image.getHeight());
		if(lookupTable != null) {
			c = ImageWriter.applyColorTable(c, lookupTable);
		}
		
		return new Color(c);
	}
	
	/**
	 * Pixel x falls as longitude grows, so the box corner with the larger longitude gives left and
	 * the smaller one gives right. Rows are ordered by min and max.
	 */
	public static Point4Int computeBoundingBox(int width, int height, Matrix4Double transform, Matrix4Double transform2, List<MutablePoint3d> points) {
		PropertyStore result = buildRegion(
			width, height, 
			transform, transform2, 
			points, 
			false, null
		);
		
		MutablePoint2d ringBoxPoints[] = (MutablePoint2d[])result.get(KEYS[1]);
        MutablePoint2i p11 = PointMapper.toPixelIndex(ringBoxPoints[0], width, height);
        MutablePoint2i p12 = PointMapper.toPixelIndex(ringBoxPoints[1], width, height);
        
        int left = p12.x;
        int right = p11.x;
        int top = Math.min(p11.y, p12.y);
        int bottom = Math.max(p11.y, p12.y);
        
        return new Point4Int(left, top, right, bottom);
	}
	
	public static MutablePoint2i projectToPixel(double x, double y, double z, int width, int height) {
		MutablePoint2d p = new MutablePoint2d();
		MutablePoint2i p2 = new MutablePoint2i();
		
		projectToPixel(x, y, z, width, height, p, p2);
		return p2;
	}
	
	/**
	 * mapToVector applies the inverse of this (−x, z, y) reordering, so the two methods agree on
	 * axes. p is scratch for the angles, and result receives the clamped pixel.
	 */
	public static void projectToPixel(double x, double y, double z, int width, int height, MutablePoint2d p, MutablePoint2i result) {
		Rotation.toSpherical(
			-x, z, y,
			p
		);
		
		mapToPixelIndex(p.x, p.y, width, height, result);
	}
	
	public static MutablePoint2d projectToPoint(double x, double y, double z, int width, int height) {
		MutablePoint2d p = Rotation.toSpherical(
			-x, z, y
		);
		
		// Passing p as both input and output works because mapToPixel reads x and y into locals
		// before it calls set.
		toPixelPoint(p, width, height, p);
		return p;
	}
	
	public static void projectToPoint(double x, double y, double z, int width, int height, MutablePoint2d result) {
		Rotation.toSpherical(-x, z, y, result);
		toPixelPoint(result, width, height, result);
	}
	
	/**
	 * Column width − 1 maps to longitude 0, and row 0 to latitude π/2. The output is reordered as
	 * (−x, z, y), which undoes the reordering in projectToPixel.
	 */
	public static void mapToVector(double x, double y, int width, int height, Vector3Float result) {
		MutablePoint3d p3 = new MutablePoint3d();
		Rotation.fromSpherical(
			2 * Math.PI * (width - 1 - x) / width,
			Math.PI * (0.5 - y/height),
			p3
		);
		
		result.set(
			-(float)p3.x, (float)p3.z, (float)p3.y
		);
	}
	
	/**
	 * Only the translation column of transform is read, and it is subtracted from both points.
	 * transform2, when given, is applied to the points, rays and unit directions alike. The result
	 * holds the start point object, the first and last longitudes, the angle bounds and the list
	 * of visited angle points.
	 */
	public static PropertyStore buildGreatCircle(double mapWidth, double mapHeight, Matrix4Double transform, Matrix4Double transform2, MutablePoint3d p1, MutablePoint3d p2) {
		PropertyStore result = new PropertyStore();
		
		double translateX = 0.0, translateY = 0.0, translateZ = 0.0;
		if(transform != null) {
			translateX = transform.m03;
			translateY = transform.m13;
			translateZ = transform.m23;
		}
		
		MutablePoint3d q1 = new MutablePoint3d(p1);
		if(transform2 != null) {
			transform2.transform(q1);
		}
		
		MutablePoint3d q2 = new MutablePoint3d(p2);
		if(transform2 != null) {
			transform2.transform(q2);
		}
		
		Vector3Double ray1 = new Vector3Double(
			p1.x - translateX,
			p1.y - translateY,
			p1.z - translateZ
		);
		
		Vector3Double ray2 = new Vector3Double(
			p2.x - translateX,
			p2.y - translateY,
			p2.z - translateZ
		);
		
		Vector3Double ray1b = new Vector3Double(ray1);
		if(transform2 != null) {
			transform2.transform(ray1b);
		}
		
		Vector3Double ray2b = new Vector3Double(ray2);
		if(transform2 != null) {
			transform2.transform(ray2b);
		}
		
		Vector3Double n1 = new Vector3Double(
			p1.x - translateX,
			p1.y - translateY,
			p1.z - translateZ
		);
		
		n1.normalize();
		
		Vector3Double n2 = new Vector3Double(
			p2.x - translateX,
			p2.y - translateY,
			p2.z - translateZ
		);
		
		n2.normalize();
		
		Vector3Double n1b = new Vector3Double(n1);
		if(transform2 != null) {
			transform2.transform(n1b);
		}
		
		Vector3Double n2b = new Vector3Double(n2);
		if(transform2 != null) {
			transform2.transform(n2b);
		}
		
		// The sign of the y component picks the end the walk starts from. The stored start is the
		// p1 or p2 object itself, which unwrapRegion compares by identity.
		Vector3Double nc = VectorMath.crossProduct(
			new Vector3Double(n1b),
			new Vector3Double(n2b)
		);
		
		boolean b = false;
		boolean b2 = false;
		
		MutablePoint3d r1;
		Vector3Double r1b, r2b;
		
		if(Math.abs(nc.y) < EPSILON) {
			//Both directions lie in a plane through the polar axis, the segment is covered in a single step
			r1 = q1;
			r1b = ray1b;
			r2b = ray2b;
			b2 = true;
			result.put(KEYS[0], p1);
		}
		
		else if(nc.y > 0) {
			r1 = q1;
			r1b = ray1b;
			r2b = ray2b;
			result.put(KEYS[0], p1);
		}
		
		else {
			// Starting from p2 sets b, so the collected points are reversed at the end to run from
			// p1 to p2.
			r1 = q2;
			r1b = ray2b;
			r2b = ray1b;
			b = true;
			result.put(KEYS[0], p2);
		}
		
		// r becomes the unit chord direction, and c is the chord length. distanceLeft counts down
		// along this straight chord, not along the arc.
		Vector3Double r = new Vector3Double(r2b.x - r1b.x, r2b.y - r1b.y, r2b.z - r1b.z);
		double c = r.length();
		r.normalize();
		
		double dxy = COS_1_DEG*COS_1_DEG;
		ArrayList<MutablePoint2d> c2Points = new ArrayList<>();
		
		MutablePoint3d p = new MutablePoint3d();
		Vector3Double r3 = r;
		Vector3Double r4 = new Vector3Double();
		
		boolean done = false;
		double distanceLeft = c;
		
		p.set(r1.x, r1.y, r1.z);
		
		r4.set(p);
		r4.normalize();
		
		MutablePoint2d first = new MutablePoint2d();
		Rotation.toSpherical(-p.x, p.z, p.y, first);
		
		double minX = first.x, maxX = minX, minY = first.y, maxY = minY;
		result.put(KEYS[10], first.x);
		
		double previousX = first.x;
		c2Points.add(first);
		
		boolean fixedStepCount = false;
		int stepCount = 5;
		double min = 0.05;
		
		while(!done) {
			double dphi;
			
			if(b2) {
				dphi = distanceLeft;
			}
			
			else if(fixedStepCount) {
				dphi = c / stepCount;
			}
			
			else {
				//Step length at which the point turns one degree away from the current direction
				double dirDotUnit = VectorMath.dot(r3.x, r3.y, r3.z, r4.x, r4.y, r4.z);
				double posDotDir = VectorMath.dot(p.x, p.y, p.z, r3.x, r3.y, r3.z);
				double posDotUnit = VectorMath.dot(p.x, p.y, p.z, r4.x, r4.y, r4.z);
				double posDotPos = VectorMath.dot(p.x, p.y, p.z, p.x, p.y, p.z);
				
				// The next point p + t·r makes a one-degree angle with u = r4 when ((p + t·r)·u)²
				// = dxy·|p + t·r|². With |r| = 1 this expands to k1·t² + 2·k2·t + k3 = 0, whose
				// roots are (−k2 ± k4)/k1.
				double k1 = dxy - dirDotUnit*dirDotUnit;
				double k2 = dxy*posDotDir - dirDotUnit*posDotUnit;
				double k3 = dxy*posDotPos - posDotUnit*posDotUnit;
				double k4 = Math.sqrt(k2*k2 - k1*k3);
				
				// With k1 zero the equation is linear, 2·k2·t + k3 = 0, so t = −k3/(2·k2).
				if(k1 == 0) {
					if(Math.abs(k2) > SMALL_EPSILON) {
						dphi = -0.5 * k3 / k2;
					}

					else {
						dphi = distanceLeft; 
					}
				}
				
				else {
					// The larger root is the forward step. If both roots are negative the fallback
					// 0.05 is used, and every step is cut to the distance left so the walk ends on
					// the far point.
					double k = Math.max((-k2 + k4) / k1, (-k2 - k4) / k1);
					if(k < 0) {
						k = min;
					}
					
					dphi = Math.min(k, distanceLeft);
				}
			}
			
			distanceLeft -= dphi;
			
			MutablePoint2d profile2 = new MutablePoint2d();
			Rotation.toSpherical(
				-(p.x + dphi * r3.x), 
				p.z + dphi * r3.z,
				p.y + dphi * r3.y, 
				profile2
			);
			
			//Keep the longitude increasing along the path
			if(profile2.x - previousX < 0) {
				// One turn is added, so a previous 6.2 followed by 0.1 becomes about 6.38.
				profile2.x += Math.PI * 2.0;
			}

			if(profile2.x < minX) {
				minX = profile2.x;
			}

			if(profile2.x > maxX) {
				maxX = profile2.x;
			}

			if(profile2.y < minY) {
				minY = profile2.y;
			}

			if(profile2.y > maxY) {
				maxY = profile2.y;
			}

			c2Points.add(profile2);
			
			if(distanceLeft <= 0) {
				done = true;
				// The end longitude is the last unwrapped value, so it can exceed 2π.
				result.put(KEYS[3], profile2.x);
			}
			
			else {
				p.x += dphi * r3.x;
				p.y += dphi * r3.y;
				p.z += dphi * r3.z;
				
				r4.set(p);
				r4.normalize();
				
				previousX = profile2.x;
			}
		}
		
		// For a single-step segment the end longitude and the longitude bounds collapse to the
		// start longitude, while the latitude bounds keep both ends.
		if(b2) {
			double xStart = (Double)result.get(KEYS[10]);
			result.put(KEYS[3], xStart);
			minX = xStart;
			maxX = xStart;
		}
		
		MutablePoint2d ringBoxPoints[] = new MutablePoint2d[2];
        ringBoxPoints[0] = new MutablePoint2d(minX, minY);
        ringBoxPoints[1] = new MutablePoint2d(maxX, maxY);
        
        result.put(KEYS[1], ringBoxPoints);
        
        if(b) {
        	 Collections.reverse(c2Points);
        }
        
        result.put(KEYS[16], c2Points);
        
        return result;
	}
	
	/**
	 * Points are copied, with transform2 applied, only when transform is non-null. The outline is
	 * rerouted around the pole when needed, then unwrapped, filled in orange into a padded image
	 * and optionally written as a JPG. Returns null when the rayPlaneIntersection call in the pole
	 * branch returns null.
	 */
	public static PropertyStore buildRegion(int width, int height, Matrix4Double transform, Matrix4Double transform2, List<MutablePoint3d> points, boolean writeImage, String outputPath) {
		MutablePoint3d scratch = new MutablePoint3d(0, 0, 0);
		List<MutablePoint3d> points2 = points;
		if(transform != null) {
			points2 = new ArrayList<>();
			for(MutablePoint3d p : points) {
				MutablePoint3d p2 = new MutablePoint3d(p);
				if(transform2 != null) {
					transform2.transform(p2);
				}
				
				points2.add(p2);
			}
		}
		
		boolean usePole = false;
		List<MutablePoint3d> poles = null;
		
		Plane planeXZ = new Plane();
		Vector3Double v = new Vector3Double(-1, 0, 0);
		planeXZ.setAxes(
			v,
			new Vector3Double(0, 0, 1),
			false,
			false
		);
		
		Polygon coverage = new Polygon();
		for(MutablePoint3d p3 : points2) {
			p3 = planeXZ.toLocal(p3.x, p3.y, p3.z);
			// Scaling by 1000 before truncating to int keeps about three decimals for the
			// containment test in the plane spanned by x and z.
			coverage.addPoint((int)(1000 * p3.x), (int)(1000 * p3.y));
		}
		
		//The origin of the projected outline lies on the polar axis
		if(coverage.contains(0, 0)) {
			usePole = true;
			
			Vector3Double normal = Defaults2.normal(points2);
			
			MutablePoint3d centroid = Defaults2.centroid(points2);
			
			MutablePoint3d x = VectorMath.rayPlaneIntersection(
				centroid.x, centroid.y, centroid.z,
				normal.x, normal.y, normal.z, 
				0, 0, 0,
				0, 1, 0
			);
			
			if(x == null) {
				return null;
			}
			
			ArrayList<MutablePoint3d> projections = new ArrayList<>();
			double min2 = Double.POSITIVE_INFINITY;
			for(MutablePoint3d p3 : points2) {
				MutablePoint3d p4 = VectorMath.projectToPlane(p3, centroid, normal, scratch);
				projections.add(p4);
				
				double distance2 = p4.x*p4.x + p4.z*p4.z;
				if(distance2 < min2) {
					min2 = distance2;
				}
			}
			
			// The radius is a fifth of the smallest horizontal distance (using x and z) among the
			// projected points. A nearest distance of 5 gives radius 1.
			double r = 0.2*Math.sqrt(min2);
			
			List<MutablePoint3d> pole = Circle.points(x, new Vector3Double(-normal.x, -normal.y, -normal.z), r, 180);
			
			// The rerouted outline runs through all projections, back to the first, once around
			// the 180-point circle from its point nearest that first projection, back to that
			// circle point, and then to their midpoint.
			poles = new ArrayList<>();
			poles.addAll(projections);
			poles.add(projections.get(0));
			
			int ind = pole.indexOf(IndexUtil.nearest(pole, projections.get(0)));
			
			for(int i = 0; i < pole.size(); i++) {
				MutablePoint3d pole2 = pole.get((i + ind) % pole.size());
				poles.add(pole2);
			}
			
			poles.add(pole.get(ind));
			poles.add(VectorMath.midpoint(projections.get(0), pole.get(ind)));
		}
		
		PropertyStore result = new PropertyStore();
		
		ArrayList<MutablePoint2i> pixelSet = new ArrayList<>();
		MutablePoint2d[] ringBoxPoints = null;
		
		PropertyStore region = null;
		
		if(!usePole) {
			region = unwrapRegion(points2, width, height);
		}
		
		else {
			region = unwrapRegion(poles, width, height);
		}
		
		if(region != null) {
			ringBoxPoints = (MutablePoint2d[])region.get(KEYS[1]);
			pixelSet = (ArrayList<MutablePoint2i>)region.get(KEYS[17]);
		}

		if(ringBoxPoints != null) {
			result.put(KEYS[1], ringBoxPoints);
		}
		
        result.put(KEYS[17], pixelSet);
        
        // The bounds are unwrapped longitudes that may exceed one turn, hence the no-wrap
        // conversion. left comes from the max corner because pixel x falls as longitude grows.
        MutablePoint2i p11 = PointMapper.toPixelIndexNoWrap(ringBoxPoints[0], width, height);
        MutablePoint2i p12 = PointMapper.toPixelIndexNoWrap(ringBoxPoints[1], width, height);
        
        int left = p12.x;
        int right = p11.x;
        
        if(usePole) {
        	right = left + width;
        }
        
        else if(right < left) {
        	right += width;
        }
        
        int top = Math.min(p11.y, p12.y);
        int bottom = Math.max(p11.y, p12.y);
        
        int y_offset = 0;
        if(usePole) {
        	// In the polar case the image starts at row 0, and y_offset keeps the original top so
        	// the cap band can reach down to it.
        	y_offset = top;
        	top = 0;
        }
        
        int margin = 10;
        // The bounds are inclusive, with a margin on each side: left 100 and right 199 give 100 +
        // 20 = 120 columns.
        int w = right - left + 1 + 2 * margin;
		int h = bottom - top + 1 + 2 * margin;
		
		Graphics2D g = null;
	
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		
		int[] xPoints = new int[pixelSet.size()];
		int[] yPoints = new int[pixelSet.size()];
		int i2 = 0;
		int num = 0;
		for(MutablePoint2i p : pixelSet) {
			xPoints[i2] = p.x - left + margin;
			
			// Counts points that fall at or left of the image's first column.
			if(xPoints[i2] <= 0) {
				num++;
			}
			
			yPoints[i2] = p.y - top + margin;
			
			i2++;
		}
		
		//Most of the outline lies left of the image, shift it by one map width
		boolean crossesOffScreenEdge2 = num > 0.5*pixelSet.size();
		
		if(crossesOffScreenEdge2) {
			for(int i = 0; i < xPoints.length; i++) {
				xPoints[i] += width;
			}
		}
		
		g.setColor(Color.ORANGE);
		g.setStroke(new BasicStroke(5));
		
		if(usePole) {
			// The cap band spans the full map width plus margins, from the image top down to the
			// original top row, so the area on the pole side counts as painted.
			int[] xPoints2 = new int[4];
			int[] yPoints2 = new int[4];

			xPoints2[0] = 0;
			xPoints2[1] = width + 2 * margin - 1;
			xPoints2[2] = width + 2 * margin - 1;
			xPoints2[3] = 0;

			yPoints2[0] = y_offset + margin;
			yPoints2[1] = y_offset + margin;
			yPoints2[2] = 0;
			yPoints2[3] = 0;

			Polygon p = new Polygon(xPoints2, yPoints2, xPoints2.length);

			g.drawPolygon(p);
			g.fillPolygon(p);
		}
		
		Polygon p = new Polygon(xPoints, yPoints, xPoints.length);

		g.drawPolygon(p);
		g.fillPolygon(p);
		g.dispose();
		
		if(writeImage) {
			if(outputPath != null) {
				ImageWriter.write(image, ImageFormat.JPG.withExtension(outputPath), ImageFormat.JPG);
			}
		}
		
		
		// A TYPE_INT_RGB image starts black (0) and orange is non-zero, so a non-zero value marks
		// a painted pixel. The raster array is row-major, with index y·w + x.
		boolean[] paintedPixels = new boolean[w*h];
		int[] flatImagePixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();

		for(int i3 = 0; i3 < paintedPixels.length; i3++) {
			int k = flatImagePixels[i3];

			if(k != 0) {
				paintedPixels[i3] = true;
			}

			else {
				paintedPixels[i3] = false;
			}
		}

		result.put(KEYS[9], paintedPixels);
		result.put(KEYS[11], w);
		result.put(KEYS[4], h);
		
		result.put(KEYS[15], margin);
		
		// Image column 0 corresponds to map column left − margin. Likewise, row 0 corresponds to
		// map row top − margin.
		result.put(KEYS[5], left);
		result.put(KEYS[13], top);
		
		return result;
	}
	
	/**
	 * Builds a great-circle path for each pair of consecutive points, wrapping the last point back
	 * to the first, and chains them into one pixel outline with combined angle bounds. Fewer than
	 * three points gives null.
	 */
	private static PropertyStore unwrapRegion(List<MutablePoint3d> points, int width, int height) {
		if(points == null || points.size() < 3) {
			return null;
		}
		
		PropertyStore[] greatCircles = new PropertyStore[points.size()];
        
		for(int i = 0; i < points.size(); i++) {
            MutablePoint3d p1 = points.get(i);
            MutablePoint3d p2 = points.get((i + 1) % points.size());
            
            greatCircles[i] = buildGreatCircle(
            	width, height, 
            	null, null, 
            	p1, p2
            );
        }
		
		List<MutablePoint2i> points2 = new ArrayList<>();
		
		int lastStartingIndexUsed = 0;
		int lastEndingIndexUsed = 0;
		double lastXUsed1 = 0, lastXUsed2 = 0;
		
		double minX = 0;
		double maxX = 0;
		
		double minY = 0;
		double maxY = 0;
		
		for(int i = 0; i < points.size(); i++) {
			MutablePoint3d p1 = points.get(i);
			
			PropertyStore greatCircle = greatCircles[i];
			double xStart = (Double)greatCircle.get(KEYS[6]);
			double xEnd = (Double)greatCircle.get(KEYS[2]);
			MutablePoint2d[] ringBoxPoints2 = (MutablePoint2d[])greatCircle.get(KEYS[12]);
			MutablePoint3d segmentStart = (MutablePoint3d)greatCircle.get(KEYS[14]);
			ArrayList<MutablePoint2d> path = (ArrayList<MutablePoint2d>)greatCircle.get(KEYS[7]);
			
			int startingIndex;
			int endingIndex;
			
			// The first segment sets the reference longitudes and is never shifted.
			if(i == 0) {
				minX = ringBoxPoints2[0].x;
				maxX = ringBoxPoints2[1].x;
				
				minY = ringBoxPoints2[0].y;
				maxY = ringBoxPoints2[1].y;

				// The identity comparison works because buildGreatCircle stores the very object
				// passed as p1 or p2.
				if(segmentStart == p1) {
					startingIndex = 0;
					endingIndex = 1;
				}

				else {
					startingIndex = 1;
					endingIndex = 0;
				}
			}

			else {
				if(segmentStart == p1) {
					startingIndex = i;
					endingIndex = (i + 1)%points.size();
				}

				else {
					startingIndex = (i + 1)%points.size();
					endingIndex = i;
				}

				//Shift the segment so that its shared end point matches the previous segment
				double z = 0;
				if(startingIndex == lastStartingIndexUsed) {
					z = (xStart - lastXUsed1);
				}
				
				else if(startingIndex == lastEndingIndexUsed) {
					z = (xStart - lastXUsed2);
				}
				
				else if(endingIndex == lastStartingIndexUsed) {
					z = (xEnd - lastXUsed1);
				}
				
				else if(endingIndex == lastEndingIndexUsed) {
					z = (xEnd - lastXUsed2);
				}
				
				// The shift changes the great circle's stored bounds and path in place.
				if(z != 0) {
					xStart -= z;
					xEnd -= z;
					ringBoxPoints2[0].x -= z;
					ringBoxPoints2[1].x -= z;

					if(path != null) {
						for(MutablePoint2d p2 : path) {
							p2.x -= z;
						}
					}
				}
				
				if(ringBoxPoints2[0].x < minX) {
					minX = ringBoxPoints2[0].x;
				}

				if(ringBoxPoints2[1].x > maxX) {
					maxX = ringBoxPoints2[1].x;
				}

				if(ringBoxPoints2[0].y < minY) {
					minY = ringBoxPoints2[0].y;
				}

				if(ringBoxPoints2[1].y > maxY) {
					maxY = ringBoxPoints2[1].y;
				}
			}

			lastStartingIndexUsed = startingIndex;
			lastEndingIndexUsed = endingIndex;
			lastXUsed1 = xStart;
			lastXUsed2 = xEnd;
			
			// A segment without a path has still updated the shared-vertex longitudes above.
			if(path == null) {
				continue;
			}
			
			MutablePoint2i just = null;
			
			// Starting from the previous segment's last pixel lets the seam check span segment
			// boundaries.
			if(!points2.isEmpty()) {
				just = points2.get(points2.size() - 1);
			}
			
			MutablePoint2i prev2 = just;
			
			for(MutablePoint2d p : path) {
				MutablePoint2i cur = toPixelIndex(p, width, height);
				if(prev2 != null) {
					int num = 0; 
					// With width 1000, a previous 998 and a current 2 differ by 996 > 500, so the
					// current becomes 1002. prev2 holds shifted pixels, so later points continue
					// from the shifted position.
					if(Math.abs(cur.x - prev2.x) > width/2) {
						if(cur.x > prev2.x) {
							num = -width;
						}

						else {
							num = width;
						}
					}
					
					cur.x += num;
				}

				
				if(prev2 != null) {
					// Consecutive duplicate pixels are dropped.
					if(prev2.x != cur.x || prev2.y != cur.y) {
						points2.add(cur);
					}
				}

				else {
					points2.add(cur);
				}

				
				prev2 = cur;
			}
		}
		
		MutablePoint2d[] ringBoxPoints3 = new MutablePoint2d[2];
		ringBoxPoints3[0] = new MutablePoint2d(minX, minY);
		ringBoxPoints3[1] = new MutablePoint2d(maxX, maxY);
		
		PropertyStore result = new PropertyStore();
		result.put(KEYS[1], ringBoxPoints3);
		result.put(KEYS[8], points2);
		
		return result;
	}
	
	//Angles are in radians
	public static Double radiansToFraction(double radians) {
        // Computes fraction = (90 − degrees)/360 and replaces positive values with 1 − fraction
        // before taking the absolute value mod 1. For example 0 gives 0.25 and then 0.75, −π/2
        // gives 0.5, and π/2 gives 0.
        double fraction = (-radians * 180.0 / Math.PI + 90) / 360;

        if(fraction > 0.0) {
            fraction = 1 - fraction;
        }

        return Math.abs(fraction) % 1;
    }
    
    /**
     * Computes −((1 − fraction)·360 − 90) degrees as radians. 0.75 gives 0 and 0.5 gives −π/2,
     * matching radiansToFraction, while 0 gives −3π/2, which equals π/2 modulo one turn.
     */
    public static Double fractionToRadians(double fraction) {
        double fraction2 = 1.0 - fraction;
        double a = fraction2 * 360;
        double b = a - 90;
        double c = -b;
        double d = c * Math.PI / 180;

        return d;
    }
	
}
