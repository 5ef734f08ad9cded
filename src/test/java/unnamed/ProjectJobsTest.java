package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import filter.BrushStyle;
import filter.Project;
import filter.ProjectStage;
import filter.Workspace;

/**
 * Projects, documents and settings, tried from the main window of a session started behind the gate on two
 * project folders of two files each (one file of a blank name): the location dialog, the project chooser, the
 * workspace's open and close, the document panel, publishing, the subscriptions, the info button and the
 * settings dialog.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ProjectJobsTest {

	private Path root;
	private Path alpha;
	private Path beta;
	private AppContext2 ctx;
	private PathResolver resolver;
	private Installation project;
	private ApplicationFrame frame;

	@BeforeAll
	void startSession() throws Exception {
		// under the home folder, so that the folders are projects of this user (not of a site)
		root = Files.createTempDirectory(Paths.get(System.getProperty("user.home")), "projects");
		alpha = Files.createDirectories(root.resolve("alpha"));
		beta = Files.createDirectories(root.resolve("beta"));
		Files.writeString(alpha.resolve("a1.txt"), "1");
		Files.writeString(alpha.resolve(" .txt"), "2");
		Files.writeString(beta.resolve("b1.txt"), "1");
		Files.writeString(beta.resolve("b2.txt"), "2");
		Installation.openInstallation(beta, true);
		new PathResolver(root);
		// the folders resolved for the keys are those of this configuration (as the launcher's start forgets them)
		PathResolver.reset();
		ctx = new AppContext2();
		ctx.initialize();
		resolver = PathResolver.getInstance();
		resolver.setProjectPath(alpha.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		project = (Installation) ctx.openDocument(new HashMap<>(), resolver, registry);
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, project, new HashMap<>()));
		frame = ApplicationFrame.getInstance();
	}

	@AfterAll
	void endSession() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
		FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		try (Stream<Path> files = Files.walk(root)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	void theLocationDialogMakesTheProjectFolderUnderTheProjectsName() throws Exception {
		AppContext3.getInstance().setActive(project);
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "ProjectLocationDialog")::doClick);
		ProjectLocationDialog dialog = window(ProjectLocationDialog.class);
		onEdt(() -> {
			JComboBox<?> projects = SessionFixture.all(dialog, JComboBox.class).get(0);
			assertTrue(String.valueOf(projects.getSelectedItem()).endsWith("alpha"), "the project is listed by its folder");
			JTextField name = SessionFixture.all(dialog, JTextField.class).stream().filter(JTextField::isEditable).findFirst().get();
			name.setText("Survey A");
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'A'));
			JButton ok = dialog.getRootPane().getDefaultButton();
			assertTrue(ok.isEnabled(), "the project of the session and a name: the folder may be made");
			ok.doClick();
			return null;
		});
		assertTrue(dialog.confirmed);
		assertTrue(Files.isDirectory(alpha.resolve("alpha")), "made under the project's name");
		assertEquals(alpha.resolve("alpha"), resolver.getProjectPath(false));
		resolver.setProjectPath(alpha.toString());
	}

	@Test
	void theChooserListsTheProjectsByTitleOrName() throws Exception {
		LayerRegistry layers = ctx.getLayers();
		for (Path folder : List.of(alpha, beta)) {
			SceneNode3 layer = new SceneNode3(layers);
			layer.setName(folder.getFileName().toString());
			layer.setTitle(folder == alpha ? "Survey A" : "", true);
			layers.findLayer("").addChild(layer);
		}
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "ProjectChooserDialog")::doClick);
		ProjectChooserDialog dialog = window(ProjectChooserDialog.class);
		List<String> shown = onEdt(() -> {
			TreeViewPanel tree = SessionFixture.all(dialog, TreeViewPanel.class).get(0);
			tree.expandAll();
			JTree rows = (JTree) tree.prepareRenderer(tree.getCellRenderer(0, 0), 0, 0);
			List<String> texts = new ArrayList<>();
			for (int r = 0; r < tree.getRowCount(); r++) {
				Object node = tree.getPathForRow(r).getLastPathComponent();
				Component c = rows.getCellRenderer().getTreeCellRendererComponent(rows, node, false, true, true, r, false);
				texts.add(((JLabel) c).getText());
			}
			dialog.dispose();
			return texts;
		});
		assertTrue(shown.containsAll(List.of("Survey A", "beta")), shown.toString());
	}

	@Test
	void theChooserListsTheProjectFoldersAndOpensTheOneConfirmed() throws Exception {
		AppContext3 session = AppContext3.getInstance();
		session.setActive(project);
		ctx.setLayers(new LayerRegistry());
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "ProjectChooserDialog")::doClick);
		ProjectChooserDialog dialog = window(ProjectChooserDialog.class);
		try {
			onEdt(() -> {
				TreeViewPanel tree = SessionFixture.all(dialog, TreeViewPanel.class).get(0);
				tree.expandAll();
				SceneNode3 first = tree.getSelectedNode();
				List<String> names = new ArrayList<>();
				for (int r = 0; r < tree.getRowCount(); r++) {
					tree.setRowSelectionInterval(r, r);
					names.add(tree.getSelectedNode() == null ? null : tree.getSelectedNode().getName());
				}
				assertTrue(names.containsAll(List.of("alpha", "beta")), names.toString());
				assertEquals("alpha", first == null ? null : first.getName(), "the session's project is chosen first");
				int row = names.indexOf("beta");
				tree.setRowSelectionInterval(row, row);
				dialog.getRootPane().getDefaultButton().doClick();
				return null;
			});
			for (int i = 0; i < 50 && session.getDocument() == project; i++) {
				Thread.sleep(100);
			}
			Document3 opened = session.getDocument();
			assertTrue(opened instanceof Installation, String.valueOf(opened));
			assertEquals(beta, opened.getRootDir(), "the project confirmed is opened in the session");
			assertSame(opened, SelectionManager.getSceneItem());
			session.close(opened);
		} finally {
			SwingUtilities.invokeAndWait(dialog::dispose);
			session.setActive(project);
			SelectionManager.getInstance().setSceneHandle(project);
			ctx.setSettings(project.getDataSet());
		}
	}

	@Test
	void leavingTheChooserWritesIntoTheDataFolderOfANewHome() throws Exception {
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "ProjectChooserDialog")::doClick);
		ProjectChooserDialog dialog = window(ProjectChooserDialog.class);
		onEdt(() -> {
			JButton confirm = dialog.getRootPane().getDefaultButton();
			SessionFixture.all(confirm.getParent(), JButton.class).stream().filter(b -> b != confirm).findFirst().get().doClick();
			return null;
		});
		assertTrue(Files.isDirectory(root.resolve("data")), "the configuration's data folder, not a file of its name");
	}

	@Test
	void theWorkspaceOpensAndClosesItsDocumentInTheView() throws Exception {
		AppContext3 session = AppContext3.getInstance();
		Item3 group = project.getDataSet().addItem("walls", 0, "", null);
		Item2 cube = FlyWalkView3DTest.cubeItem(2, ctx, project);
		project.getDataSet().add(cube, group);
		ExportToolBar bar = SessionFixture.all(frame.getActionPanel(), ExportToolBar.class).get(0);
		List<JButton> buttons = SessionFixture.all(bar, JButton.class);
		ModelViewManager scene = frame.getView().getViewInstance().getCanvas().getViewManager();
		try {
			onEdt(() -> {
				buttons.get(0).doClick();
				return null;
			});
			Renderer renderer = scene.getRenderer(project);
			assertNotNull(renderer, "the view shows the document");
			BoundingBox2 bounds = renderer.computeBounds(true);
			assertTrue(BoundingBox2.isValid(bounds));
			assertEquals(2.0, bounds.getMax().z, 1e-9);
			assertSame(project, session.getDocument());

			onEdt(() -> {
				buttons.get(1).doClick();
				return null;
			});
			assertFalse(session.getDocuments(true).contains(project), "the project leaves the session");
			assertFalse(BoundingBox2.isValid(renderer.computeBounds(true)), "and the view");
		} finally {
			cube.remove(false);
			session.addDocument(project, null);
			session.setActive(project);
		}
	}

	@Test
	void theDocumentPanelLocksAndEditsTheStationShown() throws Exception {
		Path station = Files.createDirectories(root.resolve("station1"));
		Attribute scan = new Attribute(station.resolve("scan"));
		for (DisplayMode2 mode : List.of(DisplayMode2.COLOR_Z, DisplayMode2.DEPTH_ORIG)) {
			ImageFormat format = mode.isColor() ? ImageFormat.JPG : ImageFormat.PNG;
			Path file = format.resolve(ImageFileLoader.resolvePath(scan.getContainer(), mode), false);
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), mode.isColor() ? "jpg" : "png", file.toFile());
		}
		DocumentPanel panel = documentPanel();
		PanoramaView view = panel.getDocument();
		List<SimpleButtonAction> buttons = new ArrayList<>();
		List<SimpleSelectableAction> checks = new ArrayList<>();
		DockActionSource source = panel.getLocalActionOffers();
		for (int i = 0; i < source.getDockActionCount(); i++) {
			if (source.getDockAction(i) instanceof SimpleButtonAction button) {
				buttons.add(button);
			} else if (source.getDockAction(i) instanceof SimpleSelectableAction check) {
				checks.add(check);
			}
		}
		try {
			onEdt(() -> {
				view.setLocator(scan);
				panel.refreshActions();
				return null;
			});
			assertFalse(view.canNavigate(), "placed at the station, the view is locked to it");
			// the lock (help) button flips the image, the edit check shows it in grey
			onEdt(() -> {
				buttons.get(2).action(panel);
				return null;
			});
			assertTrue(view.getDisplayMode().getReversed());
			onEdt(() -> {
				checks.get(0).setSelected(!checks.get(0).isSelected());
				return null;
			});
			assertEquals(ColorMode2.GRAY, view.getDisplayMode().getFormat());
		} finally {
			onEdt(() -> {
				view.setLocator(null);
				return null;
			});
		}
	}

	@Test
	void aProjectIsPublishedIntoItsPublishFolder() throws Exception {
		Project survey = new Project("Survey A");
		Workspace workspace = Workspace.getInstance();
		workspace.loadProject(survey, null, 0);
		onEdt(() -> {
			frame.updateEntries();
			return null;
		});
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "PublishDialog")::doClick);
		PublishDialog dialog = window(PublishDialog.class);
		List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
		// review, continue, stage and publish are the last buttons
		JButton stage = buttons.get(buttons.size() - 2);
		onEdt(() -> {
			List<JComboBox> boxes = SessionFixture.all(dialog.getContentPane(), JComboBox.class);
			boxes.get(boxes.size() - 1).setSelectedIndex(2);
			buttons.get(buttons.size() - 3).doClick();
			return null;
		});
		assertTrue(stage.isEnabled());
		SwingUtilities.invokeLater(stage::doClick);
		answer(JOptionPane.OK_OPTION);
		answer(JOptionPane.NO_OPTION);
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
		assertEquals(ProjectStage.COMPILED, survey.getStage());
		Path published = workspace.getPublishDir();
		assertEquals(resolver.getExportDirectory("Survey A"), published);
		try (Stream<Path> files = Files.list(published)) {
			assertEquals(1, files.filter(f -> f.toFile().length() > 0).count(), "the project's file");
		}
	}

	@Test
	void theSubscriptionsReloadListsTheFilesOfTheFolderAndMarksADeletedOne() throws Exception {
		Path subscriptions = Files.createDirectories(AppConfig.getInstance().getSubscriptionDir());
		Path site = Files.writeString(subscriptions.resolve("site-a.txt"), "1");
		Path blank = Files.writeString(subscriptions.resolve(" .txt"), "2");
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "EditorModel")::doClick);
		EditorModel dialog = window(EditorModel.class);
		// the file, column and reload buttons, in this order
		JButton reload = SessionFixture.all(dialog.getContentPane(), JButton.class).get(2);
		SubscriptionTable table = ctx.getSubscriptionTable();
		try {
			List<String> listed = onEdt(() -> {
				reload.doClick();
				List<String> names = new ArrayList<>();
				for (int r = 0; r < table.table.getRowCount(); r++) {
					names.add(table.getItem(table.table.convertRowIndexToModel(r)).getFileName());
				}
				return names;
			});
			assertEquals(List.of(" .txt", "site-a.txt"), listed.stream().sorted().toList(), "the two files, not their folder");
			Files.delete(blank);
			onEdt(() -> {
				reload.doClick();
				return null;
			});
			assertEquals(FileState.UP_TO_DATE, table.findItem(site).getState(), "the reload compared the file with its folder");
			assertEquals(FileState.DELETED, table.findItem(blank).getState());
			// closed, the window drops the deleted file's row
			onEdt(() -> {
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			assertNull(table.findItem(blank));
			assertNotNull(table.findItem(site));
		} finally {
			onEdt(() -> {
				dialog.dispose();
				return null;
			});
		}
	}

	@Test
	void theSubscriptionsDockShowsItsTableAgainOnceTheSubscriptionsWindowCloses() throws Exception {
		SubscriptionTable table = ctx.getSubscriptionTable();
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "EditorModel")::doClick);
		EditorModel dialog = window(EditorModel.class);
		assertSame(dialog, SwingUtilities.getWindowAncestor(table.table), "the window shows the session's table");
		onEdt(() -> {
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		onEdt(() -> {
			assertSame(frame, SwingUtilities.getWindowAncestor(table.table), "back in the main window's dock");
			assertTrue(table.table.isShowing());
			return null;
		});
	}

	@Test
	void theSubscriptionsCollapseToggleHidesTheOptionsUntilPressedAgain() throws Exception {
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "EditorModel")::doClick);
		EditorModel dialog = window(EditorModel.class);
		try {
			onEdt(() -> {
				JToggleButton collapse = SessionFixture.all(dialog.getContentPane(), JToggleButton.class).stream()
						.filter(b -> b.getClass() == JToggleButton.class).findFirst().get();
				JCheckBox option = SessionFixture.find(dialog.getContentPane(), JCheckBox.class);
				collapse.doClick();
				assertFalse(option.isShowing(), "the options are collapsed");
				collapse.doClick();
				assertTrue(option.isShowing(), "the options show again");
				return null;
			});
		} finally {
			onEdt(() -> {
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				dialog.dispose();
				return null;
			});
		}
	}

	@Test
	void theInfoButtonOpensTheRenderingSettingsAndOkAppliesThem() throws Exception {
		List<Object> applied = new ArrayList<>();
		Workspace.getInstance().addObserver(BrushStyle.class, (Consumer<Object>) applied::add);
		AbstractButton info = SessionFixture.button(frame.getProjectPanel().getPanel(), ShowInfoAction.class);
		SwingUtilities.invokeLater(info::doClick);
		// the session has no image layout yet: the dialog says so first
		answer(JOptionPane.OK_OPTION);
		SettingsDialog2 dialog = window(SettingsDialog2.class);
		List<JButton> buttons = SessionFixture.all(dialog.getContentPane(), JButton.class);
		// reset, OK and cancel are the last buttons
		SwingUtilities.invokeLater(buttons.get(buttons.size() - 2)::doClick);
		answer(JOptionPane.YES_OPTION);
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertFalse(dialog.isShowing());
		assertTrue(applied.stream().anyMatch(BrushStyle.class::isInstance), "the settings are applied");
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	void theSettingsDialogShowsAllItsTabs() throws Exception {
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "SettingsDialog3")::doClick);
		SettingsDialog3 dialog = window(SettingsDialog3.class);
		int tabs = onEdt(() -> {
			int count = SessionFixture.all(dialog, JTabbedPane.class).get(0).getTabCount();
			dialog.setVisible(false);
			return count;
		});
		assertEquals(6, tabs, "general, display, effects, OpenCL, panels, paths");
	}

	@Test
	void theSettingsFontListTakesAPickOfTheSeparatorAfterTheRecentFonts() throws Exception {
		SwingUtilities.invokeLater(SessionFixture.entry(frame, "SettingsDialog3")::doClick);
		SettingsDialog3 dialog = window(SettingsDialog3.class);
		String picked = onEdt(() -> {
			FontComboBox fonts = SessionFixture.find(dialog, FontComboBox.class);
			fonts.setSelectedIndex(fonts.getItemCount() - 1);
			int separator = 0;
			while (((FontSample) fonts.getItemAt(separator)).font != null) {
				separator++;
			}
			fonts.setSelectedIndex(separator);
			dialog.setVisible(false);
			return fonts.getSelectedFontName();
		});
		assertNull(picked, "the separator names no font");
	}

	@Test
	void anInstallationWithoutTextIsEqualToItselfOnly() {
		Installation same = Installation.openInstallation(alpha, false);
		assertEquals(same, same);
		assertEquals(same, Installation.openInstallation(alpha, false));
		assertNotEquals(same, Installation.openInstallation(beta, false));
	}

	// ---------------------------------------------------------------- helpers

	/** The document panel docked in the main window. */
	private DocumentPanel documentPanel() {
		for (int i = 0; i < frame.getHost().getStation().getDockableCount(); i++) {
			if (frame.getHost().getStation().getDockable(i) instanceof DocumentPanel docked) {
				return docked;
			}
		}
		throw new AssertionError("the main window shows the document panel");
	}

	/** The window of the type once it shows, a moment after. */
	private static <T extends Window> T window(Class<T> type) throws InterruptedException {
		T window = SessionFixture.await(type);
		Thread.sleep(200);
		return window;
	}

	/** Answers the question pane shown next. */
	private static void answer(int option) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w.isShowing() ? SessionFixture.all(w, JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					SessionFixture.settle(w);
					onEdt(() -> {
						panes.get(0).setValue(option);
						return null;
					});
					for (int k = 0; k < 50 && w.isShowing(); k++) {
						Thread.sleep(50);
					}
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no question");
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		return FlyWalkView3DTest.onEdt(call);
	}
}
