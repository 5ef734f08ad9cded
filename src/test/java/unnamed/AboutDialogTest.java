package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** About: the build and the folder of the program's settings. */
class AboutDialogTest {

	@Test
	void showsTheBuildAndTheSettingsFolder() throws Exception {
		AppContext2 ctx = new AppContext2();
		PathResolver resolver = PathResolver.getInstance();
		Path shown = resolver.getPath(AppContext3.getInstance().getSnapshot(), false);
		AboutDialog[] dialog = new AboutDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new AboutDialog(ctx, null, resolver));
		try {
			List<String> texts = new ArrayList<>();
			collect(dialog[0].getContentPane(), texts);
			assertTrue(texts.contains(shown.toString()), texts.toString());
			assertTrue(texts.stream().anyMatch(t -> t.contains(BuildInfo.getDescription() + " " + BuildInfo.getTimestamp())));
		} finally {
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	private static void collect(Container c, List<String> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel l && l.getText() != null) {
				out.add(l.getText());
			}
			if (k instanceof Container cc) {
				collect(cc, out);
			}
		}
	}
}
