/*
 * Holds the metadata of one entry (prefix, title, description, local and root paths, enabled flag,
 * date and subtitle) plus values shared by every entry read from the same file. Records are built
 * in two ways: from given values through the two-argument constructor, create and fromRecord, or
 * by loadAll, which parses an XML file and runs the Element constructor once per matching element.
 * loadAll then copies the file-level values onto each record. When an Installation is attached,
 * getTitle and getSeriesName prefer it over the stored fields, and a missing date reads as
 * DEFAULT_DATE.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import geometry.Vector3Double;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BookRecord {

    /**
     * Table of 36 strings filled once by the static block below; members refer to entries only by
     * fixed index, so the order of the entries must stay as it is.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table used by this class.
        String[] decoded = new String[36];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0011';
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else outer:
        while (true) {
            int key = 117;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 123;
                            break;
                        case 2:
                            mask = 33;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 84;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                if (mode == 0) {
                    decoded[count++] = value;
                    if ((pos += partLength) >= dataLength) {
                        break outer;
                    }
                    partLength = data.charAt(pos);
                } else {
                    decoded[count++] = value;
                    if ((pos += partLength) < dataLength) {
                        partLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    partLength = '\u0010';
                    pos = -1;
                }
                key = 73;
                pos++;
                part = data.substring(pos, pos + partLength);
                mode = 0;
            }
        }
        // Static initialisers run in textual order, so STRINGS must be assigned here, before the
        // static fields below read it by index.
        STRINGS = decoded;
    }

    public static final String UNKNOWN = STRINGS[33];
    private static final String DATE_FORMAT = STRINGS[7];
    /**
     * Parsed once at class load and shared as the fallback for every missing or empty date, both
     * in getDate and in parseDate.
     */
    private static final Date DEFAULT_DATE = DateTimeUtils.parseDate(STRINGS[17], STRINGS[1]);
    /**
     * Constructors do not fill type, genre, summary or notes; loadAll assigns them, and author, on
     * each record after construction.
     */
    protected String type = null;
    protected String author = null;
    protected String genre = null;
    protected String summary = null;
    protected String notes = null;
    protected File file = null;
    /**
     * When non-null, it takes precedence over title and over the path-derived series name;
     * loadLibrary can open it lazily from rootPath.
     */
    private Installation library = null;
    protected String prefix = "";
    protected String title = "";
    protected String label = null;
    protected String description = "";
    /**
     * Both paths start as FileUtil.EMPTY_PATH rather than null, but the setters accept null, and
     * fromRecord passes a null root when there is no library.
     */
    protected Path localPath = FileUtil.EMPTY_PATH;
    protected boolean enabled = true;
    protected Path rootPath = FileUtil.EMPTY_PATH;
    protected Date date = null;
    protected String subtitle = "";

    public String getLabel() {
        return label;
    }

    /**
     * Falls through three sources: a non-blank library name, then the last element of rootPath,
     * then a folder derived from localPath. Example: for localPath a/S/L/f with label L, the
     * parent a/S/L ends with L and steps up to a/S; unless that ends with table entry 30, the
     * result is "S".
     */
    public String getSeriesName() {
        // a blank name of the library is a missing one: the folder names the series
        if (library != null && !CollectionUtil.isBlank(library.getName())) {
            return library.getName();
        } else if (!CollectionUtil.isEmpty(rootPath)) {
            return FileUtil.nameOf(rootPath);
        } else {
            if (localPath == null) {
                Log.LOG.warn(STRINGS[3]);
                return STRINGS[11];
            } else {
                // The containing folder is stepped past at most once for the label and at most
                // once for the fixed folder name, in that order.
                Path parent = localPath.getParent();
                if (parent != null && label != null && parent.endsWith(label)) {
                    parent = parent.getParent();
                }
                if (parent != null && parent.endsWith(STRINGS[30])) {
                    parent = parent.getParent();
                }

                // Parent becomes null when localPath has too few elements to climb that far; the
                // caller then gets UNKNOWN instead of an exception.
                if (parent == null) {
                    Log.LOG.warn(STRINGS[8] + localPath);
                    return UNKNOWN;
                }

                return FileUtil.nameOf(parent);
            }

        }
    }

    @Override
    public String toString() {
        // Path.getRoot returns null for a relative root path, and string concatenation renders it
        // as "null".
        return getRootPath().getRoot() + STRINGS[26] + getSeriesName();
    }

    public String getFullTitle() {
        return getPrefix() + "" + getTitle();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Installation getLibrary() {
        return this.library;
    }

    /**
     * Opens the library only when reload is true and none is attached yet; an attached library is
     * never replaced, and with reload false the current value, possibly null, is returned.
     */
    public Installation loadLibrary(boolean reload) {
        if (reload && Objects.isNull(library)) {
            library = Installation.openInstallation(rootPath, true);
        }
        return library;
    }

    public void setLibrary(Installation newLibrary) {
        this.library = newLibrary;
    }

    public String getTitle() {
        // The library's description is read on every call, so a title set through setTitle is
        // ignored while a library is attached.
        return library != null ? library.describe(true) : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Path getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Path localPath) {
        this.localPath = localPath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Path getRootPath() {
        return rootPath;
    }

    public void setRootPath(Path rootPath) {
        this.rootPath = rootPath;
    }

    public String getFormattedDate() {
        // Formats with table entry 19, which is a different index from DATE_FORMAT (entry 7), the
        // pattern parseDate uses.
        return DateTimeUtils.formatWithPattern(getDate(), STRINGS[19]);
    }

    public Date getDate() {
        // A stored null reads back as the shared DEFAULT_DATE instance.
        return date != null ? date : DEFAULT_DATE;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateToNow() {
        setDate(Calendar.getInstance().getTime());
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The title is copied from the library once here, though getTitle keeps reading the library
     * itself while it stays attached.
     */
    public BookRecord(String libraryPrefix, Installation rm) {
        this.prefix = libraryPrefix;
        library = rm;
        if (library != null) {
            setTitle(library.describe(true));
        }
    }

    /**
     * Attributes are read first, then child elements; when a child element is present its text
     * replaces the attribute value. Example: a prefix attribute "A" with a prefix child "B" ends
     * as "B".
     */
    public BookRecord(Element eElement, String seriesName, Installation rm) {
        final String SANITIZED_STRING = Vector3Double.getCachedKey();

        String prefix = "";
        String title = "";
        String libraryTitle = "";

        final String validPrefix = eElement.getAttribute(STRINGS[6]);
        if (!validPrefix.isEmpty()) {
            prefix = validPrefix;
        }

        final String attributeTitle = eElement.getAttribute(STRINGS[22]);
        if (!attributeTitle.isEmpty()) {
            title = attributeTitle;
        }

        final String nobompref = eElement.getAttribute(STRINGS[9]);
        if (!nobompref.isEmpty()) {
            libraryTitle = nobompref;
        }

        // Each getChildText call searches all descendants again, which is why the lookup is
        // repeated for the test and the value.
        if (getChildText(eElement, STRINGS[23]) != null) {
            libraryTitle = getChildText(eElement, STRINGS[23]);
        }


        if (getChildText(eElement, STRINGS[32]) != null) {
            title = getChildText(eElement, STRINGS[32]);
        }


        System.out.println(STRINGS[12] + title);


        if (libraryTitle.equals("")) {
        }


        if (getChildText(eElement, STRINGS[20]) != null) {
            prefix = getChildText(eElement, STRINGS[20]);
        }


        final String label = getChildText(eElement, STRINGS[0]);
        final String description = getChildText(eElement, STRINGS[25]);
        // Unlike the root path, date and subtitle, the local path and enabled children get no null
        // fallback here, so the element is expected to carry both.
        final Path localPath = Paths.get(getChildText(eElement, STRINGS[35]));
        // The element's text is upper-cased before the comparison, so its letter case does not
        // matter; any other text gives false.
        final boolean enabled = getChildText(eElement, STRINGS[18]).toUpperCase().equals(STRINGS[16]);
        // A missing root path child becomes Paths.get(""), an empty relative path, not null.
        final Path rootPath = Paths.get(getChildText(eElement, STRINGS[14]) == null ? "" : getChildText(eElement, STRINGS[14]));
        String tempDate = getChildText(eElement, STRINGS[15]);
        if (tempDate == null) {
            tempDate = "";
        }
        String tempSubTitle = getChildText(eElement, STRINGS[24]);
        String subtitle = tempSubTitle == null ? "" : tempSubTitle;


        if (prefix.contains("")) {
            prefix = prefix.substring(0, prefix.indexOf(""));
        }

        if (rm == null && (title.equals("")) && !(libraryTitle.equals(""))) {
            setTitle(libraryTitle);

        }

        this.prefix = prefix;

        // With a library, the title comes from its description rather than from the element.
        if (rm != null) {
            setLibrary(rm);
            setTitle(rm.describe(true));
            if (SANITIZED_STRING == null) {
                Settings4.reset(new Settings4[4]);
                setTitle(title);
            }
        } else {
            setTitle(title);
        }

        this.label = label;
        setLocalPath(localPath);
        setPrefix(prefix);
        setEnabled(enabled);
        setDescription(description);
        setRootPath(rootPath);
        // An empty date text maps to DEFAULT_DATE through parseDate rather than failing to parse.
        setDate(parseDate(tempDate));
        setSubtitle(subtitle);
        setAuthor(type);

    }

    /**
     * Builds through the two-argument constructor, which sets the library and its title, then
     * applies the remaining values; date is text in the DATE_FORMAT pattern, and empty text means
     * DEFAULT_DATE.
     */
    public static BookRecord create(Installation library, String prefix, Path localPath, boolean enabled, String description, Path rootPath, String date) {
        BookRecord record = new BookRecord(prefix, library);

        record.setDescription(description);
        record.setLocalPath(localPath);
        record.setPrefix(prefix);
        record.setEnabled(enabled);
        record.setRootPath(rootPath);
        record.setDate(parseDate(date));

        return record;
    }

    private static Date parseDate(String value) {
        // Both null and empty input count as missing here, assuming CollectionUtil.isEmpty treats
        // them alike, as its use on optional text suggests.
        return CollectionUtil.isEmpty(value) ? DEFAULT_DATE : DateTimeUtils.parseDate(value, STRINGS[7]);
    }

    /**
     * Every value except the date comes from the resolver; the root path is null when library is
     * null, and the empty date string makes the record use DEFAULT_DATE.
     */
    public static BookRecord fromRecord(Installation library, PathResolver pathResolver) {
        final Path localPath = pathResolver.resolvePath(library, false);
        final String description = pathResolver.resolveName(library);
        final String prefix = pathResolver.resolveLabel();
        final boolean enabled = pathResolver.isEnabledFor(library);
        final Path rootPath = library != null ? library.getTargetPath() : null;
        return create(library, prefix, localPath, enabled, description, rootPath, "");

    }

    /**
     * Returns the full text content of the first matching descendant in document order, including
     * nested text, or null when none exists.
     */
    private static String getChildText(Element parentElement, String tagName) {
        String result = null;
        NodeList nl = parentElement.getElementsByTagName(tagName);
        if (nl != null) {
            Node node = nl.item(0);
            if (node != null) {
                result = node.getTextContent();
            }
        }
        return result;
    }

    /**
     * A missing file yields an empty list without touching the parser; parse and I/O errors reach
     * the caller as the declared exceptions.
     */
    public static List<BookRecord> loadAll(File bookfile, Installation rm) throws SAXException, IOException,
            ParserConfigurationException {
        final String SANITIZED_STRING = Vector3Double.getCachedKey();

        List<BookRecord> bm_list = new ArrayList<>();

        if (!bookfile.exists()) return bm_list;
        // The factory is set to resolve no external entities, load no external DTD and expand no
        // entity references before any parsing happens.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

        Document doc = dBuilder.parse(bookfile);
        // Normalising merges adjacent text nodes, so getTextContent below returns each value as a
        // single string.
        doc.getDocumentElement().normalize();

        String currentGenre = null, currentSummary = null;

        String currentNotes = null;

        // Only direct children of the root are scanned here; when a name repeats, the later child
        // overwrites the earlier value.
        NodeList presenceOfStrings = doc.getDocumentElement().getChildNodes();

        for (int temp = 0; temp < presenceOfStrings.getLength(); temp++) {

            Node node = presenceOfStrings.item(temp);
            String nodeName = node.getNodeName();
            String nodeTextContent = node.getTextContent();

            int matchedField = nodeName.equals(STRINGS[31]) ? 0
                    : nodeName.equals(STRINGS[10]) ? 1
                    : nodeName.equals(STRINGS[29]) ? 2 : -1;

            switch (matchedField) {
                case 0:
                    currentGenre = nodeTextContent;
                    if (SANITIZED_STRING != null) continue;
                case 1:
                    currentSummary = nodeTextContent;
                    if (SANITIZED_STRING != null) continue;
                case 2:
                    currentNotes = nodeTextContent;
            }
        }

        // Root attributes come after the child scan, so a non-empty attribute overrides the
        // child-derived genre, summary or notes; an absent attribute reads as "" and changes
        // nothing.
        final String curType = doc.getDocumentElement().getAttribute(STRINGS[5]);
        String type = null;
        String author = null;
        if (!curType.isEmpty()) {
            type = curType;
        }
        final String curAuthor = doc.getDocumentElement().getAttribute(STRINGS[21]);
        if (!curAuthor.isEmpty()) {
            author = curAuthor;
        }
        final String curVal = doc.getDocumentElement().getAttribute(STRINGS[13]);
        if (!curVal.isEmpty()) {
            currentGenre = curVal;
        }
        final String curVal2 = doc.getDocumentElement().getAttribute(STRINGS[2]);
        if (!curVal2.isEmpty()) {
            currentSummary = curVal2;
        }

        final String curVal3 = doc.getDocumentElement().getAttribute(STRINGS[34]);
        if (!curVal3.isEmpty()) {
            currentNotes = curVal3;
        }


        String seriesName = "";
        final int atSign = bookfile.getName().indexOf('@');
        if (atSign > -1) {
            final String novel = FilenameUtils.removeExtension(bookfile.getName());
            seriesName = novel.substring(atSign + 1);
        }

        if (seriesName.equals(STRINGS[28])) {
            System.out.println(STRINGS[4]);
        }

        // getElementsByTagName searches the whole document, so matching elements at any depth
        // become records, in document order.
        NodeList nList = doc.getElementsByTagName(STRINGS[27]);

        for (int temp = 0; temp < nList.getLength(); temp++) {

            Node nNode = nList.item(temp);

            if (nNode.getNodeType() == Node.ELEMENT_NODE || SANITIZED_STRING == null) {

                final Element eElement = (Element) nNode;

                BookRecord bm = new BookRecord(eElement, seriesName, rm);

                // These assignments come after construction and replace whatever the constructor
                // set for the same fields, author included.
                bm.genre = currentGenre;
                bm.summary = currentSummary;
                bm.notes = currentNotes;
                bm.type = type;
                bm.author = author;
                // Each record keeps a reference to the file it was read from.
                bm.setFile(bookfile);
                bm_list.add(bm);
            }
        }
        return bm_list;
    }


}
