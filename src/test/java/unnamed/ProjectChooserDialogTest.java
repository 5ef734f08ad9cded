package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The project chooser of a session: it starts on the layer of the given record and gives back the one confirmed. */
class ProjectChooserDialogTest {

	private SceneNode3 site;

	private ProjectChooserDialog open() throws Exception {
		AppContext2 ctx = new AppContext2();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		ProjectChooserDialog[] dialog = new ProjectChooserDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			new ApplicationFrame(ctx, "session").dispose();
			LayerRegistry layers = ctx.getLayers();
			site = new SceneNode3(layers);
			site.setName("site");
			site.setTitle("Site A", true);
			layers.findLayer("").addChild(site);
			unnamed.Record record = new unnamed.Record();
			record.setParent(null, "site");
			dialog[0] = new ProjectChooserDialog(null, ctx, resolver, new ResourceLocator(), record).buildDialog();
		});
		return dialog[0];
	}

	private static CompletableFuture<SceneNode3> show(ProjectChooserDialog dialog) throws Exception {
		CompletableFuture<SceneNode3> result = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> result.complete(dialog.showDialog()));
		for (int i = 0; i < 50 && !dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(dialog.isShowing());
		return result;
	}

	@Test
	void confirmingGivesBackTheLayerItStartedOn() throws Exception {
		ProjectChooserDialog dialog = open();
		assertSame(site, dialog.getResult());
		assertTrue(hasLabel(dialog.getContentPane(), "Site A"));
		CompletableFuture<SceneNode3> result = show(dialog);
		JButton confirm = dialog.getRootPane().getDefaultButton();
		SwingUtilities.invokeAndWait(confirm::doClick);
		assertSame(site, result.get(5, TimeUnit.SECONDS));
		assertTrue(dialog.isConfirmed());
	}

	@Test
	void leavingWithTheOtherButtonChoosesNothing() throws Exception {
		ProjectChooserDialog dialog = open();
		CompletableFuture<SceneNode3> result = show(dialog);
		SwingUtilities.invokeAndWait(() -> dialog.exportSettings());
		assertNull(result.get(5, TimeUnit.SECONDS));
	}

	private static boolean hasLabel(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel l && text.equals(l.getText()) || k instanceof Container cc && hasLabel(cc, text)) {
				return true;
			}
		}
		return false;
	}
}
