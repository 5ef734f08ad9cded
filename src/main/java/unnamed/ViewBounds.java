/*
 * Describes a view region as a lower and an upper pair, each a point plus a direction vector. The
 * scene-based constructor fills them from screen picks according to the projection and can wrap
 * them with an active path filter. transformedBy carries the region into another frame as a copy,
 * and transform does so in place.
 */
package unnamed;

import annotations2.ClassRetainedMarker;
import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Point3;
import geometry.VectorBase;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Matrix4Double;
import geometry.Vector3Double;

public class ViewBounds   {

    public MutablePoint3d lowerPoint=null;
    public MutablePoint3d upperPoint=null;
    public Vector3Double lowerBox=null;
    public Vector3Double upperBox =null;

    public Point3 getLowerBound() {
        // Point plus vector when both parts are set, otherwise null; getUpperBound works the same
        // way for the upper pair.
        return (this.lowerPoint!=null && this.lowerBox!=null)?VectorMath.addVector((Tuple3Distance) this.lowerPoint, (VectorBase) this.lowerBox):null;
    }

    public Point3 getUpperBound() {
        return (this.upperPoint!=null && this.upperBox!=null)? VectorMath.addVector((Tuple3Distance) this.upperPoint, (VectorBase) this.upperBox):null;
    }
    /**
     * Fills only the lower pair: the second argument becomes lowerBox, and the upper fields stay
     * null.
     */
    public ViewBounds(@TypeUseAnnotation Tuple3Base lowerPoint, @TypeUseAnnotation Tuple3Base upperBox  ) {

        this.lowerPoint=lowerPoint.toPoint3d();
        this.lowerBox=upperBox.toVector3d();
    }
    public ViewBounds(@TypeUseMarker GameHost scene, MutablePoint2d lastPoint, MutablePoint2d firstPoint, PathKey filter) {
        // A null scene leaves all four fields null.
        if (scene==null) return;
        initialize(scene, lastPoint, firstPoint, filter);

    }

    private void initialize(GameHost scene, MutablePoint2d lastPoint, MutablePoint2d firstPoint, PathKey filter) {
        String f= Viewport2.getTitle();
        switch (scene.getProjection()) {
            case ORTHOGRAPHIC: {
                Vector3Double viewDirection=new Vector3Double();
                scene.computeView(viewDirection,new MutablePoint3d(), new Vector3Double(),null);
                // Both boxes refer to the same vector object.
                this.upperBox=viewDirection;
                this.lowerBox =viewDirection;
                // Screen coordinates are truncated to int, so (12.7, 40.2) picks pixel (12, 40).
                // Without lastPoint, upperPoint stays null; firstPoint must not be null.
                if (lastPoint!=null) this.upperPoint =scene.pickAt((int) lastPoint.x, (int) lastPoint.y);
                this.lowerPoint =scene.pickAt((int) firstPoint.x, (int) firstPoint.y);
                // When the viewport title is null, execution falls through into default, which
                // overwrites all four fields.
                if (f!=null) break;
            }
            default: {
                if (lastPoint!=null) this.upperBox =scene.pickAt((int) lastPoint.x, (int) lastPoint.y, null);
                this.lowerBox =scene.pickAt((int) firstPoint.x, (int) firstPoint.y, null);
                this.upperPoint =scene.getDefaultKey(null);
                // Both points then refer to one default key object.
                this.lowerPoint =this.upperPoint;
            }
        }
        // An active filter wraps each of the four values.
        if (filter!=null && filter.isActive()) {
            this.lowerPoint = PathKey.wrap(this.lowerPoint, filter);
            this.upperPoint =PathKey.wrap(this.upperPoint, filter);
            this.lowerBox =PathKey.wrap(this.lowerBox, filter);
            this.upperBox =PathKey.wrap(this.upperBox, filter);
        };
    }


    @ClassRetainedMarker
    public ViewBounds transformedBy(@TypeUseMarker Document3 filter ) {
        // Builds a second bounds from the wrapped lower values through the two-argument
        // constructor, then sets its upper pair.
        ViewBounds obj = new ViewBounds( PathKey.wrap(this.lowerPoint, filter), PathKey.wrap(this.lowerBox, filter));
        obj.upperPoint = PathKey.wrap(this.upperPoint, filter);
        obj.upperBox = PathKey.wrap(this.upperBox, filter);
        return obj;
    }
    public void transform(@TypeUseMarker Matrix4Double target) {
        if (target==null) return;
        if (this.lowerPoint!=null) target.transform(this.lowerPoint);
        // The identity check skips an upper value that is the same object as the lower one, so a
        // shared point or vector is transformed once, not twice.
        if (this.upperPoint!=null && this.upperPoint!=this.lowerPoint) target.transform(this.upperPoint);
        if (this.lowerBox!=null) {
            target.transform(this.lowerBox);
            // Renormalized to unit length after the matrix, which may have scaled it.
            this.lowerBox.normalize();
        }
        if (this.upperBox!=null && this.upperBox!=this.lowerBox) {
            target.transform(this.upperBox);
            this.upperBox.normalize();
        }
    }

}
