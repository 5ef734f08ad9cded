package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFormatTest {

	private static <T> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	/**
	 * Saving an image with the save dialog: a folder chosen, the format picked by its radio button, the
	 * image written in it under a name not taken yet, and the path handed back to the screenshot dialog.
	 */
	@Test
	void savesTheImageInTheFormatPickedInTheSaveDialog(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 2, 0xFFFFFF);
		AppContext2 session = new AppContext2();
		try {
			SwingUtilities.invokeAndWait(() -> {
				ScreenshotDialog parent;
				try {
					parent = new ScreenshotDialog(null, (BufferedImage) null, session, 1);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				ImageSaveDialog dialog = new ImageSaveDialog(parent, image, session);
				List<PathSelectionPanel> paths = new ArrayList<>();
				collect(dialog.getContentPane(), PathSelectionPanel.class, paths);
				paths.get(0).setPath(dir);
				List<JRadioButton> formats = new ArrayList<>();
				collect(dialog.getContentPane(), JRadioButton.class, formats);
				for (JRadioButton button : formats) {
					if (ImageFormat.fromCommand(button.getActionCommand()) == ImageFormat.JPG) {
						button.setSelected(true);
					}
				}
				dialog.getRootPane().getDefaultButton().doClick();
				Path first = parent.getSavePath();
				assertEquals(dir, first.getParent());
				assertEquals(ImageFormat.JPG, ImageFormat.forFile(first.toFile()));
				dialog.getRootPane().getDefaultButton().doClick();
				assertEquals(dir, parent.getSavePath().getParent());
				assertEquals(false, first.equals(parent.getSavePath()), "a second save takes a new name");
				try {
					BufferedImage written = ImageIO.read(first.toFile());
					assertNotNull(written);
					assertEquals(12, written.getWidth());
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
				dialog.dispose();
				parent.dispose();
			});
		} finally {
			session.shutdown();
		}
	}
}
