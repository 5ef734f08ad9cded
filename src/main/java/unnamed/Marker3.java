package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;
import geometry.Vector3Double;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

public class Marker3
    {
    public static final long INDEX_DEFAULT = 1;
    public static final long INDEX_STRUCTURE_W = 2;
    public static final long INDEX_STRUCTURE_X = 3;
    public static final long INDEX_USER = 100;
    private static final String[] STRINGS = decodeStrings();
    public static final Messages DEFAULT_NAME = new Messages(STRINGS[2]);
    public static final Messages DEFAULT_DESCRIPTION = new Messages(STRINGS[9]);
    public static final Messages STRUCTURE_W_NAME = new Messages(STRINGS[6]);
    public static final Messages STRUCTURE_W_DESCRIPTION = new Messages(STRINGS[1]);
    public static final Messages STRUCTURE_X_NAME = new Messages(STRINGS[7]);
    public static final Messages STRUCTURE_X_DESCRIPTION = new Messages(STRINGS[3]);
    public static final boolean DEFAULT_FLAG = false;
    public static final Color USER_DEFINED_COLOR = Color.DARK_GRAY;
    public static final int NORMAL_WIDTH = 6;
    public static final Color NORMAL_FILL = Color.WHITE;
    public static final Color STRUCTURE_COLOR = Color.CYAN;
    public static final Composite NORMAL_COMPOSITE = AppearanceFactory.halfAlphaComposite;
    public static final int SELECTED_WIDTH = 12;
    public static final Color SELECTED_FILL = Color.WHITE;
    public static final Color SELECTED_COLOR = Color.RED;
    public static final Composite SELECTED_COMPOSITE = AppearanceFactory.fifthAlphaComposite;
    @TypeUseMarker
    private Boolean override;
    @TypeUseAnnotation
    private String note = "";
    @TypeUseAnnotation
    private String label = "";
    private MutablePoint3f position = new MutablePoint3f();
    private long index;
    private String description;
    private RecordType type;
    private boolean locked = false;
    private boolean selected;
    private boolean hidden;

    private static String[] decodeStrings()
        {
        String[] strings = new String[10];
        int count = decodeChunks(strings, 0, "", '\u0006', 118);
        decodeChunks(strings, count, "", '\u0007', 56);
        return strings;
        }

    // Every chunk of the packed text is followed by the length of the next chunk
    private static int decodeChunks(String[] strings, int count, String packed, int chunkLength, int seed)
        {
        int length = packed.length();
        int pos = 0;
        if (packed.isEmpty()) { Arrays.fill(strings, count, strings.length, ""); return count; }
        while (true)
            {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do
                {
                chars[i] = (char) (chars[i] ^ (seed ^ mask(i)));
                i++;
                }
            while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length)
                return count;
            chunkLength = packed.charAt(pos);
            pos++;
            }
        }

    private static int mask(int i)
        {
        switch (i % 7)
            {
            case 0:
                return 126;
            case 1:
                return 106;
            case 2:
                return 28;
            case 3:
                return 7;
            case 4:
                return 59;
            case 5:
                return 93;
            default:
                return 31;
            }
        }

    public boolean isSelected()
        {
        return selected;
        }

    public void setSelected(boolean selected)
        {
        this.selected = selected;
        }

    public boolean isHidden()
        {
        return hidden;
        }

    public void setHidden(boolean hidden)
        {
        this.hidden = hidden;
        }

    public boolean isLocked()
        {
        return locked;
        }

    public void setLocked(boolean locked)
        {
        this.locked = locked;
        }
    
    public boolean isUserDefined()
        {
        if (this.type == RecordType.USER_DEFINED)
            return true;
        else
            return false;
        }
    
    public MutablePoint3f getPosition()
        {
        return this.position;
        }
    
    public void setPosition(float x, float y, float z)
        {
        this.position.set(x, y, z);
        }

    public void setPosition(double x, double y, double z)
        {
        this.position.set((float) x, (float) y, (float) z);
        }

    public void setPosition(Tuple3Base point)
        {
        if (point != null)
            {
            this.position.set(point.getXFloat(), point.getYFloat(), point.getZFloat());
            }
        }

    public MutablePoint3f getPositionFor(@TypeUseMarker Transformable transformable)
        {
        return this.getPositionFor(transformable != null ? transformable.getTransform() : null);
        }

    public MutablePoint3f getPositionFor(@TypeUseMarker Matrix4 matrix)
        {
        MutablePoint3f v = new MutablePoint3f(this.getPosition());
        if (!this.hidden && matrix != null)
            {
            matrix.transform(v);
            return v;
            }
        else
            {
            return v;
            }
        }

    public MutablePoint3f getInversePositionFor(@TypeUseMarker Transformable transformable)
        {
        return this.getInversePositionFor(transformable != null ? transformable.getInverseTransform() : null);
        }

    public MutablePoint3f getInversePositionFor(@TypeUseMarker Matrix4 matrix)
        {
        MutablePoint3f v = new MutablePoint3f(this.getPosition());
        if (this.hidden && matrix != null)
            {
            matrix.transform(v);
            return v;
            }
        else
            {
            return v;
            }
        }

    static public String nameForIndex(long index)
        {
        if (index == INDEX_DEFAULT)
            return DEFAULT_NAME.toString();
        else if (index == INDEX_STRUCTURE_W)
            return STRUCTURE_W_NAME.toString();
        else if (index == INDEX_STRUCTURE_X)
            return STRUCTURE_X_NAME.toString();
        else
            return null;
        }

    public Marker3()
        {
        this(RecordType.USER_DEFINED, "", INDEX_USER, 0, 0, 0, DEFAULT_FLAG, "", false);
        }

    public Marker3(
            RecordType type,
            String label,
            long index,
            double x,
            double y,
            double z,
            boolean override,
            String description,
            boolean locked)
        {
        this.label = label;
        this.index = index;
        this.override = DEFAULT_FLAG;
        this.description = description;
        this.locked = locked;
        this.type = type;
        this.hidden = override;
        this.setPosition((float) x, (float) y, (float) z);
        }

    public static Marker3 createDefault()
        {
        return new Marker3(
                RecordType.DEFAULT,
                DEFAULT_NAME.toString(),
                INDEX_DEFAULT,
                0,
                0,
                0,
                false,
                DEFAULT_DESCRIPTION.toString(),
                true);
        }

    public static Marker3 structureFrom(MutablePoint3d center)
        {
        return new Marker3(RecordType.STRUCTURE, STRUCTURE_W_NAME.toString(), INDEX_STRUCTURE_W, center.x, center.y, center.z, false, STRUCTURE_W_DESCRIPTION.toString(), true);
        }

    public static Marker3 structureFrom(MutablePoint3f center)
        {
        return new Marker3(RecordType.STRUCTURE, STRUCTURE_X_NAME.toString(), INDEX_STRUCTURE_X, center.x, center.y, center.z, false, STRUCTURE_X_DESCRIPTION.toString(), true);
        }

    public Marker3(@TypeUseAnnotation Marker3 other)
        {
        this.copyFrom(other);
        }

    public Marker3 scaledCopy(double sx, double sy, double sz)
        {
        Marker3 copy = new Marker3(this);
        copy.setPosition(this.position.x * sx, this.position.y * sy, this.position.z * sz);
        copy.setPosition((float) sx * this.position.x, (float) sy * this.position.y, (float) sz * this.position.z);
        return copy;
        }

    @Override
    public String toString()
        {
        return this.getLabel();
        }

    public String serialize()
        {
        String str = (this.label != null ? this.label : "")
                + ""
                + this.index
                + ""
                + this.position.x
                + ""
                + this.position.y
                + ""
                + this.position.z
                + ""
                + (this.description != null ? this.description : "");
        if (this.selected)
            str = str + STRINGS[4];
        if (this.hidden)
            str = str + STRINGS[8];
        return str;
        }

    public static Marker3 parse(String data)
        {
        Marker3 marker = new Marker3();
        marker.loadFrom(data);
        return marker;
        }

    private void loadFrom(String data)
        {
        String[] parts = data.split("");
        int pos = 0;
        this.label = parts[pos++];
        int[] buffer = Binding.getBuffer();
        this.index = Long.parseLong(parts[pos++]);
        this.position.x = Float.parseFloat(parts[pos++]);
        this.position.y = Float.parseFloat(parts[pos++]);
        this.position.z = Float.parseFloat(parts[pos++]);
        if (pos >= parts.length)
            {
            return;
            }
        this.description = parts[pos++];
        boolean checkBounds = buffer == null;
        while (true)
            {
            if (checkBounds && pos >= parts.length)
                {
                return;
                }
            checkBounds = true;
            String flag = parts[pos++];
            if (STRINGS[0].equals(flag))
                {
                this.selected = true;
                if (buffer == null)
                    {
                    continue;
                    }
                }
            if (STRINGS[5].equals(flag))
                {
                this.hidden = true;
                }
            }
        }

    public long getIndex()
        {
        return this.index;
        }

    public void setIndex(long index)
        {
        this.index = index;
        }

    public String getLabel()
        {
        return this.label;
        }

    public void setLabel(String label)
        {
        this.label = label;
        }

    public RecordType getType()
        {
        return this.type;
        }
    
    public void setType(RecordType type)
        {
        this.type = type;
        }

    public double getX()
        {
        return this.position.x;
        }

    public void setX(double value)
        {
        this.position.x = (float) value;
        }

    public double getY()
        {
        return this.position.y;
        }

    public void setY(double value)
        {
        this.position.y = (float) value;
        }

    public double getZ()
        {
        return this.position.z;
        }

    public void setZ(double value)
        {
        this.position.z = (float) value;
        }

    public String getDescription()
        {
        return this.description;
        }

    public void setDescription(String description)
        {
        this.description = description;
        }

    public Boolean getOverride()
        {
        return this.override;
        }

    public void setOverride(Boolean override)
        {
        this.override = override;
        }

    public boolean isDefault()
        {
        if (this.type == RecordType.DEFAULT)
            return true;
        else
            return false;
        }

    public void copyFrom(Marker3 other)
        {
        this.label = other.label;
        this.index = other.index;
        this.type = other.type;
        this.override = other.override;
        this.description = other.description;
        this.locked = other.locked;
        this.selected = other.selected;
        this.hidden = other.hidden;
        this.setPosition(other.position);
        }

    public Marker3 copy()
        {
        return new Marker3(this);
        }

    public boolean isSameAs(@TypeUseAnnotation Marker3 other)
        {
        if (this.index != other.index)
            return false;
        if (this.type != other.type)
            return false;
        if (this.override != other.override)
            return false;
        if (!CollectionUtil.equalStrings(this.label, other.label, false))
            return false;
        if (!CollectionUtil.equalStrings(this.description, other.description, false))
            return false;
        if (this.locked != other.locked)
            return false;
        if (this.selected != other.selected)
            return false;
        if (this.hidden != other.hidden)
            return false;
        if (this.hidden != other.hidden)
            return false;
        if (!this.position.epsilonEquals2(other.position))
            return false;
        return true;
        }

    public void paint(@TypeUseAnnotation Graphics2D g2, @TypeUseAnnotation GameHost context, @TypeUseMarker Transformable transformable, Context3 indicator, boolean absolute)
        {
        MutablePoint3f v = this.getPositionFor(transformable);
        if (v == null)
            {
            return;
            }
        Marker3.paint(g2, context, v, indicator, absolute, this.getType());
        }

    public void paintInBounds(@TypeUseAnnotation Graphics2D g2, @TypeUseAnnotation GameHost context, @TypeUseAnnotation MutablePoint3d bounds, @TypeUseAnnotation Vector3Double compression, @TypeUseMarker Transformable transformable, Context3 indicator, boolean absolute)
        {
        MutablePoint3f v = this.getPositionFor(transformable);
        if (v == null)
            {
            return;
            }
        Marker3.paintWithBounds(g2, context, bounds, compression, v, indicator, absolute, this.getType());
        }
    
    public static void paint(@TypeUseAnnotation Graphics2D g2, @TypeUseAnnotation GameHost context, @TypeUseAnnotation MutablePoint3f v, Context3 inidactor, boolean selected, RecordType type)
        {
        if (g2 == null)
            return;
        Vector3Double compression = new Vector3Double();
        MutablePoint3d bounds = new MutablePoint3d();
        context.computeView(compression, bounds, new Vector3Double(), null);
        Marker3.paintWithBounds(g2, context, bounds, compression, v, inidactor, selected, type);
        }

    public static void paintWithBounds(
            @TypeUseAnnotation Graphics2D g2,
            @TypeUseAnnotation GameHost context,
            @TypeUseAnnotation MutablePoint3d bounds,
            @TypeUseAnnotation Vector3Double compression,
            @TypeUseAnnotation MutablePoint3f v,
            Context3 inidactor,
            boolean selected,
            RecordType type)
        {
        int[] array = Binding.getBuffer();
        Color c;
        if (selected)
            {
            c = SELECTED_COLOR;
            if (array != null)
                {
                c = STRUCTURE_COLOR;
                }
            }
        else if (type == RecordType.USER_DEFINED)
            {
            c = USER_DEFINED_COLOR;
            if (array != null)
                {
                c = STRUCTURE_COLOR;
                }
            }
        else
            {
            c = STRUCTURE_COLOR;
            }
        MutablePoint3d scaled = Context3.toScreenPoint(v, inidactor);
        if (!Painter.isInView(scaled, bounds, compression))
            {
            return;
            }
        Painter.drawMarker(
                scaled,
                selected ? SELECTED_WIDTH : NORMAL_WIDTH,
                context,
                g2,
                selected ? SELECTED_FILL : NORMAL_FILL,
                c,
                true,
                true,
                selected ? SELECTED_COMPOSITE : NORMAL_COMPOSITE);
        }
    }
