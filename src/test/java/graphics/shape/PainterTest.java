package graphics.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import unnamed.ViewMode;
import unnamed.Viewport2;

class PainterTest {

	/** A component's graphics is translated to the component; closing the painter leaves it so. */
	@Test
	void closingLeavesTheBorrowedGraphicsTransformAsItWas() throws Exception {
		Viewport2[] view = new Viewport2[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new Viewport2(null, false, true, ViewMode.VIEW3D) {
		});
		Graphics2D g = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.translate(10, 20);
		try (Painter painter = new Painter(g, view[0])) {
			painter.drawRectangle(0, 0, 5, 5);
		}
		assertEquals(AffineTransform.getTranslateInstance(10, 20), g.getTransform());
	}
}
