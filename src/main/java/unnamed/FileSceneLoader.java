package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * A scene loader that reads files and builds its scene into a given root.
 */
public interface FileSceneLoader {

	/** Imports the file into the current scene. */
	void importFile(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException;

	/** Loads the file; returns its bytes when the loader keeps them, else null. */
	byte[] loadData(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException;

	/** Builds the loaded content into {@code info.root}; returns {@code info} with its extent set. */
	LoadInfo buildScene(LoadInfo info, AppContext process, ProgressReporter reporter);
}
