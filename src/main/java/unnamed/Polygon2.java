package unnamed;

import annotations2.TypeUseAnnotation;
import app.benchmark.ClContext;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Matrix4;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * A 2D polygon lying on a {@link Frame2} surface that is positioned in 3D world space.
 * <p>
 * Provides geometric utilities including:
 * <ul>
 *   <li>Point-in-polygon testing</li>
 *   <li>Nearest-edge distance queries</li>
 *   <li>Ray intersection / surface picking</li>
 *   <li>Bounding box and triangle intersection tests</li>
 *   <li>Triangulation</li>
 *   <li>Serialization into a {@link ByteBuffer}</li>
 * </ul>
 */
public interface Polygon2 {
	/**
	 * Gets the frame that defines the 2D surface the polygon lies on and its
	 * transform into 3D world space.
	 *
	 * @return the {@link Frame2}
	 */
	Frame2 getSurface();

	/**
	 * Gets the bounding box of this polygon.
	 *
	 * @return the {@link BoundingBox2}
	 */
	BoundingBox2 getBox();

	/** @return {@code true} if the polygon is valid */
	boolean isValid();

	/**
	 * Tests whether an XY point lies inside the polygon in the {@link Frame2} projection space.
	 *
	 * @param x X coordinate in projection space
	 * @param y Y coordinate in projection space
	 * @return {@code true} if the point is inside the polygon boundary
	 */
	boolean contains(double x, double y);

	/**
	 * Computes the distance from a point to the polygon's edges in projection space.
	 *
	 * @param x X coordinate in projection space
	 * @param y Y coordinate in projection space
	 * @return the distance to the polygon's edges
	 */
	double edgeDistance(double x, double y);

	/**
	 * Indicates whether the polygon is closed.
	 *
	 * @return {@code true} if the polygon is closed
	 */
	boolean isClosed();

	/**
	 * Returns the number of vertices in this polygon.
	 *
	 * @return the vertex count
	 */
	int vertexCount();

	/**
	 * Returns the X coordinate of vertex {@code i} in surface-local coordinates.
	 *
	 * @param index vertex index
	 * @return X coordinate in the polygon's local surface space
	 */
	float getX(int index);

	/**
	 * Returns the Y coordinate of vertex {@code i} in surface-local coordinates.
	 *
	 * @param index vertex index
	 * @return Y coordinate in the polygon's local surface space
	 */
	float getY(int index);

	/**
	 * Returns the X component of the unit direction vector of edge {@code i}
	 * (from vertex {@code i} to vertex {@code i+1}).
	 *
	 * @param index edge index
	 * @return X direction component
	 */
	float getEdgeDx(int index);

	/**
	 * Returns the Y component of the unit direction vector of edge {@code i}.
	 *
	 * @param index edge index
	 * @return Y direction component
	 */
	float getEdgeDy(int index);

	/**
	 * Returns the length of edge {@code i}.
	 *
	 * @param index edge index
	 * @return edge length in surface units
	 */
	float getEdgeLength(int index);

	/**
	 * Returns the minimum X coordinate among all vertices.
	 *
	 * @return min X
	 */
	float getMinX();

	/**
	 * Returns the minimum Y coordinate among all vertices.
	 *
	 * @return min Y
	 */
	float getMinY();

	/**
	 * Returns the maximum X coordinate among all vertices.
	 *
	 * @return max X
	 */
	float getMaxX();

	/**
	 * Returns the maximum Y coordinate among all vertices.
	 *
	 * @return max Y
	 */
	float getMaxY();

	/**
	 * Returns the index of each vertex of this polygon, or {@code null}.
	 *
	 * @return a list of vertex indices, or {@code null}
	 */
	List<Integer> getIndices();

	/**
	 * Returns the width of this polygon's bounding box (maxX - minX).
	 *
	 * @return the width
	 */
	default float getWidth() {
		return getMaxX() - getMinX();
	}

	/**
	 * Returns the height of this polygon's bounding box (maxY - minY).
	 *
	 * @return the height
	 */
	default float getHeight() {
		return getMaxY() - getMinY();
	}

	/**
	 * Invokes a consumer with a 3D point for every grid cell whose centre lies inside this polygon.
	 * <p>
	 * Positions are computed by applying {@link Frame2#toWorldX(double, double, double)},
	 * {@link Frame2#toWorldY(double, double, double)}, and {@link Frame2#toWorldZ(double, double, double)}
	 * to each matching (x, y) sample.
	 *
	 * @param consumer receives the world-space position for each matching cell
	 * @param stepSize the spacing between samples
	 */
	default void forEachSample(@TypeUseAnnotation Consumer<MutablePoint3d> consumer, float stepSize) {
		if (!isValid()) return;
		Frame2 frame = getSurface();

		float minX = getMinX();
		float minY = getMinY();
		float width = getWidth();
		float height = getHeight();
		// Sample counts round up, so a partial last column or row is still sampled; for width 2.5
		// and stepSize 1.0, colCount is 3. A zero or negative stepSize gives infinite or negative
		// counts, and no samples are taken.
		int colCount = (int) Math.ceil(width / stepSize);
		int rowCount = (int) Math.ceil(height / stepSize);
		for (int col = 0; col < colCount; col++) {
			// Samples sit at cell centres, so with minX 0 and stepSize 1.0 the columns are tested
			// at x = 0.5, 1.5, 2.5. The sum is done in double before narrowing to float, so large
			// column indices do not pick up extra float rounding.
			float x = (float) (minX + ((double) col + 0.5) * stepSize);
			for (int row = 0; row < rowCount; row++) {
				float y = (float) (minY + ((double) row + 0.5) * stepSize);
				if (contains(x, y)) {
					// Map the sample from the surface to world space.
					double outX = frame.toWorldX(x, y, 0.0);
					double outY = frame.toWorldY(x, y, 0.0);
					double outZ = frame.toWorldZ(x, y, 0.0);
					// A new point is allocated for every accepted sample, so a consumer may keep
					// the reference without it being overwritten by the next cell.
					MutablePoint3d pivot = new MutablePoint3d(outX, outY, outZ);
					consumer.accept(pivot);
				}
			}
		}
	}

	/**
	 * Tests whether a surface-space point lies inside this polygon.
	 * <p>
	 * Delegates to {@link #contains(double, double)} with the point's X and Y components.
	 *
	 * @param point the point in surface-local coordinates to test
	 * @return {@code true} if the point is inside the polygon boundary
	 */
	default boolean containsPoint(MutablePoint2d point) {
		return contains(point.x, point.y);
	}

	/**
	 * Returns vertex {@code i} in surface-local coordinates (Z = 0), or transformed
	 * into world space via the polygon's frame.
	 *
	 * @param index the vertex index
	 * @param local {@code true} to return the surface-local vertex, {@code false} to transform it into world space
	 * @return the vertex position, or {@code null} if the polygon is invalid
	 */
	default MutablePoint3d getVertex(int index, boolean local) {
		if (!isValid()) {
			return null;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return null;
		}
		// Local vertices are built directly with Z = 0. Only the world-space branch goes through
		// the frame.
		return local
				? new MutablePoint3d(getX(index), getY(index), 0.0)
				: surface.toWorld(getX(index), getY(index), 0.0);
	}

	/**
	 * Returns {@code true} if the given world-space point is on or on the positive side
	 * of this polygon's surface plane.
	 * <p>
	 * Uses {@link Frame2#toLocalZ(double, double, double)} to compute the local Z coordinate.
	 *
	 * @param x the world-space X coordinate
	 * @param y the world-space Y coordinate
	 * @param z the world-space Z coordinate
	 * @return {@code true} if the point is on the front side of the surface plane
	 */
	default boolean isAboveSurface(double x, double y, double z) {
		if (!isValid()) {
			return false;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return false;
		}
		// Points exactly on the plane (local Z of 0.0) count as above, so this test and its
		// negation split space with no gap.
		return surface.toLocalZ(x, y, z) >= 0.0;
	}

	/**
	 * Returns {@code true} if the world-space point projects inside this polygon's
	 * 2D projection (ignoring the distance from the surface plane).
	 * <p>
	 * Converts the point to projection space via {@link Frame2#toLocalX(double, double, double)}
	 * and {@link Frame2#toLocalY(double, double, double)}, then calls {@link #contains(double, double)}.
	 *
	 * @param x the world-space X coordinate
	 * @param y the world-space Y coordinate
	 * @param z the world-space Z coordinate
	 * @return {@code true} if the projected coordinates lie inside the polygon boundary
	 */
	default boolean isInsideProjection(double x, double y, double z) {
		if (!isValid()) {
			return false;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return false;
		}
		double px = surface.toLocalX(x, y, z);
		double py = surface.toLocalY(x, y, z);
		return contains(px, py);
	}

	/**
	 * Returns {@code true} if the world-space point is within a distance {@code epsilon}
	 * of this polygon's surface plane and its projection lies inside the polygon.
	 * <p>
	 * Checks the absolute value of the local Z coordinate returned by
	 * {@link Frame2#toLocalZ(double, double, double)}.
	 *
	 * @param x the world-space X coordinate
	 * @param y the world-space Y coordinate
	 * @param z the world-space Z coordinate
	 * @param epsilon the maximum allowed distance from the surface plane
	 * @return {@code true} if the point is within {@code epsilon} of the plane and inside the polygon
	 */
	default boolean isNearSurface(double x, double y, double z, double epsilon) {
		if (!isValid()) {
			return false;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return false;
		}
		// The plane-distance check is done before the in-plane test so that points far from the
		// plane skip the contains call. The comparison is strict, so a distance exactly equal to
		// epsilon still passes.
		double planeDistance = Math.abs(surface.toLocalZ(x, y, z));
		if (planeDistance > epsilon) {
			return false;
		}
		double px = surface.toLocalX(x, y, z);
		double py = surface.toLocalY(x, y, z);
		return contains(px, py);
	}

	/**
	 * Returns the 3D distance from a world-space point to the polygon, combining the
	 * plane distance and the in-plane edge distance.
	 * <p>
	 * The plane distance is obtained via {@link Frame2#toLocalZ(double, double, double)},
	 * and the in-plane distance via {@link #edgeDistance(double, double)} on the
	 * projected coordinates.
	 *
	 * @param x the world-space X coordinate
	 * @param y the world-space Y coordinate
	 * @param z the world-space Z coordinate
	 * @return the combined 3D distance to the polygon, or {@link Double#POSITIVE_INFINITY} if invalid
	 */
	default double distanceToSurface(double x, double y, double z) {
		if (!isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return Double.POSITIVE_INFINITY;
		}
		double px = surface.toLocalX(x, y, z);
		double py = surface.toLocalY(x, y, z);
		double inPlane = edgeDistance(px, py);
		double planeDist = surface.toLocalZ(x, y, z);
		// The in-plane and out-of-plane parts are orthogonal and are combined as a hypotenuse; an
		// in-plane distance of 3 and a plane distance of 4 give 5. The sign of the local Z is lost
		// when it is squared.
		return Math.sqrt(inPlane * inPlane + planeDist * planeDist);
	}

	/**
	 * Gets the edge distance of a world-space point projected onto the polygon's surface plane.
	 *
	 * @param x the world-space X coordinate
	 * @param y the world-space Y coordinate
	 * @param z the world-space Z coordinate
	 * @return the in-plane edge distance, or {@link Double#POSITIVE_INFINITY} if invalid
	 */
	default double projectedDistance(double x, double y, double z) {
		if (!isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		Frame2 surface = getSurface();
		if (surface == null) {
			return Double.POSITIVE_INFINITY;
		}
		double px = surface.toLocalX(x, y, z);
		double py = surface.toLocalY(x, y, z);
		return edgeDistance(px, py);
	}

	/**
	 * Returns {@code true} if every turn between consecutive edges winds in the same direction,
	 * indicating a convex polygon.
	 * <p>
	 * Computes the Z component of the cross-product of consecutive edge directions via
	 * {@link Geometry2#crossComponents(double, double, double, double, double, double)}.
	 * A convex polygon has all non-zero cross-products sharing the same sign.
	 *
	 * @return {@code true} if the polygon is convex, with zero cross-products ignored
	 */
	default boolean isConvex() {
		if (!isValid()) {
			return false;
		}
		// Fewer than three vertices cannot enclose an area, so they are reported as not convex
		// rather than as trivially convex.
		int n = vertexCount();
		if (n < 3) {
			return false;
		}
		if (n == 3) {
			// Triangles are always convex.
			return true;
		}
		// Require at least one edge of non-zero length.
		int startEdge = -1;
		// This scan only guards against a polygon whose edges all have zero length. The winding
		// loop below still starts from edge 0, whatever edge is found here.
		for (int i = 0; i < n; i++) {
			if (getEdgeLength(i) > 0.0f) {
				startEdge = i;
				break;
			}
		}
		if (startEdge == -1) {
			// All edges are degenerate.
			return false;
		}
		// Sign of the first non-zero cross-product.
		int sign = 0;
		// Starting from edge 0 and wrapping with modulo n makes the last pair (edge n-1, edge 0)
		// get tested too, so the turn at vertex 0 is included.
		float prevDx = getEdgeDx(0);
		float prevDy = getEdgeDy(0);
		for (int i = 0; i < n; i++) {
			int next = (i + 1) % n;
			float nextDx = getEdgeDx(next);
			float nextDy = getEdgeDy(next);
			// Z component of the 2D cross-product: prevDx * nextDy - prevDy * nextDx.
			double cross = Geometry2.crossComponents(
					prevDx, prevDy, 0.0,
					nextDx, nextDy, 0.0).z;
			// Exactly zero cross-products, from collinear or zero-length edges, neither set nor
			// break the sign. A polygon made only of such turns is therefore reported as convex.
			if (cross != 0.0) {
				if (sign == 0) {
					// Establish the winding direction from the first non-zero turn.
					sign = cross > 0.0 ? 1 : -1;
				} else if (cross * sign < 0.0) {
					// A sign disagreement means the turn goes the opposite way — polygon is concave.
					return false;
				}
			}
			// Zero cross-products are treated as collinear and accepted.
			prevDx = nextDx;
			prevDy = nextDy;
		}
		return true;
	}

	/**
	 * Computes the minimum Euclidean distance from a 2D point to the polygon's boundary.
	 * <p>
	 * Iterates over every edge of the polygon and uses {@code LineMath.segmentParameter}
	 * to find the closest point on each segment, then takes the minimum distance across all edges.
	 *
	 * @param px the X coordinate of the query point
	 * @param py the Y coordinate of the query point
	 * @return zero if the point is inside, otherwise the minimum distance to the polygon edge,
	 *         or {@link Double#POSITIVE_INFINITY} if the polygon is invalid
	 */
	default double distanceToBoundary(double px, double py) {
		if (!isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		int n = vertexCount();
		if (n < 3) {
			return Double.POSITIVE_INFINITY;
		}
		// If the point is inside the polygon, return zero immediately.
		if (contains(px, py)) {
			return 0.0;
		}
		double minDistSq = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			// Segment endpoints from the current vertex to the next.
			float ax = getX(i);
			float ay = getY(i);
			float bx = getX((i + 1) % n);
			float by = getY((i + 1) % n);
			// The squared edge length is passed so that the segment parameter can be normalised
			// without another square root; an edge of length 2 passes 4.
			float edgeLen = getEdgeLength(i);
			// Parameter t along segment (a,b) of the point closest to p.
			double t = LineMath.segmentParameter(
					px, py, 0.0,
					ax, ay, 0.0,
					bx, by, 0.0, edgeLen * edgeLen);
			double cx = ax + t * (bx - ax);
			double cy = ay + t * (by - ay);
			// Accumulate the squared distance; sqrt applied once at the end.
			double distSq = (cx - px) * (cx - px) + (cy - py) * (cy - py);
			if (distSq < minDistSq) {
				minDistSq = distSq;
			}
		}
		return Math.sqrt(minDistSq);
	}

	/**
	 * Tests whether a 2D point is inside the polygon using the ray-casting (crossing-number) algorithm.
	 * <p>
	 * A ray is cast from the query point in the +X direction and the edges it crosses are
	 * counted via {@code LineMath.rayHitsSegment}. An odd crossing count means the point is inside;
	 * an even count means it is outside.
	 * <p>
	 * Points outside the range {@link #getMinX()}..{@link #getMaxX()},
	 * {@link #getMinY()}..{@link #getMaxY()} are rejected before the edge traversal.
	 *
	 * @param px the X coordinate of the query point in projection space
	 * @param py the Y coordinate of the query point in projection space
	 * @return {@code true} if the point is inside the polygon boundary
	 */
	default boolean containsByRayCasting(double px, double py) {
		if (!isValid()) {
			return false;
		}
		// Early rejection using the bounds.
		if (px < getMinX() || py < getMinY() || px > getMaxX() || py > getMaxY()) {
			return false;
		}
		int n = vertexCount();
		int crossings = 0;
		for (int i = 0; i < n; i++) {
			// Segment endpoints.
			float ax = getX(i);
			float ay = getY(i);
			float bx = getX((i + 1) % n);
			float by = getY((i + 1) % n);
			// Edge direction vector.
			float dx = getEdgeDx(i);
			float dy = getEdgeDy(i);
			float edgeLen = getEdgeLength(i);
			// Test whether the +X ray from p intersects this edge.
			if (LineMath.rayHitsSegment(
					px, py, 0.0, // ray origin
					1.0, 0.0, 0.0, // ray direction (+X)
					ax, ay, 0.0, // edge start
					bx, by, 0.0, // edge end
					dx, dy, 0.0, // edge direction
					edgeLen, false, // edge length
					Config.LINE_EPSILON)) {
				crossings++;
			}
		}
		// Odd number of crossings indicates the point is inside the polygon.
		// Even or zero means the point is outside.
		return crossings % 2 != 0;
	}

	/**
	 * Intersects a world-space ray with the polygon and builds an {@link IntersectionResult}
	 * for the hit.
	 * <p>
	 * The hit point is found via {@link #intersectRay} and tested with
	 * {@link #containsPoint(MutablePoint2d)}. The result holds the world-space hit position
	 * and the frame's encoded normal.
	 *
	 * @param point       the ray origin in world space
	 * @param direction   the ray direction in world space
	 * @param inFront     if {@code true}, only return intersections where the ray approaches
	 *                    from the front face
	 * @param distance    maximum allowed distance from the polygon's bounds; pass
	 *                    {@link Double#POSITIVE_INFINITY} to ignore distance
	 * @return the {@link IntersectionResult} hit, or {@code null} if none
	 */
	default IntersectionResult pickSurface(MutablePoint3d point, Vector3Double direction, boolean inFront, double distance) {
		MutablePoint2d projPoint = intersectRay(point, direction, inFront, distance);
		if (projPoint == null) {
			return null;
		}
		// intersectRay only finds the plane hit. The in-polygon check here is what limits picks to
		// the polygon's area.
		if (!containsPoint(projPoint)) {
			return null;
		}
		// Transform the projection-space hit back to world space via the frame.
		Frame2 frame = getSurface();
		double worldX = frame.toWorldX(projPoint.x, projPoint.y, 0.0);
		double worldY = frame.toWorldY(projPoint.x, projPoint.y, 0.0);
		double worldZ = frame.toWorldZ(projPoint.x, projPoint.y, 0.0);
		IntersectionResult result = new MutableStyle();
		// Write the world-space hit location.
		result.setPosition((float) worldX, (float) worldY, (float) worldZ, 0);
		// Surface normal of the frame.
		Vector3Float normalPtr = frame.getZAxis();
		// Encode and write the surface normal.
		int encodedNormal = NormalMapRenderer.encodeDirection(normalPtr.x, normalPtr.y, normalPtr.z, 10);
		result.setNormal(encodedNormal);
		return result;
	}

	/**
	 * Returns {@code true} if the ray defined by {@code (point, direction)} intersects
	 * the polygon, without allocating a result object.
	 *
	 * @param point     the ray origin in world space
	 * @param direction the ray direction in world space
	 * @param inFront   if {@code true}, only intersections where the ray approaches
	 *                  from the front face are considered
	 * @param distance  maximum allowed distance from the polygon's bounds; pass
	 *                  {@link Double#POSITIVE_INFINITY} to ignore distance
	 * @return {@code true} if the ray hits the polygon within the given constraints
	 */
	default boolean canPick(MutablePoint3d point, Vector3Double direction, boolean inFront, double distance) {
		MutablePoint2d projPoint = intersectRay(point, direction, inFront, distance);
		if (projPoint == null) {
			return false;
		}
		return containsPoint(projPoint);
	}

	/**
	 * Intersects a world-space ray with the polygon's surface plane in projection space.
	 * <p>
	 * The ray is transformed into the frame's local coordinate space using
	 * {@link Frame2#toLocal(MutablePoint3d)} and
	 * {@link Frame2#toLocalDirection(double, double, double)}; the hit is where
	 * the local Z coordinate reaches zero.
	 *
	 * @param point     the ray origin in world space
	 * @param direction the ray direction in world space
	 * @param inFront   if {@code true}, only intersections where the ray approaches
	 *                  from the front face are considered
	 * @param distance  maximum allowed distance from the polygon's bounds; pass
	 *                  {@link Double#POSITIVE_INFINITY} to ignore distance
	 * @return the projection-space hit point, or {@code null} if no hit
	 */
	default MutablePoint2d intersectRay(MutablePoint3d point, Vector3Double direction, boolean inFront, double distance) {
		if (!isValid()) {
			return null;
		}
		Frame2 frame = getSurface();
		if (frame == null) {
			return null;
		}
		// Reject origins farther than the allowed distance from the bounding box.
		if (distance != Double.POSITIVE_INFINITY) {
			BoundingBox2 bb = getBox();
			MutablePoint3d center = bb.getCenter();
			double dist = Geometry2.distance((Tuple3Distance) point, (Tuple3Distance) center) - bb.getRadius();
			if (dist > distance) return null;
		}
		// Transform the ray into the frame's local coordinate space.
		MutablePoint3d localOrigin = frame.toLocal(point);
		Vector3Double localDir = frame.toLocalDirection(direction.x, direction.y, direction.z);
		// Reject rays that are parallel to the plane (no intersection possible).
		if (Math.abs(localDir.z) < Config.ZERO_EPSILON) {
			return null;
		}
		// Reject back-face hits when inFront is requested.
		if (inFront && localDir.z > 0) {
			return null;
		}
		// An origin exactly on the plane gives a product of 0 and is kept, producing t = 0 and the
		// origin's own projection.
		if (localOrigin.z * localDir.z > 0) {
			// The origin and the direction have the same Z sign: the ray moves away
			// from the plane and will never reach z=0.
			return null;
		}
		// Advance the local ray until it crosses local Z = 0.
		double t = -localOrigin.z / localDir.z;
		// Compute the local-space X,Y coordinates at the intersection point.
		double px = localOrigin.x + t * localDir.x;
		double py = localOrigin.y + t * localDir.y;
		return new MutablePoint2d(px, py);
	}

	/**
	 * Writes this polygon's serialization data into the provided {@link ByteBuffer}.
	 * <p>
	 * The emitted layout is:
	 * <pre>
	 *  [int]   vertexCount
	 *  frame   — X axis, Y axis, origin, normal
	 *  [4f]    bounds         — minX, minY, maxX, maxY
	 *  per vertex — world position, world edge direction, edge length
	 * </pre>
	 *
	 * @param buffer destination buffer, written in the buffer's current byte order
	 * @return {@code true} if serialization succeeded; {@code false} if the polygon is invalid
	 */
	default boolean writeTo(ByteBuffer buffer) {
		if (!isValid()) {
			return false;
		}
		Frame2 frame = getSurface();
		int vertexCount = vertexCount();
		// Record the vertex count so the reader knows how many vertex records follow.
		buffer.putInt(vertexCount);
		// Write the surface frame.
		ClContext.write(buffer, frame.getXAxis());
		ClContext.write(buffer, frame.getYAxis());
		ClContext.write(buffer, frame.getOrigin());
		ClContext.write(buffer, frame.getNormal());
		// Write the bounds.
		buffer.putFloat(getMinX())
			.putFloat(getMinY())
			.putFloat(getMaxX())
			.putFloat(getMaxY());
		// Write per-vertex serialization data.
		for (int i = 0; i < vertexCount; i++) {
			// Surface-local 2D position, transformed to 3D via the frame.
			MutablePoint3f pivot = frame.toWorldPoint3f(getX(i), getY(i), 0.0f);
			// Edge direction vector, transformed to 3D via the frame.
			Vector3Float normal = frame.toWorldDirection(getEdgeDx(i), getEdgeDy(i), 0.0f);
			ClContext.write(buffer, pivot);
			ClContext.write(buffer, normal);
			// Length of edge i.
			buffer.putFloat(getEdgeLength(i));
		}
		return true;
	}

	/**
	 * Finds the nearest edge segment to the given projection-space point and returns
	 * the edge index, the signed distance, and the clamped parameter t along that edge.
	 * <p>
	 * The parameter t is computed by projecting the query point onto the edge direction,
	 * dividing by the edge length and clamping to [0, 1], so that t = 0 corresponds to the
	 * edge start vertex and t = 1 to the edge end vertex.
	 * <p>
	 * The sign is obtained by casting a ray from the query point in the +X direction
	 * and counting edge crossings: odd crossings mean inside (negative distance),
	 * even crossings mean outside (positive distance).
	 *
	 * @param px the x coordinate of the query point in projection space
	 * @param py the y coordinate of the query point in projection space
	 * @return a triple of {@code (edgeIndex, signedDistance, clampedT)} for the nearest
	 *         edge segment, or {@code null} if the polygon is invalid or has fewer than 3 vertices
	 */
	default Triple<Integer, Double, Double> nearestEdge(double px, double py) {
		if (!isValid()) {
			return null;
		}
		int edgeCount = vertexCount();
		if (edgeCount < 3) {
			return null;
		}
		// Track the closest edge and its clamped parameter t.
		double minDistSq = Double.POSITIVE_INFINITY;
		int bestEdgeIndex = -1;
		double bestT = 0.0;
		// Count ray crossings for the inside/outside check.
		int crossingCount = 0;
		// Cache the first vertex position for the loop traversal.
		float cx = getX(0);
		float cy = getY(0);
		for (int i = 0; i < edgeCount; i++) {
			// Advance to the next edge segment (modular arithmetic closes the polygon).
			float nx = getX((i + 1) % edgeCount);
			float ny = getY((i + 1) % edgeCount);
			// Edge direction.
			float dx = getEdgeDx(i);
			float dy = getEdgeDy(i);
			// Vector from the current vertex to the query point.
			double ux = px - cx;
			double uy = py - cy;
			// Clamp t to [0, 1] so the closest point stays on the segment.
			double t = 0.0;
			float edgeLen = getEdgeLength(i);
			// A zero-length edge keeps t = 0, so its closest point is its start vertex and no
			// division by zero occurs.
			if (edgeLen != 0.0f) {
				// The edge direction is a unit vector, so the dot product is the distance along
				// the edge. Dividing by the length turns it into a fraction: 3 units along an edge
				// of length 6 gives t = 0.5.
				t = (ux * dx + uy * dy) / edgeLen;
				if (t < 0.0) {
					t = 0.0;
				}
				if (t > 1.0) {
					t = 1.0;
				}
			}
			// Closest point on the edge segment for the current parameter t.
			double closestX = cx + t * (nx - cx);
			double closestY = cy + t * (ny - cy);
			// Squared distance from the query point to this edge closest point.
			double distSq = (closestX - px) * (closestX - px) + (closestY - py) * (closestY - py);
			// The comparison is strict, so on a tie the lower edge index wins.
			if (distSq < minDistSq) {
				minDistSq = distSq;
				bestEdgeIndex = i;
				// Store the clamped t so the caller can interpolate the position.
				bestT = t;
			}
			// Count crossings of a +X ray starting at the query point; edges parallel
			// to the ray are not counted.
			boolean hit = false;
			if (edgeLen > 0.0f) {
				float rdx = 1.0f;
				float rdy = 0.0f;
				boolean parallel = false;
				// The dot product of the unit edge direction with the +X ray is ±1 for horizontal
				// edges. These are skipped as parallel, which keeps the division below away from a
				// zero denominator.
				if (Math.abs(Math.abs((double) (rdx * dx + rdy * dy)) - 1.0) > Config.LINE_EPSILON) {
					double denom = rdx * dy - rdy * dx;
					double perpX = rdy * denom;
					double perpY = -rdx * denom;
					// Distance along the edge at which it meets the ray's line.
					double numer = (ux * perpX + uy * perpY)
							/ (dx * perpX + dy * perpY);
					if (numer >= 0.0 && numer <= edgeLen) {
						// A crossing counts only if the meeting point lies strictly in +X of the
						// query point. With parallel always false here, the second branch decides
						// every hit.
						hit = parallel ? true : -(ux * rdx + uy * rdy) + numer * (dx * rdx + dy * rdy) > 0.0;
					}
				}
			}
			if (hit) {
				crossingCount++;
			}
			cx = nx;
			cy = ny;
		}
		// Odd crossings → inside → negative distance. Even or zero crossings → outside → positive.
		boolean inside = (crossingCount % 2) != 0;
		int sign = inside ? -1 : 1;
		// The distance is negative inside and positive outside. Callers such as buildNearestPoint
		// treat values of 0 or below as inside.
		return new Triple<>(bestEdgeIndex, sign * Math.sqrt(minDistSq), bestT);
	}

	/**
	 * Computes the nearest point on the polygon to the given world-space point.
	 * <p>
	 * Projects the point into the frame's 2D space using
	 * {@link Frame2#projectX(Tuple3Distance)} and {@link Frame2#projectY(MutablePoint3d)},
	 * builds the result via {@link #buildNearestPoint(double, double)} and sets the
	 * frame's packed normal on it.
	 *
	 * @param pivot the world-space point to query for the nearest surface point
	 * @return the populated {@link IntersectionResult}, or {@code null} if the polygon is invalid
	 */
	default IntersectionResult pickAt(MutablePoint3d pivot) {
		if (!isValid()) {
			return null;
		}
		Frame2 frame = getSurface();
		// Build the result from the point projected into the frame's 2D space.
		IntersectionResult result = buildNearestPoint(frame.projectX((Tuple3Distance) pivot), frame.projectY(pivot));
		if (result == null) {
			return null;
		}
		// The local +Z normal written by buildNearestPoint is replaced here with the frame's
		// packed normal.
		result.setNormal(frame.getPackedNormal());
		return result;
	}

	/**
	 * Builds an {@link IntersectionResult} in projection space from a nearest-edge query.
	 * <p>
	 * If the point is inside the polygon the point itself is used; otherwise the position
	 * is interpolated along the nearest edge found by {@link #nearestEdge(double, double)}.
	 * The surface normal {@code (0,0,1)} is always written into the result.
	 *
	 * @param px the X coordinate of the query point in projection space
	 * @param py the Y coordinate of the query point in projection space
	 * @return the populated {@link IntersectionResult}, or {@code null} if no nearest edge is found
	 */
	default IntersectionResult buildNearestPoint(double px, double py) {
		if (!isValid()) {
			return null;
		}
		Triple<Integer, Double, Double> result = nearestEdge(px, py);
		if (result == null) {
			return null;
		}
		IntersectionResult intr = new MutableStyle();
		int edgeIndex = result.first();
		double edgeDist = result.second();
		double t = result.third();
		// Inside, or exactly on the boundary, the query point is its own nearest point, so no
		// interpolation is needed.
		if (edgeDist <= 0.0) {
			// Query point is inside the polygon — it is already the nearest point.
			intr.setPosition((float) px, (float) py, 0.0f, 0);
			// Surface normal is always the frame +Z axis.
			intr.setNormal(NormalMapRenderer.encodeDirection(0.0, 0.0, 1.0, 10));
			return intr;
		}
		// Interpolate the local position along the matching edge.
		float worldX = getX(edgeIndex);
		float worldY = getY(edgeIndex);
		float dx = getEdgeDx(edgeIndex);
		float dy = getEdgeDy(edgeIndex);
		float edgeLength = getEdgeLength(edgeIndex);
		// t is a fraction of the edge, so t times the length times the unit direction gives the
		// offset. With t = 0.25, length 8 and direction (1,0), the point is 2 units along x from
		// the edge start.
		float worldInterp = worldX + (float) t * edgeLength * dx;
		float worldInterpY = worldY + (float) t * edgeLength * dy;
		// The position is left in surface-local space with Z of 0; pickAt does not transform it
		// into world space.
		intr.setPosition(worldInterp, worldInterpY, 0.0f, 0);
		// Surface normal is always the frame +Z axis.
		intr.setNormal(NormalMapRenderer.encodeDirection(0.0, 0.0, 1.0, 10));
		return intr;
	}

	/**
	 * Triangulates this polygon into a list of index triples.
	 * <p>
	 * Closed polygons use a fan triangulation from vertex 0; otherwise the projected
	 * outline is triangulated via {@code ConfigStrings.triangulate}.
	 *
	 * @param indices {@code true} to map the triangle corners through {@link #getIndices()};
	 *                {@code false} to return local vertex numbers
	 * @return a triangle-list, or {@code null} if the polygon is invalid or triangulation fails
	 */
	default List<Integer> triangulate(boolean indices) {
		if (!isValid()) {
			return null;
		}
		int n = vertexCount();
		if (n < 3) {
			return null;
		}
		List<MutablePoint2d> vertices = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			vertices.add(new MutablePoint2d(getX(i), getY(i)));
		}
		List<Integer> inds = getIndices();
		// Index mapping needs getIndices, so a null list fails the whole triangulation even when
		// indices is false.
		if (inds == null) {
			return null;
		}
		if (isClosed()) {
			// Fan triangulation from vertex 0.
			List<Integer> result = new ArrayList<>();
			// A fan on n vertices gives n - 2 triangles, so a pentagon gives 3 triangles and 9
			// entries. This is correct only for outlines that are convex or star-shaped from
			// vertex 0.
			for (int i = 0; i < n - 2; i++) {
				result.add(indices ? inds.get(0) : 0);
				result.add(indices ? inds.get(i + 1) : i + 1);
				result.add(indices ? inds.get(i + 2) : i + 2);
			}
			return result;
		}
		// Otherwise triangulate the projected outline.
		double[] project = new double[n * 2];
		for (int i = 0; i < n; i++) {
			MutablePoint2d vertex = vertices.get(i);
			project[2 * i + 0] = vertex.x;
			project[2 * i + 1] = vertex.y;
		}
		// The coordinate array is stride 2, matching the final argument. The returned values are
		// local vertex numbers, which is why they can be mapped through inds below.
		List<Integer> earIndices = ConfigStrings.triangulate(project, null, 2);
		if (CollectionUtil.isNullOrEmpty((Collection<?>) earIndices)) {
			return null;
		}
		if (!indices) {
			return earIndices;
		}
		// Map the triangle corners through this polygon's vertex indices.
		List<Integer> result = new ArrayList<>();
		for (int i : earIndices) {
			result.add(inds.get(i));
		}
		return result;
	}

	/**
	 * Converts a list of coordinate objects into a flat array of (x, y, z) triplets.
	 * <p>
	 * Accepts any element type for which
	 * {@link CollectionUtil#getCoordinateReader(List)} provides a reader. For each element the
	 * reader fills a 3-element double scratch buffer.
	 *
	 * @param coords the list of coordinate objects
	 * @return a flat double array of length {@code coords.size() * 3}, or {@code null} if the
	 *         element type is not supported or an element cannot be read
	 */
	static double[] toCoords3(List<?> coords) {
		BiPredicate<Object, double[]> getter = CollectionUtil.getCoordinateReader(coords);
		if (getter == null) {
			return null;
		}
		// The scratch array is reused for every element, and its values are copied into the output
		// before the next read.
		double[] project = new double[coords.size() * 3];
		double[] coord = new double[3];
		for (int i = 0; i < coords.size(); i++) {
			if (!getter.test(coords.get(i), coord)) {
				return null;
			}
			writeVertex3(project, i, coord);
		}
		return project;
	}

	/**
	 * Converts a list of coordinate objects into a flat array of (x, y) pairs.
	 * <p>
	 * Accepts any element type for which
	 * {@link CollectionUtil#getCoordinateReader(List)} provides a reader. For each element the
	 * reader fills a 3-element double scratch buffer, of which X and Y are kept.
	 *
	 * @param coords the list of coordinate objects
	 * @return a flat double array of length {@code coords.size() * 2}, or {@code null} if the
	 *         element type is not supported or an element cannot be read
	 */
	static double[] toCoords2(List<?> coords) {
		BiPredicate<Object, double[]> getter = CollectionUtil.getCoordinateReader(coords);
		if (getter == null) {
			return null;
		}
		double[] project = new double[coords.size() * 2];
		double[] coord = new double[3];
		for (int i = 0; i < coords.size(); i++) {
			if (!getter.test(coords.get(i), coord)) {
				return null;
			}
			writeVertex2(project, i, coord);
		}
		return project;
	}

	/**
	 * Reads the 3-component vertex at the given index from the source array into the
	 * 3-element output buffer.
	 * <p>
	 * The source layout is {@code [x0, y0, z0, x1, y1, z1, ...]} with stride 3.
	 *
	 * @param src    the flat source array
	 * @param index  the vertex index
	 * @param out    the 3-element output buffer
	 */
	static void readVertex3(double[] src, int index, double[] out) {
		out[0] = src[3 * index];
		out[1] = src[3 * index + 1];
		out[2] = src[3 * index + 2];
	}

	/**
	 * Writes the 3-component input buffer into the array at the given index.
	 * <p>
	 * The array layout is {@code [x0, y0, z0, x1, y1, z1, ...]} with stride 3.
	 *
	 * @param src    the flat destination array
	 * @param index  the vertex index
	 * @param in     the 3-element input buffer
	 */
	static void writeVertex3(double[] src, int index, double[] in) {
		src[3 * index] = in[0];
		src[3 * index + 1] = in[1];
		src[3 * index + 2] = in[2];
	}

	/**
	 * Reads the 2-component vertex at the given index from the source array into the
	 * output buffer.
	 * <p>
	 * The source layout is {@code [x0, y0, x1, y1, ...]} with stride 2.
	 *
	 * @param src    the flat source array
	 * @param index  the vertex index
	 * @param out    the output buffer (at least 2 elements)
	 */
	static void readVertex2(double[] src, int index, double[] out) {
		out[0] = src[2 * index];
		out[1] = src[2 * index + 1];
	}

	/**
	 * Writes the first two components of the input buffer into the array at the given index.
	 * <p>
	 * The array layout is {@code [x0, y0, x1, y1, ...]} with stride 2.
	 *
	 * @param src    the flat destination array
	 * @param index  the vertex index
	 * @param in     the input buffer (at least 2 elements)
	 */
	static void writeVertex2(double[] src, int index, double[] in) {
		src[2 * index] = in[0];
		src[2 * index + 1] = in[1];
	}

	/**
	 * Reads the given vertices into a stride-3 array and passes it to {@link #earClipIndices(double[])}.
	 *
	 * @param vertices the vertices
	 * @return the corner indices (0-based), or {@code null} on failure
	 */
	static List<Integer> triangulateVertices(List<?> vertices) {
		int n = vertices != null ? vertices.size() : 0;
		if (n < 3) {
			return null;
		}
		// Flatten object list into double triplets.
		BiPredicate<Object, double[]> getter = CollectionUtil.getCoordinateReader(vertices);
		if (getter == null) {
			return null;
		}
		double[] vector4 = new double[n * 3];
		double[] coord = new double[3];
		for (int i = 0; i < n; i++) {
			if (!getter.test(vertices.get(i), coord)) {
				return null;
			}
			writeVertex3(vector4, i, coord);
		}
		return earClipIndices(vector4);
	}

	/**
	 * Returns the indices of the corner vertices of a polygon given as a <strong>stride-3</strong>
	 * coordinate array.
	 * <p>
	 * Repeated consecutive vertices are dropped, the points are projected onto the polygon's
	 * plane, and collinear vertices are removed until none remain or only three are left.
	 * <p>
	 * Returns {@code null} if the array holds fewer than 3 vertices or no plane can be found.
	 *
	 * @param vector4 flat array of (x, y, z) coordinates with stride 3
	 * @return corner indices (0-based), or {@code null} on failure
	 */
	static List<Integer> earClipIndices(double[] vector4) {
		int n = vector4 != null ? vector4.length / 3 : 0;
		if (n < 3) {
			return null;
		}
		Frame2 surface = null;
		double[] worldPoint = new double[3];
		double[] pointA = new double[3];
		double[] pointB = new double[3];
		// Collect the vertices that do not repeat their predecessor.
		List<Integer> corners = new ArrayList<>();
		corners.add(0);
		readVertex3(vector4, 0, pointA);
		// The loop runs to i == n so that the closing pair (last vertex, first vertex) is
		// compared. This lets a closing duplicate of vertex 0 be detected.
		for (int i = 1; i <= n; i++) {
			readVertex3(vector4, i % n, pointB);
			if (i == n) {
				// If the last vertex repeats the first one, drop the last corner.
				if (Geometry2.samePoint(pointA, pointB)) {
					// The last corner added is dropped, not vertex 0. The dropped index is the
					// final distinct vertex, and it equals vertex 0.
					corners.remove(corners.size() - 1);
				}
			}
			if (i < n && !Geometry2.samePoint(pointA, pointB)) {
				corners.add(i);
			}
			// The current vertex becomes the predecessor for the next comparison, so only
			// consecutive duplicates are removed, not duplicates further apart.
			writeVertex3(pointA, 0, pointB);
		}
		// The plane is taken from the first corner whose two adjacent edges give a usable cross
		// product. Degenerate corners are skipped until one works.
		for (int k = 0; k < corners.size(); k++) {
			int c = corners.get(k);
			int p = corners.get((k - 1 + corners.size()) % corners.size());
			int q = corners.get((k + 1) % corners.size());
			readVertex3(vector4, c, worldPoint);
			readVertex3(vector4, p, pointA);
			readVertex3(vector4, q, pointB);
			Vector3Double normalA = Geometry2.direction(pointA, worldPoint);
			if (normalA == null) {
				continue;
			}
			Vector3Double normalB = Geometry2.direction(worldPoint, pointB);
			if (normalB == null) {
				continue;
			}
			// Plane normal from the cross product of the adjacent edges.
			Vector3Double collinearizer = Geometry2.cross(normalA, normalB);
			if (collinearizer != null) {
				surface = new Frame2();
				surface.setOrigin(worldPoint);
				surface.setNormal((Vector3Base) collinearizer, false);
			}
			if (surface != null) {
				// Found a plane; stop searching.
				break;
			}
		}
		if (surface == null) {
			return null;
		}
		// Project points onto the plane.
		double[] project = new double[n * 2];
		// All n input points are projected, including dropped duplicates, because the corner list
		// holds indices into the original array.
		for (int i = 0; i < n; i++) {
			project[2 * i + 0] = surface.toLocalX(vector4[(3 * i)], vector4[(3 * i) + 1], vector4[(3 * i) + 2]);
			project[2 * i + 1] = surface.toLocalY(vector4[(3 * i)], vector4[(3 * i) + 1], vector4[(3 * i) + 2]);
		}
		// Repeatedly drop collinear vertices, all of a pass at once.
		List<Integer> indices = corners;
		int vertexCount = indices.size();
		boolean consumed;
		do {
			consumed = false;
			// Every vertex in a pass is judged against the list as it stood before the pass, so
			// removals in one pass do not affect other tests in that same pass.
			boolean[] success = new boolean[vertexCount];
			for (int v = 0; v < vertexCount; v++) {
				success[v] = true;
			}
			for (int v = 0; v < vertexCount; v++) {
				int curr = indices.get(v);
				int prev = indices.get((v - 1 + vertexCount) % vertexCount);
				int next = indices.get((v + 1) % vertexCount);
				readVertex2(project, curr, worldPoint);
				readVertex2(project, prev, pointA);
				readVertex2(project, next, pointB);
				double ux = worldPoint[0] - pointA[0];
				double uy = worldPoint[1] - pointA[1];
				double vx = pointB[0] - worldPoint[0];
				double vy = pointB[1] - worldPoint[1];
				// A near-zero cross product means the vertex is collinear with its neighbours.
				double cross = ux * vy - uy * vx;
				if (Math.abs(cross) < Config.ZERO_EPSILON) {
					success[v] = false;
					consumed = true;
				}
			}
			List<Integer> retained = new ArrayList<>();
			for (int v = 0; v < vertexCount; v++) {
				if (success[v]) {
					retained.add(indices.get(v));
				}
			}
			indices = retained;
			vertexCount = indices.size();
		} while (consumed && indices.size() > 3);
		return indices;
	}

	/**
	 * Computes the signed area of a 2D polygon with the trapezoid formula.
	 *
	 * @param vertices the polygon vertices
	 * @return the signed area
	 */
	static double polygonArea(MutablePoint2d[] vertices) {
		double area = 0.0;
		for (int i = 0; i < vertices.length; i++) {
			MutablePoint2d p = vertices[i];
			MutablePoint2d q = vertices[(i + 1) % vertices.length];
			double dx = q.x - p.x;
			// Trapezoid under each edge, using the average Y of its endpoints.
			area += (p.y + q.y) / 2.0 * dx;
		}
		return area;
	}

	/**
	 * Generates a contiguous index range {@code [0, 1, 2, …, count-1]}.
	 *
	 * @param count the number of indices to generate
	 * @return a list of {@code count} sequential indices, or {@code null} if {@code count} is zero or negative
	 */
	static List<Integer> indexRange(int count) {
		if (count <= 0) {
			return null;
		}
		List<Integer> indices = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			indices.add(i);
		}
		return indices;
	}

	/**
	 * Tests whether this polygon intersects a bounding box.
	 * <p>
	 * Delegates to {@link #intersectsMesh(BoundingBox2, List, Matrix4)} with
	 * no explicit triangle indices and no transform.
	 *
	 * @param box the bounding box to test against
	 * @return {@code true} if any triangle of the polygon intersects the given bounding box
	 */
	default boolean intersectsBox(BoundingBox2 box) {
		return intersectsMesh(box, null, null);
	}

	/**
	 * Tests whether this polygon, transformed by {@code mat}, intersects a bounding box.
	 * <p>
	 * Delegates to {@link #intersectsMesh(BoundingBox2, List, Matrix4)} with
	 * no explicit triangle indices.
	 *
	 * @param box the bounding box to test against
	 * @param mat the transform applied to this polygon
	 * @return {@code true} if any transformed triangle intersects the given bounding box
	 */
	default boolean intersectsBoxWith(BoundingBox2 box, Matrix4 mat) {
		return intersectsMesh(box, null, mat);
	}

	/**
	 * Tests whether this polygon's triangles intersect a bounding box,
	 * optionally applying a transform and an explicit list of triangle indices.
	 * <p>
	 * The test proceeds in two phases:
	 * <ol>
	 *   <li><b>Box overlap</b> — the polygon's box is (optionally) transformed via
	 *       {@link BoundingBox2#transform(Matrix4)}, then tested with
	 *       {@link BoundingBox2#intersects(BoundingBox2)}. If the boxes do not overlap,
	 *       {@code false} is returned immediately.</li>
	 *   <li><b>Triangle test</b> — each triangle in the index list is transformed and
	 *       tested against the box using the Separating Axis Theorem.</li>
	 * </ol>
	 * If {@code indices} is {@code null} the result of {@link #triangulate(boolean)} is used.
	 *
	 * @param box     the bounding box to test against
	 * @param indices triangle indices to test, or {@code null} to triangulate the polygon
	 * @param mat     the transform to apply, or {@code null} for no transform
	 * @return {@code true} if any triangle intersects the given bounding box
	 */
	default boolean intersectsMesh(BoundingBox2 box, List<Integer> indices, Matrix4 mat) {
		// The box and vertex checks are done before any triangulation, so invalid input never
		// allocates.
		if (!BoundingBox2.isValid(box)
				|| vertexCount() < 3
				|| !isValid()) {
			return false;
		}
		// Build the polygon's box (applying the transform if present).
		BoundingBox2 local = this.getBox();
		BoundingBox2 world = mat != null
				? local.transform(mat)
				: local;
		if (!BoundingBox2.isValid(world)) {
			return false;
		}
		// Cheap box overlap test first.
		if (!world.intersects(box)) {
			return false;
		}
		// Resolve the triangle index list.
		List<Integer> tris = indices != null
				? indices
				: triangulate(true);
		if (CollectionUtil.isNullOrEmpty((Collection<?>) tris)) {
			return false;
		}
		// Triangle-box test for each triangle.
		int triCount = tris.size() / 3;
		for (int t = 0; t < triCount; t++) {
			int i0 = tris.get(3 * t);
			int i1 = tris.get(3 * t + 1);
			int i2 = tris.get(3 * t + 2);
			// getVertex returns world-space points, so mat is applied on top of the frame
			// transform, just as it was for the box.
			MutablePoint3d v0 = getVertex(i0, false);
			MutablePoint3d v1 = getVertex(i1, false);
			MutablePoint3d v2 = getVertex(i2, false);
			// Apply the transform to each vertex.
			if (mat != null) {
				v0 = TransformUtil.transform(v0, mat);
				v1 = TransformUtil.transform(v1, mat);
				v2 = TransformUtil.transform(v2, mat);
			}
			if (boxIntersectsTriangle(box, v0, v1, v2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the component-wise difference {@code a - b} as a {@link Vector3Double}.
	 * <p>
	 * Utility helper for edge-vector computation in
	 * {@link #boxIntersectsTriangle(BoundingBox2, MutablePoint3d, MutablePoint3d, MutablePoint3d)}.
	 *
	 * @param a first operand
	 * @param b second operand (subtracted from {@code a})
	 * @return {@code a - b}
	 */
	private static Vector3Double subtract(Vector3Base a, Vector3Base b) {
		return new Vector3Double(a.getXDouble() - b.getXDouble(), a.getYDouble() - b.getYDouble(), a.getZDouble() - b.getZDouble());
	}

	/**
	 * Tests whether a candidate axis separates a triangle from a box centred at the origin.
	 * <p>
	 * The three triangle vertices are projected onto the axis and compared with the box's
	 * projected radius; if all projections lie beyond the radius on one side, the axis separates them.
	 *
	 * @param l  the candidate separating axis
	 * @param v0 triangle vertex 0 relative to the box centre
	 * @param v1 triangle vertex 1 relative to the box centre
	 * @param v2 triangle vertex 2 relative to the box centre
	 * @param e  the box half-extent vector
	 * @return {@code true} if the axis separates the triangle and the box
	 */
	private static boolean isSeparatedByAxis(Vector3Base l, Vector3Base v0, Vector3Base v1, Vector3Base v2, Vector3Base e) {
		// Project each triangle vertex onto the candidate axis.
		double p0 = Geometry2.dot(v0, l),
			p1 = Geometry2.dot(v1, l),
			p2 = Geometry2.dot(v2, l);
		// Find the triangle's minimum and maximum projections.
		double tMin = Math.min(p0, Math.min(p1, p2));
		double tMax = Math.max(p0, Math.max(p1, p2));
		// Box projected radius: sum of each half-extent × |axis component|.
		double r = e.getXDouble() * Math.abs(l.getXDouble()) + e.getYDouble() * Math.abs(l.getYDouble()) + e.getZDouble() * Math.abs(l.getZDouble());
		// If the triangle is entirely to one side of the box, the axis separates them.
		return tMin > r || tMax < -r;
	}

	/**
	 * Tests whether the plane with normal {@code n} through {@code p} passes through a box
	 * centred at the origin.
	 *
	 * @param n the plane normal
	 * @param p a point on the plane, relative to the box centre
	 * @param h the box half-extent vector
	 * @return {@code true} if the box's nearest corner is on or below the plane, and its farthest
	 *         corner is on or above it
	 */
	private static boolean clipsPlane(Vector3Base n, Vector3Base p, Vector3Base h) {
		// Compute the nearest (vMin) and farthest (vMax) corner of the box along n
		Vector3Double vMin = new Vector3Double();
		Vector3Double vMax = new Vector3Double();
		// For each component, vMin takes the box corner lowest along n and vMax the highest. Both
		// are measured relative to the point p on the plane.
		if (n.getXDouble() > 0.0f) {
			vMin.x = -h.getXDouble() - p.getXDouble();
			vMax.x = h.getXDouble() - p.getXDouble();
		} else {
			vMin.x = h.getXDouble() - p.getXDouble();
			vMax.x = -h.getXDouble() - p.getXDouble();
		}
		if (n.getYDouble() > 0.0f) {
			vMin.y = -h.getYDouble() - p.getYDouble();
			vMax.y = h.getYDouble() - p.getYDouble();
		} else {
			vMin.y = h.getYDouble() - p.getYDouble();
			vMax.y = -h.getYDouble() - p.getYDouble();
		}
		if (n.getZDouble() > 0.0f) {
			vMin.z = -h.getZDouble() - p.getZDouble();
			vMax.z = h.getZDouble() - p.getZDouble();
		} else {
			vMin.z = h.getZDouble() - p.getZDouble();
			vMax.z = -h.getZDouble() - p.getZDouble();
		}
		// The box clips the plane if the nearest corner is below the plane AND the farthest corner is above it
		return (Geometry2.dot(n, vMin) <= 0.0f) &&
			(Geometry2.dot(n, vMax) >= 0.0f);
	}

	/**
	 * Tests whether a single triangle intersects the given bounding box
	 * using the Separating Axis Theorem.
	 * <p>
	 * The 13 candidate separating axes are:
	 * <ul>
	 *   <li>9 cross products of the three triangle edges with the three box axes</li>
	 *   <li>3 face-normal axes of the box (X, Y, Z)</li>
	 *   <li>1 triangle normal — the plane test via {@code clipsPlane}</li>
	 * </ul>
	 *
	 * @param box the bounding box to test
	 * @param v0  triangle vertex 0
	 * @param v1  triangle vertex 1
	 * @param v2  triangle vertex 2
	 * @return {@code true} if the triangle overlaps the bounding box
	 */
	static boolean boxIntersectsTriangle(BoundingBox2 box,
										 MutablePoint3d v0,
										 MutablePoint3d v1,
										 MutablePoint3d v2) {
		if (!BoundingBox2.isValid(box)) {
			return false;
		}
		// Box centre and half-extents.
		MutablePoint3d c = box.getCenter();
		// The box is moved to the origin and described by half-extents, which is the form
		// isSeparatedByAxis and clipsPlane expect.
		Vector3Double e = new Vector3Double(
				0.5 * box.getSizeX(), 0.5 * box.getSizeY(), 0.5 * box.getSizeZ());
		// Shift triangle vertices so that the box is centred at the origin.
		Vector3Double p0 = Geometry2.vectorBetween((Tuple3Distance) c, (Tuple3Distance) v0);
		Vector3Double p1 = Geometry2.vectorBetween((Tuple3Distance) c, (Tuple3Distance) v1);
		Vector3Double p2 = Geometry2.vectorBetween((Tuple3Distance) c, (Tuple3Distance) v2);
		// Triangle edge vectors.
		Vector3Double f0 = subtract(p1, p0);
		Vector3Double f1 = subtract(p2, p1);
		Vector3Double f2 = subtract(p0, p2);
		// Box axes
		Vector3Double u0 = new Vector3Double(Geometry2.unitX());
		Vector3Double u1 = new Vector3Double(Geometry2.unitY());
		Vector3Double u2 = new Vector3Double(Geometry2.unitZ());
		// 9 edge-cross-product axes, each a cross product of one triangle edge and one box axis.
		Vector3Double[] l = new Vector3Double[] {
				Geometry2.cross(f0, u0),  // edge 0 × localx
				Geometry2.cross(f0, u1),  // edge 0 × localy
				Geometry2.cross(f0, u2),  // edge 0 × localz
				Geometry2.cross(f1, u0),  // edge 1 × localx
				Geometry2.cross(f1, u1),  // edge 1 × localy
				Geometry2.cross(f1, u2),  // edge 1 × localz
				Geometry2.cross(f2, u0),  // edge 2 × localx
				Geometry2.cross(f2, u1),  // edge 2 × localy
				Geometry2.cross(f2, u2)   // edge 2 × localz
		};
		// Test each of the 9 edge×axis candidate axes.
		for (Vector3Double axis : l) {
			if (isSeparatedByAxis(axis, p0, p1, p2, e)) {
				return false;
			}
		}
		// 3 box face axes: check triangle extent against each box half-extent.
		double t0 = Math.min(p0.getX(), Math.min(p1.getX(), p2.getX()));
		double t1 = Math.max(p0.getX(), Math.max(p1.getX(), p2.getX()));
		// These are the box face axes, tested directly on the coordinates because the box axes are
		// the unit vectors.
		if (t0 > e.getX() || t1 < -e.getX()) {
			return false;
		}
		t0 = Math.min(p0.getY(), Math.min(p1.getY(), p2.getY()));
		t1 = Math.max(p0.getY(), Math.max(p1.getY(), p2.getY()));
		if (t0 > e.getY() || t1 < -e.getY()) {
			return false;
		}
		t0 = Math.min(p0.getZ(), Math.min(p1.getZ(), p2.getZ()));
		t1 = Math.max(p0.getZ(), Math.max(p1.getZ(), p2.getZ()));
		if (t0 > e.getZ() || t1 < -e.getZ()) {
			return false;
		}
		// 13th axis: the triangle normal, the cross product of two triangle edges (f1 × f2)
		Vector3Double o = Geometry2.cross(f1, f2);
		if (!clipsPlane(o, p0, e)) {
			return false;
		}
		// No separating axis exists, so the triangle and box overlap.
		return true;
	}
}
