package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import cadex.Base_Reader;
import cadex.ModelData_Appearance;
import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Model;
import cadex.ModelData_PolyRepresentation;
import cadex.ModelData_Representation;
import cadex.ModelData_SceneGraphElement;
import cadex.ModelData_Transformation;
import javafx.util.Pair;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads a CAD file through the reader registered for its extension and collects the
 * representations of its parts. The CAD SDK must have been activated before
 * ({@link ModelImporter#activateLicense()}).
 */
public class ModelConverter {

	private static final Map<String, Class<? extends Base_Reader>> readers = new ConcurrentHashMap<>();

	/** Told the progress of the reading, from 0 to 1. */
	public Consumer<Float> progressListener = progress -> {
	};

	private final String source;
	private final Document4 document;
	private final ModelData_Model model;
	private final Document3 workspace;
	private final String formatName;
	private final Map<Path, Path> pathMap = new HashMap<>();
	private final List<String> representations = new ArrayList<>();
	private Path workDir;
	private boolean workDirCreated;
	private File outputFile;
	private int partCount;

	/**
	 * @param source the path of the CAD file
	 * @param document the document the file is imported into or exported from
	 * @param model the model the file is read into
	 * @param workspace the workspace of the document, or null
	 */
	public ModelConverter(String source, Document4 document, ModelData_Model model, Document3 workspace) {
		this.source = source;
		this.document = document;
		this.model = model;
		this.workspace = workspace;
		this.formatName = FileExtension.fromFileName(source).getExtension();
	}

	/** Registers the reader of files with the extension. */
	public static void registerReader(String extension, Class<? extends Base_Reader> readerClass) {
		readers.put(extension.toLowerCase(Locale.ROOT), readerClass);
	}

	/** The colour of the element's appearance, or null. */
	public static Color colorOf(ModelData_SceneGraphElement element) {
		return AppearanceConverter.toAwtColor(element.Appearance());
	}

	/**
	 * Reads the CAD file into the model and writes the list of its part representations (one a
	 * line) to the output file.
	 *
	 * @return false when no reader is registered for the file, it could not be read, or (with
	 *         {@code failOnNoMesh}) it holds no part
	 */
	public boolean exportFile(String fileName, ModelData_Model model, boolean hasTexture, boolean failOnNoMesh,
			Document4 document) {
		Class<? extends Base_Reader> readerClass = readers.get(formatName.toLowerCase(Locale.ROOT));
		if (readerClass == null) {
			Log.error(source);
			return false;
		}
		try {
			Base_Reader reader = readerClass.getDeclaredConstructor().newInstance();
			progressListener.accept(0f);
			if (!reader.ReadFile(source) || !reader.Transfer(model)) {
				Log.error(source);
				return false;
			}
			PartCounter counter = new PartCounter(this);
			model.Accept(counter);
			Collector collector = new Collector();
			model.Accept(collector);
			if (failOnNoMesh && representations.isEmpty()) {
				Log.error(source);
				return false;
			}
			outputFile = getWorkDir().getKey().resolve(fileName + ".txt").toFile();
			try (PrintWriter out = new PrintWriter(outputFile, StandardCharsets.UTF_8)) {
				representations.forEach(out::println);
			}
			progressListener.accept(1f);
			return true;
		} catch (ReflectiveOperationException | IOException e) {
			Log.error(e, source);
			return false;
		}
	}

	/**
	 * Reads the document's CAD file into the model through the SDK, as {@link #exportFile} does, and makes the item
	 * the export writes to {@code file}: a group named after the file, holding a group for each part representation
	 * read (its name and colour).
	 *
	 * @return the item, or null when the CAD file could not be read (the failure is logged to both logs)
	 */
	public Item3 writeFile(File file, ModelData_Model model, boolean hasTexture, boolean failOnNoMesh,
			Document4 document, Log2 log) {
		String name = FilenameUtils.getBaseName(file.getName());
		if (!exportFile(name, model, hasTexture, failOnNoMesh, document)) {
			if (log != null) {
				log.logError(source);
			}
			return null;
		}
		Item3 item = new Item3(AppContext.getInstance(), workspace);
		item.setName(name, false);
		for (String representation : representations) {
			Item3 part = new Item3(AppContext.getInstance(), workspace);
			part.setName(representation, false);
			item.addChild(part);
		}
		return item;
	}

	/** The file written by {@link #exportFile}, or null before. */
	public File getOutputFile() {
		return outputFile;
	}

	/** Whether parts were read. */
	public boolean hasMeshes() {
		return !representations.isEmpty();
	}

	/** The directory the conversion works in. */
	public String getTempDir() {
		return getWorkDir().getKey().toString();
	}

	/** The extension of the CAD file. */
	public String getFormatName() {
		return formatName;
	}

	/** Where each file the model refers to goes. */
	public Map<Path, Path> getPathMap() {
		return pathMap;
	}

	/** The directory the conversion works in, and whether it was made for it (and is deleted after). */
	public Pair<Path, Boolean> getWorkDir() {
		if (workDir == null) {
			try {
				workDir = Files.createTempDirectory(formatName);
				workDirCreated = true;
			} catch (IOException e) {
				workDir = new File(System.getProperty("java.io.tmpdir")).toPath();
				workDirCreated = false;
			}
		}
		return new Pair<>(workDir, workDirCreated);
	}

	/** Notes that one more part was read. */
	public void reportProgress(int parts) {
		partCount = parts;
		Log.LOG.debug(source + ": " + parts);
	}

	public void addPolyRepresentation(ModelData_PolyRepresentation representation, ModelData_Transformation transform,
			ModelData_Appearance appearance) {
		add(representation, appearance);
	}

	public void addBRepRepresentation(ModelData_BRepRepresentation representation, ModelData_Transformation transform,
			ModelData_Appearance appearance) {
		add(representation, appearance);
	}

	private void add(ModelData_Representation representation, ModelData_Appearance appearance) {
		Color color = AppearanceConverter.toAwtColor(appearance);
		representations.add(representation.Name() + (color == null ? "" : " " + Integer.toHexString(color.getRGB())));
	}

	/** Hands the parts of the model to this converter. */
	private final class Collector extends MeshSink {

		Collector() {
			super(ModelConverter.this, AppContext.getInstance());
			transformStack.push(new ModelData_Transformation());
		}

		@Override
		protected boolean isEnabled() {
			return true;
		}

		@Override
		protected void registerAppearance(ColorPair colorPair) {
			appearanceStack.push(colorPair);
		}

		@Override
		protected void beginAssembly(String assemblyName, Color currentAssemblyColor) {
			createAppearance(assemblyName, currentAssemblyColor);
		}
	}
}
