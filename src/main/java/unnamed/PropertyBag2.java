package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Case-insensitive key/value pairs stored as strings.

public class PropertyBag2 {
  protected @TypeUseAnnotation final Map<String,String> map;
  public static final String EMPTY = "";
  public static final String SEPARATOR;
  private static final String[] STRINGS;

  // decodes the string table used below
  static {
    String[] table = new String[9];
    int count = 0;
    String packed = "";
    int length = packed.length();
    int len = '\u0002';
    int pos = -1;
    int key = 123;
    boolean second = false;
    if (packed.isEmpty()) Arrays.fill(table, ""); else while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + len).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0: mask = 107; break;
          case 1: mask = 116; break;
          case 2: mask = 31; break;
          case 3: mask = 52; break;
          case 4: mask = 11; break;
          case 5: mask = 96; break;
          default: mask = 90; break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      table[count++] = new String(chars).intern();
      pos += len;
      if (pos < length) {
        len = packed.charAt(pos);
        continue;
      }
      if (second) { break; }
      packed = "";
      length = packed.length();
      len = '\u000b';
      pos = -1;
      key = 39;
      second = true;
    }
    STRINGS = table;
    SEPARATOR = STRINGS[1];
  }

  public PropertyBag2() {
    map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }
  public PropertyBag2(PropertyBag2 source) {
    map = new TreeMap<>(source.map);
  }
  public String put(String n, String v) {
    return map.put(n, v);
  }
  public String remove(String key) {
    return map.remove(key);
  }
  public void clear() {
    map.clear();
  }
  public void putAll(@TypeUseMarker PropertyBag2 propsIn) {
    if (propsIn != null) { map.putAll(propsIn.map); }
  }
  public @TypeUseMarker String get(String key) { return map.get(key); }
  public @TypeUseAnnotation String getOrDefault(@TypeUseMarker String key) {
    return (key == null) ? EMPTY : map.getOrDefault(key, EMPTY);
  }
  public Set<Map.Entry<String,String>> entrySet() { return map.entrySet(); }
  public boolean isEmpty() { return map.isEmpty(); }
  public int size() { return map.size(); }
  
  // XML Settings                                                                                                                                                                                                                                                                                                 
  public void loadXml(Element bag) {                    
    map.clear();
    NodeList dataList = bag.getElementsByTagName(STRINGS[3]); 
    if (dataList != null && dataList.getLength() > 0) {
      for (int i = 0; i < dataList.getLength(); i++) {  
        Element data = (Element)dataList.item(i);
        if (data.getFirstChild() != null) {
          String value = data.getFirstChild().getNodeValue();
          if (value.contains(STRINGS[1])) {
            String[] s = value.split(STRINGS[1]);
            put(s[0].trim(), (s.length > 1 && s[1] != null) ? s[1].trim() : "");
          }
        }
      }  
    }            
  }
  public Element toXml(Document doc) {
    if (isEmpty()) { return null; } // nothing to save
    Element bag = doc.createElement(STRINGS[7]);
    for (Map.Entry<String,String> entry : entrySet()) {
      String key = entry.getKey();
      String let = entry.getValue();
      Element e = doc.createElement(STRINGS[8]);
      e.appendChild(doc.createTextNode(key + STRINGS[1] + let));
      bag.appendChild(e);
    }
    return bag;
  }
  @Override
  public String toString() { return join("\n"); }
  public String toText() { return join(STRINGS[4]); }         
  public String join(String sep) {
    if (isEmpty()) { return STRINGS[5]; }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String,String> entry : entrySet()) {
      String key = entry.getKey();               
      String val = entry.getValue();
      if (val == null) { val = ""; }
      if (text.length() != 0) { text.append(sep); }
      text.append(key + STRINGS[1] + val.replace("\n", STRINGS[0]));
    }
    return text.toString();
  }
  public boolean loadFromText(String text) {
    map.clear();
    return parseText(text);
  }
  public boolean parseText(String text) {
    if (CollectionUtil.isEmpty(text)) { return false; }
    String[] entries = text.split("\n");
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i].trim();
      if (entry.contains(STRINGS[2])) {
        int indEq = entry.indexOf(STRINGS[1]);
        String key = entry.substring(0, indEq);
        String val = (entry.length() > key.length() + STRINGS[1].length()) ?
        entry.substring(indEq + STRINGS[1].length()) : "";
        map.put(key, val.trim().replace(STRINGS[6], "\n"));
      }
    } 
    return true;
  }
  
  public void load(Reader in) throws IOException  {
    BufferedReader rdr = new BufferedReader(in);  
    String line;         
    while ((line = rdr.readLine()) != null) {  
      String[] kv = line.split(STRINGS[1]);
      if (kv.length >= 2) {
        String key = kv[0].trim();
        String val = String.join(EMPTY, Arrays.copyOfRange(kv, 1, kv.length));                           
        put(key, val.trim().replace(STRINGS[0], "\n"));
      }
    }
  } 
  public Set<String> keys() { return map.keySet(); } 
  /** The entries, with their values as objects. */
  public Set<Map.Entry<String,Object>> entries() { return new LinkedHashMap<String,Object>(map).entrySet(); }
  public void forEach(BiConsumer<? super String,? super String> action) {
    map.forEach(action);
  }  
}
