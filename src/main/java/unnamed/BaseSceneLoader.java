/*
 * Loads a scene once per instance from a file, URL or reader, by one of three paths: whitespace
 * tokens passed to parseEntry, text lines passed to parseLine, or the whole file as bytes passed
 * to parseStream. Subclasses override those hooks, and beforeParse runs at the start of each pass.
 * A load sets shared state that the hooks read: the source file, base name and directory, the
 * expected size and lineIndex. Size and lineIndex also drive progress reports to a BiConsumer
 * listener. The loaded flag is checked by every public load method, so once it is set later calls
 * return without parsing.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import geometry.Matrix4Double;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.Loader;
import org.jogamp.java3d.loaders.LoaderBase;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

public abstract class BaseSceneLoader extends LoaderBase implements Loader
{
	protected static final boolean ENABLED = true;
	
     public String getDescription() { return description; }
	protected String description = "";
	
     public String getAuthor() { return author; }
	protected String author = "";
	
	public abstract TreeNode3 createParser();

     public void setCallback(Matrix4Double callback) { this.callback = callback; }
     public Matrix4Double getCallback() { return callback; }
	protected Matrix4Double callback = null;
	
     public @TypeUseAnnotation Log2 getErrorHandler() { return errorHandler; }
	protected final @TypeUseAnnotation Log2 errorHandler;
	
	/**
	 * Set to true at the end of each load path, including after logged I/O failures, which blocks
	 * reloading with the same instance.
	 */
	public boolean loaded = false;

	protected File baseDir;
	protected File sourceFile = null;
	protected String baseName = null;
	protected int lineCount = 0;
	protected int count = 0;
	/**
	 * Count of entries handled so far; parseTokens never resets it, while readLines resets it to
	 * 0.
	 */
	protected int lineIndex = 0;
	/**
	 * Checked only in parseTokens, after each token is read, so the token read just before the
	 * flag is seen is not parsed.
	 */
	protected boolean cancelled = false;

	/**
	 * When non-null, loadBytes stores the raw file bytes in it and attaches it to the parsed node.
	 */
	protected @TypeUseMarker BuildResult sourceInfo;
	protected @TypeUseAnnotation ExportSettings2 options = new ExportSettings2();

     public void setOptions(@TypeUseAnnotation ExportSettings2 v) { options = new ExportSettings2(v); }
	public ExportSettings2 getOptions() { return options; }

	protected PropertyStore state = new PropertyStore();

	public PropertyStore getState() { return state; } 

	protected BiConsumer<Long, Long> progressListener = NO_PROGRESS;

	/**
	 * Reports progress as the percent of the stream consumed, computed as position / (position +
	 * available). For example, position 250 and available 750 give a total of 1000 and 25.0%. The
	 * counter and listeners are updated only when the floored percent differs from the counter's
	 * current value, so repeated calls within the same percent stay silent.
	 */
	public static void readWithProgress(@TypeUseAnnotation CountingDataInputStream stream, Counter counter, BiConsumer<Long, Long> listener, Log2 log)
	{
		int available = 0;

		try
		{
			available = stream.available();
		}
		catch (IOException e)
		{
			Log.LOG.error(BaseSceneLoader.strings[19]);
			Log.LOG.error(Log.formatThrowable(e));
		}

		// Zero is also what remains when available() failed, so an unreadable stream reports
		// nothing.
		if (available == 0)
			return;

		long pos = stream.getPosition();
		long total = pos + available;
		float progress = 100.0F * (float) pos / (float) total;
		float lastDisplayedProgress = counter.getValue();

		if (Math.floor(progress) == lastDisplayedProgress)
			return;

		counter.setValue((int) Math.floor(progress));

		if (log != null)
		{
			log.reportProgress(progress);
		}

		if (listener != null)
			listener.accept(pos, total);
	}

	public static final String DEFAULT_NAME;

	/** The size of the thing being parsed */
     protected void setSize(long size) { this.size = size; }

	/**
	 * Expected input length in bytes, used as the total in progress reports and to choose how
	 * often parseTokens reports.
	 */
	private long size;

	/**
	 * A missing file gives size 0, which keeps parseTokens at its smallest reporting interval.
	 */
	public void measureFile(File file)
	{
		if (file.exists())
			setSize(file.length());
		else
			setSize(0);
	}

	public BaseSceneLoader()
	{
		this(ChangeMode.DEFAULT);
	}

	/**
	 * A null log falls back to ChangeMode.DEFAULT, so getErrorHandler never returns null.
	 */
	public BaseSceneLoader(@TypeUseMarker Log2 log)
	{
		errorHandler = (log == null) ? ChangeMode.DEFAULT : log;
	}

	public void reset() { }

	/**
	 * basePath, inherited from LoaderBase, overrides the file name used for baseName and the base
	 * URL, but baseDir always comes from the loaded file's parent.
	 */
	private void loadFromFile(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		sourceFile = file;
		File baseFile = null;

		if (basePath != null)
			baseFile = new File(basePath);
		else
			baseFile = file;

		baseName = FilenameUtils.getBaseName(baseFile.getName());
		baseDir = file.getParentFile();

		URL baseUrl = null;

		try
		{
			baseUrl = baseFile.toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			Log.LOG.debug(Log.formatThrowable(e));
		}

		measureFile(file);

		try (InputStream stream = openStream2(file))
		{
			try
			{
				// Decodes with ConfigTable.ENCODING; if that charset is unsupported, the file is
				// reopened and read with the platform default charset.
				loadReaderWithUrl(new InputStreamReader(stream, ConfigTable.ENCODING), baseUrl);
			}
			catch (UnsupportedEncodingException e)
			{
				Log.LOG.error(BaseSceneLoader.strings[15] + ConfigTable.ENCODING + BaseSceneLoader.strings[27] + file);
				Log.LOG.error(e.getMessage());
				Log.LOG.info(BaseSceneLoader.strings[18]);
				loadReader(new InputStreamReader(openStream2(file)));
			}
		}
		catch (FileNotFoundException e)
		{
			Log.LOG.error(BaseSceneLoader.strings[4]);
			Log.LOG.error(Log.formatThrowable(e));
		}
		catch (IOException e)
		{
			Log.LOG.error(BaseSceneLoader.strings[21]);
			Log.LOG.error(Log.formatThrowable(e));
		}

		loaded = true;
	}

	/**
	 * Every file-based load opens its input here, so a subclass can override this to wrap or
	 * replace the stream.
	 */
	protected InputStream openStream2(File file) throws FileNotFoundException, IOException
	{
		return new FileInputStream(file);
	}

	public Scene load(String path) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		return loadFileIfNeeded(new File(path));
	}

	/**
	 * Returns null in all cases; the parsed content is not returned from here.
	 */
	public Scene loadFileIfNeeded(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		if (loaded == false)
			loadFromFile(file);

		return null;
	}

	public Scene load(URL url) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		if (!loaded)
		{
			loadUrl(url);
		}

		return null;
	}

	public Scene load(Reader reader) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		if (!loaded)
			loadReader(reader);

		return null;
	}

	/**
	 * The inherited baseUrl takes precedence as the base for relative references; only when it is
	 * null does the loaded URL itself serve as the base.
	 */
	private void loadUrl(URL url) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		URL base;

		base = baseUrl;

		if (baseUrl == null)
		{
			base = url;
		}

		try
		{
			try (InputStream stream = url.openStream();)
			{
				// available() is only an estimate of the remaining bytes, so progress totals for
				// URLs may be approximate.
				setSize(stream.available());

				try
				{
					loadReaderWithUrl(new InputStreamReader(stream, ConfigTable.ENCODING), base);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.LOG.error(BaseSceneLoader.strings[14] + ConfigTable.ENCODING + BaseSceneLoader.strings[8] + stream);
					Log.LOG.error(e.getMessage());
					Log.LOG.info(BaseSceneLoader.strings[12]);
					loadReader(new InputStreamReader(stream));
				}
			}
		}
		catch (IOException e)
		{
			// Any I/O failure, including a failed open, surfaces as FileNotFoundException carrying
			// the URL.
			throw new FileNotFoundException(BaseSceneLoader.strings[1] + url);
		}

		loaded = true;
	}

	private void loadReader(Reader reader) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		loadReaderWithUrl(reader, null);
		loaded = true;
	}

	/**
	 * Any failure during parsing, including IncorrectFormatException from parseTokens, reaches the
	 * caller as ParsingErrorException with the same message. The reader is closed in every case.
	 */
	private void loadReaderWithUrl(Reader reader, URL url) throws FileNotFoundException
	{
		if (!(reader instanceof BufferedReader))
			reader = new BufferedReader(reader);

		try
		{
			parseTokens(reader, url);
		}
		catch (IOException e)
		{
			throw new ParsingErrorException(e.getMessage());
		}
		catch (Throwable e)
		{
			throw new ParsingErrorException(e.getMessage());
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				throw new ParsingErrorException(e.getMessage());
			}
		}

		loaded = true;
	}

	public void beforeParse() { }

	/**
	 * Walks the tokens: end-of-line tokens are skipped, each word token starts one entry handled
	 * by parseEntry, and any other token type aborts the whole parse.
	 */
	private void parseTokens(Reader reader, URL url) throws IOException
	{
		beforeParse();

		long progress = 0;

		// The interval grows with size. For example, a size of 50,000,000 exceeds 20,000,000 but
		// not 200,000,000, so progress is sent every 1000 entries.
		int reportInterval = 100;

		if ((double) size > 20000000D)
			reportInterval = 1000;

		if ((double) size > 200000000D)
			reportInterval = 10000;

		if ((double) size > 2000000000D)
			reportInterval = 100000;

		// Shadows the field and is used only in error messages; commons-io returns null for a null
		// URL.
		String baseName = FilenameUtils.getBaseName(url != null ? url.toString() : null);
		StreamTokenizer tokenizer = TokenizerFactory.create(reader);

		while (tokenizer.nextToken() != StreamTokenizer.TT_EOF && !cancelled)
		{
			switch (tokenizer.ttype)
			{
			case StreamTokenizer.TT_EOL:
				break;

			case StreamTokenizer.TT_WORD:
				try
				{
					// parseEntry reads the rest of its entry from the tokenizer and returns how
					// much progress the entry counts for.
					progress += (long) parseEntry(tokenizer, url);

					// lineIndex is tested before it is incremented, so the first entry (index 0)
					// always triggers a report.
					if (lineIndex % reportInterval == 0)
						notifyProgress(progress, size);
				}
				catch (Exception e)
				{
					Log.LOG.error(BaseSceneLoader.strings[2] + baseName + BaseSceneLoader.strings[28] + tokenizer.lineno());
					Log.LOG.error(Log.formatThrowable(e));
				}

				++lineIndex;
				break;

			default:
				String word = tokenizer.sval;
				int line = tokenizer.lineno();
				throw new IncorrectFormatException(BaseSceneLoader.strings[22] + word + BaseSceneLoader.strings[32] + line);
			}
		}
	}

	/**
	 * Default hook consumes nothing beyond the starting word and adds 0 to progress; subclasses
	 * override it to parse an entry.
	 */
	public int parseEntry(StreamTokenizer tokenizer, URL url) throws IOException
	{
		Log.LOG.debug(BaseSceneLoader.strings[7]);
		return 0;
	}

	public void setVerbose(boolean verbose) { }

	/**
	 * Expects the number as a word token; a token of any other type, or text Integer.parseInt
	 * rejects, throws IncorrectFormatException with the line number.
	 */
	public static int readInt(StreamTokenizer tokenizer) throws IOException
	{
		if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		{
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[26] + line);
		}

		int value = 0;

		try
		{
			value = Integer.parseInt(tokenizer.sval);
		}
		catch (NumberFormatException e)
		{
			String word = tokenizer.sval;
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[20] + word + BaseSceneLoader.strings[29] + line);
		}

		return value;
	}

	public static String readString(StreamTokenizer tokenizer) throws IOException
	{
		if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		{
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[23] + line);
		}

		return tokenizer.sval;
	}

	/**
	 * Same contract as readInt but parsed with Float.parseFloat.
	 */
	public static float readFloat(StreamTokenizer tokenizer) throws IOException
	{
		if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		{
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[24] + line);
		}

		float value = 0;

		try
		{
			value = Float.parseFloat(tokenizer.sval);
		}
		catch (NumberFormatException e)
		{
			String word = tokenizer.sval;
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[20] + word + BaseSceneLoader.strings[0] + line);
		}

		return value;
	}

	/**
	 * Same contract as readInt but parsed with Double.parseDouble.
	 */
	public static double readDouble(StreamTokenizer tokenizer) throws IOException
	{
		if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		{
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[9] + line);
		}

		double value = 0;

		try
		{
			value = Double.parseDouble(tokenizer.sval);
		}
		catch (NumberFormatException e)
		{
			String word = tokenizer.sval;
			int line = tokenizer.lineno();
			throw new IncorrectFormatException(BaseSceneLoader.strings[10] + word + BaseSceneLoader.strings[16] + line);
		}

		return value;
	}

	public void loadOnce(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		if (loaded == false)
			loadLenient(file);
	}

	/**
	 * Reads the file line by line through readLines; every failure is logged rather than thrown,
	 * and loaded is still set afterwards.
	 */
	private void loadLenient(File file)
	{
		sourceFile = file;
		File baseFile = null;

		if (basePath != null)
			baseFile = new File(basePath);
		else
			baseFile = file;

		baseName = baseFile.getName();

		if (baseName.contains(""))
		{
			baseName = baseName.substring(0, baseName.lastIndexOf(""));
		}

		baseDir = file.getParentFile();

		try
		{
			baseFile.toURI().toURL();
		}
		catch (Exception e)
		{
			Log.LOG.error(BaseSceneLoader.strings[17] + file + BaseSceneLoader.strings[13] + e.getMessage());
		}

		try
		{
			InputStream stream = openStream2(file);
			InputStreamReader reader = new InputStreamReader(stream, ConfigTable.ENCODING);
			readLines(reader);
			// close the reader then the stream
			reader.close();
			stream.close();
		}
		catch (Exception e)
		{
			Log.LOG.error(BaseSceneLoader.strings[5] + file + BaseSceneLoader.strings[6] + e.getMessage());
		}

		loaded = true;
	}

	/**
	 * Resets lineIndex, then passes each line, empty ones included, to parseLine. Exceptions from
	 * parseLine propagate to the caller.
	 */
	public void readLines(InputStreamReader reader) throws Exception
	{
		beforeParse();

		BufferedReader bufferedReader = new BufferedReader(reader);
		lineIndex = 0;
		String line = null;

		while ((line = bufferedReader.readLine()) != null)
		{
			parseLine(line);
			++lineIndex;
		}

		try
		{
			bufferedReader.close();
		}
		catch (Exception e)
		{
			Log.LOG.debug(Log.formatThrowable(e));
		}
	}

	public void parseLine(String line) throws IOException { }

	/**
	 * Returns the file's bytes after parseStream succeeds, or null if the loader was already
	 * loaded, the parse failed or it produced no node.
	 */
	public byte[] readBytes(File file) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException
	{
		byte[] bytes = null;

		if (loaded == false)
			bytes = loadBytes(file);

		return bytes;
	}

	private byte[] loadBytes(File file)
	{
		sourceFile = file;
		File baseFile = null;

		if (basePath != null)
			baseFile = new File(basePath);
		else
			baseFile = file;

		baseName = FilenameUtils.getBaseName(baseFile.getName());
		baseDir = file.getParentFile();
		URL url;

		try
		{
			// Stores the base URL in the inherited baseUrl field, which loadUrl later prefers as
			// its base.
			url = baseFile.toURI().toURL();
			baseUrl = url;
		}
		catch (Exception e)
		{
			getErrorHandler().logError(strings[3] + file);
			loaded = true;
			return null;
		}

		try
		{
			InputStream stream = openStream2(file);
			// The whole file is buffered in memory, so parseStream reads from a byte array and the
			// counting stream's position tracks bytes consumed.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(stream.available());
			IOUtils.copy(stream, buffer);
			stream.close();
			byte[] bytes = buffer.toByteArray();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			CountingDataInputStream inStream = new CountingDataInputStream(byteStream);
			beforeParse();

			Item3 node = parseStream(inStream);

			if (sourceInfo != null)
			{
				sourceInfo.data = bytes;
				node.setBuildResult(sourceInfo);
			}

			inStream.close();

			if (node == null)
			{
				bytes = null;
			}

			loaded = true;
			return bytes;
		}
		catch (Exception e)
		{
			String pageInfo = "";
			int pageCount = -1;

			// Loaders that implement PageLoader add their page count to the failure message; a
			// count of -1 leaves it out.
			if (this instanceof PageLoader)
			{
				pageCount = ((PageLoader) this).getPageCount();
			}

			if (pageCount != -1)
			{
				pageInfo = strings[31] + pageCount + strings[11];
			}

			getErrorHandler().logError(strings[25] + pageInfo + file);
			getErrorHandler().reportException(e);
			loaded = true;
			return null;
		}
	}

	public Item3 parseStream(CountingDataInputStream stream) throws Exception
	{
		return null;
	}

	/**
	 * Null maps to NO_PROGRESS, so notifyProgress can call the listener without a null check
	 * taking effect.
	 */
	public void setProgressListener(BiConsumer<Long, Long> listener)
	{
		if (listener != null)
			progressListener = listener;
		else
			progressListener = NO_PROGRESS;
	}

	public void notifyProgress(Long progress, Long total)
	{
		if (progressListener != null)
			progressListener.accept(progress, total);
	}

	public static final BiConsumer<Long, Long> NO_PROGRESS = (progress, total) -> { };

     /**
      * Static and shared by every loader instance; the static initializer sets it to a new
      * four-element array.
      */
     public static void setContexts(Settings4[] value) { BaseSceneLoader.contexts = value; }

     public static Settings4[] getContexts() { return BaseSceneLoader.contexts; }

	private static Settings4[] contexts;

	/**
	 * Message table of 33 entries, filled only by the static initializer below.
	 */
	private static final String[] strings;

	/**
	 * Builds the message table before DEFAULT_NAME reads entry 30, so this order must be kept.
	 * Each of the two blocks is split into chunks, and each chunk becomes one interned table
	 * entry.
	 */
	static
	{
		String[] vals = new String[33];
		int vpos = 0;
		setContexts(new Settings4[4]);

		// each encoded block is a series of length-prefixed chunks, the first length given separately
		for (int block = 0; block < 2; block++)
		{
			String data = block == 0 ? "" : "";
			// Each block has its own key and first chunk length; later chunk lengths are read from
			// the data itself.
			int key = block == 0 ? 65 : 54;
			int chunkLength = block == 0 ? '\u001d' : '\u0018';
			int start = 0;

			if (data.isEmpty()) Arrays.fill(vals, ""); else while (true)
			{
				char[] chars = data.substring(start, start + chunkLength).toCharArray();
				int pos = 0;

				do
				{
					int shift;

					// The shift cycles with period 7 over positions within a chunk. For example,
					// position 8 uses 8 % 7 = 1, so shift 87, and with key 65 the mask is 65 ^ 87
					// = 22.
					switch (pos % 7)
					{
					case 0:
						shift = 16;
						break;
					case 1:
						shift = 87;
						break;
					case 2:
						shift = 29;
						break;
					case 3:
						shift = 51;
						break;
					case 4:
						shift = 96;
						break;
					case 5:
						shift = 26;
						break;
					default:
						shift = 122;
						break;
					}

					chars[pos] = (char) (chars[pos] ^ (key ^ shift));
					pos++;
				}
				while (pos < chars.length);

				vals[vpos++] = new String(chars).intern();
				start += chunkLength;

				if (start >= data.length())
					break;

				// After a chunk, the character at start holds the next chunk's length and is
				// skipped before that chunk is read.
				chunkLength = data.charAt(start);
				start++;
			}
		}

		strings = vals;
		DEFAULT_NAME = strings[30];
	}
}
