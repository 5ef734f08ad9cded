package unnamed;

import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that parse text into string lists and {@link PropertyStore} structures.
 */
public class StringTables {
    
    public static final String KEY_ONE, KEY_TWO, KEY_THREE;
    
    private static final String[] STRINGS;
    
    /* decodes the string table: two encoded sources, each split into length-prefixed chunks
     * and xor-ed with a rotating mask (key 72 for the first source, 49 for the second) */
    static {
        final String[] strings = new String[26];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int xorKey = 72;
        boolean secondTable = false;
        
        if (encoded.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 49;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            
            strings[count++] = new String(chars).intern();
            
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            
            if (secondTable) {
                break;
            }
            
            encoded = "";
            length = "".length();
            chunkLength = '\u0005';
            position = -1;
            xorKey = 49;
            secondTable = true;
        }
        
        STRINGS = strings;
        
        KEY_TWO = STRINGS[0x08];
        KEY_ONE = STRINGS[0x01];
        KEY_THREE = STRINGS[0x14];
    }
    
    /**
     * constructor - no instances should be created from this class, it serves for utility methods, which all are static
     */
    private StringTables() {
    	
    }
    
    /**
     * parses the type entries of the provided lines
     *
     * @param nodeArr
     * the lines to parse
     * 
     * @return
     * the list of parsed types
     */
    public static List<String> parseTypes(final @TypeUseMarker String[] nodeArr) {
        
        final String string = DraggableTreeTable.getCurrentName();
        
        if (nodeArr == null) {
            return null;
        }
        
        final List<String> typeList = new ArrayList<String>(); 
        
        /* without a current name the first pass runs before the bound check */
        for (int num = 0; num < nodeArr.length || (num == 0 && string == null); num++) {
            
            String nodeString = nodeArr[num];
            
            final String[] headerAndCodeArray = nodeString.replace("\t", "").trim().split("");
            
            for (int index = 0; index < headerAndCodeArray.length || (index == 0 && string == null); index++) {
                
                final String string2 = headerAndCodeArray[index];
                
                final String[] split2 = string2.trim().split("");
                
                if (split2.length >= 2) {
                    final String nodeName = split2[0].trim();
                    String code = split2[1];
                    if (split2.length > 2) {
                        for (int index2 = 2; index2 < split2.length; index2++) {
                            String string4 = split2[index2];
                            code += "" + string4;
                        }
                    }
                    
                    code = code.trim();
                    
                    if (STRINGS[0x02].equals(nodeName)) {
                        
                        final String messageCode = STRINGS[0x19] + code;
                        
                        if (Messages.hasKey(messageCode)) {
                            typeList.add((new Messages(messageCode).toString()));
                            if (string == null) {
                                typeList.add(code);
                            }
                        } else {
                            typeList.add(code);
                        }
                    }
                }
            }
        }
        
        return typeList;
    }
    
    /**
     * parses the name entries of the provided lines
     *
     * @param nodeArr
     * the lines to parse
     * 
     * @return
     * the names parsed from the provided lines
     */
    public static List<String> parseNames(final @TypeUseMarker String[] nodeArr) {
        
        final String string = DraggableTreeTable.getCurrentName();
        
        if (nodeArr == null) {
            return null;
        }
        
        final List<String> stringList = new ArrayList<String>(); 
        
        /* without a current name the first pass runs before the bound check */
        for (int i2 = 0; i2 < nodeArr.length || (i2 == 0 && string == null); i2++) {
            
            String string2 = nodeArr[i2];
            final String[] myArray = string2.replace("\t", "").trim().split("");
            
            for (int i3 = 0; i3 < myArray.length || (i3 == 0 && string == null); i3++) {
                final String s2 = myArray[i3];
                
                final String[] array = s2.trim().split("");
                if (array.length >= 2) {
                    final String key = array[0x0].trim();
                    final StringBuilder sb = new StringBuilder();
                    sb.append(array[0x1]);
                    if (array.length > 2) {
                        for (int i4 = 0x2; i4 < array.length; ++i4) {
                            sb.append("" + array[i4]);
                        }
                    }
                    
                    final String string3 = sb.toString().trim();
                    
                    if (STRINGS[0x11].equals(key)) {
                        stringList.add(string3);
                    }
                }
            }
        }
        
        return stringList;
    }
    
    /**
     * @param nstrings
     * the lines to parse
     * 
     * @return
     * the trimmed names parsed from the provided lines
     */
    public static String[] toNameArray(final @TypeUseMarker String[] nstrings) {
        
        final String string = DraggableTreeTable.getCurrentName();
        
        if (nstrings == null) {
            return null;
        }

        final List<String> list = parseNames(nstrings);
        final String[] array = new String[list.size()];
        
        int index = 0;
        final Iterator<String> iterator = list.iterator();
        
        /* without a current name the first element is read before hasNext() is checked */
        while ((index == 0 && string == null) || iterator.hasNext()) {
            array[index] = iterator.next().trim();
            index++;
        }
        
        return array;
    }

    /**
     * @param nstrings
     * the lines to parse
     * 
     * @return
     * the trimmed types parsed from the provided lines
     */
    public static String[] toTypeArray(final @TypeUseMarker String[] nstrings) {
        
        final String string = DraggableTreeTable.getCurrentName();
        
        if (nstrings == null) {
            return null;
        }

        final List<String> list = parseTypes(nstrings);
        final String[] array = new String[list.size()];
        
        int index = 0;
        final Iterator<String> iterator = list.iterator();
        
        /* without a current name the first element is read before hasNext() is checked */
        while ((index == 0 && string == null) || iterator.hasNext()) {
            array[index] = iterator.next().trim();
            index++;
        }
        
        return array;
    }

    /**
     * parses name / integer value pairs from the provided lines
     *
     * @param data
     * the lines to parse
     * 
     * @return
     * the parsed values, keyed by name
     */
    public static PropertyStore parseConfig(final @TypeUseMarker String[] data) {
        
        final String selection = DraggableTreeTable.getCurrentName();
        
        if (data == null) {
            return null;
        }
        
        PropertyStore result = new PropertyStore(); 
        
        /* without a current name the first pass runs before the bound check */
        for (int i = 0; i < data.length || (i == 0 && selection == null); ++i) {
            
            final String[] myArray = data[i].replace("\t", "").trim().split("");
            
            String name = null;
            
            for (int i2 = 0; i2 < myArray.length; ++i2) {
                final String[] myArray2 = myArray[i2].trim().split(STRINGS[0x0d]);
                
                if (myArray2.length == 0x2) {
                    
                    final String mod = myArray2[0].trim();
                    final String val = myArray2[1].trim();
                    
                    switch (mod.hashCode()) {
                    case 97427706:
                        if (!mod.equals(STRINGS[0x00])) {
                            continue;
                        }
                        name = val;
                        if (selection != null) {
                            continue;
                        }
                        break;
                    case 113126854:
                        if (!mod.equals(STRINGS[0x18])) {
                            continue;
                        }
                        break;
                    default:
                        continue;
                    }
                    
                    result.put(name, Integer.valueOf(Integer.parseInt(val)));
                }
            }
        }
        
        return result;
    }
    
    /**
     * parses name / text value pairs from the provided lines
     *
     * @param data
     * the lines to parse
     * 
     * @return
     * the parsed values, keyed by name
     */
    public static PropertyStore parseMap(final @TypeUseMarker String[] data) {
        
        final String selection = DraggableTreeTable.getCurrentName();
        
        if (data == null) {
            return null;
        }
        
        PropertyStore props = new PropertyStore();
        
        /* without a current name the first pass runs before the bound check */
        for (int i = 0; i < data.length || (i == 0 && selection == null); ++i) {
            
            final String[] split = data[i].replace("\t", "").trim().split("");
            
            String name = null;
            
            for (int ld = 0; ld < split.length; ++ld) {
                final String[] text = split[ld].trim().split("");
                
                if (text.length == 0x2) {
                    
                    final String key = text[0].trim();
                    final String val = text[1].trim();
                    
                    switch (key.hashCode()) {
                    case -494845757:
                        if (!key.equals(STRINGS[0x0e])) {
                            continue;
                        }
                        break;
                    case 97427706:
                        if (!key.equals(STRINGS[0x11])) {
                            continue;
                        }
                        name = val;
                        if (selection != null) {
                            continue;
                        }
                        break;
                    default:
                        continue;
                    }
                    
                    props.put((Object) name, (Object) val);
                }
            }
        }
        
        return props;
    }
    
    /**
     * @param str
     * a string representing zero or more nodes
     * 
     * @return
     * an array list of nodes, parsed from the provided text
     */
    public static ArrayList<PropertyStore> parseNodes(final String str) {
        
        if (str == null) {
            return null;
        }
        
        final ArrayList<PropertyStore> wrappedList = new ArrayList<PropertyStore>(); 
        
        final String regex = "\n";
        final String replace = str.replace(regex, " ").replace("\t", "");
        
        PropertyStore currentNode = null;
        
        final String[] nodes = replace.split("");
        
        for (int lineNum = 0; lineNum < nodes.length; lineNum++) {
            final String nodesLine = nodes[lineNum];
            
            final String[] line = nodesLine.split("");
            
            for (int lineIndex = 0; lineIndex < line.length; lineIndex++) {
            	final String[] code = line[lineIndex].split("");
                
                final String codeModidifer = code[0x0].trim();
                
                String codeModified = null;
                
                if (code.length > 0x1) {
                    String codeFull = code[0x1];
                    for (int codeIndex = 0x2; codeIndex < code.length; codeIndex++) {
                    	final String toAppend = code[codeIndex];
                        codeFull += "" + toAppend;
                    }
                    codeModified = codeFull.trim();
                }
                
                if (codeModified != null) {
                    
                    final String keyWord = codeModidifer;
                    final String keyValue = codeModified;
                    
                    switch (keyWord.hashCode()) {
                    case -1413851135:
                        if (!keyWord.equals(STRINGS[0x07])) {
                            break;
                        }
                        
                        final PropertyStore sourceMap = new PropertyStore();
                        sourceMap.put(STRINGS[0x03], new PropertyStore());
                        
                        wrappedList.add(sourceMap);
                        sourceMap.put((Object) STRINGS[0x0c], (Object) keyValue);
                        currentNode = sourceMap;
                        
                        break;
                    case 195240180:
                        if (!keyWord.equals(STRINGS[0x15])) {
                            break;
                        }
                        
                        final String[] stuff = keyValue.split("");
                        
                        for (int elemIndex = 0; elemIndex < stuff.length; elemIndex++) {
                        	final String[] elemArray = stuff[elemIndex].trim().split("");
                            
                            final String elemNumOrType = elemArray[0x0].trim();
                            String elemData = null;
                            if (elemArray.length > 0x1) {
                                elemData = elemArray[0x1].trim();
                            }
                            
                            if (elemData != null) {
                                final String elemNum = elemNumOrType;
                                final String elemType = elemData;
                                ((PropertyStore) currentNode.getValue(STRINGS[0x13])).put((Object) elemNum, (Object) elemType);
                            }
                        }
                        
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        
        return wrappedList;
    }
    
    /**
     * @param str
     * a string representing a tree
     * 
     * @return
     * a tree structure, parsed from the provided text
     */
    public static PropertyStore parseTree(final String str) {
        
        if (str == null) {
            return null;
        }
        
        final PropertyStore rootElementMap = new PropertyStore();
        
        PropertyStore mapElement = null; /* the current node, receives the following entries */

        final String[] lines = str.split("");
        
        for (int lineNum = 0; lineNum < lines.length; lineNum++) {
            final String line = lines[lineNum];
            final String[] code = line.split("");
            
            final String codeModidifer = code[0x0].trim();
            
            String codeModified = null;
            
            if (code.length > 0x1) {
                String codeFull = code[0x1];
                for (int is = 0x2; is < code.length; is++) {
                    String toAppend = code[is];
                    codeFull += "" + toAppend;
                }
                codeModified = codeFull.trim();
            }
            
            if (codeModified != null) {
                
                final String keyWord = codeModidifer;
                final String keyValue = codeModified;
                
                switch (keyWord.hashCode()) {
                case 3373707:
                    if (!keyWord.equals(STRINGS[0x0a])) {
                        break;
                    }
                    
                    final PropertyStore sourceMap = new PropertyStore();
                    sourceMap.put(STRINGS[0x13], new PropertyStore());
                    
                    rootElementMap.put(keyValue, sourceMap);
                    mapElement = sourceMap;
                    
                    break;
                case 3575610:
                    if (!keyWord.equals(STRINGS[0x05])) {
                        break;
                    }
                    mapElement.put((Object) STRINGS[0x09], (Object) keyValue);
                    break;
                case 195240180:
                    if (!keyWord.equals(STRINGS[0x06])) {
                        break;
                    }
                    
                    final String[] stuff = keyValue.split("");
                    
                    for (int is = 0; is < stuff.length; is++) {
                        final String[] elemArray = stuff[is].trim().split("");
                        
                        final String elemNumOrType = elemArray[0x0].trim();
                        String elemData = null;
                        if (elemArray.length > 0x1) {
                            elemData = elemArray[0x1].trim();
                        }
                        
                        if (elemData != null) {
                            final String elemNum = elemNumOrType;
                            final String elemType = elemData;
                            ((PropertyStore) mapElement.getValue(STRINGS[0x13])).put((Object) elemNum, (Object) elemType);
                        }
                    }
                    
                    break;
                default:
                    break;
                }
            }
        }
        
        return rootElementMap;
    }
    
    /**
     * return an element, constructed from the data of the provided node
     * @param node
     * the node holding the four text parts
     * 
     * @return
     * the constructed element
     */
    public static PropertyStore buildFromNode(final PropertyStore node) {
        
        return createNode(
            (String)node.getValue(STRINGS[0x12]),
            (String)node.getValue(STRINGS[0x0f]),
            (String)node.getValue(STRINGS[0x17]),
            (String)node.getValue(STRINGS[0x04])
        );
    }
    
    /**
     * create a node, parsed from the provided string arguments; empty arguments are skipped
     * 
     * @param text
     * the text, stored split into its parts
     * 
     * @param elements
     * the element entries, parsed into the node itself
     * 
     * @param refs
     * the text of the nodes, parsed with {@link #parseNodes(String)}
     * 
     * @param tree
     * the text of the tree, parsed with {@link #parseTree(String)}
     * 
     * @return
     * the created node
     */
    public static PropertyStore createNode(
            final String text, final String elements, final String refs, final String tree) {
        
        final PropertyStore node = new PropertyStore();
        
        if (!CollectionUtil.isEmpty(text)) {
            node.put(STRINGS[0x16], text.split(""));
        }
        if (!CollectionUtil.isEmpty(elements)) {
            node.parseEntries(elements);
        }
        if (!CollectionUtil.isEmpty(refs)) {
            final ArrayList<PropertyStore> list = parseNodes(refs);
            node.put(STRINGS[0x0b], list);
        }
        if (!CollectionUtil.isEmpty(tree)) {
            final PropertyStore treeMap = parseTree(tree);
            node.put(STRINGS[0x10], treeMap);
        }
        
        return node;
    }
}
