package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import geometry.MutablePoint2f;

/**
 * Sets the rotation of the import dialog's panorama where the preview is clicked: the clicked
 * column of the image stands for an angle from 0 to 2&pi;, and the marker moves there.
 */
class PreviewMouseHandler extends MouseAdapter {
	final ImportDialog owner;
	private final BufferedImage image;

	PreviewMouseHandler(ImportDialog owner, BufferedImage image) {
		this.owner = owner;
		this.image = image;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		int width = event.getComponent().getWidth();
		if (width <= 0) {
			return;
		}
		double fraction = Math.max(0, Math.min(1, event.getX() / (double) width));
		owner.rotationAngle = fraction * 2 * Math.PI;
		if (owner.panoramaOverlay != null) {
			owner.panoramaOverlay.setAnchor(new MutablePoint2f((float) (fraction * image.getWidth()), image.getHeight() / 2f));
		}
		owner.validateInput();
		event.getComponent().repaint();
	}
}
