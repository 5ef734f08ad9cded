/*
 * Represents a sphere by an owned center point and a radius. The list constructor takes the
 * average of the points as the center and the distance to the farthest point as the radius, so
 * every input point lies inside, though the sphere need not be the smallest one. contains and
 * intersectsMovingSphere test points and moving spheres against it.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.util.ArrayList;

public class BoundingSphere2
{
	private MutablePoint3d center;
	private double radius;

	public MutablePoint3d getCenter() { return center; }
	/**
	 * Copies the coordinates into the owned center, so later changes to the argument do not move
	 * the sphere.
	 */
	public void setCenter(MutablePoint3d center) { this.center.set(center.x, center.y, center.z); }
	public double getRadius() { return radius; }
	public void setRadius(double radius) { this.radius = radius; }

	public BoundingSphere2()
	{
		center = new MutablePoint3d();
		radius = 0;
	}

	public BoundingSphere2(ArrayList<MutablePoint3d> points)
	{
		center = new MutablePoint3d();
		radius = 0;

		// Calc Center
		center.set(0.0f, 0.0f, 0.0f);
		// Example: points (0,0,0) and (2,0,0) sum to (2,0,0), giving center (1,0,0); both lie at
		// distance 1, so the radius is 1.
		for(MutablePoint3d point : points)
		{
			center.x += point.x;
			center.y += point.y;
			center.z += point.z;
		}
		center.x /= points.size();
		center.y /= points.size();
		center.z /= points.size();

		// Calc Radius
		radius = 0;
		for(MutablePoint3d point : points)
		{
			// Squared distances are compared, and the square root is taken once after the loop.
			double newRadius = Geometry2.distanceSquared(point, center);
			if (newRadius > radius)
			{
				radius = newRadius;
			}
		}
		radius = Math.sqrt(radius);
	}

	// Returns true if the sphere intersects the movement of a point along a moving sphere
	public boolean intersectsMovingSphere(MutablePoint3d movingPoint, Vector3Double movingVector, double movingTime, double movingRadius)
	{
		Vector3Double relPosition = new Vector3Double(center.x-movingPoint.x,
																									center.y-movingPoint.y,
																									center.z-movingPoint.z);
		double distanceAlongVector = Geometry2.dot(relPosition, movingVector);
		double magnitude = relPosition.lengthSquared();
		
		// Rejected early when the motion does not head toward the center (dot not positive) and
		// the start lies outside the radius.
		if ((distanceAlongVector <= 0) && (magnitude > (radius*radius)))
		{
			return false;
		}

		// Squared distance minus squared projection; this equals the squared perpendicular
		// distance to the line of motion only when movingVector has unit length.
		double a = magnitude - (distanceAlongVector*distanceAlongVector);
		double b = radius + (Math.abs(distanceAlongVector)*movingRadius) / movingTime;
		if (a <= (b*b))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
	/**
	 * Compares squared distance with squared radius; points exactly on the surface count as
	 * inside.
	 */
	public boolean contains(MutablePoint3d point)
	{
		Vector3Double relPosition = new Vector3Double(center.x-point.x,
																									center.y-point.y,
																									center.z-point.z);
		double magnitude = Geometry2.lengthSquared(relPosition);
		
		if (magnitude > (radius*radius))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
