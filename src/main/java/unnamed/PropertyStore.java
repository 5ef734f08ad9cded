package unnamed;

import java.util.Arrays;

import annotations2.TypeUseMarker;
import geometry.Color3Float;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * A collection of values by key.
 */
@Deprecated
public class PropertyStore {
    protected LinkedHashMap<Object, Object> entries = new LinkedHashMap<>();
    protected LinkedHashMap<Object, Object> attributes = new LinkedHashMap<>();

    public Collection<Object> values() {
    	return entries.values();
    }

    public int size() {
    	return entries.size();
    }

    public Object keyAt(int i) {
    	
    	if (size() > 1000) Log.warn(strings[27] + size() + strings[6]);
		int i2 = 0;
		for (Entry<Object, Object> entry : entries.entrySet()) {
			if (i2 == i) {
				return entry.getKey();
			}
			i2++;
		}

		return null;
	}

    /** The entries, typed as the caller knows them to be. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <K, V> Set<Entry<K, V>> entrySet() {
    	return (Set) entries.entrySet();
    }

    public Set<Entry<Object, Object>> attributeEntrySet() {
    	return attributes.entrySet();
    }

    public Object[] keyArray() {
        Set<Object> coll = entries.keySet();
        
        Object[] array = new Object[coll.size()];
        int i = 0;
        for (Object o : coll) {
        	array[i++] = o;
        }
        
        return array;
    }

    public PropertyStore() {

    }

    public PropertyStore(String s) {
        this(s, null);
    }

    public PropertyStore(String s, String numberSentryExtension) {
        parseWithSuffix(s, numberSentryExtension);
    }

    public PropertyStore(PropertyStore i) {
        merge(i);
    }

    public void put(Object key, Object value) {
    	try {
    		if (key == null) {
    			if (Log.LOG == null)
    				System.out.println(strings[11]);
    			else {
    				Log.LOG.error(strings[28]);
    				StackTraceElement[] l = new Throwable().getStackTrace();
    				Log.LOG.error(strings[4] + l[1].toString());
    			}
    		} 
    		
    		entries.put(key, value);
    	} catch (Exception e) {

    		Log.LOG.error(strings[5] + key.toString());
    	}
    }

    public void putWithAttribute(Object key, Object value, Object attribute) {
        try {
            put(key, value);
            attributes.put(key, attribute);
        } catch (Exception e) {
            Log.LOG.error(strings[26] + key.toString());
        }
    }

    public void putAttribute(Object key, Object attribute) {
        try {
            attributes.put(key, attribute);
        } catch (Exception e) {
            Log.LOG.error(strings[23] + key.toString());
        }
    }

    public void remove(Object key) {
        entries.remove(key);
    }

    public void clear() {
    	entries.clear();
        attributes.clear();
    }

    public void merge(PropertyStore i) {
        if (i == null)
            return;

        for (Entry<Object, Object> entry : i.entries.entrySet()) {
            entries.put(entry.getKey(), entry.getValue());
        }

        for (Entry<Object, Object> entry : i.attributes.entrySet()) {
            Object k = entry.getKey();
            Object v = entry.getValue();
            attributes.put(k, v);
        }
    }

    public void putAll(@TypeUseMarker PropertyBag2 il) {
        if (il == null)
            return;

        for (Entry<String, String> entry : il.entrySet()) {
            entries.put(entry.getKey(), entry.getValue());
        }
    }

    @TypeUseMarker
    public Object getValue(Object key) {
        return entries.get(key);
    }

    public boolean containsValue(Object key) {
        return entries.containsValue(key);
    }

    public Object getOrDefault(Object key, Object defaultObj, boolean logError) {
        Object o = entries.get(key);

        if (o == null && logError) {
            Log.LOG.error(strings[16] + key + "");
            return defaultObj;
        } else return o;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    @TypeUseMarker
    public boolean hasKey(@TypeUseMarker Object key) {
        return entries.containsKey(key);
    }

    public void clearValues() {
        for (Object key : entries.keySet()) {
            entries.put(key, null);
        }
        for (Object key : attributes.keySet()) {
            attributes.put(key, null);
        }
    }

    public void loadXml(URL path) {
		Document doc = null;
        
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
        	// non-jar loading method
			File xmlFile = Paths.get(path.toURI()).toFile();
        	
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
            doc = builder.parse(xmlFile);
        } catch (Exception e) {
        	Log.LOG.debug(Log.describe(e));
        }

        if (doc == null)
            return;

        // normalize text representation
        doc.getDocumentElement().normalize();

        Element eRoot = doc.getDocumentElement();
    	try {
            NodeList nList = eRoot.getElementsByTagName(strings[8]);
            if (nList == null || nList.getLength() <= 0)
                return;

            for (int i = 0; i < nList.getLength(); i++) {

                Element e = (Element) nList.item(i);

                String cId = "";
                String cType = "";
                String cValue = "";

                // simple getAttribute or getText:
                if (e.hasAttribute(strings[30])) {
                    if (e.hasAttribute(strings[21]) && e.hasAttribute(strings[12])) {
                        cId = XmlUtil.getAttribute(e, strings[18]);
                        cType = XmlUtil.getAttribute(e, strings[1]);
                        cValue = XmlUtil.getAttribute(e, strings[19]);
                    } else {

                        cId = XmlUtil.getText(e, strings[18]).trim();
                        cType = XmlUtil.getText(e, strings[1]).trim();
                        cValue = XmlUtil.getText(e, strings[19]).trim();
                    }
                } else {
                    cId = XmlUtil.getText(e, strings[18]).trim();
                    cType = XmlUtil.getText(e, strings[1]).trim();
                    cValue = XmlUtil.getText(e, strings[19]).trim();
                }

                // go into value trim String and split values:
                ArrayList<String> valueList = new ArrayList<>();
                int count = 0; // array count of value
                if (cValue.contains(" ") && !cType.equals(strings[24])) {
                    cValue = cValue.replace("\t", " ").trim();
                    String[] valueArray = cValue.split(" ");
                    for (int i2 = 0; i2 < valueArray.length; i2++) {
                        if (!(valueArray[i2].equals("")))
                            valueList.add(valueArray[i2].trim());
                    }
                    count = valueList.size();
                } else {
                    count = 1;
                    valueList.add(cValue);
                }


                // found type cases:
                if (cType.equals(strings[15])) {
                    if (count == 1) {
                        this.putWithAttribute(cId, Integer.parseInt(cValue), cType);
                    } else {
                        int[] casted = new int[count];
                        int ank = 0;
                        for (String s : valueList) {
                            casted[ank] = Integer.parseInt(s);
                            ank++;
                        }
                        this.putWithAttribute(cId, casted, cType);
                    }
                } else if (cType.equals(strings[20])) {
                    if (count == 1) {
                        this.putWithAttribute(cId, Double.parseDouble(cValue), cType);
                    } else {
                        double[] casted = new double[count];
                        int ank = 0;
                        for (String s : valueList) {
                            casted[ank] = Double.parseDouble(s);
                            ank++;
                        }
                        this.putWithAttribute(cId, casted, cType);
                    }
                } else if (cType.equals(strings[29])) {
                    if (count == 1) {
                        this.putWithAttribute(cId, Boolean.valueOf(!(cValue.equals("") || cValue.equalsIgnoreCase(strings[22]))), cType);
                    } else {
                        boolean[] casted = new boolean[count];
                        int ank = 0;
                        for (String s : valueList) {
                            if (s.equals(""))
                                casted[ank] = false;
                            else
                                casted[ank] = true;
                            ank++;
                        }
                        this.putWithAttribute(cId, casted, cType);
                    }
                } else if (cType.equals(strings[0])) {
                    if (count == 1) {
                        int intColor = Integer.parseInt(cValue);
                        this.putWithAttribute(cId, new Color(intColor, intColor, intColor), cType);
                    } else {
                        int[] rgb = new int[count];
                        int ank = 0;
                        for (String s : valueList) {
                            rgb[ank] = Integer.parseInt(s);
                            ank++;
                        }
                        this.putWithAttribute(cId, new Color(rgb[0], rgb[1], rgb[2]), cType);
                    }
                } else if (cType.equals(strings[9])) {
                    if (count == 1) {
                        double doubleColor = Double.parseDouble(cValue) / 255f;
                        this.putWithAttribute(cId, new Color3Float((float) doubleColor, (float) doubleColor, (float) doubleColor), cType);
                    } else {
                        double[] rgb = new double[count];
                        int ank = 0;
                        for (String s : valueList) {
                            rgb[ank] = Double.parseDouble(s);
                            ank++;
                        }
                        this.putWithAttribute(cId, new Color3Float((float) (rgb[0] / 255f), (float) (rgb[1] / 255f), (float) (rgb[2] / 255f)), cType);
                    }
                } else {
                    this.putWithAttribute(cId, cValue, cType);
                }


            }
        } catch (Exception e) {
            Log.LOG.error(strings[10] + e.getMessage());
        }
    }

    // decodes the string table
    static {
        String[] decoded = new String[31];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0007';
        int position = -1;
        setToken(new int[5]);

        if (encoded.isEmpty()) { Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 100;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int salt;
                    switch (j % 7) {
                        case 0:
                            salt = 65;
                            break;
                        case 1:
                            salt = 84;
                            break;
                        case 2:
                            salt = 21;
                            break;
                        case 3:
                            salt = 16;
                            break;
                        case 4:
                            salt = 87;
                            break;
                        case 5:
                            salt = 100;
                            break;
                        default:
                            salt = 111;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ salt));
                    j++;
                } while (j < chars.length);

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0004';
                        position = -1;
                        break;
                }
                key = 44;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
    

    /** Reads the entries of a text of key-value pairs (see {@link #parse2}). */
    public void parseEntries(String s) {
        parse2(s);
    }

    public void parse2(String s) {
        parseWithSuffix(s, null);
    }

    public void parseWithSuffix(String s, String numberSentryExtension) {
        if (s == null)
            return;

        s = s.replace("\n", " ").replace("\t", "");
        s = s.replace("\n", " ").replace("\t", "");
        String[] pairs = s.split("");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            String[] p = pair.split("");
            if (p.length < 2)
                continue;
            put(p[0].trim() + (numberSentryExtension != null ? numberSentryExtension : ""), p[1].trim());
        }
    }

    public boolean getBoolean(Object key, boolean defaultValue) {
        boolean b = defaultValue;
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String)
                b = Boolean.parseBoolean((String) value);
            if (value instanceof Boolean)
                b = (boolean) value;
        }
        return b;
    }

    private static int[] token;
    

    private static final String[] strings;
    

    public int getInt(Object key, int defaultValue) {
        int i = defaultValue;
        
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String) {
                Number x = TokenizerFactory.parseNumber((String) value, Double.NaN);
                if(x.intValue()==x.doubleValue()) { //isInt()
                    i = x.intValue();
                }else{
                    Log.LOG.warn(CollectionUtil.format(strings[2], key, value));
                }
            }
            if (value instanceof Number)
                i = ((Number) value).intValue();
        }
        return i;
    }

    public float getFloat(Object key, float defaultValue) {
        float f = defaultValue;
        
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String) {
                Number x = TokenizerFactory.parseNumber((String) value, Double.NaN);
                if(!Double.isNaN(x.doubleValue())){
                    f = x.floatValue();
                }else{
                    Log.LOG.warn(CollectionUtil.format(strings[7], key, value));
                }
            }
            if (value instanceof Number)
                f = ((Number) value).floatValue();
        }

        return f;
    }

    public long getLong(Object key, long defaultValue) {
        
        long j = defaultValue;
        
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String) {
                Number x = TokenizerFactory.parseNumber((String) value, Double.NaN);
                if(x.longValue()==x.doubleValue()) { //isInt()
                    j = x.longValue();
                }else{
                    Log.LOG.warn(CollectionUtil.format(strings[25], key, value));
                }
            }
            if (value instanceof Number)
                j = ((Number) value).longValue();
        }
        return j;
    }
    

    public double getDouble(Object key, double defaultValue) {
        
        double d = defaultValue;
        
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String) {
                Number x = TokenizerFactory.parseNumber((String) value, Double.NaN);
                if(!Double.isNaN(x.doubleValue())) {
                    d = x.doubleValue();
                }else{
                    Log.LOG.warn(CollectionUtil.format(strings[13], key, value));
                }
            }
            if (value instanceof Number)
                d = ((Number) value).doubleValue();
        }
        return d;
    }

    public String getStringOr(Object key, String defaultValue) {
        String s = defaultValue;
        if (hasKey(key)) {
            Object value = getValue(key);
            if (value instanceof String) {
                s= (String) value;
            }
        }
        return s;
    }

    public String getString(Object key) {
        return getStringOr(key, "");
    }

    public <T> List<T> getList(Object key, T type) {
        return (List<T>) getListOf(key, type.getClass());
    }

    public <T> List<T> getListOf(Object key, Class<T> type) {
        Object value = getOrDefault(key, null, false);
        if (value instanceof List) {
            List list = (List) value;
            if (list.isEmpty()) {
                return list;
            }
            Object item = list.get(0);
            if (type.isInstance(item)) {
                return (List<T>) value;
            }
        }
        return null;
    }

    public <T> T getTyped(Object key, Class<T> type) {
        return getTypedOr(key, type, null);
    }
    
    public <T> T getTypedOr(Object key, Class<T> type, T defaultObj) {
        Object value = getOrDefault(key, null, false);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return defaultObj;
    }

    public Object get(Object key) {
        return getValue(key);
    }

    public Object getProperty(Object key) {
        return getValue(key);
    }

    public Object lookup(Object key) {
        return getValue(key);
    }

    public double get(Object key, double defaultValue) {
        return getDouble(key, defaultValue);
    }

    public int get(Object key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public boolean get(Object key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public String getString(Object key, String defaultValue) {
        return getStringOr(key, defaultValue);
    }

    public void putValue(Object key, Object value) {
        put(key, value);
    }

    public boolean containsKey(Object key) {
        return hasKey(key);
    }

    public int getCount() {
        return size();
    }

    public Object getKey(int i) {
        return keyAt(i);
    }

    /** The keys, sorted. */
    public List<String> keys() {
        return sortedKeys();
    }

    public List<String> sortedKeys() {
        List<Object> keys = new ArrayList<>(entries.keySet());
        List<String> s = CollectionUtil.castList(keys, String.class);

        if (s == null) {
            s = new ArrayList<>(keys.size());
            for (Object key : keys) {
                s.add(String.valueOf(key));
            }
        }

        Collections.sort(s);

        return s;
    }

    public Map<String, String> toStringMap() {
        Map<String, String> map = new HashMap<>();
        for (Entry<Object, Object> entry : entrySet()) {
            if (entry.getKey() instanceof String
                    && entry.getValue() instanceof String) {
                map.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return map;
    }

    public PropertyBag toConfig() {
        PropertyBag config = new PropertyBag ();
        for (Entry<Object, Object> entry : entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String) {
                config.put((String) key, value);
            }
        }
        return config;
    }

	public void putAllAttributes(PropertyStore i) {
		entries.putAll(i.entries);
	}

    public static void setToken(int[] token) {
        PropertyStore.token = token;
    }

    public static int[] getToken() {
        return token;
    }

}
