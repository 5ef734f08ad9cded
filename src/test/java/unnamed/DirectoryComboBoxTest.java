package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryComboBoxTest {

	/** A new directory list starts without profiles and reads a folder of profile folders. */
	@Test
	void aNewDirectoryListReadsAFolder(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("profile"));
		DirectoryComboBox[] box = new DirectoryComboBox[1];
		SwingUtilities.invokeAndWait(() -> box[0] = new DirectoryComboBox());
		assertEquals(0, box[0].getItemCount());
		SwingUtilities.invokeAndWait(() -> box[0].loadDirectory(dir.toString()));
	}
}
