package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import app.benchmark.ToolMode;

/**
 * The modes of the main window's panels, in a session behind the gate (a manager's licence) with a document
 * of a 2 m cube shown in the window's view.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ViewModesTest {

	private ApplicationFrame frame;
	private Document3 document;
	private Item2 cube;

	@BeforeAll
	void startSession(@TempDir Path project) throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		resolver.setProjectPath(project.toString());
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		Document3 opened = ctx.openDocument(new HashMap<>(), resolver, registry);
		assertEquals(ExitCode.SUCCESS, ctx.runSession(resolver, opened, new HashMap<>()));
		FeatureManager.applyLicence(DisplayMode.MANAGER);
		frame = ApplicationFrame.getInstance();
		document = new Document3("site", Files.writeString(project.resolve("site.txt"), "x"), false);
		Item3 group = document.getDataSet().addItem("walls", 0, "", null);
		cube = FlyWalkView3DTest.cubeItem(2, ctx, document);
		document.getDataSet().add(cube, group);
		AppContext3.getInstance().addDocument(document, null);
	}

	@AfterAll
	void close() throws Exception {
		AppContext3.getInstance().removeDocument(document);
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container cc) {
				found.addAll(all(cc, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container c, Class<?> action) {
		return all(c, AbstractButton.class).stream().filter(b -> action.isInstance(b.getAction())
				|| Arrays.stream(b.getActionListeners()).anyMatch(action::isInstance)).findFirst().orElse(null);
	}

	@Test
	void actionPanel() throws Exception {
		ComponentHost host = frame.getHost();
		ActionPanel[] panel = new ActionPanel[1];
		JFrame[] window = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			host.setInitialized(true);
			panel[0] = new ActionPanel(host);
			panel[0].setSelection(document);
			panel[0].rebuild();
			window[0] = new JFrame();
			window[0].add(panel[0]);
			window[0].pack();
			window[0].setVisible(true);
		});
		try {
			for (Component c : panel[0].getComponents()) System.out.println("DBG " + c.getClass().getSimpleName() + " " + (c instanceof Container cc ? cc.getComponentCount() : -1));
		} finally {
			SwingUtilities.invokeAndWait(window[0]::dispose);
		}
	}
}
