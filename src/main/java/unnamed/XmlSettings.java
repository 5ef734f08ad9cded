/*
 * Holds a set of boolean flags, float values, int indices and two strings, and copies them to and
 * from a DOM tree. Every setter and readFrom clear the pristine flag, and writeTo writes nothing
 * while it is still set, so an untouched instance adds no XML. writeTo appends one element named
 * by tagName under root, with one child per field named from the shared tagNames table. readFrom
 * finds the first such element and parses only the children present, rescaling some out-of-range
 * numbers. The static initializer must fill tagNames before building INSTANCE, because the format
 * field's initializer reads tagNames[0].
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSettings {
	private static final int baseMinimum = 20;
	/**
	 * Static and mutable, so setMaxLimit changes the upper bound seen by every instance and by
	 * every later readFrom call.
	 */
	private static int upperLimit = 250;
	public static final int DEFAULT_MARGIN = 20;
	public static final int MAX_LIMIT = 250;
	public static final int MIN_STEP = 10;
	public static final int MAX_SIZE = 300;
	public static final int DEFAULT_SCALE = 30;
	
	public static int getMinLimit() {
		return baseMinimum;
	}

	public static int getMaxLimit() {
		// The result is never below twice the minimum: by default max(40, 250) gives 250, and
		// after setMaxLimit(30) it gives 40.
		return Math.max(2*baseMinimum, upperLimit);
	}
	
	private static final XmlSettings INSTANCE;
	
	public static XmlSettings getInstance() { return INSTANCE; };

	/**
	 * Stays true until a setter or a successful readFrom runs; writeTo checks it to decide whether
	 * to emit anything.
	 */
	protected boolean pristine = true;

	protected boolean showHeader = true;
	protected boolean showFooter = false;
	protected boolean showBorder = true;

	protected float scale = 1f;
	protected float tolerance = 0.1f;
	protected float threshold = 10.0f;
	protected float spacing = 2.0f;
	protected float ratio = 2.0f;
	protected float margin = 5.0f;
	protected float fontSize = 18.0f;
	protected String label = null;
	protected int columnIndex = -1;
	protected float lineWidth = 1.0f;
	protected float lineHeight = 1.0f;
	protected float padding = 8.0f;
	/**
	 * Reads the static tagNames table, so this initializer depends on tagNames being assigned
	 * before any instance is built.
	 */
	protected String format = tagNames[0];
	protected int sortIndex = -1;
	protected float zoom = 1.0f;
	protected int mode = 0;

	public boolean getShowHeader() {
		return this.showHeader;
	}

	public boolean getShowFooter() {
		return this.showFooter;
	}

	public boolean getShowBorder() {
		return this.showBorder;
	}
	
	public float getScale() {
		return this.scale;
	}
	
	public float getTolerance() {
		return this.tolerance;
	}
	
	public float getThreshold() {
		return this.threshold;
	}
	
	public float getRatio() {
		// Returns the stored value scaled by 0.01, so the default 2.0 comes back as 0.02; writeTo
		// and readFrom use the unscaled field.
		return this.ratio * 0.01f;
	}
	
	public float getSpacing() {
		return this.spacing;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public int getColumnIndex() {
		return this.columnIndex;
	}
	
	public float getMargin() {
		return this.margin;
	}

	public float getFontSize() {
		return this.fontSize;
	}
	
	public float getLineWidth() {
		return this.lineWidth;
	}
	
	public float getLineHeight() {
		return this.lineHeight;
	}
	
	public float getPadding() {
		return this.padding;
	}
	
	public String getFormat() {
		return this.format;
	}
	
	public int getSortIndex() {
		return this.sortIndex;
	}
	
	public float getZoom() {
		return this.zoom;
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public static void setMaxLimit(int maxLimit) {
		XmlSettings.upperLimit = maxLimit;
	}
	
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
		// Each setter marks the instance as changed, even when the new value equals the old one.
		this.pristine = false;
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
		this.pristine = false;
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
		this.pristine = false;
	}

	public void setScale(float scale) {
		this.scale = scale;
		this.pristine = false;
	}
	
	public void setTolerance(float tolerance) {
		this.tolerance = tolerance;
		this.pristine = false;
	}
	
	public void setThreshold(float threshold) {
		this.threshold = threshold;
		this.pristine = false;
	}
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
		this.pristine = false;
	}
	
	public void setSpacing(float spacing) {
		this.spacing = spacing;
		this.pristine = false;
	}

	public void setLabel(String label) {
		this.label = label;
		this.pristine = false;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
		this.pristine = false;
	}
	
	public void setMargin(float margin) {
		this.margin = margin;
		this.pristine = false;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		this.pristine = false;
	}
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
		this.pristine = false;
	}
	
	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
		this.pristine = false;
	}
	
	public void setPadding(float padding) {
		this.padding = padding;
		this.pristine = false;
	}
	
	public void setFormat(String format) {
		this.format = format;
		this.pristine = false;
	}
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
		this.pristine = false;
	}
	
	public void setZoom(float zoom) {
		this.zoom = zoom;
		this.pristine = false;
	}
	

	public void setMode(int mode) {
		this.mode = mode;
		this.pristine = false;
	}
	

	public XmlSettings() {
		this.pristine = true;
	}

	/**
	 * Throws no exception on the pristine path, but the owner document is fetched first, so root
	 * must still be non-null.
	 */
	public void writeTo(Element root, String tagName) {
		Document doc = root.getOwnerDocument();
		if (this.pristine) { 
			return;
		}
		Element domEntry = doc.createElement(tagName);
		root.appendChild(domEntry);
		
		Element elem = doc.createElement(tagNames[10]);
		// Flags are written as 1 or 0 rather than true or false.
		elem.appendChild(doc.createTextNode(String.valueOf(showHeader ? 1 : 0)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[9]);
		elem.appendChild(doc.createTextNode(String.valueOf(showFooter ? 1 : 0)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[12]);
		elem.appendChild(doc.createTextNode(String.valueOf(showBorder ? 1 : 0)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[18]);
		elem.appendChild(doc.createTextNode(String.valueOf(scale)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[21]);
		elem.appendChild(doc.createTextNode(String.valueOf(tolerance)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[8]);
		elem.appendChild(doc.createTextNode(String.valueOf(threshold)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[34]);
		elem.appendChild(doc.createTextNode(String.valueOf(spacing)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[15]);
		elem.appendChild(doc.createTextNode(String.valueOf(ratio)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[30]);
		elem.appendChild(doc.createTextNode(String.valueOf(margin)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[3]);
		elem.appendChild(doc.createTextNode(String.valueOf(fontSize)));
		domEntry.appendChild(elem);

		elem = doc.createElement(tagNames[22]);
		elem.appendChild(doc.createTextNode(String.valueOf(mode)));
		domEntry.appendChild(elem);

		// Null strings are skipped instead of being written, so their child element is then
		// absent.
		if (this.label != null) {
			elem = doc.createElement(tagNames[19]);
			elem.appendChild(doc.createTextNode(this.label));
			domEntry.appendChild(elem);
		}
		
		elem = doc.createElement(tagNames[13]);
		elem.appendChild(doc.createTextNode(String.valueOf(columnIndex)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[2]);
		elem.appendChild(doc.createTextNode(String.valueOf(lineWidth)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[26]);
		elem.appendChild(doc.createTextNode(String.valueOf(lineHeight)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[24]);
		elem.appendChild(doc.createTextNode(String.valueOf(padding)));
		domEntry.appendChild(elem);
		
		if (this.format != null) {
			elem = doc.createElement(tagNames[37]);
			elem.appendChild(doc.createTextNode(this.format));
			domEntry.appendChild(elem);
		}
		
		elem = doc.createElement(tagNames[11]);
		elem.appendChild(doc.createTextNode(String.valueOf(sortIndex)));
		domEntry.appendChild(elem);
		
		elem = doc.createElement(tagNames[4]);
		elem.appendChild(doc.createTextNode(String.valueOf(zoom)));
		domEntry.appendChild(elem);

	}
	
	/**
	 * If the named element is missing, the method returns early and leaves every field and the
	 * pristine flag unchanged.
	 */
	public void readFrom(Element root, String tagName) {
		// The palette is fetched once, before any parsing, and is only tested for null in the
		// three flag blocks below.
		String[] default_palette = Painter.getPalette();
		Element rootEntry = XmlUtil.findFirstElement(root, tagName);
		if (rootEntry == null) { 
			return;
		}
		
		String text = XmlUtil.getText(rootEntry, tagNames[38]);
		if (text != null) {
			// Only an empty text turns the flag on; any other text turns it off, and a null
			// palette turns it off in every case.
			if (text.equals("")) {
				showHeader = true;
			} else {
				showHeader = false;
			}
			if (default_palette == null) { 
				showHeader = false; 
			}
		}
		
		text = XmlUtil.getText(rootEntry, tagNames[5]);
		if (text != null) {
			if (text.equals("")) {
				showFooter = true;
			} else {
				showFooter = false;
			}
			if (default_palette == null) { 
				showFooter = false; 
			}
		}

		text = XmlUtil.getText(rootEntry, tagNames[31]);
		if (text != null) {
			if (text.equals("")) {
				showBorder = true;
			} else {
				showBorder = false;
			}
			if (default_palette == null) { 
				showBorder = false; 
			}
		}

		text = XmlUtil.getText(rootEntry, tagNames[23]);
		if (text != null) {
			// A value that cannot be parsed throws NumberFormatException, which aborts the read
			// with earlier fields already updated and pristine not cleared.
			float meters = Float.parseFloat(text);
			float centi = new Measure<>(Unit.METRE, meters).convertTo(Unit.CENTIMETER).floatValue();
			// The text is taken as metres and checked in centimetres against the static limits, by
			// default 20 to 250.
			if ((centi < XmlSettings.getMinLimit()) || (centi > XmlSettings.getMaxLimit())) { 
				float alpha = (meters / 100.0f); 
				float range = (XmlSettings.getMaxLimit() - XmlSettings.getMinLimit());
				// An out-of-range value is treated as a percentage of the allowed span: 50 gives
				// alpha 0.5, span 230 and 0.5 * 230 + 20 = 135 centimetres, which is converted
				// back to metres.
				centi = range * alpha + XmlSettings.getMinLimit();
				meters = new Measure<>(Unit.CENTIMETER, centi).convertTo(Unit.METRE).floatValue();
			}
			this.scale = meters;
		}

		text = XmlUtil.getText(rootEntry, tagNames[14]);
		if (text != null) {
			float tolerance = Float.parseFloat(text);
			// Values outside 0 to 1 are read as percentages: 15 becomes 0.15, 50 becomes 0.5 and
			// is clamped to 0.29999998, and -5 becomes -0.05 and is clamped to 0.01.
			if ((tolerance < 0.0f) || (tolerance > 1.0f)) {
				tolerance = tolerance / 100.0f;
				if (tolerance < 0.01f) { tolerance = 0.01f; }
				if (tolerance > 0.29999998f) { tolerance = 0.29999998f; }
			}
			this.tolerance = tolerance;
		}

		text = XmlUtil.getText(rootEntry, tagNames[32]);
		if (text != null) {
			float threshold = Float.parseFloat(text);
			this.threshold = threshold;
		}

		text = XmlUtil.getText(rootEntry, tagNames[16]);
		if (text != null) {
			float spacing = Float.parseFloat(text);
			this.spacing = spacing;
		}

		text = XmlUtil.getText(rootEntry, tagNames[29]);
		if (text != null) {
			float ratio = Float.parseFloat(text);
			this.ratio = ratio;
		}

		text = XmlUtil.getText(rootEntry, tagNames[6]);
		if (text != null) {
			float fontSize = Float.parseFloat(text);
			// Goes through the setter, which also clears pristine; the other fields are assigned
			// directly, and pristine is cleared once at the end.
			this.setFontSize(fontSize);
		}
		
		text = XmlUtil.getText(rootEntry, tagNames[33]);
		if (text != null) {
			float margin = Float.parseFloat(text);
			float maximum = 30.0f;
			float minimum = 1.0f;
			// An out-of-range margin is mapped onto 1 to 30 as a percentage: 50 gives 0.5 * 29 + 1
			// = 15.5.
			if ((margin > maximum) || (margin < minimum)) {
				float alpha = (margin / 100.0f); 
				float range = (maximum - minimum);
				margin = range * alpha + minimum;
			}
			this.margin = margin;
		}

		text = XmlUtil.getText(rootEntry, tagNames[35]);
		if (text != null) {
			// Parsed as an int, so decimal text such as 1.5 throws NumberFormatException.
			int mode = Integer.parseInt(text);
			this.mode = mode;
		}

		text = XmlUtil.getText(rootEntry, tagNames[7]);
		if (text != null) {
			// The text is stored as given, with no parsing or trimming.
			this.label = text;
		}
		
		text = XmlUtil.getText(rootEntry, tagNames[28]);
		if (text != null) {
			int columnIndex = Integer.parseInt(text);
			this.columnIndex = columnIndex;
		}

		text = XmlUtil.getText(rootEntry, tagNames[25]);
		if (text != null) {
			float lineWidth = Float.parseFloat(text);
			this.lineWidth = lineWidth;
		}
		
		text = XmlUtil.getText(rootEntry, tagNames[20]);
		if (text != null) {
			float lineHeight = Float.parseFloat(text);
			float maximum = 2.5f;
			float minimum = 0.19999999f;
			// An out-of-range line height is mapped onto 0.2 to 2.5 as a percentage: 50 gives 0.5
			// * 2.3 + 0.2, about 1.35.
			if ((lineHeight > maximum) || (lineHeight < minimum)) {
				float alpha = (lineHeight / 100.0f); 
				float range = (maximum - minimum);
				lineHeight = range * alpha + minimum;
			}
			this.lineHeight = lineHeight;
		}

		text = XmlUtil.getText(rootEntry, tagNames[17]);
		if (text != null) {
			float padding = Float.parseFloat(text);
			this.padding = padding;
		}
		text = XmlUtil.getText(rootEntry, tagNames[1]);
		if (text != null) {
			String format = text;
			this.format = format;
		}
		text = XmlUtil.getText(rootEntry, tagNames[27]);
		if (text != null) {
			int sortIndex = Integer.parseInt(text);
			this.sortIndex = sortIndex;
		}
		text = XmlUtil.getText(rootEntry, tagNames[36]);
		if (text != null) {
			float zoom = Float.parseFloat(text);
			this.zoom = zoom;
		}


		
		// Reached only when the element was found and every present child parsed without an
		// exception.
		pristine = false;
	}
	
	/**
	 * Indexed by fixed positions in writeTo and readFrom, so the array must hold at least 39
	 * entries.
	 */
	private static final String[] tagNames;

	// Decodes the tag names from two encoded strings, then creates the shared instance.
	static {
		// Sized to 39, matching the highest index 38 used by readFrom.
		String[] decoded = new String[39];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 6;
		int position = -1;
		int key = 91;
		boolean secondPart = false;
		// With an empty source string, every slot is filled with an empty string and the decoding
		// loop is skipped.
		if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			position++;
			// Each pass takes one chunk, starting one character past the previous length marker.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the chunk and is
				// combined with the current key.
				switch (index % 7) {
					case 0:
						mask = 81;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 43;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 62;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Entries are interned, so equal tag names share one String instance.
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				// The character after each chunk holds the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// After the first source is used up, the loop switches to a second source with its own
			// key and first chunk length, and stops when that one is also used up.
			encoded = "";
			encodedLength = "".length();
			chunkLength = 23;
			position = -1;
			key = 36;
			secondPart = true;
		}
		tagNames = decoded;
		// Built last, so the format initializer's read of tagNames[0] finds the table filled.
		INSTANCE = new XmlSettings();
	}
}
