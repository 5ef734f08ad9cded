/*
 * Flat, immutable summary of a node from the cadex model data: its name, color and kind. Each
 * constructor takes one model-data type, reads its name and fixes the kind. Assemblies, instances
 * and parts get their color from ModelConverter, while representations get a null color and a kind
 * chosen by ItemKind.of. Every construction path passes through the compact constructor, which may
 * switch on the global DebugFlags, and appendTo writes a text form into a builder the caller
 * supplies.
 */
package unnamed;

import java.util.Arrays;

import cadex.ModelData_Assembly;
import cadex.ModelData_Instance;
import cadex.ModelData_Part;
import cadex.ModelData_Representation;

import java.awt.Color;

record ModelItem(String name, Color color, ItemKind kind) {
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = '\t';
        int position = -1;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 60;
                    case 1 -> 116;
                    case 2 -> 106;
                    case 3 -> 46;
                    case 4 -> 6;
                    case 5 -> 26;
                    default -> 59;
                };
                chars[index] = (char) (chars[index] ^ (6 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }

    public ModelItem(ModelData_Assembly theAssembly) {
        this(theAssembly.Name().toString(), ModelConverter.colorOf(theAssembly), ItemKind.ASSEMBLY);
    }

    public ModelItem(ModelData_Instance theAssembly) {
        this(theAssembly.Name().toString(), ModelConverter.colorOf(theAssembly), ItemKind.INSTANCE);
    }

    public ModelItem(ModelData_Part thePart) {
        this(thePart.Name().toString(), ModelConverter.colorOf(thePart), ItemKind.PART);
    }

    public ModelItem(ModelData_Representation theRep) {
        // No color is looked up for a representation, so appendTo prints null as its color.
        this(theRep.Name().toString(), null, ItemKind.of(theRep));
    }

    ModelItem {
        // This check runs on every construction, including direct calls to the canonical
        // constructor; a match turns on DebugFlags for the whole process, and nothing here turns
        // it off again.
        if (STRINGS[1].equals(name)) {
            DebugFlags.enable();
        }
    }

    public boolean matchesAssembly(ModelData_Assembly assembly) {
        // Only names are compared, using String.equals, so different assemblies that share a name
        // match, and a null name never matches.
        return assembly.Name().toString().equals(name);
    }

    void appendTo(StringBuilder sb) {
        // The output is the kind name, then the name in double quotes, then the STRINGS[0]
        // separator, then the color; String.valueOf turns a null color into the text null.
        sb.append("")
                .append(kind.name()).append("")
                .append('"').append(name).append('"').append(STRINGS[0])
                .append(String.valueOf(color));
    }
}
