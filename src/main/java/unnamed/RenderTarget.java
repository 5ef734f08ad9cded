/*
 * Declares a render surface that is also a ConfigStore and a ViewVolume, adding ready, dirty,
 * enabled, visible and locked queries, point and hit lookups from x, y positions, Canvas3D
 * attachment and change notification.
 */
package unnamed;

import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;
import org.jogamp.java3d.Canvas3D;

public interface RenderTarget extends ConfigStore, ViewVolume {
    boolean isReady();

    boolean isDirty();

    boolean isEnabled();

    boolean accepts(Viewport2 viewer);

    void setActive(boolean v);

    boolean supportsMode(ViewMode basicRendering);

    boolean supportsAttribute(Attribute courtyard);

    void clearView();

    boolean isVisible();

    /**
     * The three find methods share the x, y, owner and point arguments and differ only in how the
     * last double is named, size here and tolerance in the others.
     */
    int findNearest(int x, int y, GameHost owner, MutablePoint3d point, double size);

    int findNearestInRange(int x, int y, GameHost owner, MutablePoint3d point, double tolerance);

    int findNearestOnLine(int x, int y, GameHost owner, MutablePoint3d point, double tolerance);

    /**
     * Unlike the find methods, findHit also takes ViewSettings, a direction vector and a length.
     */
    int findHit(int x, int y, ViewSettings settings, GameHost owner, MutablePoint3d point, Vector3Double direction,
                double length);

    MutablePoint2i getPixelPoint(int width, GameHost owner);

    int indexOf(Canvas3D canvas);

    boolean containsPoint(int x, int y, GameHost owner);

    int getWidth();

    void flush();

    boolean hasIndex(int type);

    void attachCanvas(int num, Canvas3D canvas);

    boolean canSelect(ConstraintHelper subject, GameHost owner);

    void setLocked(boolean b);

    boolean isLocked();

    void notifyChange(ChangeType type, boolean relation, Object object);

    MutablePoint3f getVertex(int index, boolean absolute);

    int getHeight();

    int getDepth();
}
