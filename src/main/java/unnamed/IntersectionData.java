/*
 * Plain holder for an intersection result between two sides, A and B: the matching indices and
 * points on each side, start and end parameters, a pivot point, and a vector and radius for each
 * end. A new instance has valid set to false, every reference null and every number zero.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.Vector2Double;

import java.util.List;

public class IntersectionData
{
    public boolean valid;
    public List<Integer> indicesA;
    public List<Integer> indicesB;
    public List<MutablePoint2d> pointsA;
    public List<MutablePoint2d> pointsB;
    public double startParam;
    public double endParam;
    public MutablePoint2d pivot;
    public Vector2Double startCurve;
    public Vector2Double endCurve;
    public double startRadius;
    public double endRadius;
    
    public IntersectionData() {
        this.valid = false;
        this.indicesA = null;
        this.indicesB = null;
        this.pointsA = null;
        this.pointsB = null;
        this.startParam = 0.0;
        this.endParam = 0.0;
        this.pivot = null;
        this.startCurve = null;
        this.endCurve = null;
        this.startRadius = 0.0;
        this.endRadius = 0.0;
    }
}
