package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenshotDialogTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void gtk3() {
		// JavaFX (the colour pickers) needs GTK 3; AWT's robot would otherwise load GTK 2 first
		System.setProperty("jdk.gtk.version", "3");
	}

	private static void click(ScreenshotDialog dialog, int x, int y) {
		dialog.canvas.mouseClicked(new MouseEvent(dialog.canvas, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
		// the canvas tells the shapes where the pointer is when it paints
		for (Annotation annotation : dialog.annotations) {
			if (annotation instanceof PointInputAnnotation input) {
				input.setMousePoint(new Point2D.Double(x, y));
			}
		}
	}

	private static JButton saveButton(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton button && button.getIcon() != null && !(button.getParent() instanceof ColorPickerPanel)) {
				return button;
			}
			if (c instanceof Container inner) {
				JButton found = saveButton(inner);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The dialog on a white 300x200 screen, its canvas sized to it (in the window its layout leaves it 1x1), saving to out. */
	private static ScreenshotDialog openOnWhiteScreen(Path out) throws Exception {
		BufferedImage screen = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 200);
		g.dispose();
		ScreenshotDialog dialog = new ScreenshotDialog(null, screen, new AppContext2(), 1);
		dialog.canvas.setBounds(0, 0, 300, 200);
		dialog.canvas.fitToWidth();
		dialog.beginTask("", out, null);
		dialog.removeFinished();
		return dialog;
	}

	/** Arrows, rectangles and circles drawn with two clicks each end up in the saved image. */
	@Test
	void annotatedScreenshotIsSaved() throws Exception {
		Path out = dir.resolve("shot.png");
		SwingUtilities.invokeAndWait(() -> {
			try {
				ScreenshotDialog dialog = openOnWhiteScreen(out);
				int[][] corners = { { 20, 20, 120, 100 }, { 150, 30, 280, 90 }, { 60, 120, 120, 180 } };
				AnnotationType[] tools = { AnnotationType.ARROWS, AnnotationType.RECTANGLES, AnnotationType.CIRCLES };
				for (int i = 0; i < tools.length; i++) {
					dialog.removeFinished();
					dialog.selectTool(tools[i]);
					click(dialog, corners[i][0], corners[i][1]);
					click(dialog, corners[i][2], corners[i][3]);
					assertTrue(dialog.annotations.peek().isComplete());
					assertEquals(tools[i], dialog.annotations.peek().getType());
				}
				saveButton(dialog.getContentPane()).doClick();
				dialog.dispose();
			} catch (Exception e) {
				fail(e);
			}
		});
		BufferedImage saved = ImageIO.read(out.toFile());
		assertEquals(300, saved.getWidth());
		assertNotEquals(0xffffff, saved.getRGB(70, 60) & 0xffffff, "the arrow's line");
		assertNotEquals(0xffffff, saved.getRGB(150, 60) & 0xffffff, "the rectangle's left edge");
		assertEquals(0xffffff, saved.getRGB(290, 190) & 0xffffff, "untouched background");
	}

	/** A finished arrow stays in the saved image when the pointer then comes back near its first point. */
	@Test
	void finishedArrowStaysWhenThePointerReturnsToItsStart() throws Exception {
		Path out = dir.resolve("arrow.png");
		SwingUtilities.invokeAndWait(() -> {
			try {
				ScreenshotDialog dialog = openOnWhiteScreen(out);
				dialog.selectTool(AnnotationType.ARROWS);
				click(dialog, 20, 20);
				click(dialog, 120, 100);
				assertTrue(dialog.annotations.peek().isComplete());
				((PointInputAnnotation) dialog.annotations.peek()).setMousePoint(new Point2D.Double(21, 21));
				saveButton(dialog.getContentPane()).doClick();
				dialog.dispose();
			} catch (Exception e) {
				fail(e);
			}
		});
		assertNotEquals(0xffffff, ImageIO.read(out.toFile()).getRGB(70, 60) & 0xffffff, "the arrow's line");
	}
}
