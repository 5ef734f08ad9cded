/*
 * Defines a named setting with a value type, optional minimum and maximum, visibility, exposure
 * and access mode, and reads or writes its value through a Settings4 accessor. Names compare
 * without regard to case in hasName, equals and hashCode, and find returns the first entry from
 * RuleManager whose name matches. The string setters parse enum names; on bad input they log,
 * return false and keep the old value. A static enabled flag, set to true at class initialization,
 * changes what readValue returns; the static initializer also fills the message table and KEY_NAME
 * and KEY_TYPE.
 */
package unnamed;

import java.util.Arrays;

import annotations2.NotNull;
import annotations2.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

public class Property implements ValueRule {
    @NotNull
    protected final String name;
    @NotNull
    protected PropertyType valueType = PropertyType.STRING;
    @Nullable
    private TextItem minValue;
    @Nullable
    private TextItem maxValue;
    @NotNull
    protected Visibility visibility = Visibility.HIDE;
    @NotNull
    protected Visibility exposure = Visibility.HIDE;
    @NotNull
    protected AccessMode access = AccessMode.READ_ONLY;
    private static boolean enabled;
    @Nullable
    private String displayName;
    @Nullable
    private String description;

    public String getName() {
        return this.name;
    }

    @Override
    public PropertyType getValueType() {
        return this.valueType;
    }

    public TextItem getMinValue() {
        return this.minValue;
    }

    @Override
    public String name() {
        return this.getName();
    }

    @Override
    public Messages getContainer() {
        // Returns the minimum value item as the container, so describe prints it before the
        // separator and formatted value.
        return this.getMinValue();
    }

    public TextItem getMaxValue() {
        return this.maxValue;
    }

    public Visibility getVisibility() {
        return this.visibility;
    }

    public Visibility getExposure() {
        return this.exposure;
    }

    /**
     * A Settings4 that reports itself read-only forces READ_ONLY; every other accessor, null
     * included, gets the stored mode, which starts as READ_ONLY.
     */
    public AccessMode accessFor(Accessor accessor) {
        if (accessor instanceof Settings4) {
            if (((Settings4) accessor).isReadOnly()) {
                return AccessMode.READ_ONLY;
            }
        }
        return this.access;
    }

    @Nullable
    public static Property find(String name) {
        return Property.all().filter((p) -> {
            return p.hasName(name);
        }).findFirst().orElse(null);
    }

    public static Stream<Property> all() {
        return RuleManager.getInstance().getEntries();
    }

    /** Whether the property has that name (case-insensitive). */
    public boolean hasName(String name) {
        return name != null && this.getName().equalsIgnoreCase(name);
    }

    public void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : getName();
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Property(@NotNull String name) {
        this.name = Objects.requireNonNull(name);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Property) {
            Property other = (Property) object;
            // Case-insensitive, so "Color" and "COLOR" are equal; hashCode upper-cases the name so
            // both hash alike, keeping hash-based collections consistent with equals.
            return this.getName().equalsIgnoreCase(other.getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getName().toUpperCase().hashCode();
    }

    /**
     * For a Settings4, only a String value is returned, and only while the static flag is enabled;
     * any other or missing value, or a disabled flag, yields the empty string. Other accessor
     * types are logged by simple class name and get null.
     */
    public Object readValue(Accessor accessor) {
        boolean enabled = isEnabled();
        if (accessor instanceof Settings4) {
            Object value = ((Settings4) accessor).getProperty(this.getName());
            if (value instanceof String && enabled) {
                return (String) value;
            }
            return "";
        } else {
            Log.LOG.warn(strings[0], accessor.getClass().getSimpleName(), this.getName());
            return null;
        }
    }


    @Override
    public boolean accepts(Accessor accessor, Object object, boolean isCreate) {
        boolean enabled = isEnabled();
        if (accessor instanceof Settings4) {
            Settings4 settings = (Settings4) accessor;
            // The early return only skips the TypedValue check, which a String can never pass, so
            // a disabled flag gives the same result.
            if (object instanceof String) {
                settings.setProperty(this.getName(), object, isCreate);
                if (enabled) {
                    return true;
                }
            }
            // The name is marked as typed before the typed value is stored with the same create
            // flag.
            if (object instanceof TypedValue) {
                TypedValue typedValue = (TypedValue) object;
                settings.markTyped(this.getName(), true);
                settings.setTypedProperty(this.getName(), typedValue, isCreate);
            }
            // Every Settings4 accessor ends with true whatever the object's type; only a
            // non-Settings4 accessor is logged and rejected.
            return true;
        } else {

            Logger logger = Log.LOG;
            String name = this.getName();
            logger.error(strings[17] + name + strings[4] + accessor.getClass().getSimpleName());
            return false;
        }
    }

    public void setMaxValue(String maxValue) {
        // No check against the minimum is made, here or in setMinValue.
        this.maxValue = new TextItem(maxValue);
    }

    public void setMinValue(String minValue) {
        this.minValue = new TextItem(minValue);
    }

    public boolean setAccess(String access) {
        try {
            // valueOf needs the exact constant name, so case matters; an unknown name keeps the
            // previous mode, while a null argument throws NullPointerException, which this catch
            // does not handle.
            this.access = AccessMode.valueOf(access);
            return true;
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.LOG.error(access + strings[5]);
            return false;
        }
    }

    public boolean setValueType(String type) {
        // A null result from CollectionUtil.toEnum is treated as an unrecognised type and leaves
        // valueType unchanged.
        PropertyType propertyType = CollectionUtil.toEnum(PropertyType.class, type);
        if (propertyType == null) {
            Log.LOG.error(type + strings[16]);
            return false;
        } else {
            this.valueType = propertyType;
            return true;
        }
    }

    public boolean setVisibility(String visibility) {
        try {
            this.visibility = Visibility.valueOf(visibility);
            return true;
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.LOG.error(visibility + strings[11]);
            return false;
        }
    }

    /**
     * Takes the enum directly and rejects only null, leaving the current visibility.
     */
    public boolean setVisibilityMode(@Nullable Visibility visibility) {
        if (visibility == null) {
            return false;
        } else {
            this.visibility = visibility;
            return true;
        }
    }

    public boolean setExposure(String exposure) {
        try {
            this.exposure = Visibility.valueOf(exposure);
            return true;
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.LOG.error(exposure + strings[6]);
            return false;
        }
    }

    public static String readString(Settings4 settings) {
        // Reads the value under a fixed key from the message table, giving null when it is absent
        // or not a String.
        return readKeyedString(settings, strings[1]);
    }

    public static String readKeyedString(Settings4 settings, String key) {
        Object object = settings.getProperty(key);
        return object instanceof String ? (String) object : null;
    }

    public String describe(Accessor accessor) {
        StringBuilder stringBuilder = new StringBuilder();
        String string = accessor.formatValue(this);

        // An empty formatted value gives an empty description rather than a bare container prefix.
        if (!string.isEmpty()) {
            stringBuilder.append(this.getContainer()).append(strings[2]).append(string);

        }

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[10] + this.getName());
        stringBuilder.append(strings[12] + this.getValueType());
        stringBuilder.append(strings[13] + this.getMinValue());
        stringBuilder.append(strings[15] + this.getMaxValue());
        stringBuilder.append(strings[3] + this.getVisibility().name());
        stringBuilder.append(strings[9] + this.getExposure().name());
        // Passing null skips the read-only check, so the stored access mode is printed.
        stringBuilder.append(strings[8] + this.accessFor((Accessor) null).name());
        return stringBuilder.toString();
    }

    public static boolean matches(AbstractTreeNode node, Matcher2 matcher) {
        // The node is read as a Settings4, so the matcher sees the readString value, which may be
        // null.
        return matcher.matches(readString(node));
    }

    public static boolean matchesAny(AbstractTreeNode node, List<Matcher2> matcherList) {
        boolean enabled = isEnabled();
        // When CollectionUtil.isEmpty reports the list empty, every node matches.
        if (CollectionUtil.isEmpty(matcherList)) {
            return true;
        } else {
            // Returns true at the first matcher accepting the node's readString value, and false
            // once the iterator is exhausted.
            Iterator<Matcher2> iterator = matcherList.iterator();

            while (enabled ? iterator.hasNext() : true) {
                if (iterator.next().matches(readString(node))) {
                    return true;
                }

                enabled = true;
            }

            return false;
        }
    }

    private static final String[] strings;

    @Override
    public AccessMode getAccess(Accessor source) {
        return this.accessFor(source);
    }

    @Override
    public Object getValue(Source source) {
        // The source is cast to Accessor, so a Source that is not an Accessor raises
        // ClassCastException here.
        return this.readValue((Accessor) source);
    }

    public static void setEnabled(boolean x) {
        enabled = x;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    static {
        // Eighteen slots cover indexes 0 to 17 read from strings in this class.
        String[] table = new String[18];
        int count = 0;
        setEnabled(true);
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u001a';
        int position = -1;
        int key = 78;
        boolean secondPart = false;

        // Decodes the obfuscated string table from two length-prefixed parts.
        if (encoded.isEmpty()) Arrays.fill(table, ""); else while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // The mask is chosen by index modulo 7 and combined with the current key before
                // the XOR.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Reached once, when the first source is exhausted; the loop then reads a second
            // source with its own length and key and ends when that runs out.
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0019';
            position = -1;
            key = 34;
            secondPart = true;
        }

        strings = table;
        // Both constants are final statics, so they must be assigned here, after the table is
        // complete.
        KEY_NAME = table[7];
        KEY_TYPE = table[14];
    }

    public static final String KEY_TYPE;
    public static final String KEY_NAME;
}
