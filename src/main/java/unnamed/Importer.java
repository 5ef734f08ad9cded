package unnamed;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an element file (XML) into a tree: each element under the document's root becomes a
 * node under the given root, holding the element's attributes (and its tag under "tag"); its
 * child elements become its child nodes. What was read and what failed go to the report log.
 * Written from its single call site (MainFrame4's element import); the element file format is
 * not known from the sources, so no element is interpreted further.
 */
public class Importer {

    private final AppContext host;
    private final GroupedLog log;

    public Importer(AppContext host, GroupedLog log) {
        this.host = host;
        this.log = log == null ? new GroupedLog() : log;
    }

    /**
     * Reads the file at {@code path} under {@code root}; {@code progress}, when given, is told the
     * tag of each element read. Answers whether the file was read.
     */
    public boolean importFile(String path, ItemNode<?> root, Consumer<String> progress) {
        if (path == null || root == null) {
            log.addEntry(GroupedLog.warnTag, "Nothing to import");
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            log.addEntry(GroupedLog.warnTag, "No file " + path);
            return false;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.parse(file);
            Element top = document.getDocumentElement();
            int count = addChildren(top, root, progress);
            log.addEntry(GroupedLog.debugTag, count + " elements read from " + file.getName());
            return true;
        } catch (Exception e) {
            log.addEntry(GroupedLog.warnTag, file.getName() + ": " + e.getMessage());
            Log.LOG.error(Log.describe(e));
            return false;
        }
    }

    private int addChildren(Element parent, ItemNode<?> node, Consumer<String> progress) {
        int count = 0;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) child;
            Map<String, String> values = new LinkedHashMap<>();
            values.put("tag", element.getTagName());
            NamedNodeMap attributes = element.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attribute = attributes.item(a);
                values.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            ItemNode<Map<String, String>> added = node.insert(-1, values);
            if (progress != null) {
                progress.accept(element.getTagName());
            }
            count += 1 + addChildren(element, added, progress);
        }
        return count;
    }
}
