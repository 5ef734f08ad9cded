/*
 * Chainable settings for a search: each setter returns this, and configure sets the axis, the two
 * end points and the three materials in one call. The fields are package-private and have no
 * getters here. Only visible and trimmed start out true; every other flag starts false and every
 * reference starts null.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;

public class SearchOptions
{
    boolean clipped;
    boolean filled;
    boolean closed;
    boolean smooth;
    boolean visible;
    boolean trimmed;
    boolean reversed;
    boolean hollow;
    Vector3Double axis;
    MutablePoint3d start;
    MutablePoint3d end;
    Document3 startMaterial;
    Document3 endMaterial;
    Document3 capMaterial;
    
    public SearchOptions setClipped(final boolean clipped) {
        this.clipped = clipped;
        return this;
    }
    
    public SearchOptions setFilled(final boolean filled) {
        this.filled = filled;
        return this;
    }
    
    public SearchOptions setClosed(final boolean closed) {
        this.closed = closed;
        // Closing turns filled on, but opening does not turn it off. So setClosed(true) followed
        // by setFilled(false) leaves the options unfilled, while the reverse order leaves them
        // filled.
        if (this.closed) {
            this.filled = true;
        }
        return this;
    }
    
    public SearchOptions setSmooth(final boolean smooth) {
        this.smooth = smooth;
        return this;
    }
    
    public SearchOptions setVisible(final boolean visible) {
        this.visible = visible;
        return this;
    }
    
    public SearchOptions setTrimmed(final boolean trimmed) {
        this.trimmed = trimmed;
        return this;
    }
    
    public SearchOptions setReversed(final boolean reversed) {
        this.reversed = reversed;
        return this;
    }
    
    public SearchOptions setHollow(final boolean hollow) {
        this.hollow = hollow;
        return this;
    }
    
    public SearchOptions configure(final Vector3Double axis, final MutablePoint3d start, final MutablePoint3d end, final Document3 startMaterial, final Document3 endMaterial, final Document3 capMaterial) {
        // Each value is stored as given, and null is accepted for any of them.
        this.axis = axis;
        this.start = start;
        this.end = end;
        this.startMaterial = startMaterial;
        this.endMaterial = endMaterial;
        this.capMaterial = capMaterial;
        return this;
    }
    
    public SearchOptions() {
        this.clipped = false;
        this.filled = false;
        this.closed = false;
        this.smooth = false;
        this.visible = true;
        this.trimmed = true;
        this.reversed = false;
        this.hollow = false;
        this.axis = null;
        this.start = null;
        this.end = null;
        this.startMaterial = null;
        this.endMaterial = null;
        this.capMaterial = null;
    }
}
