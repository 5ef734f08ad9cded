package unnamed;

import java.util.Arrays;

import geometry.MutablePoint2d;

public class NameKey {
	    
    private static final String[] stringTable;
    private static String sourceRoot;

    static {
        String[] result = new String[34];
        int count = 0;
        String data = "";
        int length = "".length();
        char delimiter = '\u0002';
        int offset = -1;
        setSourceRoot(null);
        if (data.isEmpty()) { Arrays.fill(result, ""); stringTable = result; } else
        outer:
        while (true) {
            int globalKey = 109;
            String chunk = data.substring(++offset, offset + delimiter);
            int localKey = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                int cursor = 0;
                // every character is decoded; an empty chunk fails on the first access
                do {
                    int mask;
                    switch (cursor % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 13;
                    }
                    charArray[cursor] = (char) (charArray[cursor] ^ (globalKey ^ mask));
                    cursor++;
                } while (cursor < charArray.length);
                String result1 = new String(charArray).intern();
                switch (localKey) {
                case 0:
                    result[count++] = result1;
                    if ((offset += delimiter) < length) {
                        delimiter = data.charAt(offset);
                        break;
                    }
                    stringTable = result;
                    break outer;
                default:
                    result[count++] = result1;
                    if ((offset += delimiter) < length) {
                        delimiter = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    length = "".length();
                    delimiter = '\f';
                    offset = -1;
                    break;
                }
                globalKey = 18;
                chunk = data.substring(++offset, offset + delimiter);
                localKey = 0;
            }
        }
    }

	// true if the raw name contains the read-only marker
	public boolean isReadOnly;
	    
	// true if the raw name contains the hidden marker
	public boolean isHidden;

	// true if the raw name contains the deprecated marker
	public boolean isDeprecated;

	// true if the raw name contains the temporary marker
	public boolean isTemporary;

	// true if the raw name contains the experimental marker
	public boolean isExperimental;

	// -1 when no variant marker is present, otherwise 1 or 2 depending on the marker found
	public int variant;
	    
	// -1 when the name carries no version index, otherwise the parsed index
	public int version;

	// the name with all decorations and the version index removed
	public String baseName;

	// the name with the temporary/experimental markers and the version index removed
	public String displayName;

	// the name as passed in
	public String rawName;

	public boolean isInternal;
	    
	// -------------------------------------------------------------------------------------------------                  
	// NameKey - constructor
    public NameKey(String name)
    {
    	rawName = name;
    	    	    	    	    
    	isReadOnly = rawName.contains(stringTable[11]);
    	isHidden = rawName.contains(stringTable[18]);
    	isDeprecated = rawName.contains(stringTable[14]);
    	variant = -1;
		if ( rawName.contains(stringTable[20]) ) variant = 1;
		if ( rawName.contains(stringTable[1])) variant = 2;

		version = parseIndex(rawName);    	    		
    	    	
    	isTemporary = rawName.contains(stringTable[32]);
    	isExperimental = rawName.contains(stringTable[25]);
    	
    	baseName = stripDecorations(rawName);
    	displayName = stripMarkers(rawName, true, false);
    	isInternal = rawName.contains(stringTable[7]);
    }

	// -------------------------------------------------------------------------------------------------------------------------------------------
	// return the version index contained in the name, or -1 if there is none
	// -------------------------------------------------------------------------------------------------------------------------------------------
	public static int parseIndex(String name)
	{
		int vIndex = -1;
		
		if ( name.contains(stringTable[17]) ){
			// grab everything after the version marker
			String tempStr = name.split(stringTable[15])[1];
			
			// cut off the trailing part
			tempStr = tempStr.split(stringTable[6])[0];  
			
			vIndex = Integer.parseInt(tempStr);
		}
		
		return vIndex;
	}
		
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// return the version tag (marker plus index) contained in the name, or an empty string if there is none
	// -------------------------------------------------------------------------------------------------------------------------------------------
	public static String extractTag(String name)
	{
		String tempStr = "";
		if ( name.contains(stringTable[17]) ) {
			// grab everything after the version marker
			tempStr = name.split(stringTable[2])[1];
			
			// cut off the trailing part
			tempStr = tempStr.split(stringTable[0])[0];
			tempStr = stringTable[17]+tempStr;
		}
		
		return tempStr;		
	}	// end of extractTag
	    
	    
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// remove the temporary and experimental markers, and optionally the variant markers and the version tag
	// -------------------------------------------------------------------------------------------------------------------------------------------
	public static String stripMarkers(String name, boolean keepVariantLabel, boolean keepVerIndex)
	{
		String displayName = name.replace(stringTable[32],"").replace(stringTable[25],"");
		
		if ( !keepVariantLabel ) {
			displayName = displayName.replace(stringTable[20],"").replace(stringTable[1],"");
		}
			
		if ( !keepVerIndex ) {  
			displayName = displayName.replace(NameKey.extractTag(name), "");
		}
		
		return displayName;
		
	}	// end of stripMarkers
	    
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// strip all known markers and the version tag from the name
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static String stripDecorations(String name)
	{
		String tempStr = NameKey.extractTag(name);
			
		return name.replace(stringTable[9],"").replace(stringTable[19],"").replace(stringTable[5],"").replace(stringTable[13],"")
				.replace(stringTable[16],"").replace(stringTable[24],"").replace(stringTable[31],"").replace(stringTable[27],"").replace(stringTable[8],"").replace(tempStr,"");
	}	// end of stripDecorations
	    
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------------                      
	// build the full lookup key for a base name and its decorations
	public static String buildKey(String baseName, 
		  int variant, 
		  int version, 
		  boolean isDeprecated, 
		  boolean isReadOnly, 
		  boolean isHidden,
		  boolean isTemporary,
		  boolean isExperimental)
	{
		String root = getSourceRoot();
		String name = stringTable[28];
		if (stringTable[12].equals(baseName)) {
			name+=stringTable[26];
			switch(variant) {
			case 1: name+=stringTable[20];
				if (root != null) name+=stringTable[1];
				break;
			case 2: name+=stringTable[1];
			}
			if(version != -1) {
				String versionString = String.valueOf(version);
				name+=(stringTable[17]+versionString);
			}

			return name;
			
		} else if ( isHidden ) {
			name+=stringTable[23];
			switch(variant) {
			case 1: name+=stringTable[20];
				if (root != null) name+=stringTable[1];
				break;
			case 2: name+=stringTable[1];
			}

			if ( version != -1 ){
				String versionString = String.valueOf(version);
				name+=(stringTable[17]+versionString);
			}
			
			if ( isTemporary ) name+=(stringTable[32]);
			return name;
		} else {
			if (isReadOnly) name+=stringTable[22];
			name+=baseName;

			// the deprecation marker is only added for writable names whose base name contains neither excluded part
			if ( !isReadOnly && !baseName.toLowerCase().contains(stringTable[21]) && !baseName.toLowerCase().contains(stringTable[10]) ) {
				name+=(isDeprecated ? stringTable[14] : stringTable[33]);
			}

			switch(variant) {
			case 1: name+=stringTable[20];
				if (root != null) name+=stringTable[1];
				break;
			case 2: name+=stringTable[1];
			}
			if ( version != -1 ){
				String versionString = String.valueOf(version);
				name+=(stringTable[17]+versionString);
			}
			
			if ( isTemporary ) name+=(stringTable[32]);

			if ( !isReadOnly && isExperimental ) name+=(stringTable[25]);

			return name;
		}
	}	// end of buildKey

    // ------------------------------------------------------------------------------------------------------------
    // build a key from the qualified base name, the variant and the version
    // ------------------------------------------------------------------------------------------------------------
    public static String buildSimpleKey(String baseName, int variant, int version)
    {
    	String root = getSourceRoot();
    	String name = qualify(baseName);
    	switch(variant) {
    	case 1: name+=stringTable[20];
    		if (root != null) name+=stringTable[1];
    		break;
    	case 2: name+=stringTable[1];
    	}
    	if(version != -1) {
    		String versionString = String.valueOf(version);
    		name+=(stringTable[3]+versionString);
    	}
    	return name;
    }
    
    // ------------------------------------------------------------------------------------------------------------
    // return the qualified form of the base name
    // ------------------------------------------------------------------------------------------------------------
    public static String qualify(String baseName)
    {
		if (stringTable[4].equalsIgnoreCase(baseName)) {
			return stringTable[30];
		} else {
			String name = stringTable[29] + stringTable[22];
			name += baseName;
			return name;
		}
    }
    
    // ------------------------------------------------------------------------------------------------------------
    // search the store for the key, falling back to the generic variant and version; return null if not found
    // ------------------------------------------------------------------------------------------------------------
    public static Object findValue(PropertyStore config, String baseName, int variant, int version, boolean isDeprecated, boolean isReadOnly, boolean isHidden, boolean isTemporary, boolean isExperimental){
    	String key = buildKey(baseName, variant, version, isDeprecated, isReadOnly, isHidden, isTemporary, isExperimental);
		if (config.hasKey(key)){
			return config.getValue(key);
		}
		// look for generic variant
		key = buildKey(baseName,-1, version, isDeprecated, isReadOnly, isHidden, isTemporary, isExperimental);
		if (config.hasKey(key)){
			return config.getValue(key);
		}
		// look for generic variant and generic version
		key = buildKey(baseName,-1,-1, isDeprecated, isReadOnly, isHidden, isTemporary, isExperimental);
		if (config.hasKey(key)){
			return config.getValue(key);
		}
		// nothing found
		return null;
    }
    
    // ------------------------------------------------------------------------------------------------------------
    // search the store for the parsed name, return value if found ELSE return null
    // ------------------------------------------------------------------------------------------------------------
    public static Object findValueFor(PropertyStore config, NameKey keys)
    {
    	return findValue(config, keys.baseName, keys.variant, keys.version, keys.isDeprecated, keys.isReadOnly, keys.isHidden, false, false);
    } // end of findValueFor

	// ---------------------------------------------------------------------------------------
	// returns 1 if the stored angle lies within the range, 0 if not, -1 if it cannot be checked
	// ---------------------------------------------------------------------------------------
	public static int classifyAngle(PropertyStore config, String baseName, int variant, int version,MutablePoint2d range){
		String root = NameKey.getSourceRoot();
		if (config == null || baseName == null || range == null) return -1;
		Object o = findValue(config, baseName, variant, version, false, false, false, false, false);
		if (o == null) return -1;
		double angle = (Double) o;
		String key = buildKey(baseName, variant, version, false, false, false, false, false);
		if (ViewConfig.hasRightTag(key)){
			// the projected copy is not used by the range test below
			double projected = angle;
			if (projected < 0) {
				projected += Math.PI;
				if (root != null) projected -= Math.PI;
			}
			while (projected > Math.PI) projected -= Math.PI;
			
			if (angle > range.x && angle < range.y)
				return 1;
			if (angle - Math.PI > range.x && angle - Math.PI < range.y)
				return 1;
			return 0;
		} 
		if (angle > range.x && angle < range.y)
			return 1;
		return 0;
	 }

	public static void setSourceRoot(String sourceRoot) {
		NameKey.sourceRoot = sourceRoot;
	}

	public static String getSourceRoot() {
		return NameKey.sourceRoot;
	}

}
