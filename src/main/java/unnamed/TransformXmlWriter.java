/*
 * Rewrites the rotation and translation stored in the XML data section of an archive file at a
 * fixed path, then writes that section back and refreshes the archive header. update reads the
 * header and data, parses the XML, and finds every element with tag strings[5]. If there are none,
 * it creates one in a fixed place. It writes a quaternion and a translation vector into each of
 * them and serializes the tree back into the file. It then updates the header's data length and
 * table offset and rewrites the checksum. Success returns true; a null parse or any transformer or
 * I/O failure returns false, and failures are logged.
 */
package unnamed;

import java.util.Arrays;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import geometry.Matrix3Double;
import geometry.Matrix4Double;
import geometry.Vector3Double;

public class TransformXmlWriter {
    private Path path;
    /**
     * Table of tag names, attribute values and messages filled once by the static initializer and
     * indexed by fixed positions in update.
     */
    private static final String[] strings;

    // Decodes the encoded string table in two parts with different keys.
    static {
        String[] decoded = new String[27];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001c';
        int position = -1;
        int key = 118;
        boolean secondPart = false;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // Each character is XORed with the current key combined with one of seven masks
                // chosen by the character's index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the character at the next position gives the following chunk's
            // length; once the text runs out, the second part is set up with its own key and
            // starting length.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\b';
            position = -1;
            key = 65;
            secondPart = true;
        }
        strings = decoded;
    }

    public TransformXmlWriter(Path path) {
        this.path = path;
    }

    /**
     * Splits the 4x4 matrix into a 3x3 matrix and a vector through its get overloads and
     * delegates, so both overloads share one write path.
     */
    public boolean update(Matrix4Double local) {
        Matrix3Double base = new Matrix3Double();
        
        local.get(base);
        
        Vector3Double shift = new Vector3Double();
        
        local.get(shift);

        return update(base, shift);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean update(Matrix3Double rotation, Vector3Double translation) {
        int[] scratch = BinaryUtil.acquireScratch();
        try {
            File file = path.toFile();
            ArchiveHeader header = ArchiveIo.readHeader(file);
            Document doc = ArchiveIo.parseXml(ArchiveIo.readData(file, header));
            
            if (doc == null) {
                return false;
            }

            Element root = doc.getDocumentElement();
            
            root.normalize();

            // Collects every matching descendant at any depth, so all of them receive the same
            // rotation and translation.
            List transforms = XmlUtil.asNodeList(root.getElementsByTagName(strings[5]));
            
            // With no match, a single target is created under the first strings[18] element inside
            // the first strings[12] element. A missing container raises an IOException, which is
            // logged and makes update return false.
            if (CollectionUtil.isEmpty(transforms)) {
                transforms = new ArrayList(1);
                
                Element node = (Element) root.getElementsByTagName(strings[12]).item(0);
                
                if (node == null) {
                    throw new IOException(strings[1]);
                }

                Element parent = (Element) node.getElementsByTagName(strings[18]).item(0);
                
                if (parent != null) {
                    transforms.add(XmlUtil.addElementWithText(parent, strings[10], ""));
                }
                else {
                    throw new IOException(strings[0]);
                }

            }

            // The quaternion is computed once and shared by every target element.
            Quat4f orientation = new Quat4f();
            
            orientation.set(rotation);
            
            for (Object item : transforms) {
                Element transform = (Element) (Node) item;
                
                transform.setAttribute(strings[3], strings[13]);
                
                // Reuses the first existing rotation child or appends a new one; the instanceof
                // test also covers a null item when the tag is absent.
                Node rotationNode = transform.getElementsByTagName(strings[16]).item(0);
                if (!(rotationNode instanceof Element)) {
                    rotationNode = XmlUtil.addElementWithText(transform, strings[25], "");
                }
                Element m = (Element) rotationNode;

                // Clearing the text content removes all old children, so repeated updates replace
                // the components instead of piling them up. The four are then appended in x, y, z,
                // w order.
                m.setTextContent("");
                
                m.setAttribute(strings[7], strings[11]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(orientation.x)).setAttribute(strings[7], strings[15]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(orientation.y)).setAttribute(strings[7], strings[6]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(orientation.z)).setAttribute(strings[7], strings[6]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(orientation.w)).setAttribute(strings[7], strings[6]);
                
                Node translationNode = transform.getElementsByTagName(strings[4]).item(0);
                if (!(translationNode instanceof Element)) {
                    translationNode = XmlUtil.addElementWithText(transform, strings[21], "");
                }

                // Same treatment for translation: reuse or create the child, clear it, and append
                // x, y, z.
                m = (Element) translationNode;
                
                m.setAttribute(strings[7], strings[11]);
                
                m.setTextContent("");
                
                XmlUtil.addElementWithText(m, "", String.valueOf(translation.x)).setAttribute(strings[7], strings[6]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(translation.y)).setAttribute(strings[7], strings[6]);
                
                XmlUtil.addElementWithText(m, "", String.valueOf(translation.z)).setAttribute(strings[7], strings[6]);

            }

            // Normalizing again merges adjacent text nodes left by the edits before serialization.
            root.normalize();

            // The XML is written through a checksummed stream positioned by the header's offsets.
            // The counting wrapper measures exactly how many bytes the new XML takes.
            try (ChecksummedFileOutputStream output = new ChecksummedFileOutputStream(file, header.totalSize, header.dataOffset);
                    CountingOutputStream byteCountingStream = new CountingOutputStream(output)) {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                
                transformer.setOutputProperty(strings[14], strings[17]);
                
                transformer.setOutputProperty(strings[23], strings[19]);
                
                transformer.setOutputProperty(strings[2], strings[8]);
                
                transformer.setOutputProperty(strings[22], strings[20]);
                
                transformer.setOutputProperty(strings[9], "");
                
                transformer.transform(new DOMSource(root), new StreamResult(byteCountingStream));
                
                long oldDataLength = header.dataLength;
                
                // The data length becomes the new byte count whatever the old size was; for
                // example, 1500 bytes written gives dataLength 1500.
                header.dataLength = byteCountingStream.getByteCount();
            }

            // Read only after the try-with-resources block has closed both streams, so the file
            // length includes everything just written.
            header.tableOffset = file.length();
            
            // The checksum is written from the header after its length and offset fields have been
            // updated.
            ArchiveIo.writeChecksum(file, header);
            return true;
        } catch (TransformerException e) {
            Log.LOG.error(strings[26]);
            
            Log.LOG.error(Log.traceOf(e));
        } catch (IOException e) {
            Log.LOG.error(strings[24]);
            
            Log.LOG.error(Log.traceOf(e));
        }


        return false;
    }
}
