/*
 * Scene element for a segment between a start point and an end point, each with its own closed
 * flag, material and bound, plus a RangeLimit built from the constructor arguments. startFor and
 * endFor resolve the stored points through AppContext3 for a path key. resolveOrigin falls back to
 * the midpoint of the two resolved ends when no origin is stored.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

public class SegmentElement extends SceneElement2
{
    public boolean startClosed;
    public boolean endClosed;
    public Vector3Double axis2;
    public MutablePoint3d start;
    public MutablePoint3d end;
    public Document3 startMaterial;
    public Document3 endMaterial;
    public Document3 endCapMaterial;
    public Bound startBound;
    public Bound endBound;
    public RangeLimit limits;
    /** Whether the ends of the segment are trimmed to where its points end. */
    public boolean trimmed;
    public static final int MODE_START = 0;
    public static final int MODE_END = 1;
    
    public MutablePoint3d resolveOrigin(final PathKey pathKey) {
        // The midpoint needs both ends, so if either end is missing and no origin is stored, the
        // result is null.
        final boolean b = this.start != null && this.end != null;
        MutablePoint3d mutablePoint3d = null;
        if (this.origin != null) {
            // A stored origin takes priority over the midpoint.
            mutablePoint3d = new MutablePoint3d(this.origin);
        }
        if (mutablePoint3d == null && b) {
            // The start is resolved with endMaterial and the end with endCapMaterial, the same
            // pairing startFor and endFor use; startMaterial is not read here.
            mutablePoint3d = Geometry2.midpoint(AppContext3.resolvePoint(this.start, this.endMaterial, pathKey), AppContext3.resolvePoint(this.end, this.endCapMaterial, pathKey));
        }
        return mutablePoint3d;
    }
    
    public MutablePoint3d startFor(final PathKey pathKey) {
        MutablePoint3d resolvePoint;
        if (this.start == null) {
            resolvePoint = null;
        }
        else {
            resolvePoint = AppContext3.resolvePoint(this.start, this.endMaterial, pathKey);
        }
        return resolvePoint;
    }
    
    public MutablePoint3d endFor(final PathKey pathKey) {
        MutablePoint3d resolvePoint;
        if (this.end == null) {
            resolvePoint = null;
        }
        else {
            resolvePoint = AppContext3.resolvePoint(this.end, this.endCapMaterial, pathKey);
        }
        return resolvePoint;
    }
    
    public SegmentElement(final DataItem dataItem, final boolean b, final double n, final double n2) {
        super(dataItem);
        this.startClosed = false;
        this.endClosed = false;
        this.axis2 = null;
        this.start = null;
        this.end = null;
        this.startMaterial = null;
        this.endMaterial = null;
        this.endCapMaterial = null;
        this.startBound = null;
        this.endBound = null;
        // trimmed is not set here and keeps its default of false.
        this.limits = new RangeLimit(b, n, n2);
    }
}
