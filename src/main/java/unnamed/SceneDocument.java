/*
 * Represents one scene entry that pairs XML metadata with a model file loaded in the background.
 * The constructor fills defaults, reads the XML file when one is given, creates a FileRegistry
 * handler for a loadable model path, and then starts an asynchronous task that attaches a progress
 * callback to that handler; the callback stores the scale and notifies the AppContext. Callers
 * poll isFinished or getScale, or chain work with applyWhenLoaded. saveXml writes the metadata
 * back, mapping the transform axes in the reverse of loadXml. A static orientation switch, read
 * through getDefaultOrientation, swaps loaded values for fallbacks whenever it yields a nonzero
 * value.
 */
package unnamed;

import annotations2.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SceneDocument {

	private PropertyBag model;
	private String name;
	private String version;
	private Document3 parent;
	private Path path;
	private PersistentMap handler;
	/**
	 * Last progress value reported through the callback; it stays 0 until the first report.
	 */
	private float scale;
	/**
	 * Completes when the background load task ends; an exception there is logged and turned into a
	 * normal completion with null.
	 */
	private final CompletableFuture<Void> loadFuture;
	private BoundingBox2 transform;
	private boolean visible;
	private NodeLayout config;
	private int index;
	private String description;
	private String label;
	
	public PropertyBag getModel() {
		return this.model;
	}
	
	public Document3 getParent() {
		return this.parent;
	}
	
	public PersistentMap getHandler() {
		return this.handler;
	}

	/** Same as {@link #getHandler()}. */
	public PersistentMap getRoot() {
		return getHandler();
	}
	
	public float getScale() {
		// Once the load task has ended, full scale is reported whatever the last progress value
		// was; a load whose last report was 0.4 still yields 1.
		if(isFinished()) {
			return 1f;
		}
		return this.scale;
	}
	
	public NodeLayout getConfig() {
		return this.config;
	}
	
	public String getName() {
		return this.name;
	}
	
	public BoundingBox2 getTransform() {
		return this.transform;
	}
	
	public boolean isReady() {
		if(getHandler() == null) {
			return false;
		}else {
			return getHandler().isReady();
		}
	}
	
	/**
	 * Null when no handler was created; otherwise whatever the handler's legacy exporter returns.
	 */
	@Nullable
	public Bounds2 getModelData() {
		if(getHandler() == null) {
			return null;
		}else {
			return getHandler().getLegacyExporter();
		}
	}
	
	/**
	 * Order matters here: loadXml must run before initHandler because the handler is built with
	 * the name read from the XML, and the handler must exist before the async load task, which
	 * only attaches a listener to it.
	 */
	public SceneDocument(Document3 parent, Path xmlPath, Path modelPath) {
		int defaultOrientation = getDefaultOrientation();
		this.model = new PropertyBag();
		this.handler = null;
		this.transform = new BoundingBox2();
		this.visible = true;
		this.config = new NodeLayout();
		this.description = strings[14];
		this.index = 1;
		this.label = strings[31];
		
		this.parent = parent;
		this.path = modelPath;
		// A null model path only logs warnings, including a stack trace from a fresh Throwable;
		// construction goes on.
		if(this.path == null) {
			Log.LOG.warn(strings[13]);
			Log.LOG.warn(Log.formatThrowable(new Throwable(strings[18])));
		}
		if(xmlPath != null) {
			loadXml(xmlPath);
		}
		// The callback exists only when an AppContext instance is available; otherwise load passes
		// null as the listener.
		Consumer<Float> extracted = null;
		AppContext context = AppContext.getInstance();
		if(context != null) {
			extracted = (Float scale) -> {
				this.scale = scale;
				context.notifyChange(ChangeType2.UPDATE_3DVIEW, null);
			};
			// With default orientation 0, which is the state after static initialization, this
			// branch is skipped and the callback is kept.
			if(defaultOrientation != 0) {
				Settings4.apply(new Settings4[1]);
				extracted = null;
			}
		}
		initHandler();
		final Consumer<Float> extracted2 = extracted;
		// Runs on CompletableFuture's default async executor; the boolean returned by load is
		// discarded.
		this.loadFuture = CompletableFuture.runAsync(() -> {
			load(extracted2);
		}).exceptionally((Throwable e) -> {
			Log.LOG.error(strings[28]);
			Log.LOG.error(Log.formatThrowable(e));
			return null;
		});
	}

	public boolean isFinished() {
		return this.loadFuture.isDone();
	}
	
	public boolean isRunning() {
		return this.loadFuture.isDone() == false;
	}
	
	/**
	 * Does nothing when no handler was created.
	 */
	public void stop() {
		if(getHandler() == null) {
			return;
		}
		getHandler().refresh();
	}
	
	private boolean initHandler() {
		int defaultOrientation = getDefaultOrientation();
		// Only a path accepted by Bounds2.isLoadable gets a FileRegistry; otherwise the handler
		// stays null and the later load logs an error and returns false.
		if(Bounds2.isLoadable(this.path)) {
			Log.LOG.info(strings[32] + this.path + strings[15]);
			this.handler = new FileRegistry(this.parent, this.path, this.name, strings[16], false);
			if(defaultOrientation != 0) {
				Log.LOG.warn(strings[10] + this.path + strings[22]);
			}
		}else {
			Log.LOG.warn(strings[10] + this.path + strings[22]);
		}
		if(getHandler() != null) {
			return true;
		}else {
			return false;
		}
	}
	
	private boolean load(Consumer<Float> progressListener) {
		if(this.handler == null) {
			Log.LOG.error(strings[23]);
			return false;
		}
		this.handler.addProgressListener(progressListener);
		Log.LOG.info(strings[3] + this.path + strings[7]);
		if(getHandler() != null) {
			return true;
		}else {
			return false;
		}
	}
	
	public void loadXml(Path path) {
		int defaultOrientation = getDefaultOrientation();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		File xmlFile = path.toFile();
		try {
			// Keep external entities and DTDs out of the parsed document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(xmlFile);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			Log.LOG.error(Log.formatThrowable(e));
		}
		// A parse or I/O failure is logged and leaves every field at its constructor default.
		if(doc == null) {
			return;
		}
		
		doc.getDocumentElement().normalize();
		Element rootE = doc.getDocumentElement();
		{
			// Each block below reads one child element's text; a missing element, or a nonzero
			// default orientation, stores the fallback instead.
			String n = XmlUtil.getText(rootE, strings[12]);
			if(n != null) {
				this.name = n.trim();
				if(defaultOrientation != 0) {
					this.name = "";
				}
			}else {
				this.name = "";
			}
		}
		
		{
			String n = XmlUtil.getText(rootE, strings[17]);
			if(n != null) {
				this.version = n.trim();
				if(defaultOrientation != 0) {
					this.version = "";
				}
			}else {
				this.version = "";
			}
		}
		
		{
			String n = XmlUtil.getText(rootE, strings[27]);
			if(n != null) {
				this.description = n.trim();
				if(defaultOrientation != 0) {
					this.description = "";
				}
			}else {
				this.description = "";
			}
		}
		
		{
			String n = XmlUtil.getText(rootE, strings[1]);
			if(n != null) {
				// This conversion is outside the try, so non-numeric text throws
				// NumberFormatException out of loadXml and, when called from the constructor, out
				// of construction. A missing element gives 0, not the constructor's 1.
				this.index = Integer.parseInt(n.trim());
				if(defaultOrientation != 0) {
					this.index = 0;
				}
			}else {
				this.index = 0;
			}
		}
		
		{
			String n = XmlUtil.getText(rootE, strings[19]);
			if(n != null) {
				// The label is stored untrimmed, unlike the fields above.
				this.label = n;
				if(defaultOrientation != 0) {
					this.label = strings[29];
				}
			}else {
				this.label = strings[29];
			}
		}
			
		{
			// A missing element leaves the current visibility untouched
			String n = XmlUtil.getText(rootE, strings[0]);
			if(n != null) {
				if(n.equals("") == false) {
					this.visible = false;
				}else {
					this.visible = true;
					if(defaultOrientation != 0) {
						this.visible = false;
					}
				}
			}
		}
			
		{
			// The box is replaced on every call, so a file with neither position nor rotation
			// yields a new default box.
			this.transform = new BoundingBox2();
			String pos = XmlUtil.getText(rootE, strings[20]);
			if(pos != null) {
				pos = pos.trim();
				// Values are split on single spaces and need at least three parts; the first is
				// negated and the last two swapped, so "1 2 3" is passed to include as (-1, 3, 2).
				// Fewer parts throw ArrayIndexOutOfBoundsException, and a doubled space yields an
				// empty part that parseFloat rejects.
				String[] spl = pos.split(" ");
				this.transform.include(-Float.parseFloat(spl[0].trim()), Float.parseFloat(spl[2].trim()), Float.parseFloat(spl[1].trim()));
			}
		}
		
		{
			String rot = XmlUtil.getText(rootE, strings[2]);
			if(rot != null) {
				rot = rot.trim();
				String[] spl = rot.split(" ");
				// The rotation triple goes into the same box through include, with the same axis
				// mapping.
				this.transform.include(-Float.parseFloat(spl[0].trim()), Float.parseFloat(spl[2].trim()), Float.parseFloat(spl[1].trim()));
			}
		}
	}
	
	/**
	 * Builds a new DOM from the current fields and writes it to the given path; configuration and
	 * transformer errors are only logged at debug level, so the caller gets no failure signal.
	 */
	public void saveXml(String path) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.newDocument();
			Element rootE = doc.createElement(strings[33]);
			doc.appendChild(rootE);
				
			Element e = doc.createElement(strings[8]);
			// Only the name has a null guard; a null version, as when no XML was loaded, is
			// written by String.valueOf as the text null.
			e.appendChild(doc.createTextNode(String.valueOf(this.name == null ? "" : this.name)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[6]);
			e.appendChild(doc.createTextNode(String.valueOf(this.version)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[5]);
			e.appendChild(doc.createTextNode(String.valueOf(this.description)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[9]);
			e.appendChild(doc.createTextNode(String.valueOf(this.index)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[26]);
			e.appendChild(doc.createTextNode(String.valueOf(this.label)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[21]);
			// Visibility is written as 1 or 0.
			e.appendChild(doc.createTextNode(String.valueOf(this.visible ? 1 : 0)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[4]);
			// Reverse of the loadXml mapping: a min of (-1, 3, 2) is written as "1.0 2.0 3.0",
			// restoring the order read from the file.
			e.appendChild(doc.createTextNode(String.valueOf("" + -this.transform.getMin().x + " " + this.transform.getMin().z + " " + this.transform.getMin().y)));
			rootE.appendChild(e);
			
			e = doc.createElement(strings[25]);
			e.appendChild(doc.createTextNode(String.valueOf("" + -this.transform.getMax().x + " " + this.transform.getMax().z + " " + this.transform.getMax().y)));
			rootE.appendChild(e);
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(strings[11], strings[30]);
			transformer.setOutputProperty(strings[24], "");
			DOMSource source = new DOMSource(doc);
			File file = new File(path);
			StreamResult result = new StreamResult(file);
			
			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {
			Log.LOG.debug(Log.formatThrowable(e));
		} catch (TransformerException e) {
			Log.LOG.debug(Log.formatThrowable(e));
		}
	}
	
	/**
	 * When loading has already ended, the function runs in a new async task; otherwise it is
	 * chained after loadFuture. Since loadFuture turns failures into normal completion, the
	 * function also runs after a failed load and may see a null handler.
	 */
	public <T> CompletableFuture<T> applyWhenLoaded(Function<SceneDocument, T> function){
		if(isFinished()) {
			return CompletableFuture.supplyAsync(() -> this).thenApply(function);
		}else {
			return this.loadFuture.thenApply((e) -> this).thenApply(function);
		}
	}
	
	public boolean isFileBacked() {
		// Checks the handler type first, then tests the stored path itself.
		return this.getHandler() instanceof FileRegistry || Bounds2.isLoadable(this.path);
	}
	
	public StorageKind<Bounds2> getDataSource(){
		// Null for any handler other than FileRegistry, including no handler.
		if(getHandler() instanceof FileRegistry) {
			return ((FileRegistry) getHandler()).getStorage();
		}else {
			return null;
		}
	}

	/**
	 * Returns null when getModelData does; otherwise wraps the data in a WrapperNode, builds the
	 * node with createMenu(false), and calls countNodes on it only when asked.
	 */
	public SceneNode exportView(boolean countNodes) {
		if(getModelData() == null) {
			return null;
		}
		Bounds2 result = getModelData();
		WrapperNode nnode = new WrapperNode();
		nnode.setModel(result);
		SceneNode node = nnode.createMenu(false);
		if(countNodes) {
			node.countNodes();
		}
		
		return node;
	}

    /**
     * Holds 34 entries, filled once by the static initializer and used here for XML tag names,
     * default texts, log messages and transformer property keys.
     */
    private final static String[] strings;

    /**
     * Shared by every instance; the static initializer sets it to 15.
     */
    private static int orientation;

    public static void setOrientation(int orientation) {
        SceneDocument.orientation = orientation;
    }

    public static int getOrientation() {
        return SceneDocument.orientation;
    }

    /**
     * Yields 0x5a only when orientation is 0, else 0; with the initial value 15 it yields 0, so
     * every branch on defaultOrientation stays inactive until setOrientation(0) is called.
     */
    public static int getDefaultOrientation() {
        return (getOrientation() == 0x0
                ? 0x5a : 0x0);
    }

    static {
        String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        // Runs before any instance exists, so getDefaultOrientation starts out returning 0.
        setOrientation(15);
        int position = -1;
        int key = 103;
        boolean lastPart = false;
        // Each chunk is preceded by its length and xor-decoded with a rotating mask
        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each processed chunk fills the next table slot, so slot order follows chunk order in
            // the data.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // lastPart marks the second pass, which starts with a new key and chunk length;
            // reaching the end of its data ends the loop.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001a';
            position = -1;
            key = 32;
            lastPart = true;
        }
        strings = decoded;
    }
}
