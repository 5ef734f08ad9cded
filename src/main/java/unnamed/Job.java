package unnamed;

import geometry.Tuple3Base;

import org.jogamp.vecmath.Point2d;

/**
 * A reference point of a calibration: a pixel of the calibration image and the 3D location it is
 * tied to.
 */
public interface Job {

    /** The point's name. */
    String getLabel();

    /** The pixel of the calibration image the point sits on. */
    Point2d getPixel();

    /** True when the 3D location must be set again from the pixel. */
    boolean needsAdjustment();

    void setLocation(Tuple3Base location);

    /** Marks the point as usable or not for the calibration. */
    void setValid(boolean valid);
}
