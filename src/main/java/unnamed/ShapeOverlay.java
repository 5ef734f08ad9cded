/*
 * Overlay for a RouteBuilderTool that paints its items as size-6 green and red half-alpha markers
 * and the points collected so far as red markers. It is drawn in every view mode except top view.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import org.jogamp.java3d.BranchGroup;

class ShapeOverlay extends AbstractBranchHolder {

    final RouteBuilderTool shapes;

    public ShapeOverlay(RouteBuilderTool shapes, String name) {
        this.shapes = shapes;
        setName(name);
    }

    @Override
    public boolean render(Graphics2D into, ViewMode mode, Viewport2 parent) {
        String isActive = IO.getKey2();
        // While the tool is not collecting, the items are drawn. With IO.getKey2() null the method
        // stops there, so collected points appear only during collection or when that key is
        // non-null.
        if (!RouteBuilderTool.collecting) {
            // A non-null key forces index 0 to be visited even when itemCount() is 0.
            for (int i = 0; (isActive != null && i == 0) || i < shapes.itemCount(); i++) {
                Painter.paint(shapes.getItem(i).getShape(),
                        6,
                        parent.getHost(), into,
                        Color.GREEN,
                        Color.RED,
                        true, true,
                        AppearanceFactory.halfAlphaComposite
                );
            }
            if (isActive == null) return false;
        }

        if (shapes.itemCount() > 0) {
            // Iterates over a copy of collected, which is drawn only while the tool has at least
            // one item.
            for (Point2 loc : new ArrayList<Point2>(shapes.collected)) {
                // Uses a null composite, unlike the half-alpha items.
                Painter.paint(loc.toPoint3d(),
                        6,
                        parent.getHost(), into,
                        Color.RED,
                        Color.RED,
                        true, true,
                        null
                );
            }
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
