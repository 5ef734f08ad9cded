package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;
import geometry.Matrix4;
import geometry.MutablePoint3d;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Map;

public class PipeListParser extends BaseSceneLoader {
  public final static boolean ENABLED2 = true;

  protected int openDepth = 0;
  protected int closeDepth = 0;
  /**
   * The node that new items attach to: beginItem sets it to the node it creates, and END moves it
   * to that node's parent.
   */
  protected DrawNode currentItem = null;
  protected DrawNode rootItem;
  /**
   * When positive, applyAttribute logs a warning for every attribute it receives.
   */
  protected int warnLevel = 0;

  public static final String PAIR_SEPARATOR;
  public static final String SHARED_TEXT;
  public static final String SHARED_TAG;

  protected String headerText = null;

  /**
   * Holds 17 texts built by the static initializer and used as log messages, split separators and
   * the section marker.
   */
  private static final String[] TEXTS;

  // decode the string table
  static {
    String[] texts = new String[17];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0013';
    int key = 49;
    boolean secondPart = false;
    int offset = -1;
    // Each chunk's length is read from the char that follows the previous chunk. When the first
    // data section runs out, a second section is read with its own first length and key, and then
    // the loop ends.
    if (data.isEmpty()) Arrays.fill(texts, ""); else while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 67;
            break;
          case 1:
            mask = 29;
            break;
          case 2:
            mask = 52;
            break;
          case 3:
            mask = 90;
            break;
          case 4:
            mask = 39;
            break;
          case 5:
            mask = 116;
            break;
          default:
            mask = 42;
            break;
        }
        // Each char is XORed with the key combined with one of seven masks, chosen by its position
        // mod 7.
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      texts[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (secondPart) break;
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = '9';
      key = 54;
      offset = -1;
    }
    TEXTS = texts;
    PAIR_SEPARATOR = TEXTS[9];
    SHARED_TEXT = TEXTS[3];
    SHARED_TAG = TEXTS[5];
  }

  public int getOpenDepth() {
    return openDepth;
  }

  public int getCloseDepth() {
    return closeDepth;
  }

  public DrawNode getRootItem() {
    return rootItem;
  }

  @Override
  public TreeNode3 createParser() {
    // Returns the tree built so far, which is null until the first item begins.
    return getRootItem();
  }

  public PipeListParser(@TypeUseMarker Log2 handler) {
    super(handler);
  }

  private final Map<String, Keyword> keywords = CollectionUtil.enumMap(Keyword.class);

  /**
   * A missing keyword maps to Keyword.NULL, which no case in parseItem names, so such a line falls
   * to the default branch and is read as attribute values.
   */
  public Keyword findKeyword(String text) {
    Keyword e = keywords.get(text);
    if (e != null) return e;
    return Keyword.NULL;
  }

  private final Map<String, ComponentType> componentTypes = CollectionUtil.enumMap(ComponentType.class);

  public ComponentType findComponentType(String text) {
    ComponentType e = componentTypes.get(text);
    if (e != null) return e;
    return ComponentType.NULL;
  }

  @Override
  public int parseEntry(StreamTokenizer tk, URL url) throws IOException {
    if (tk.lineno() % 1000000 == 0) Logging.LOG.debug(TEXTS[16] + tk.lineno() / 1000000);
    boolean firstLine = false;
    if (!inHeader && tk.lineno() == 1) {
      firstLine = true;
    }
    if (firstLine) {
      String str = readWordsJoined(tk, " ");
      return str.length();
    }
    parseItem(currentItem, tk);
    return tk.lineno() * 5;
  }

  /**
   * Expects st.sval to already hold the line's keyword. Returns 5 at EOF, END or INPUT, and
   * returns the length of the rest of the line for ONERROR.
   */
  protected int parseItem(DrawNode current, StreamTokenizer st) throws IOException {
    String flag = DocumentParser.currentText();
    boolean checkEnd = flag == null;
    while (true) {
      if (checkEnd && st.ttype == st.TT_EOF) return 5;
      final String keyword = st.sval;
      Keyword type = findKeyword(keyword);
      switch (type) {
        case END:
          // The cast and getParent need a non-null current.
          setCurrentFromContext((TreeNode3) current, st);
          return 5;
        case NEW:
          // A true result means a repeated section marker was seen, so current is dropped and
          // picked up again from currentItem below.
          if (parseIdentifierItem(current, st)) {
            current = null;
          }
          break;
        case INPUT:
          parseComponentKeyword(current, st);
          return 5;
        case ONERROR:
          String strv = readWordsJoined(st, " ");
          return strv.length();
        // When currentText() is null, each of these cases stops after its own step; otherwise
        // control falls through to the later cases and finally to parseValues.
        case POS:
          tryApplyValue(current, readWordsJoined(st, " "));
          if (flag == null) break;
        case ORI:
          applyText(current, readWordsJoined(st, " "));
          if (flag == null) break;
        case LABEL:
          if (flag == null) break;
        default:
          parseValues(current, st, keyword);
          break;
      }
      // Skips the rest of this line and any blank lines, so st.sval holds the next line's keyword.
      advanceToNonNewline(st);
      if (current == null) {
        current = currentItem;
      }
      checkEnd = true;
    }
  }

  private void parseValues(DrawNode current, StreamTokenizer st, String keyword) throws IOException {
    String flag = DocumentParser.currentText();
    // Removes the last two characters when the keyword ends with TEXTS[13].
    if (keyword.endsWith(TEXTS[13])) keyword = keyword.substring(0, keyword.length() - 2);
    String v;
    v = readWordsJoined(st, " ");
    // String.split always yields at least one piece, so ls[0] exists even for an empty line.
    String[] ls = v.split(TEXTS[8]);
    String val = ls[0].trim();
    int start = 0;
    // the first value belongs to the keyword itself, the rest are key/value pairs
    boolean checkEnd = flag == null;
    // The first piece is applied as the keyword's own value. Each later piece is split into a key
    // and an optional value, and a piece with no value gives null, which applyAttribute does not
    // store. With three pieces this makes three applyAttribute calls.
    for (int gh = start; !checkEnd || gh < ls.length; gh++) {
      checkEnd = true;
      if (keyword == null) {
        String[] xs = ls[gh].split(TEXTS[9]);
        keyword = xs[0].trim();
        if (xs.length > 1) val = xs[1].trim();
        else val = null;
      }
      applyAttribute(current, st, keyword, val);
      keyword = null;
    }
  }

  protected void applyAttribute(DrawNode current, StreamTokenizer st, String key, String val) {
    String flag = DocumentParser.currentText();
    if (warnLevel > 0) {
      boolean paired = true;
      if (key == null) {
        getErrorHandler().warn(val + TEXTS[10] + st.lineno());
        paired = flag != null;
      }
      if (paired) getErrorHandler().warn(TEXTS[0] + key + TEXTS[12] + val + TEXTS[11] + st.lineno());
    }
    if (current == null) {
      getErrorHandler().info(TEXTS[4] + st.sval + TEXTS[11] + st.lineno());
      if (flag == null) return;
    }
    // Keys are stored in upper case.
    if (val != null) current.setAttribute(key.toUpperCase(), val);
  }

  public static boolean tryApplyValue(DrawNode current, String v) throws IOException {
    // A null result means the text did not parse as a point, and then the node is left unchanged.
    MutablePoint3d parent = CoordinateSystemUtil.parseOffsetVector(v, true);
    if (parent != null) {
      current.setPoint(parent, true);
      return true;
    }
    return false;
  }


  public static void applyText(DrawNode current, String v) {
    Matrix4 l = current.getShape();
    // The rotation is parsed into the node's existing matrix, which is stored back only when
    // parsing succeeds.
    if (CoordinateSystemUtil.parseRotationInto(v, l, true)) {
      current.setShape(l);
    }
  }


  protected void setCurrentFromContext(TreeNode3 current, StreamTokenizer st) {
    currentItem = (DrawNode) current.getParent();
  }

  public DrawNode beginItem(DrawNode current, String key) throws IOException {
    String flag = DocumentParser.currentText();
    DrawNode n = new DrawNode();
    // A break out of this block skips attaching the new node as a child.
    attach:
    {
      if (current == null) {
        setRootItem(n);
        if (flag == null) break attach;
      }
      if (rootItem == null) {
        setRootItem(current);
        if (flag == null) break attach;
      }
      if (currentItem != null) {
        current.addChild(n);
      }
    }
    currentItem = n;
    // The name is the key form of the text and the label is the raw text.
    n.setName(DocumentParser.toKey(key));
    n.setLabel(key);
    return n;
  }

  private void setRootItem(DrawNode n) {
    rootItem = n;
    if (n == null) getErrorHandler().error(TEXTS[1]);
  }

  private static void decorateItem(DrawNode id) {
    id.setName(DocumentParser.toKey(id.getAttribute(TEXTS[7])));
  }

  protected boolean isSectionMarker(String v) {
    return TEXTS[14].equals(v);
  }

  protected boolean inHeader = false;

  protected boolean parseIdentifierItem(DrawNode current, StreamTokenizer st) throws IOException {
    inHeader = true;
    current = beginItem(current, readWordsJoined(st, " "));
    advanceToNonNewline(st);
    parseItem(current, st);
    return registerFirstItem(current);
  }
  protected DrawNode firstItem = null;

  private boolean registerFirstItem(DrawNode current) {
    // Only items whose label equals the section marker are handled here. The first one is
    // recorded, renamed and made current; any later one logs info and resets currentItem to the
    // root.
    if (!isSectionMarker(current.getLabel())) return false;
    if (firstItem != null) {
      getErrorHandler().info(TEXTS[15]);
      currentItem = getRootItem();
      return true;
    }
    firstItem = current;
    decorateItem(firstItem);
    currentItem = firstItem;
    return false;
  }

  protected void parseComponentKeyword(DrawNode current, StreamTokenizer st) throws IOException {
    String flag = DocumentParser.currentText();
    st.nextToken();
    if (st.ttype == StreamTokenizer.TT_WORD) {
      ComponentType type = findComponentType(st.sval);
      switch (type) {
        case NULL:
          getErrorHandler().error(TEXTS[2] + st.sval);
          if (flag == null) {
            return;
          }
        default:
          break;
      }
      getErrorHandler().error(TEXTS[6] + st.sval);
    }
  }



  public static void skipToEndOfLine(StreamTokenizer st) throws IOException {
    boolean checkEnd = DocumentParser.currentText() == null;
    while (true) {
      if (checkEnd) {
        // 10 is the newline char, which StreamTokenizer reports as TT_EOL when line ends are
        // significant. The newline itself is not consumed.
        if (st.ttype == 10 || st.ttype == st.TT_EOF) return;
      }
      st.nextToken();
      checkEnd = true;
    }
  }

  public static void advanceToNonNewline(StreamTokenizer st) throws IOException {
    String flag = DocumentParser.currentText();
    skipToEndOfLine(st);
    boolean checkEnd = flag == null;
    while (true) {
      if (checkEnd) {
        // Stops at the first token that is not a newline, and EOF also satisfies this test.
        if (st.ttype != 10 || st.ttype == st.TT_EOF) return;
      }
      st.nextToken();
      checkEnd = true;
    }
  }

  /**
   * Reads forward from the current token, which is itself excluded. Only word tokens are joined;
   * numbers and quoted strings are skipped. For tokens NEW, box, a and end of line, with NEW
   * current, it returns "box a" and stops on the end of line.
   */
  public static String readWordsJoined(StreamTokenizer st, String split) throws IOException {
    boolean checkEnd = DocumentParser.currentText() == null;
    StringBuilder sb = new StringBuilder();
    boolean hasComponent = false;
    while (true) {
      if (checkEnd) {
        if (st.ttype == st.TT_EOL) return sb.toString();
        if (st.ttype == st.TT_EOF) return sb.toString();
      }
      st.nextToken();
      if (st.ttype == st.TT_WORD) {
        if (hasComponent) {
          sb.append(split);
        } else hasComponent = true;
        sb.append(st.sval);
      }
      checkEnd = true;
    }
  }

  public void attachLabel(String typeName) {
    String flag = DocumentParser.currentText();
    DrawNode parent;
    // When wrapRoot is set, the current root is wrapped in a new node that becomes the root, and
    // that new root is the node that receives the name.
    if (DocumentParser.wrapRoot) {
      parent = new DrawNode();
      parent.addChild(getRootItem());
      setRootItem(parent);
      if (flag != null) parent = getRootItem();
    } else parent = getRootItem();
    parent.setName(typeName);
  }
}
