/*
 * Draws the dialog's annotations over a zoomable image and turns mouse clicks into either
 * selecting a finished annotation or feeding points to the active tool. It shares state with the
 * dialog: the annotation list, the current tool, the pending flag and the view transform. Each
 * repaint publishes the transform it draws with before annotations are drawn. Screen points are
 * mapped back to image coordinates through the inverse of that transform.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

@SuppressWarnings("serial")
final class EditorCanvas extends ZoomImagePanel {
    final ScreenshotDialog dialog;

    EditorCanvas(ScreenshotDialog dialog, BufferedImage image, String imagePath, String messageFormat) {
        super(image, imagePath, messageFormat);
        this.dialog = dialog;
    }

    @Override
    public void update(Graphics g) {
        super.update(g);
        final Point mouse = getMousePosition();
        // Published first so annotation drawing and the dialog work with the same transform used
        // for this paint.
        dialog.transform = getTransform();
        for(Annotation o: dialog.annotations) {
            if(o instanceof PointInputAnnotation)
                if(mouse != null) {
                    Point2D.Double point = new Point2D.Double(mouse.getX(), mouse.getY());
                    Point2D poi = new Point2D.Double();
                    try {
                        // If the transform cannot be inverted, poi keeps its initial value of (0,
                        // 0).
                        poi = dialog.transform.inverseTransform(point, null);
                    } catch (NoninvertibleTransformException e1) {
                        Log.LOG.error(e1);
                    }
                    PointInputAnnotation pia = (PointInputAnnotation) o;
                    pia.setMousePoint(poi);
                }
            // The active-tool highlight applies only to the current tool once it is complete.
            final boolean isCurrentTool = dialog.currentTool == o && o.isComplete();
            o.draw(g, dialog.transform, isCurrentTool);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);

        // Reapplying the tool's style before repainting keeps the cursor preview drawn with it.
        if(dialog.currentTool != null)
            dialog.currentTool.loadStyle();

        revalidate();
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        AffineTransform ict = dialog.canvas.getTransform();
        // No tool selects a figure; an unpending tool adds the click point; a pending selection
        // tries another figure and otherwise removes the finished one.
        if(dialog.currentTool == null) {
            selectFigure();
        } else if(!dialog.toolPending) {
            dialog.selectTool(dialog.currentTool.getType());
            dialog.currentTool.loadStyle();
            if(dialog.currentTool instanceof PointInputAnnotation) {
                Point2D poi = new Point2D.Double(e.getX(), e.getY());
                try {
                    // On failure poi keeps the raw component coordinates of the click.
                    poi = ict.inverseTransform(poi, null);
                } catch (NoninvertibleTransformException e1) {
                    Log.LOG.error(e1);
                }
                ((PointInputAnnotation)dialog.currentTool).addPoint(poi);
            }
        } else if(!selectFigure()) {
            dialog.removeFinished();
        }
        // Controls are refreshed after every click, whichever branch ran.
        dialog.updateControls();
    }

    private boolean selectFigure() {
        // The first complete annotation in list order that intersects the clip wins; it becomes
        // the pending tool and its style is saved.
        for(Annotation o: dialog.annotations)
            if(o.isComplete() && o.intersectsClip()) {
                dialog.currentTool = o;
                dialog.toolPending = true;
                o.saveStyle();
                return true;
            }
        return false;
    }
}
