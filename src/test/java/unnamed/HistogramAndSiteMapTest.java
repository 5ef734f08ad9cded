package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The histogram and site map windows, opened from the main window behind the licence gate. */
class HistogramAndSiteMapTest {

	private final Set<Window> before = new HashSet<>(List.of(Window.getWindows()));
	private Document3 document;

	@AfterEach
	void close() throws Exception {
		AppContext3.getInstance().getNodes().clear();
		AppContext3.getInstance().removeDocument(document);
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (!before.contains(window)) {
					window.dispose();
				}
			}
		});
	}

	/**
	 * A PTS cloud of 300 points imported through the cloud entry: the histogram window shows the cloud's combo, the
	 * check boxes of its mode and scale, the cloud's description and the histogram of its one tile.
	 */
	@Test
	void theHistogramOfTheLoadedCloudIsShownWithItsControls(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(project);
		Item2 item = FlyWalkView3DTest.cubeItem(1, ApplicationFrame.getInstance().getContext(), document);
		SessionFixture.importGridCloud(item, project.resolve("scan.pts"), 300, 0);

		SessionFixture.clickEntry("HistogramPanel");
		JDialog histogram = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JComboBox.class) != null);
		List<JCheckBox> boxes = SessionFixture.all(histogram, JCheckBox.class);
		assertEquals(2, boxes.size(), "histogram mode and log scale");
		assertTrue(SessionFixture.find(histogram, JTextComponent.class).getText().contains("300"), "the cloud's description");
		JLabel icon = SessionFixture.all(histogram, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().orElse(null);
		assertNotNull(icon, "the histogram");
		// by point count: the one tile of 300 points fills the last of the 255 bars (3 px each)
		SwingUtilities.invokeAndWait(boxes.get(0)::doClick);
		BufferedImage image = (BufferedImage) ((ImageIcon) icon.getIcon()).getImage();
		assertEquals(List.of(255 * 3, 300), List.of(image.getWidth(), image.getHeight()));
		assertEquals(List.of(Color.BLACK.getRGB(), Color.WHITE.getRGB()), List.of(image.getRGB(763, 150), image.getRGB(700, 150)));
	}

	/**
	 * Two grid clouds imported through the cloud entry, of one tile (300 points) and of nine (6000 points: one tile of
	 * 3000, four of 500 and four of 250): the histogram window, by point count, shows each when chosen in its combo, a
	 * bar where each tile's point count puts it (the largest in the last of the 255 bars).
	 */
	@Test
	void theHistogramShowsEachOfTwoCloudsWhenChosen(@TempDir Path dir) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(Files.createDirectory(dir.resolve("project")));
		Item2 item = FlyWalkView3DTest.cubeItem(1, ApplicationFrame.getInstance().getContext(), document);
		SessionFixture.importGridCloud(item, dir.resolve("one.pts"), 300, 0);
		SessionFixture.importGridCloud(item, dir.resolve("two.pts"), 6000, 100);
		SessionFixture.clickEntry("HistogramPanel");
		JDialog histogram = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JComboBox.class) != null);
		JComboBox<?> clouds = SessionFixture.find(histogram, JComboBox.class);
		JLabel icon = SessionFixture.all(histogram, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().orElseThrow();
		assertEquals(2, clouds.getItemCount());
		// by point count
		SwingUtilities.invokeAndWait(SessionFixture.find(histogram, JCheckBox.class)::doClick);
		assertEquals(List.of(254), bars(icon), "the first cloud");
		for (int index : new int[] { 1, 0 }) {
			SwingUtilities.invokeAndWait(() -> clouds.setSelectedIndex(index));
			assertEquals(index, clouds.getSelectedIndex());
			assertEquals(index == 1 ? List.of(255 * 250 / 3000, 255 * 500 / 3000, 254) : List.of(254), bars(icon), "cloud " + index);
		}
	}

	/** The bars drawn in the histogram's icon (3 px wide, black from the bottom), by their index. */
	private static List<Integer> bars(JLabel icon) {
		BufferedImage image = (BufferedImage) ((ImageIcon) icon.getIcon()).getImage();
		return IntStream.range(0, 255).filter(i -> image.getRGB(3 * i + 1, image.getHeight() - 1) == Color.BLACK.getRGB()).boxed().toList();
	}

	/**
	 * The site map panel is built whole (its layout positions are hidden, so each part goes to the centre): its four
	 * buttons and its map view, whose canvas shows with a real size and draws the site from above: a 20 m cube at the
	 * origin lies at the map's centre, right of and below it (east, south).
	 */
	@Test
	void theSiteMapPanelIsBuiltWithItsButtonsAndMap(@TempDir Path project) throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(project);
		Item2 cube = FlyWalkView3DTest.cubeItem(20, ApplicationFrame.getInstance().getContext(), document);
		document.getDataSet().add(cube, document.getDataSet().addItem("site", 0, "", null));
		SessionFixture.clickEntry("MapControlPanel");
		JDialog window = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, MapControlPanel.class) != null);
		MapControlPanel map = SessionFixture.find(window, MapControlPanel.class);
		assertEquals(4, SessionFixture.all(map, JButton.class).size(), "zoom in and out, fit and refresh");
		assertSame(map, map.getMapView().getParent());
		GameHost canvas = map.getMapView().getCanvas();
		assertTrue(canvas.isShowing() && canvas.getWidth() >= 100 && canvas.getHeight() >= 100, "the map's canvas");
		// without a window manager AWT may keep the window's first place (0, 0) after the X server has moved it where it
		// was asked to be: placed once more, the screen is read where the canvas is
		SwingUtilities.invokeAndWait(() -> window.setLocationRelativeTo(window.getOwner()));
		Point centre = canvas.getLocationOnScreen();
		centre.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
		Robot robot = new Robot();
		// until a frame is drawn: the cube lit, the ground black (before it the canvas shows the panel's grey); the
		// renderer's first frame, with its GL context, can take some seconds on a busy machine
		Color onCube = null;
		Color onGround = null;
		for (int i = 0; i < 300 && (onCube == null || onCube.equals(Color.BLACK) || !onGround.equals(Color.BLACK)); i++) {
			Thread.sleep(100);
			onCube = robot.getPixelColor(centre.x + 5, centre.y + 5);
			onGround = robot.getPixelColor(centre.x - 5, centre.y - 5);
		}
		assertNotEquals(Color.BLACK, onCube, "the cube");
		assertEquals(Color.BLACK, onGround, "the ground west and north of it");
	}
}
