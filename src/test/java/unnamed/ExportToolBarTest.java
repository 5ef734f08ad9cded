package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The export bar of the session's main window (its project), behind the gate with a manager licence. */
class ExportToolBarTest {

	@TempDir
	Path project;

	private ApplicationFrame frame;
	private Document3 document;
	private ExportToolBar bar;

	@BeforeEach
	void startSession() throws Exception {
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		document = SessionFixture.startSession(project);
		frame = ApplicationFrame.getInstance();
		bar = SessionFixture.find(frame.getActionPanel(), ExportToolBar.class);
		assertNotNull(bar, "the main window shows the export bar of the project");
	}

	@AfterEach
	void closeSession() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
	}

	/** A campaign with two sub-campaigns, each with values: the report button writes CSV, the export button XML. */
	@Test
	void campaignTableIsWrittenAsCsvAndAsXml() throws Exception {
		CampaignItem campaign = document.getInfoList().getRootNode();
		campaign.applyValue(CalibrationField.DEFAULT_ALTITUDE, 12.5, false);
		campaign.applyValue(CalibrationField.IMAGE_PATH, "site, plan.png", false);
		CampaignItem first = new CampaignItem(document.getInfoList(), "level 1", null);
		first.applyValue(CalibrationField.DEFAULT_ALTITUDE, 3.0, false);
		CampaignItem second = new CampaignItem(document.getInfoList(), "level 2", null);
		second.applyValue(CalibrationField.MINIMAL_ALTITUDE, 6.0, false);
		campaign.attachChild(first);
		campaign.attachChild(second);

		File csv = project.resolve("campaign.csv").toFile();
		click(buttons().get(5), csv);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(List.of(campaign.getTitle(), "DEFAULT_ALTITUDE,12.5", "IMAGE_PATH,\"site, plan.png\"", "",
				",DEFAULT_ALTITUDE,MINIMAL_ALTITUDE", "level 1,3.0,", "level 2,,6.0"), lines);

		File xml = project.resolve("campaign").toFile();
		click(buttons().get(2), xml);
		String text = Files.readString(project.resolve("campaign.xml"));
		assertTrue(text.contains("<property key=\"DEFAULT_ALTITUDE\">12.5</property>"), text);
		assertTrue(text.contains("<property key=\"IMAGE_PATH\">site, plan.png</property>"), text);
		assertTrue(text.contains("<campaign name=\"level 1\">") && text.contains("<campaign name=\"level 2\">"), text);
		assertTrue(text.contains("<property key=\"MINIMAL_ALTITUDE\">6.0</property>"), text);
	}

	/** The extra button writes the project's install file, marked for the secured launch. */
	@Test
	void extraActionWritesTheSecuredLaunchFile() throws Exception {
		SwingUtilities.invokeAndWait(() -> buttons().get(3).doClick());
		File installFile = ((Installation) document).getTargetPath().resolve(InstallMode.MYP.getFileName()).toFile();
		assertTrue(installFile.isFile(), installFile.toString());
		Properties values = new Properties();
		try (FileInputStream in = new FileInputStream(installFile)) {
			values.load(in);
		}
		assertEquals(String.valueOf(ReportState.SECUREDLAUNCHFILE.getValue()), values.getProperty("launch"));
		assertEquals(InstallMode.MYP.name(), values.getProperty("mode"));
	}

	/** The refresh button's import panel is given a point list in its path field; its second button, clicked, reads the records. */
	@Test
	void refreshButtonImportsAPointList() throws Exception {
		// the expected column names and the list's extension are hidden (empty) in this build: the header
		// row is blank and the name ends with the empty extension
		Path list = Files.writeString(project.resolve("points."),
				",,,,,,,\nP1,first,1.5,2.5,3.5,pumps,http://x,one\nP2,second,4,5,6,pumps,http://y,two\n");
		int before = document.getTree().getRoot().getChildCount();
		SwingUtilities.invokeLater(() -> buttons().get(4).doClick());
		JDialog dialog = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, PathChooser.class) != null);
		PathChooser field = SessionFixture.find(dialog, PathChooser.class);
		assertNotNull(field, "the panel's path step has its field");
		SwingUtilities.invokeAndWait(() -> field.textField.setText(list.toString()));
		JButton[] read = new JButton[1];
		for (int i = 0; i < 50 && (read[0] == null || !read[0].isEnabled()); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> read[0] = (JButton) ((Container) dialog.getContentPane().getComponent(1)).getComponent(1));
		}
		// typed, the path rebuilds the buttons: they are laid out again, and the read button takes a mouse click
		Thread.sleep(300);
		assertTrue(read[0].isShowing() && read[0].getWidth() > 0 && read[0].getHeight() > 0, String.valueOf(read[0].getBounds()));
		Point centre = read[0].getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(centre.x + read[0].getWidth() / 2, centre.y + read[0].getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertFalse(dialog.isShowing(), "the file is valid: the dialog closes");
		assertEquals(before + 2, document.getTree().getRoot().getChildCount(), "its two records are in the project");
	}

	private List<JButton> buttons() {
		List<JButton> buttons = new ArrayList<>();
		for (Component c : bar.getComponents()) {
			if (c instanceof JButton b) {
				buttons.add(b);
			}
		}
		return buttons;
	}

	/** Clicks the button and answers the file chooser it opens with {@code file}. */
	private static void click(JButton button, File file) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		JDialog dialog = SessionFixture.await(JDialog.class, d -> SessionFixture.find(d, JFileChooser.class) != null);
		JFileChooser chooser = SessionFixture.find(dialog, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
