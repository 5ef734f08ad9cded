/*
 * Overlay that paints each item of a PointSet as a size-6 marker in green and red with a
 * half-alpha composite. It is drawn in every view mode except top view, and its Java 3D branch
 * hooks add nothing beyond the superclass.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;

import org.jogamp.java3d.BranchGroup;

class PointOverlay extends AbstractBranchHolder {

    final PointSet points;

    public PointOverlay(PointSet points, String name) {
        this.points = points;
        setName(name);
    }

    @Override
    public boolean render(Graphics2D into, ViewMode mode, Viewport2 parent) {
        String isActive = IO.getKey2();

        // When IO.getKey2() is non-null, index 0 is visited even if itemCount() is 0; otherwise
        // the loop runs itemCount() times.
        for (int i = 0; (isActive != null && i == 0) || i < points.itemCount(); i++) {
            Painter.paint(points.getItem(i).getShape(),
                    6,
                    parent.getHost(), into,
                    Color.GREEN,
                    Color.RED,
                    true, true,
                    AppearanceFactory.halfAlphaComposite
            );
        }
        return false;
    }

    @Override
    public boolean isVisibleIn(Viewport2 vp) {
        return vp.getViewMode() != ViewMode.TOP_VIEW;
    }

    @Override
    protected void applyGroup(BranchGroup group) {}

    @Override
    protected void clearState() {}

    @Override
    protected BranchGroup buildGroup() {
        return super.buildGroup();
    }
}
