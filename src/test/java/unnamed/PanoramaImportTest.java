package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** The panorama import dialog of a session, opened at a station of the project. */
class PanoramaImportTest {

	/** Opens the dialog from the main window's entry, at the station the user stands at. */
	private static ImportDialog openAtStation(Path dir) throws Exception {
		Path project = Files.createDirectories(dir.resolve("project"));
		Document3 document = SessionFixture.startSession(project);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		// the station the user stands at
		SelectionManager.getInstance().setCurrentScene(document.getInfoList().getRootNode());
		SessionFixture.clickEntry("ImportDialog");
		return SessionFixture.await(ImportDialog.class);
	}

	private static void close(ImportDialog dialog) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.dispose();
			ApplicationFrame.getInstance().dispose();
		});
	}

	/**
	 * Opened from the main window at the station the user stands at, the dialog's preview of the station is rendered
	 * in the background: the render ends (at the program's missing OpenCL sources) and gives the controls back.
	 */
	@Test
	void theStationsPreviewIsRenderedAndTheControlsComeBack(@TempDir Path dir) throws Exception {
		ImportDialog dialog = openAtStation(dir);
		try {
			List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
			JButton preview = buttons.get(buttons.size() - 1);
			assertTrue(preview.isEnabled(), "a station is given");
			// the render gives the controls back from its own thread, so it may be over before this one looks
			SwingUtilities.invokeAndWait(preview::doClick);
			for (int i = 0; i < 100 && !preview.isEnabled(); i++) {
				Thread.sleep(100);
			}
			assertTrue(preview.isEnabled(), "the render ended");
			assertTrue(dialog.isShowing());
		} finally {
			close(dialog);
		}
	}

	/**
	 * A panorama taken at the station (an equirectangular image, twice as wide as high), dropped on the dialog's
	 * input field, is loaded and shown in the dialog's preview, with no OpenCL.
	 */
	@Test
	void aPanoramaDroppedOnTheInputFieldIsPreviewed(@TempDir Path dir) throws Exception {
		Color sky = new Color(40, 90, 200);
		BufferedImage panorama = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				panorama.setRGB(x, y, sky.getRGB());
			}
		}
		File file = dir.resolve("station-1.png").toFile();
		ImageIO.write(panorama, "png", file);
		ImportDialog dialog = openAtStation(dir);
		try {
			DropTarget target = dialog.inputPathField.getDropTarget();
			boolean[] completed = new boolean[1];
			SwingUtilities.invokeAndWait(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(),
					new Point(2, 2), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}

				@Override
				public void acceptDrop(int action) {
				}

				@Override
				public void dropComplete(boolean success) {
					completed[0] = success;
				}

				@Override
				public Transferable getTransferable() {
					return new Transferable() {
						@Override
						public DataFlavor[] getTransferDataFlavors() {
							return new DataFlavor[] { DataFlavor.javaFileListFlavor };
						}

						@Override
						public boolean isDataFlavorSupported(DataFlavor flavor) {
							return DataFlavor.javaFileListFlavor.equals(flavor);
						}

						@Override
						public Object getTransferData(DataFlavor flavor) {
							return List.of(file);
						}
					};
				}
			}));
			assertTrue(completed[0], "the dropped panorama is taken");
			List<ZoomImagePanel> previews = SessionFixture.all(dialog.getContentPane(), ZoomImagePanel.class);
			assertTrue(previews.size() == 1 && previews.get(0).isShowing(), "the preview is shown");
			ZoomImagePanel preview = previews.get(0);
			BufferedImage shown = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> preview.paint(shown.getGraphics()));
			int skyPixels = 0;
			for (int x = 0; x < shown.getWidth(); x++) {
				for (int y = 0; y < shown.getHeight(); y++) {
					skyPixels += shown.getRGB(x, y) == sky.getRGB() ? 1 : 0;
				}
			}
			assertTrue(skyPixels > 1000, "the panorama is drawn: " + skyPixels);
		} finally {
			close(dialog);
		}
	}
}
