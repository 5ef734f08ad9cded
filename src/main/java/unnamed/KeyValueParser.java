package unnamed;

import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.List;

//====> KeyValueParser

// string array parsing methods for "key: value" pairs

public class KeyValueParser {
  public static List<String> valuesFor(String[] kvPairs, String key) {
    List<String> al = new ArrayList<>();
    String[] s; 
    for (int i = 0; i < kvPairs.length; i++) {
       String[] kvArray = kvPairs[i].replace("\t","").trim().split(",");
       boolean kExists = false;
       int p = 0;
       while (p < kvArray.length ) {
          s = kvArray[p].trim().split(":");
          if (s.length >= 2) {
             String k = s[0].trim();
             String v = s[1];
             if (s.length > 2) {
                for (int j = 2; j < s.length; j++) {   // values may themselves contain ':'
                   v += ":" + s[j];
                }
             }
             v = v.trim();
             if (k.equals(key)) {
                al.add(v.trim());
                kExists = true;  
                break;
             }
          }
          if (!kExists) { p++; }
       }
       if (!kExists) { al.add(null); }
    }
    return al;
  }
  
  public static String[] valueArray(String[] kvPairs, String key) {   
    List<String> list = valuesFor(kvPairs, key);
    String[] aa = new String[list.size()];
    int count = 0;
    for (String e : list) {
      aa[count] = e;
      ++count;
    }
    return aa;
  }
  
  public static ArrayList<PropertyBag> parseRecords(@TypeUseMarker String[] v) {
    if (v == null) { return null; }
    ArrayList<PropertyBag> list = new ArrayList<>();
    PropertyBag pb;
    for (int i = 0; i < v.length; i++) {
       pb = null; 
       String[] lines = v[i].replace("\t", "").trim().split(",");        
       for (int j = 0; j < lines.length; j++) {
          String[] arr = lines[j].trim().split(":");
          if (arr.length == 2) {
             if (pb == null) {
                pb = new PropertyBag();
                list.add(pb);
             }
             pb.put(arr[0].trim(), (Object) arr[1].trim()); 
          }
       }
    }
    return list;
  }
}
//<==== KeyValueParser
