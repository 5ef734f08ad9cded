package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Class with version build information.
 * 
 * @see Environment
 */
public class BuildInfo {
    public static final String versionString;
    public static final String productName;

    public static final Path homeDir;

    private static final String configName;
    private static final String emptyValue = "";

    private static String timestamp;

    private static String description;

    private static String manifestText;

    public static final boolean flagEnabled = true;
    private final static String[] STRINGS;
    
    static {
        // decodes the string table: each chunk is XORed with a seed and a 7-value key
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int seed = 59;
        boolean firstBlock = true;

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 88;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (!firstBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            firstBlock = false;
        }

        STRINGS = decoded;
        configName = STRINGS[17];
        productName = STRINGS[28];
        String editionName = Edition.CURRENT.getName();
        versionString = STRINGS[20] + editionName;
        homeDir = Paths.get(STRINGS[6], versionString);
        timestamp = STRINGS[30];
        description = STRINGS[15];
    }

    public static String getManifestText() {
        return manifestText;

    }

    public static String getProductName() {
        return STRINGS[11];
    }

    public static String getSuffix() {
        return emptyValue;
    }

    public static String getTimestamp() {
        return timestamp;
    }

    public static String getDescription() {
        return description;
    }

    private BuildInfo() {
    }

    /**
     * Load build information from manifest file.
     *
     * @param manifest Manifest instance
     */
    public static void loadManifest(Manifest manifest) {
        System.out.println(STRINGS[23]);

        String suffix = Environment.getKey();
        String liveText = emptyValue;
        String prototypeText = null;
        String productText = STRINGS[9];

        Attributes attributes = manifest.getEntries().get(STRINGS[21]);
        if (attributes != null) {
            List<String> products = new ArrayList<>(attributes.size());

            for (Map.Entry<Object, Object> entry : attributes.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();

                products.add(key + STRINGS[31] + value);

                // without a suffix, a matched value also fills the following fields
                if (key.equals(STRINGS[4])) {
                    timestamp = value;

                    if (suffix == null) {
                        liveText = value;
                        productText = value;
                        prototypeText = value;
                    }
                } else if (key.equals(STRINGS[13])) {
                    liveText = value;

                    if (suffix == null) {
                        productText = value;
                        prototypeText = value;
                    }
                } else if (key.equals(STRINGS[0])) {
                    productText = value;

                    if (suffix == null) {
                        prototypeText = value;
                    }
                } else if (key.equals(STRINGS[7])) {
                    prototypeText = value;
                }
            }

            products.sort((a, b) -> {
                return a.compareTo(b);
            });

            manifestText = String.join("\n", products);
            description = String.format(STRINGS[5], productText, liveText);
        }

        if (prototypeText != null && !prototypeText.equals(emptyValue)) {
            description = String.format(STRINGS[16], description, prototypeText);
        }
    }

    /**
     * Load build information from version and build properties; the environment
     * properties are not used.
     * 
     * @param environment     environment properties
     * @param version version properties
     * @param buildInfo  build properties
     */
    public static void loadAll(Properties environment, Properties version, Properties buildInfo) {
        loadVersion(version, buildInfo);
    }

    /**
     * Load from version and build info properties.
     *
     * @param version version properties, must be not null
     * @param build build properties, must be not null
     */
    public static void loadVersion(Properties version, Properties build) {
        int majorVersion = Integer.parseInt(version.getProperty(STRINGS[8], emptyValue));
        int minorVersion = Integer.parseInt(version.getProperty(STRINGS[12], emptyValue));
        int patchVersion = Integer.parseInt(version.getProperty(STRINGS[2], emptyValue));
        int buildNumber = Integer.parseInt(build.getProperty(STRINGS[25], emptyValue));
        String prototypeText = version.getProperty(STRINGS[26], emptyValue);

        description = String.format(STRINGS[19], majorVersion, minorVersion, patchVersion, buildNumber);

        if (prototypeText != null && !prototypeText.equals(emptyValue)) {
            description = String.format(STRINGS[22], description, prototypeText);
        }

        timestamp = new SimpleDateFormat(STRINGS[29]).format(new Date());
        description += STRINGS[24];
    }
}
