package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.image.LocationType;
import app.image.LookupKey;
import app.image.ResourceCache;
import app.image.TextSource;
import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.logging.log4j.util.Supplier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvgImages {
    private static final ResourcePaths RESOURCES;
    private static final String[] STRINGS;

    static {
        String[] table = new String[31];
        int count = unpack(table, 0, "", '\u0003', 119);
        unpack(table, count, "", '"', 76);
        STRINGS = table;
        RESOURCES = new ResourcePaths(STRINGS[0]);
    }

    private SvgImages() {
    }

    /**
     * Splits a packed string into length-prefixed segments, decodes each one and
     * stores it in the table.
     *
     * @return the next free index in the table
     */
    private static int unpack(String[] table, int count, String packed, char firstLength, int key) {
        int length = packed.length();
        int segmentLength = firstLength;
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); return table.length; }
        while (true) {
            position++;
            table[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= length) {
                return count;
            }
            segmentLength = packed.charAt(position);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 111;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Renders an SVG document from a URL to a BufferedImage with extended options.
     * 
     * This method converts an SVG document into a BufferedImage, rewriting the text
     * content of the document's first matching node depending on the configured mode.
     * 
     * @param documentUrl The URL of the SVG document to render
     * @param width The desired width of the output image in pixels
     * @param height The desired height of the output image in pixels
     * @param background The background color for the image (null for transparent)
     * @param textRendering Currently not used
     * @return A BufferedImage containing the rendered SVG, or null if rendering fails
     */
    public static BufferedImage renderUrlWithOptions(URL documentUrl, int width, int height, Color background, String textRendering) {
        if (documentUrl == null) {
            return null;
        }
        try {
            Log.LOG.info(STRINGS[19], new Supplier<?>[]{() -> System.getProperty(STRINGS[26])});
            System.setProperty(STRINGS[5], STRINGS[13]);
            String parserClass = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory documentFactory = new SAXSVGDocumentFactory(parserClass);
            if (documentFactory == null) {
                return null;
            }
            Document document = documentFactory.createDocument(documentUrl.toString());
            String textContent = "";
            Node firstNode = document.getElementsByTagName(STRINGS[6]).item(0);
            if (firstNode != null) {
                textContent = document.getElementsByTagName(STRINGS[30]).item(0).getTextContent();
            }
            String mode = AppConfig.getMode();
            if (mode == null) {
                mode = STRINGS[27];
            }
            String replacedContent;
            if (mode.contains(STRINGS[24]) || mode.contains(STRINGS[14])) {
                replacedContent = textContent
                        .replace(STRINGS[16], STRINGS[4])
                        .replace(STRINGS[21], STRINGS[23]);
            } else {
                replacedContent = textContent
                        .replace(STRINGS[9], STRINGS[17])
                        .replace(STRINGS[25], STRINGS[20]);
            }
            if (firstNode != null) {
                document.getElementsByTagName(STRINGS[30]).item(0).setTextContent(replacedContent);
            }
            return renderDocument(width, height, background, document);
        } catch (IOException ie) {
            Log.LOG.error(STRINGS[18] + String.valueOf(documentUrl));
            Log.LOG.error(ie);
            return null;
        }
    }

    /**
     * Renders a DOM Document to a BufferedImage.
     * 
     * This helper method handles the common rendering logic for the different render methods.
     * 
     * @param width The desired width of the output image in pixels
     * @param height The desired height of the output image in pixels
     * @param background The background color for the image (null for transparent)
     * @param document The SVG Document to render
     * @return A BufferedImage containing the rendered SVG
     */
    private static BufferedImage renderDocument(int width, int height, Color background, Document document) {
        UserAgentAdapter userAgent = new UserAgentAdapter();
        BridgeContext bridgeContext = new BridgeContext(userAgent);
        GVTBuilder builder = new GVTBuilder();
        GraphicsNode rootNode = builder.build(bridgeContext, document);
        Dimension2D documentSize = bridgeContext.getDocumentSize();
        double svgHeight = documentSize.getHeight();
        double svgWidth = documentSize.getWidth();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        // Set all the rendering hints for optimal quality
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Calculate scaling factors to fit the SVG into the desired dimensions
        double sx = (width) / svgWidth;
        double sy = (height) / svgHeight;
        double s = Math.min(sx, sy);
        g.scale(s, s);
        g.translate(0, 0);
        rootNode.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Renders an SVG document from a URL to a BufferedImage.
     * This is an overloaded variant that calls renderUrlWithOptions with default parameters.
     * 
     * @param url The URL of the SVG document to render (can be null)
     * @param width The desired width of the output image in pixels
     * @param height The desired height of the output image in pixels
     * @return A BufferedImage containing the rendered SVG, or null if rendering fails
     * @post If url is null, null is returned
     */
    public static BufferedImage renderUrl(URL url, int width, int height) {
        return renderUrlWithOptions(url, width, height, null, null);
    }

    /**
     * Renders an SVG document from a URL to a square BufferedImage.
     * 
     * @param url The URL of the SVG document to render
     * @param size The size (width and height) of the output image in pixels
     * @return A BufferedImage containing the rendered SVG, or null if rendering fails
     */
    public static BufferedImage renderUrlSquare(URL url, int size) {
        return renderUrlWithOptions(url, size, size, null, null);
    }

    /**
     * Renders an SVG document from a URL string to a BufferedImage.
     * 
     * @param urlStr The URL string of the SVG document to render
     * @param size The size (width and height) of the output image in pixels
     * @return A BufferedImage containing the rendered SVG, or null if rendering fails or URL is invalid
     */
    public static BufferedImage renderUrlString(String urlStr, int size) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException mex) {
            Log.LOG.error(STRINGS[22]);
            return null;
        }
        return renderUrlWithOptions(url, size, size, null, null);
    }

    /**
     * Renders a specific element from an SVG document to a BufferedImage with the default size (200x200).
     * 
     * @param elementId The ID of the SVG element to render
     * @param color Optional color to apply to the element (can be null)
     * @param value Optional attribute value to apply to the element (can be null)
     * @return A BufferedImage containing the rendered SVG element, or null if rendering fails
     */
    public static BufferedImage renderElement(String elementId, Color color, String value) {
        return renderElementSized(elementId, color, value, 200, 200);
    }

    /**
     * Renders a specific element from an SVG document to a BufferedImage with specified dimensions.
     * 
     * The element's attributes are adjusted with the given color and value before the
     * whole document is rendered.
     * 
     * @param elementId The ID of the SVG element to render
     * @param color Optional color to apply to the element (can be null)
     * @param value Optional attribute value to apply to the element (can be null)
     * @param width The desired width of the output image in pixels
     * @param height The desired height of the output image in pixels
     * @return A BufferedImage containing the rendered SVG element, or null if rendering fails
     */
    public static BufferedImage renderElementSized(String elementId, Color color, String value, int width, int height) {
        String[] debugLabels = Painter.debugLabels();
        try {
            String path = RESOURCES.resolve(STRINGS[28], false);
            Path filePath = Paths.get(path);
            LookupKey key = LookupKey.of(LocationType.APP_PACKAGE, filePath);
            TextSource svgSource = ResourceCache.defaultManager.getLookup(key);
            Document doc = parseDocument(svgSource);
            if (doc == null) {
                Log.LOG.error(STRINGS[7], svgSource);
                return null;
            }
            Element docElem = doc.getDocumentElement();
            Element element = XmlUtil.findChildByAttribute(docElem, elementId);
            if (element != null) {
                element.setAttribute(STRINGS[15], STRINGS[8]);
                if (color != null) {
                    element.setAttribute(STRINGS[3], CollectionUtil.toHexString(color));
                }
                if (color == null || debugLabels == null) {
                    element.setAttribute(STRINGS[1], STRINGS[2]);
                }
                if (value != null) {
                    element.setAttribute(STRINGS[10], value);
                }
                if (value == null || debugLabels == null) {
                    element.setAttribute(STRINGS[11], "");
                }
                if (debugLabels == null) {
                    Log.LOG.error(STRINGS[12], elementId);
                }
            } else {
                Log.LOG.error(STRINGS[12], elementId);
            }
            return renderDocument(width, height, null, doc);
        } catch (Exception ex) {
            Log.LOG.error(Log.stackTraceOf(ex));
        }
        return null;
    }

    /**
     * Parses SVG text into a Document object.
     * 
     * @param svgText The SVG document text to parse
     * @return A Document object representing the parsed SVG, or null if parsing fails
     */
    private static Document parseDocument(TextSource svgText) {
        try {
            String parserClass = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory documentFactory = new SAXSVGDocumentFactory(parserClass);
            if (documentFactory == null || !svgText.isValid()) {
                return null;
            }
            Document result = documentFactory.createDocument(null, new StringReader(svgText.getText()));
            // Normalizing the parsed document for consistent structure
            result.normalize();
            return result;
        } catch (Exception ex) {
            Log.LOG.error(STRINGS[29]);
            Log.LOG.error(Log.stackTraceOf(ex));
            return null;
        }
    }
}
