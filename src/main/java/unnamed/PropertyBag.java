package unnamed;

import annotations2.NotNull;
import annotations2.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropertyBag
{
    @Deprecated
    protected PropertyStore data;
    
    public PropertyBag() 
    {
        this.data = new PropertyStore();
    }
    
    public PropertyBag(@Nullable final PropertyBag other) {
        if (other == null) {
            this.data = null;
        }
        else {
            this.data = new PropertyStore(other.data);
        }
    }
    
    /** The text added to the keys of the values put from now on (none: null or ""). */
    private String suffix;

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public void put(final String key, final Object value) {
        this.data.put(suffix == null ? key : key + suffix, value);
    }
    
    public void putKey(final String name) {
        this.data.remove((Object) name);
    }
    
    public void clear() {
        this.data.clear();
    }
    
    public void putAll(@Nullable final PropertyBag src) {
        if (src != null) {
            this.data.merge(src.data);
        }
    }
    
    public void putEntry(@Nullable final PropertyBag2 entry) {
        if (entry != null) {
            this.data.putAll(entry);
        }
    }
    
    @NotNull
    public String getString(final String sKey) {
        return this.get(sKey);
    }

    /** Replaces the values of this bag with those of {@code other}. */
    public void copyFrom(@Nullable final PropertyBag other) {
        this.data.clear();
        this.putAll(other);
    }

    @NotNull
    public String get(final String sKey) {
        return this.getOrDefault(sKey, "");
    }
    
    public String getOrDefault(final String sKey, final String sDefault) {
        if (sKey == null || this.data == null || !this.data.hasKey(sKey)) {
            return sDefault;
        }
        final Object value = this.data.getValue(sKey);
        return (value != null) ? value.toString() : sDefault;
    }
    
    public Set<Map.Entry<Object, Object>> entrySet() {
        return this.data.entrySet();
    }
    
    @Nullable
    public Object getObject(@Nullable final String sKey) {
        return this.data.hasKey(sKey) ? this.data.getValue(sKey) : null;
    }
    
    public boolean isEmpty() {
        return this.data.size() <= 0;
    }
    
    public void loadXml(final Element elem) {
        this.data = new PropertyStore();
        final NodeList nodes = elem.getElementsByTagName(PropertyBag.strings[4]);
        if (nodes != null && nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); ++i) {
                final Element elem2 = (Element)nodes.item(i);
                if (elem2.getFirstChild() != null) {
                    final String sValue = elem2.getFirstChild().getNodeValue();
                    if (sValue.contains(PropertyBag.strings[3])) {
                        final String[] parts = sValue.split(PropertyBag.strings[3]);
                        String sTemp = "";
                        if (parts.length > 1 && parts[1] != null) {
                            sTemp = parts[1].trim();
                        }
                        this.put(parts[0].trim(), sTemp);
                    }
                }
            }
        }
    }
    
    public Element toXml(final Document doc) {
        if (this.isEmpty()) {
            return null;
        }
        final Element parent = doc.createElement(PropertyBag.strings[8]);
        for (int i = 0; i < this.data.size(); ++i) {
            final String key = (String) this.data.keyAt(i);
            final String data = this.get(key);
            final Element node = doc.createElement(PropertyBag.strings[5]);
            node.appendChild(doc.createTextNode(key + PropertyBag.strings[9] + data));
            parent.appendChild(node);
        }
        return parent;
    }
    
    public void print(final PrintWriter pw) {
        if (this.isEmpty()) {
            return;
        }
        pw.println(PropertyBag.strings[11]);
        pw.println(this.toString());
        pw.println(PropertyBag.strings[12]);
    }
    
    @Override
    @NotNull
    public String toString() {
        return this.toMultiline();
    }
    
    @NotNull
    public String toPlainString() {
        return this.format(new StateWriter().withSeparator(PropertyBag.strings[7]));
    }
    
    @NotNull
    public String toMultiline() {
        return this.format(new StateWriter().withSeparator("\n"));
    }
    
    @NotNull
    public String format(@Nullable final StateWriter wr) {
        final List<String> out = new ArrayList<>();
        for (final Object entry : this.data.entrySet()) {
            final Map.Entry<?, ?> e = (Map.Entry<?, ?>)entry;
            out.add(this.formatEntry((String)e.getKey(), (e.getValue() != null) ? e.getValue().toString() : ""));
        }
        this.collectLines(wr, out);
        return String.join(wr.getSeparator(), out);
    }
    
    private String formatEntry(@NotNull final String key, @Nullable String value) {
        if (value == null) {
            value = "";
        }
        value = value.replace("\n", PropertyBag.strings[10]);
        return key + PropertyBag.strings[3] + value;
    }
    
    protected boolean collectLines(@NotNull final StateWriter wr, @NotNull final List<String> out) {
        final RuleManager mgr = wr.getRuleManager();
        final Accessor accessor = wr.getAccessor();
        if (mgr == null || accessor == null) {
            return false;
        }
        final List<String> pmEntries = new ArrayList<>();
        final List<String> bubbleEntries = new ArrayList<>();
        mgr.applyTo(node -> this.addEntries(accessor, pmEntries, bubbleEntries, (WrappedNode) node), accessor);
        out.add(this.formatEntry(PropertyBag.strings[6], String.join(PropertyBag.strings[10], pmEntries)));
        out.add(this.formatEntry(PropertyBag.strings[2], String.join(PropertyBag.strings[10], bubbleEntries)));
        return true;
    }
    
    private void addEntries(final Accessor accessor, final List<String> pmEntries, final List<String> bubbleEntries, final WrappedNode node) {
        this.addValues(accessor, pmEntries, RuleManager.createPmEntry(node, accessor));
        this.addValues(accessor, bubbleEntries, RuleManager.createBubbleEntry(node, accessor, ChangeMode.BUBBLE));
    }
    
    protected void addValues(final Accessor accessor, final List<String> values, final MappingEntry binding) {
        if (binding == null) {
            return;
        }
        if (binding.kind == PropertyKey3.ALL) {
            Property.all().forEach(p -> values.add(p.describe(accessor)));
            return;
        }
        values.add(binding.describe());
    }
    
    public void load(final String data) {
        this.data = new PropertyStore();
        this.parse(data);
    }
    
    public void parse(final String data) {
        if (CollectionUtil.isEmpty(data)) {
            return;
        }
        if (this.data == null) {
            this.data = new PropertyStore();
        }
        final String[] properties = data.split("\n");
        for (int i = 0; i < properties.length; ++i) {
            final String s = properties[i];
            final String temp = s.trim();
            if (temp.contains(PropertyBag.strings[3])) {
                final int pos = temp.indexOf(PropertyBag.strings[3]);
                final String sKey = temp.substring(0, pos);
                String sValue = "";
                if (temp.length() > sKey.length() + PropertyBag.strings[3].length()) {
                    sValue = temp.substring(pos + PropertyBag.strings[3].length());
                }
                this.data.put((Object) sKey, (Object) sValue.trim().replace(PropertyBag.strings[0], "\n"));
            }
        }
    }
    
    public void loadFrom(final Reader sr) throws IOException
    {
        final BufferedReader reader = new BufferedReader(sr);
        String line;
        while ((line = reader.readLine()) != null) {
            final String[] parts = line.split(PropertyBag.strings[3]);
            if (parts.length >= 2) {
                this.put(parts[0].trim(), String.join("", Arrays.copyOfRange(parts, 1, parts.length)).trim().replace(PropertyBag.strings[10], "\n"));
            }
        }
    }
    
    public void merge(final PropertyBag other) {
        this.data.putAllAttributes(other.data);
    }
    
    public void addEntry(final PropertyBag2 entry) {
        this.data.putAll(entry);
    }
    
    public Object[] values() {
        return this.data.keyArray();
    }
    
    public void reset() {
        this.data.clear();
    }
    
    public void forEach2(@NotNull final BiConsumer<Object, Object> action) {
        this.data.entries.forEach(action);
    }
    
    public static final String valueSeparatorName;
    public static final String separator;
    private static final String[] strings;

    // Decodes the string table from two encoded blocks
    static 
    {
        final String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 82;
        boolean lastBlock = false;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            key = 124;
        }
        strings = decoded;
        separator = strings[3];
        valueSeparatorName = strings[1];
    }
}
