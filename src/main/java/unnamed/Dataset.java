package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes the columns of a dataset read from an XML element and iterates over its chunks
 */
public class Dataset implements Iterable<Chunk> {

   /// Encoded row length
   int encodedLength;
   long duration;
   long start;
   /// Column definitions
   final RawField[] columns;

   /// Column names
   protected final List<String> names;

   public final Row template;

   final BinaryUtil owner;

   public long getDuration() {
      return duration;
   }

   public Dataset(BinaryUtil parent, Element element) throws IOException {
      owner =  parent;
      start = Long.parseLong(element.getAttribute(messages[5]));
      duration = Long.parseLong(element.getAttribute(messages[3]));
      Element channels = (Element) element.getElementsByTagName(messages[7]).item(0);
      NodeList nodes = channels.getChildNodes();
      if (nodes != null) {
         List<Node> list = new ArrayList<>(nodes.getLength());

         for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              list.add(node);
            }
         }

         int N = list.size();

         names = new ArrayList<>(N);
         columns = new RawField[N];

         for (int i = 0; i < N; i++) {
            Element node = (Element) list.get(i);
            columns[i] = new RawField(node);
            String tag = columns[i].tag;
            names.add(tag);
         }

         template = new Row(this);

         encodedLength = 2 + String.join(messages[10], names).length() + columnCount()*7;
      } else {
         throw new IOException(messages[9]);
      }
   }

   private static final String[] messages;
   static {
      String[] strings = new String[11];
      int count = 0;
      // encoded string table, split into length-prefixed parts
      String blob = "";
      int blobLength = "".length();
      char partLength = ' ';
      int index = -1;
      int seed = 94;
      boolean lastBlob = false;

      if (blob.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
         index++;
         char[] chars = blob.substring(index, index + partLength).toCharArray();
         int pos = 0;
         do {
            int key;
            switch (pos % 7) {
               case 0:
                  key = 126;
                  break;
               case 1:
                  key = 31;
                  break;
               case 2:
                  key = 11;
                  break;
               case 3:
                  key = 28;
                  break;
               case 4:
                  key = 88;
                  break;
               case 5:
                  key = 77;
                  break;
               default:
                  key = 68;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ key));
            pos++;
         } while (pos < chars.length);
         strings[count++] = new String(chars).intern();

         index += partLength;
         if (index < blobLength) {
            partLength = blob.charAt(index);
            continue;
         }
         if (lastBlob) {
            break;
         }
         // second part of the table, decoded with another seed
         blob = "";
         blobLength = "".length();
         partLength = '=';
         index = -1;
         seed = 82;
         lastBlob = true;
      }
      messages = strings;
   }


   /**
    * Reads a new {@link Row} from the provided {@link ChunkReader ChunkReaders}
    *
    * @param readers an array of {@link ChunkReader ChunkReaders}
    * @return a {@link Row} constructed from the provided {@link ChunkReader ChunkReaders}
    * @throws IOException if an I/O exception occurs
    */
   public Row read(ChunkReader[] readers) throws IOException {
      return readInto(new Row(this), readers);
   }

   /**
    * Reads into a specified {@link Row} from the provided {@link ChunkReader ChunkReaders}
    *
    * @param row a {@link Row} to read into
    * @param readers an array of {@link ChunkReader ChunkReaders}
    * @return the provided {@link Row} read from the provided {@link ChunkReader ChunkReaders}
    * @throws IOException if an I/O exception occurs
    */
   public Row readInto(Row row, ChunkReader[] readers) throws IOException {
      assert readers.length == columns.length : messages[4];

      for (int i = 0; i < readers.length; i++) {
         assert readers[i].hasMore() : messages[8] + names.get(i) + messages[2] + readers[i].getPosition() + messages[6];
         Number value = readers[i].nextValue();
         row.values[i] = value;
      }

      return row;
   }

   /**
    * Reads {@link Chunk} at the specified index from the provided {@link ChunkReader ChunkReaders}
    *
    * @param index the index at which the {@link Chunk} is located
    * @param readers an array of {@link ChunkReader ChunkReaders}
    * @return a {@link Chunk} read from the provided {@link ChunkReader ChunkReaders} with all of its fields
    * @throws IOException if an I/O exception occurs
    */
   public Chunk readChunk(int index, ChunkReader[] readers) throws IOException {
      Chunk chunk = new Chunk(this, index);
      fillChunk(chunk, readers);
      return chunk;
   }

   /**
    * Fills the specified {@link Chunk} with data from the provided {@link ChunkReader ChunkReaders}
    *
    * @param chunk the specified {@link Chunk} to be filled
    * @param readers an array of {@link ChunkReader ChunkReaders}
    * @return the number of rows read into the chunk
    * @throws IOException if an I/O exception occurs
    */
   private int fillChunk(Chunk chunk, ChunkReader[] readers) throws IOException {
      assert readers.length == columns.length : messages[1];
      int count = chunk.capacity;

      for (int i = 0; i < columns.length; i++) {
         int read = readers[i].read(chunk.values[i], 0, count);
         // fewer values than requested
         if (read < count) {
            // the first column sets the chunk length, the other columns must match it
            if (i == 0){
               count = read;
            } else {
               throw new IOException(messages[0]);
            }
         }
      }
      chunk.length = count;
      return count;
   }

   /**
    * Returns the number of columns in the dataset
    *
    * @return the number of columns in the dataset
    */
   public int columnCount() {
      return columns.length;
   }

   /**
    * Returns a boolean value indicating whether the dataset contains a column identified by the provided name
    *
    * @param name the name of the column
    * @return a boolean value indicating whether the dataset contains a column identified by the provided name
    */
   public boolean hasColumn(String name) {
      return names.indexOf(name) != -1;
   }

   /**
    * Returns a {@link Iterator<Chunk>} of chunks of the dataset
    *
    * @param chunkIndex {@link Chunk} index specified as the start of the iteration
    * @return an iterator of chunks of the dataset
    */
   public Iterator<Chunk> chunkIterator(int chunkIndex) {
      try {
         return new Archive2(owner.getArchive(), this, owner.settings.mode).iterate(chunkIndex);
      } catch (IOException e) {
         Log.LOG.error(Log.wrapException(e));
         return new EmptyIterator(this);
      }
   }

   /**
    * Returns a {@link Iterator<Chunk>} of chunks of the dataset starting from the default chunk index
    *
    * @return an iterator of chunks of the dataset
    */
   @Override
   public Iterator<Chunk> iterator() {
      return chunkIterator(BinaryUtil.DEFAULT_INDEX);
   }
}
