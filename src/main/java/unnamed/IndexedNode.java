/*
 * Extends FileEntry4 with a stored kind tag and an integer index, which sit alongside the offset
 * and length kept by the parent. The shorter constructors all chain into the four-argument one, so
 * the defaults are UNDEFINED, an index of -1, and zero offset and length. getKind always reports
 * POINTER, while getType returns the stored tag. accept and writeTo handle the parent's fields
 * first, then the index as an int, then the tag, so the two must stay in the same order.
 */
package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

public class IndexedNode extends FileEntry4
{
  /* * * Constructors * * */

  public IndexedNode(Kind typeValue, int indexValue)
  {
    this(typeValue, indexValue, 0L, 0L);
  }

  public IndexedNode()
  {
    this(Kind.UNDEFINED);
  }

  public IndexedNode(Kind typeValue)
  {
    this(typeValue, -1);
  }


  public IndexedNode(Kind typeValue, int indexValue, long offs, long len)
  {
    super(offs, len);
    type = typeValue;
    index = indexValue;
  }

  public IndexedNode(@NotNull IndexedNode src)
  {
    super(src);
    type = src.type;
    index = src.index;
  }

  /* *********** *
   *  Interface  *
   * *********** */

  @Override
  public IndexedNode duplicate()
  {
    return new IndexedNode(this);
  }


  @Override
  @NotNull
  public unnamed.Kind getKind()
  {
    return Kind.POINTER;
  }

  public unnamed.Kind getType()
  {
    return type;
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int indexValue)
  {
    index = indexValue;
  }

  // Takes the index from the entry's offset.
  public boolean loadFrom(@Nullable FileEntry4 entry)
  {
    if(entry == null)
      return false;

    // The long offset is narrowed to int, which keeps its low 32 bits; for example, an offset of
    // 4294967297 yields an index of 1.
    index = (int)entry.getOffset();

    return true;
  }

  public boolean loadFrom(@Nullable TreeNode5 p)
  {
    // Short-circuits on a null node, so getEntry is called only when the node exists and its entry
    // is then checked for null.
    return p != null && loadFrom(p.getEntry());
  }

  @Override
  public boolean accept(CountingDataInputStream in) throws IOException {
    if(!super.accept(in))
      return false;

    // This read order must match writeTo exactly, or the index and tag would be taken from the
    // wrong bytes.
    index = in.readInt();
    type = PagedFile.readTag(in);

    return true;
  }

  @Override
  public boolean writeTo(DataOutputStream out) throws IOException
  {
    if(!super.writeTo(out))
      return false;

    out.writeInt(index);
    PagedFile.writeTag(out, type);

    return true;
  }

  /* *********** *
   *   Object    *
   * *********** */


  @Override
  public String toString()
  {
    // The two table entries are placed between the parent's text, the type and the index.
    return super.toString()+strings[0]+type+strings[1]+index+"";
  }

  /* === Instance fields === */

  protected Kind type;

  protected int index;

  private static final String[] strings;

  // Decodes the string table.
  static
  {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\t';
    int[] mask = {104, 97, 21, 91, 8, 84, 51};
    int pos = -1;
    // Each chunk is read in turn: the char after a chunk gives the next chunk's length, and each
    // char is XORed with a key taken from the mask at its position modulo 7.
    if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true)
      {
        pos++;
        char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
        int i = 0;
        do
          {
            chars[i] = (char)(chars[i] ^ (66 ^ mask[i % 7]));
            i++;
          }
        while(i < chars.length);
        decoded[count++] = new String(chars).intern();
        if((pos += chunkLength) >= packedLength)
          break;
        chunkLength = packed.charAt(pos);
      }
    strings = decoded;
  }
}
