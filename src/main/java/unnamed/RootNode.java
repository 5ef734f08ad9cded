package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * A FileEntry with <em>absolute</em> file paths.
 */
public class RootNode extends FileEntry4
{
  public static final int MAGIC = 0x4D534C01;

  /* * * Constructors * * */

  public RootNode()
  {
    this(null, null, null, 0L, 0L);
  }

  public RootNode(@Nullable File dataFile, @Nullable File indexFile)
  {
    this(dataFile, indexFile, null, 0L, 0L);
  }

  public RootNode(@NotNull RootNode src)
  {
    super(src);
    dataFile = src.dataFile;
    indexFile = src.indexFile;
    readOnly = src.readOnly;
    owner = src.owner;
  }


  public RootNode(@Nullable File dataFile, @Nullable File indexFile,
                  @Nullable Container2 owner, long o, long l)
  {
    super(o, l);

    if(!setDataFile(dataFile))
      throw new IllegalArgumentException(strings[6] + (dataFile));
    if(!setIndexFile(indexFile))
      throw new IllegalArgumentException(strings[1] + (indexFile));
    this.owner = owner;
  }




  /* *********** *
   *  Interface  *
   * *********** */

  @Override
  public RootNode duplicate()
  {
    return new RootNode(this);
  }

  @Override
  @Nullable
  public File getFile()
  {
    return dataFile;
  }

  @Override
  public @Nullable File getBackingFile()
  {
    return indexFile;
  }

  public boolean isHolderValid()
  {
    if(getOwner() == null)
      return false;
    if(!getOwner().isOpen())
      return false;

    return true;
  }

  // A null file is accepted; otherwise it must be absolute and valid.
  public final boolean setDataFile(@Nullable File dataFile)
  {
    if(dataFile != null)
      {
        if(!dataFile.isAbsolute()
                || !Archive.isValidFile(dataFile))
          return false;
      }
    this.dataFile = dataFile;
    return true;
  }

public final boolean setIndexFile(@Nullable File indexFile)
{
  if(indexFile != null)
    {
      if(!indexFile.isAbsolute()
              || !Attribute.isValidPath(indexFile.toPath()))
        return false;
    }
  this.indexFile = indexFile;
  return true;
}

public final void setOwner(@Nullable Container2 c)
{
  owner = c;
}


  @Nullable
  public Container2 getOwner()
  {
    return owner;
  }


  @Override
  @NotNull
  public unnamed.Kind getKind()
  {
    return Kind.ROOT;
  }

  @Override
  public final String getKindName()
  {
    return strings[2];
  }

  @NotNull
  public static TocNode getOrCreateToc(@NotNull TreeNode5 p)
  {
    TreeNode5 c = p.findChild(unnamed.Kind.TOC, ChildMode.CHILD_DIRECT);
    if(c == null)
      c = new TreeNode5(p, new TocNode());
    TocNode l = (TocNode)(c.getEntry());
    if((l) == null)
      Log.LOG.error(strings[3]);


    return l;
  }

  @Override
  public boolean exists()
  {
    return readOnly;
  }

  @NotNull
  public static TreeNode5 getOrCreateHeavyData(@NotNull TreeNode5 p)
  {
    TreeNode5 c = p.findChild(Kind.ALLNODE_HEAVY_DATA, ChildMode.CHILD_DIRECT);
    if(c == null)
      c = new TreeNode5(p, new HeavyDataNode());
    HeavyDataNode data = (HeavyDataNode)(c.getEntry());
    if(data == null)
      Log.LOG.error(strings[0]);
    return c;
  }


  /* * * Object * * */

  @Override
  public String toString()
  {
    return super.toString() + strings[4] + Objects.toString(getFile())
        + strings[5] + Objects.toString(getBackingFile());
  }

  public static int getMagic()
  {
    return MAGIC;
  }

  /* * * * * * * * *
   * Instance Data *
   * * * * * * * * */

  @Nullable protected File dataFile;
  @Nullable protected File indexFile;
  protected boolean readOnly;
  @Nullable private Container2 owner;

  private static final String[] strings;

  // Decodes the string table, which is stored in two packed parts.
  static
  {
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001a';
    int base = 71;
    boolean secondPart = false;
    int[] mask = {58, 112, 16, 87, 78, 127, 24};
    int pos = -1;
    if (packed.isEmpty()) Arrays.fill(decoded, ""); else while(true)
      {
        pos++;
        char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
        int i = 0;
        do
          {
            chars[i] = (char)(chars[i] ^ (base ^ mask[i % 7]));
            i++;
          }
        while(i < chars.length);
        decoded[count++] = new String(chars).intern();
        if((pos += chunkLength) < packedLength)
          {
            chunkLength = packed.charAt(pos);
            continue;
          }
        if(secondPart)
          break;
        secondPart = true;
        packed = "";
        packedLength = "".length();
        chunkLength = '\u0005';
        pos = -1;
        base = 58;
      }
    strings = decoded;
  }
}
