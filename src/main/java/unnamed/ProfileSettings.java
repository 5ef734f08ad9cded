/*
 * Holds a name and three int sizes behind IntTripleAccess, with defaults of 1, 5 and 10 plus a
 * name built in the static initializer. Instances can be copied from any IntTripleAccess. toString
 * looks the name up in Messages, and self returns a matching BlurLevel constant if one exists.
 */
package unnamed;

/**
 * Container for settings
 *
 */
public final
class ProfileSettings
    implements IntTripleAccess
{
    /**
     * Used as a message key, so toString shows its lookup rather than the raw value.
     */
    private String name;
    private int sizeX;
    private int sizeY;
    private int sizeZ;
    private static final String defaultName;

    /**
     * Each character is XORed with key 45 XORed with a mask picked by position mod 7. checkEnd
     * alternates between unmasking one character and testing for the end, and the finished value
     * is interned.
     */
    static
    {
        // Decodes the xor-masked default name
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int pos = 0;
        final int key = 45;
        boolean checkEnd = length > 1;
        String value;
        if (length == 0) value = ""; else while (true) {
            if (!checkEnd) {
                int xorKey = key;
                int index = pos;
                while (true) {
                    final char c = chars[index];
                    final int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 35;
                            break;
                    }
                    chars[index] = (char) (c ^ (xorKey ^ mask));
                    pos++;
                    if (key != 0) {
                        break;
                    }
                    xorKey = key;
                    index = key;
                }
                checkEnd = true;
                continue;
            }
            if (length <= pos) {
                value = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
        defaultName = value;
    }

    /**
     * Sets the three sizes to 1, 5 and 10 under the default name.
     */
    public ProfileSettings ()
    {
        this(1, 5, 10);
    }

    public ProfileSettings (final int sizeX, final int sizeY, final int sizeZ)
    {
        setName(defaultName);
        setFirst(sizeX);
        setSecond(sizeY);
        setThird(sizeZ);
    }

    /**
     * The source is read only through its interface getters, and a null source throws
     * NullPointerException at getName.
     */
    public ProfileSettings(final IntTripleAccess other) {
        super();

        setName(other.getName());
        setFirst(other.getFirst());
        setSecond(other.getSecond());
        setThird(other.getThird());
    }

    @Override public String getName () { return name; }

    @Override public void setName (final String name) { this.name = name; }

    @Override public int getFirst () { return sizeX; }

    @Override public void setFirst (final int x) { this.sizeX = x; }

    @Override public int getSecond () { return sizeY; }

    @Override public void setSecond (final int y) { this.sizeY = y; }

    @Override public int getThird () { return sizeZ; }

    @Override public void setThird (final int z) { this.sizeZ = z; }


    /**
     * The name is passed to Messages.get instead of being returned as stored.
     */
    @Override public String toString () { return Messages.get(this.name); }

    /**
     * BlurLevel constants are checked in declaration order, and the first whose three values all
     * equal these is returned. For example, (1, 5, 10) gives back such a level if one exists, and
     * this object is returned otherwise.
     */
    @Override public IntTripleAccess self()
    {for (final BlurLevel level : BlurLevel.values()) if (level.getFirst() == getFirst() && level.getSecond() == getSecond() && level.getThird() == getThird()) return level; return this; }
}
