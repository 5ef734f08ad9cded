package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.Distanceable;
import geometry.MutablePoint2d;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public class PolygonUtils {

    public static final float SCALE = 10000f;

    public static Map<String, Object> encodeShape(@TypeUseAnnotation List<?> data, boolean useBufferedData, boolean createPolygon) {
		double[] coords = Polygon2.toCoords3(data);
		if (coords == null) {
			return null;
		}
		List<Integer> indices = Polygon2.earClipIndices(coords);
		int N = indices != null ? indices.size() : 0;
		if (N < 3) {
			return null;
		}

		double[] vertices =  new double[3 * N];
		boolean changed = false;
		for (int i = 0; i < N; i++) {
			int index = indices.get(i);
			if (index != i)
				changed = true;
			vertices[3 * i] = coords[3 * index];
			vertices[3 * i + 1] = coords[3 * index + 1];
			vertices[3 * i + 2] = coords[3 * index + 2];
		}
		if (N != data.size())
			changed = true;
		Vector3Double normal = Polygons.newellNormal(vertices);
		if (normal == null)
			return null;

		double[] firstVertex = new double[3];
		double[] secondVertex = new double[3];
		double[] thirdVertex = new double[3];
		Polygon2.readVertex3(vertices, 0, firstVertex);
		Polygon2.readVertex3(vertices, 1, secondVertex);
		Polygon2.readVertex3(vertices, 2, thirdVertex);
		Vector3Double x = Geometry2.cross(firstVertex, secondVertex);
		Vector3Double y = Geometry2.cross(normal, x);
		Frame2 frame = new Frame2();
		frame.setOrigin(firstVertex);
		frame.setAxes(x, y, false, false);

		BoundingBox2 bb2 = new BoundingBox2();
		List<MutablePoint2d> outlinePoints = new ArrayList<MutablePoint2d>();
		List<Vector2Double> edgeDirections= new ArrayList<Vector2Double>();
		List<Double> edgeLengths = new ArrayList<Double>();
		BoundingBox3 aabb2 = new BoundingBox3();

		// the first vertex array is reused for reading all following vertices
		double[] vertex = firstVertex;
		bb2.extend(vertex);
		double coordX = frame.localX(vertex);
		double coordY = frame.localY(vertex);
		outlinePoints.add(new MutablePoint2d(coordX, coordY));
		aabb2.extend(coordX, coordY);
		for (int i = 0; i < N; i++) {
			int index = (i + 1) % N;
			Polygon2.readVertex3(vertices, index, vertex);
			bb2.extend(vertex);
			double coordXCurrent = frame.localX(vertex);
			double coordYCurrent = frame.localY(vertex);
			if (i != N - 1) {
				outlinePoints.add(new MutablePoint2d(coordXCurrent, coordYCurrent));
			}
			aabb2.extend(coordXCurrent, coordYCurrent);

			Vector2Double dir = new Vector2Double(coordXCurrent - coordX, coordYCurrent - coordY);
			double groundDistance = dir.length();
			if (groundDistance != 0)
				dir.normalize();
			edgeDirections.add(dir);
			edgeLengths.add(groundDistance);

			coordX = coordXCurrent;
			coordY = coordYCurrent;
		}

		// Create return values
		Map<String, Object> result = new HashMap<String, Object>();
		int[] positions = new int[5];
		if (useBufferedData) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ArchiveWriter output = new ArchiveWriter(bytes);
			try {
            	output.write(floatToBytes(N));
				if (createPolygon) {
            		positions[0] = -1;
            		Polygon polygon = new Polygon();
            		for (MutablePoint2d point : outlinePoints) {
            			polygon.addPoint((int) (SCALE * point.x), (int) (SCALE * point.y));
            		}
					result.put(STRING_TABLE[13], polygon);
				} else {
            		// Save initial position for later read
					positions[0] = (int) output.position();

            		for (MutablePoint2d point : outlinePoints) {
						output.write(floatToBytes((float) point.x));
						output.write(floatToBytes((float) point.y));
            		}
            	}
            	// Save edge direction position for later read
				positions[1] = (int) output.position();

            	for (Vector2Double direction : edgeDirections) {
					output.write(floatToBytes((float) direction.x));
					output.write(floatToBytes((float) direction.y));
            	}
            	// Save edge lengths position for later read
				positions[2] = (int) output.position();

				for (double length : edgeLengths) {
					output.write(floatToBytes((float) length));
            	}
            	// Save AABB position for later read
				positions[3] = (int) output.position();

            	MutablePoint2d boxMin = aabb2.getMin();
            	MutablePoint2d boxMax = aabb2.getMax();
				output.write(floatToBytes(boxMin.getXFloat()));
				output.write(floatToBytes(boxMin.getYFloat()));
				output.write(floatToBytes(boxMax.getXFloat()));
				output.write(floatToBytes(boxMax.getYFloat()));

            	// Store the vertex order only if it differs from the input order
            	if (changed) {
                	positions[4] = (int) output.position();

    				output.write(floatToBytes(indices.size()));
    				for (Integer index: indices) {
    					output.write(floatToBytes(index));
                	}
            	} else {
                	positions[4] = -1;
            	}
            } catch (Exception e) {
            	Log.LOG.debug(Log.describe(e));
            }
			byte[] buffer = bytes.toByteArray();
			result.put(STRING_TABLE[3], buffer);
		} else {
			// Size of the float buffer
			int dataSize = 1;
			// If not polygon input
			dataSize += createPolygon ? 0: 2 * N;
			dataSize += 2 * N; // edge directions size
			dataSize += N; // edge lengths
			dataSize += 4; // AABB size
			dataSize++;
			if (changed)
				dataSize += 1 + N; // vertex order size
			float[] outputBuffer = new float[dataSize];
            int position = 0;
            outputBuffer[position++] = N;

			if (createPolygon) {
        		positions[0] = -1;
        		Polygon polygon = new Polygon();
        		for (MutablePoint2d point : outlinePoints) {
        			polygon.addPoint((int) (SCALE * point.x), (int) (SCALE * point.y));
        		}
				result.put(STRING_TABLE[7], polygon);
			} else {
        		positions[0] = 1;
        		for (MutablePoint2d point : outlinePoints) {
					outputBuffer[position++] = (float) point.x;
					outputBuffer[position++] = (float) point.y;
        		}
        	}
        	// Save edge direction position for later read
            positions[1] = position;

        	for (Vector2Double direction : edgeDirections) {
				outputBuffer[position++] = (float) direction.x;
				outputBuffer[position++] = (float) direction.y;
        	}
        	// Save edge lengths position for later read
            positions[2] = position;

    		for (double length : edgeLengths) {
				outputBuffer[position++] = (float) length;
        	}

        	// Save AABB position for later read
            positions[3] = position;

        	MutablePoint2d boxMin = aabb2.getMin();
        	MutablePoint2d boxMax = aabb2.getMax();
			outputBuffer[position++] = boxMin.getXFloat();
			outputBuffer[position++] = boxMin.getYFloat();
			outputBuffer[position++] = boxMax.getXFloat();
			outputBuffer[position++] = boxMax.getYFloat();

			result.put(STRING_TABLE[2], outputBuffer);
        	// Store the vertex order only if it differs from the input order
        	if (changed) {
                // Save vertex order position for later read
                positions[4] = position;
				outputBuffer[position++] = indices.size();
				for (Integer index: indices) {
					outputBuffer[position++] = index;
                }
        	} else {
                positions[4] = -1;
        	}
        }
        result.put(STRING_TABLE[4], frame);
        result.put(STRING_TABLE[14], bb2);
        result.put(STRING_TABLE[5], positions);

        return result;
    }

    private static float readFloat(byte[] data, int index) {
        return Float.intBitsToFloat((data[index] << 24) | ((data[index + 1] & 0x000000FF) << 16) | ((data[index + 2] & 0x000000FF) << 8) | ((data[index + 3] & 0x000000FF)));
    }

    private static byte[] floatToBytes(float value) {
        int bits = Float.floatToIntBits(value);
    	return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8),  (byte) (bits)};
    }

    public static int readCount(Object data, boolean useBufferedData) {
        return useBufferedData ? (int) readFloat((byte[]) data, 0) : (int) ((float[]) data)[0];
    }

    public static float getVertexX(int index, Object data, int[] positions, boolean useBufferedData, Polygon polygonData) {
        if (polygonData != null) {
            return polygonData.xpoints[index] / SCALE;
        } else {
            return useBufferedData ? readFloat((byte[]) data, positions[0] + 8 * index) : ((float[]) data)[positions[0] + 2 * index];
        }
    }

    public static float getVertexY(int index, Object data, int[] positions, boolean useBufferedData, Polygon polygonData) {
        if (polygonData != null) {
            return polygonData.ypoints[index] / SCALE;
        } else {
            return useBufferedData ? readFloat((byte[]) data, positions[0] + 8 * index + 4) : ((float[]) data)[positions[0] + 2 * index + 1];
        }
    }

    public static float getSegmentX(int index, Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[1] + 8 * index) : ((float[]) data)[positions[1] + 2 * index];
    }

    public static float getSegmentY(int index, Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[1] + 8 * index + 4) : ((float[]) data)[positions[1] + 2 * index + 1];
    }

    public static float getLengthAt(int index, Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[2] + 4 * index) : ((float[]) data)[positions[2] + index];
    }

    public static float getCenterX(Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[3]) : ((float[]) data)[positions[3]];
    }

    public static float getCenterY(Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[3] + 4) : ((float[]) data)[positions[3] + 1];
    }

    public static float getExtentX(Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[3] + 8) : ((float[]) data)[positions[3] + 2];
    }

    public static float getExtentY(Object data, int[] positions, boolean useBufferedData) {
        return useBufferedData ? readFloat((byte[]) data, positions[3] + 12) : ((float[]) data)[positions[3] + 3];
    }

    public static List<Integer> readIndices(Object data, int[] positions, boolean useBufferedData) {
		List<Integer> result = new ArrayList<Integer>();
		if (positions[4] == -1) {
			int size = readCount(data, useBufferedData);
	        if (size > 0) {
	        	for (int i = 0; i < size; i++) {
	            	result.add(i);
	        	}
	        } else {
	        	return null;
	        }
		} else {
			int size = useBufferedData ? (int) readFloat((byte[]) data, positions[4]): (int) ((float[]) data)[positions[4]];
        	for (int i = 0; i < size; i++) {
				int intValue = useBufferedData ? (int) readFloat((byte[]) data, positions[4] + 4 + 4 * i) : (int) ((float[]) data)[positions[4] + 1 + i];
    	        result.add(intValue);
        	}
		}
		return result;
	}

    /**
     * @return true if the point (x, y) lies inside the contour
     */
    private static boolean isInsideContour(double x, double y, List<MutablePoint2d> edgePoints,
            List<Vector2Double> edgeDirections, List<Double> edgeLengths, BoundingBox3 aabb2, double r1) {
        if (edgePoints.size() < 3)
            return false;
		if (aabb2 != null)
            if (!aabb2.contains(x, y))
                return false;

        MutablePoint2d endpoint = new MutablePoint2d();
        MutablePoint2d origin = new MutablePoint2d();
        int crossings = 0;
        // choose a non-degenerate ray to find crossings
        Vector2Double rayDirection = new Vector2Double(1, 0);
        for (int i = 0; i < edgePoints.size(); i++) {
            if (LineMath.rayCrosses(x, y, rayDirection, edgePoints.get(i),
                    edgePoints.get((i + 1) % edgePoints.size()), edgeDirections.get(i), edgeLengths.get(i), false, r1))
                crossings++;
        }
        return crossings % 2 != 0;
    }

    public static double distanceToPolygon(double x, double y, List<MutablePoint2d> edgePoints, double r) {
        return Math.sqrt(squaredDistanceToPolygon(x, y, edgePoints, r));
    }

    private static double squaredDistanceToPolygon(double x, double y, List<MutablePoint2d> edgePoints, double r) {
       if (edgePoints == null)
            return Double.POSITIVE_INFINITY;

        List<Vector2Double> edgeDirections = new ArrayList<Vector2Double>();
        List<Double> edgeLengths = new ArrayList<Double>();
        BoundingBox3 aabb2 = new BoundingBox3();
        aabb2.extend(edgePoints);
        for (int i = 0; i < edgePoints.size(); i++) {
            MutablePoint2d p0 = edgePoints.get(i);
            MutablePoint2d p1 = edgePoints.get((i + 1) % edgePoints.size());
            Vector2Double direction = new Vector2Double(p1.x - p0.x, p1.y - p0.y);
            double length = direction.length();
            if (length != 0)
                direction.normalize();
            edgeDirections.add(direction);
            edgeLengths.add(length);
        }
        return squaredDistanceToEdges(x, y, edgePoints, edgeDirections, edgeLengths, aabb2, r);
    }

    /**
     * @return distance from the point to the closest edge (0 if the point is inside the contour)
     */
    @Deprecated
    public static double distanceToEdges(double x, double y, List<MutablePoint2d> edgePoints,
            List<Vector2Double> edgeDirections, List<Double> edgeLengths, BoundingBox3 aabb2, double r1) {
        return Math.sqrt(squaredDistanceToEdges( x, y,edgePoints, edgeDirections, edgeLengths,
                aabb2, r1));
    }

    /**
     * @return squared distance from the point to the closest edge (0 if the point is inside the contour)
     */
    @Deprecated
    private static double squaredDistanceToEdges(double x, double y, List<MutablePoint2d> edgePoints,
            List<Vector2Double> edgeDirections, List<Double> edgeLengths, BoundingBox3 aabb2, double r1) {
        if (edgePoints == null || edgePoints.size() == 0)
            return Double.POSITIVE_INFINITY;

        if (edgeDirections == null || edgeDirections.size() == 0)
            return Double.POSITIVE_INFINITY;

        if (edgeLengths == null || edgeLengths.size() == 0)
            return Double.POSITIVE_INFINITY;

        if (isInsideContour(x, y, edgePoints, edgeDirections, edgeLengths, aabb2, r1))
            return 0;

        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < edgePoints.size(); i++) {
            MutablePoint2d p0 = edgePoints.get(i);
            MutablePoint2d p1 = edgePoints.get((i + 1) % edgePoints.size());
            double d = LineMath.segmentDistance(x, y,p0.x, p0.y, p1.x, p1.y);
            if (d < min)
                min = d;
        }
        return min;
    }

    /**
	 * Brute force intersection of two polygons.
	 * 
	 * @param polygon1
	 * @param polygon2
	 * @return true if two polygons intersect
	 */
	@Deprecated
	public static boolean polygonsIntersect(List<?> polygon1, List<?> polygon2) {
        BiPredicate<Object, double[]> listPredicate = CollectionUtil.predicateFor(polygon1);
        if (listPredicate == null) {
        	return false;
        }
        BiPredicate<Object, double[]> listPredicate1 = CollectionUtil.predicateFor(polygon2);
        if (listPredicate1 == null) {
        	return false;
        }
		double [] position = new  double [3];
		Polygon java1 = new Polygon();
        for (Object vector : polygon1) {
            if (listPredicate.test(vector, position)) {
            	java1.addPoint((int) (1000 * position[0]), (int) (1000 * position[1]));
            } else {
                return false;
            }
        }
		Polygon java2 = new Polygon();
        for (Object vector : polygon2) {
            if (listPredicate1.test(vector, position)) {
            	java2.addPoint((int) (1000 * position[0]), (int) (1000 * position[1]));
            } else {
                return false;
            }
        }

		Area area1 = new Area(java1);
		Area area2 = new Area(java2);
		area1.intersect(area2);
        return !area1.isEmpty();
    }

    /**
     * @return true if the polygon defined by edgePoints is convex
     */
    public static boolean isConvex(List<MutablePoint2d> edgePoints) {
        if (edgePoints.size() == 0)
            return false;

        int i0 = -1;
        List<Vector3Double> directions = new ArrayList<Vector3Double>();
        for (int i = 0; i < edgePoints.size(); i++) {
            int j = (i + 1) % edgePoints.size();
            MutablePoint2d p0 = edgePoints.get(i);
            MutablePoint2d p1 = edgePoints.get(j);
            Vector3Double dir = new Vector3Double(p1.x - p0.x, p1.y - p0.y, 0);
            double d = dir.length();
            if (d != 0) {
                dir.normalize();
                if (i0 == -1)
                    i0 = i;
            }
            directions.add(dir);
        }
        if (i0 == -1)
            return false;  // all edges are degenerate

        // all non-zero cross products of consecutive edges must have the same sign
        int convexity = 0;
        for (int i = 0; i < directions.size(); i++) {
            Vector3Double d0 = directions.get(i);
            Vector3Double d1 = directions.get((i + 1) % directions.size());
            Vector3Double c = Geometry2.cross(d0, d1);
            if (c.z != 0) {
                if (convexity == 0) {
                    convexity = c.z > 0 ? 1 : -1;
                } else if (convexity * c.z < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return the area of a simple polygon
     */
    public static double polygonArea(List<MutablePoint2d> edgePoints) {
        double sum = 0;
        int n = edgePoints.size();
        MutablePoint2d pi = edgePoints.get(n - 1);
        for (MutablePoint2d pj : edgePoints) {
            sum += (pi.x + pj.x) * (pi.y - pj.y);
            pi = pj;
        }
        return Math.abs(sum / 2);
    }

	public static Map<String, Object> rasterize(List<MutablePoint2d> edgePoints, double cellWidth) {
        if (CollectionUtil.isNullOrEmpty(edgePoints) || edgePoints.size() < 3)
            return null;

		BoundingBox3 aabb2 = new BoundingBox3();
        aabb2.extend(edgePoints);
        if (!BoundingBox3.isUsable(aabb2))
            return null;

        // Reverse the points if the first turn is counterclockwise
        List<MutablePoint2d> ptsRH = edgePoints;
        // check for cw/ccw
        int i0 = 0;
        MutablePoint2d p0 = edgePoints.get(i0);
        MutablePoint2d p1 = null;
        for (int i = i0 + 1; i < edgePoints.size(); i++) {
            MutablePoint2d p2 = edgePoints.get(i);
            if (Geometry2.distance((Distanceable) p0, (Distanceable) p2) > Config.DISTANCE_EPSILON) {
                p1 = p2;
                i0 = i;
                break;
            }
        }
        if (p1 == null)
            return null;  // no second distinct point
        MutablePoint2d p2 = null;
        for (int i = i0 + 1; i < edgePoints.size(); i++) {
            MutablePoint2d candidate = edgePoints.get(i);
            if (Geometry2.distance((Distanceable) p1, (Distanceable) candidate) > Config.DISTANCE_EPSILON) {
                p2 = candidate;
                break;
            }
        }
        if (p2 == null)
            return null;  // no third distinct point
        Vector3Double xProduct = Geometry2.cross(new Vector3Double(p1.x - p0.x, p1.y - p0.y, 0), new Vector3Double(
                p2.x - p1.x, p2.y - p1.y, 0));
        if (xProduct.z > 0) {
            ptsRH = new ArrayList<MutablePoint2d>();
            for (int i = edgePoints.size() - 1; i >= 0; i--) {
                ptsRH.add(edgePoints.get(i));
            }
        }

        double[] edgeStartX = new double[ptsRH.size()];
        double[] edgeStartY = new double[ptsRH.size()];
        double[] edgeDirX = new double[ptsRH.size()];
        double[] edgeDirY = new double[ptsRH.size()];
        for (int i = 0; i < edgeStartX.length; i++) {
            MutablePoint2d v0 = ptsRH.get(i);
            MutablePoint2d v1 = ptsRH.get((i + 1) % edgeStartX.length);
            edgeStartX[i] = v1.x;
            edgeStartY[i] = v1.y;
            edgeDirX[i] = v1.x - v0.x;
            edgeDirY[i] = v1.y - v0.y;
        }
        aabb2.expand(2 * cellWidth);

        MutablePoint2d min = aabb2.getMin();
        int nx = (int) (aabb2.getWidth() / cellWidth) + 1;
        int ny = (int) (aabb2.getHeight() / cellWidth) + 1;
        boolean[] spans = new boolean[nx * ny];
        double startX = aabb2.getMin().x;
        double startY = aabb2.getMin().y;
        int foundX = -1;
        int foundY = -1;
        j:
        for (int j = 0; j < ny; j++) {
            double y0 = startY + j * cellWidth;
            for (int i = 0; i < nx; i++) {
                double x0 = startX + i * cellWidth;
                if (isPointInConvex(x0, y0, edgeStartX, edgeStartY, edgeDirX, edgeDirY)) {
                    foundX = i;
                    foundY = j;
                    break j;
                }
            }
        }
        if (foundX == -1 || foundY == -1)
            return null;
        spans[foundY * nx + foundX] = true;

        // scan the following rows, each starting from the middle of the previous row's span
        int column = foundX;
        int j = foundY;
        while (j < ny) {
            double y0 = startY + j * cellWidth;
            int start = -1;
            // check if this cell is in the contour, else search outwards along the row for one
            if (isPointInConvex(startX + column * cellWidth, y0, edgeStartX, edgeStartY, edgeDirX, edgeDirY)) {
                start = column;
            } else {
                boolean done = false;
                for (int delta = 1; !done; delta++) {
                    if (column + delta >= nx && column - delta < 0) {
                        done = true;
                        break;
                    }
                    for (int i : new int[] { column + delta, column - delta }) {
                        if (i >= 0 && i < nx
                                && isPointInConvex(startX + i * cellWidth, y0, edgeStartX, edgeStartY, edgeDirX,
                                        edgeDirY)) {
                            start = i;
                            done = true;
                            break;
                        }
                    }
                }
            }
            if (start == -1)
                break;
            spans[j * nx + start] = true;

            int rightX = start;
            for (int i = start + 1; i < nx; i++) {
                if (isPointInConvex(startX + i * cellWidth, y0, edgeStartX, edgeStartY, edgeDirX, edgeDirY)) {
                    spans[j * nx + i] = true;
                    rightX = i;
                } else
                    break;
            }
            int leftX = start;
            for (int i = start - 1; i >= 0; i--) {
                if (isPointInConvex(startX + i * cellWidth, y0, edgeStartX, edgeStartY, edgeDirX, edgeDirY)) {
                    spans[j * nx + i] = true;
                    leftX = i;
                } else
                    break;
            }
            column = (int) (0.5 * (leftX + rightX));
            j++;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(STRING_TABLE[6], cellWidth);
        result.put(STRING_TABLE[8], nx);
        result.put(STRING_TABLE[1], ny);
        result.put(STRING_TABLE[15], startX);
        result.put(STRING_TABLE[17], startY);
        result.put(STRING_TABLE[11], spans);
		return result;
    }

    /**
     * @return true if (x, y) is not on the negative side of any edge
     */
	private static boolean isPointInConvex(double x, double y, double[] edgeStartX, double[] edgeStartY, double[] edgeDirX, double[] edgeDirY) {
        int N = edgeStartX.length;
		for (int i = 0; i < N; i++) {
			double px = x - edgeStartX[i];
            double py = y - edgeStartY[i];
            double d = px * edgeDirY[i] - py * edgeDirX[i];
            if (d < 0) {
                return false;
            }
        }
		return true;
    }

	public static final short KIND_NONE = 0;
	public static final short KIND_OUTER = 1;
	public static final short KIND_HOLE = 2;
	public static final short KIND_INNER = 3;
	public static final short KIND_EDGE = 4;

	public static final String KEY_0;
	public static final String KEY_1;
	public static final String KEY_2;
	public static final String KEY_3;
	public static final String KEY_4;
	public static final String KEY_5;

	private static final String[] STRING_TABLE;

	static {
		String[] strings = new String[18];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\t';
		int cursor = -1;
		int xorKey = 56;
		boolean lastBlob = false;
		if (blob.isEmpty()) Arrays.fill(strings, ""); else while (true) {
			cursor++;
			char[] chars = blob.substring(cursor, cursor + chunkLength).toCharArray();
			int i = 0;
			// a chunk of at most one char is decoded before its length is checked
			boolean checkLength = chars.length > 1;
			while (!checkLength || i < chars.length) {
				checkLength = true;
				int mask;
				switch (i % 7) {
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 114;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 106;
						break;
				}
				chars[i] = (char) (chars[i] ^ (xorKey ^ mask));
				i++;
			}
			strings[count++] = new String(chars).intern();
			if ((cursor += chunkLength) < blobLength) {
				chunkLength = blob.charAt(cursor);
				continue;
			}
			if (lastBlob)
				break;
			// continue with the second blob and its key
			blob = "";
			blobLength = "".length();
			chunkLength = '\u000b';
			cursor = -1;
			xorKey = 98;
			lastBlob = true;
		}

		// transfer the string list to a string array
		STRING_TABLE = strings;
		KEY_2 = STRING_TABLE[12];
		KEY_5 = STRING_TABLE[7];
		KEY_4 = STRING_TABLE[16];
		KEY_1 = STRING_TABLE[9];
		KEY_0 = STRING_TABLE[0];
		KEY_3 = STRING_TABLE[10];
	}

	/** The area of the polygon (its absolute shoelace area). */
	public static double area(List<MutablePoint2d> points) {
		double sum = 0.0;
		int n = points.size();
		for (int i = 0; i < n; i++) {
			MutablePoint2d a = points.get(i);
			MutablePoint2d b = points.get((i + 1) % n);
			sum += a.x * b.y - b.x * a.y;
		}
		return Math.abs(0.5 * sum);
	}

	/** Whether no two edges of the closed polygon cross, apart from neighbours at their shared corner. */
	public static boolean isSimple(List<MutablePoint2d> points) {
		int n = points.size();
		for (int i = 0; i < n; i++) {
			MutablePoint2d a = points.get(i);
			MutablePoint2d b = points.get((i + 1) % n);
			for (int j = i + 1; j < n; j++) {
				if (j == i + 1 || (i == 0 && j == n - 1)) {
					continue;
				}
				MutablePoint2d c = points.get(j);
				MutablePoint2d d = points.get((j + 1) % n);
				if (LineMath.segmentsIntersect(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y)) {
					return false;
				}
			}
		}
		return true;
	}
}
