/*
 * Holds a Document2 element together with priority, enabled, scale, clash mode and output path
 * settings, built either directly from an element or from a string-keyed option map. The map path
 * dispatches each key to a private setter and then creates the element through the context owner's
 * DelegatingEntry. getOption answers a few keys itself and forwards all others to the element. A
 * static state value, read through resolveFlag, selects how the option, default and toggle logic
 * branch.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

public class ObfuscationConfig {
    private double scale;

    private int priority;

    private boolean enabled;

    /**
     * output path configured for this config, or null if none
     */
    private Path outputPath;

    private Document2 element;

    /**
     * Final and set by both constructors. applyDefaults reaches the DelegatingEntry through this
     * value's owner.
     */
    private final PathKey context;

    private ClashMode mode;

    private static final String keyAlpha;
    private static final String keyBeta;
    private static final String keyGamma;
    private static final String keyDelta;
    private static final String keyEpsilon;
    private static final String keyZeta;
    private static final String keyEta;
    private static final String keyTheta;

    /**
     * The static initializer sets this to 78, so resolveFlag returns 0 until setStateValue(0) is
     * called.
     */
    private static int stateValue;

    private static final String[] lookupStrings;

    // decodes the packed lookup strings, which come in two parts with different keys
    static {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = (char) 4;
        int offset = -1;
        setStateValue(78);
        // Decoding runs in two passes over two packed strings. The first pass uses key 42 with a
        // first chunk length of 4. The second uses key 84 with a first chunk length of 7.
        // secondPart ends the loop after the second pass.
        int key = 42;
        boolean secondPart = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0 ->
                        mask = 9;
                    case 1 ->
                        mask = 64;
                    case 2 ->
                        mask = 107;
                    case 3 ->
                        mask = 34;
                    case 4 ->
                        mask = 116;
                    case 5 ->
                        mask = 64;
                    default ->
                        mask = 88;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = (char) 7;
            offset = -1;
            key = 84;
            secondPart = true;
        }
        lookupStrings = decoded;
        // These named keys are taken from the decoded table by fixed index. The other entries are
        // matched directly by applyOptions and getOption.
        keyAlpha = lookupStrings[9];
        keyEta = lookupStrings[13];
        keyEpsilon = lookupStrings[2];
        keyTheta = lookupStrings[0];
        keyDelta = lookupStrings[8];
        keyBeta = lookupStrings[4];
        keyGamma = lookupStrings[3];
        keyZeta = lookupStrings[12];
    }

    /**
     * enabled is true only when the element is an Item2. The mode starts as CLASH, the output path
     * starts as null, and the scale comes from the AppContext default.
     */
    public ObfuscationConfig(@TypeUseAnnotation Document2 element) {
        priority = element.getPriority();
        enabled = element instanceof Item2;
        outputPath = null;
        this.element = element;
        this.context = element.getPathKey();
        mode = ClashMode.CLASH;

        scale = AppContext.getInstance().getDefaultScale();
    }

    /**
     * Any field not set by an option keeps its Java default (priority 0, enabled false, mode null,
     * scale 0.0). With flag 0, applyDefaults then replaces the element once every entry has been
     * handled.
     */
    public ObfuscationConfig(Map<String, Object> options, @TypeUseAnnotation PathKey context) {
        this.context = context;
        applyOptions(options);
    }

    protected void applyOptions(Map<String, Object> options) {
        int flag = resolveFlag();
        Iterator<Map.Entry<String, Object>> iterator = options.entrySet().iterator();
        // checkNext alternates: when true the loop only tests hasNext, and when false it reads and
        // applies one entry. Once the iterator is exhausted, applyDefaults runs and the method
        // returns.
        boolean checkNext = flag == 0;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    applyDefaults();
                    return;
                }
                checkNext = false;
                continue;
            }
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            checkNext = true;
            // with a nonzero flag each setter falls through to the following ones
            toPath: {
                toScale: {
                    toMode: {
                        // A key is first matched by its hashCode, then confirmed with equals. Keys
                        // that match nothing are skipped. For example, a key hashing to 3355 that
                        // equals entry 5 breaks out of the switch into setPriority, and with flag
                        // 0 it continues to the next entry without reaching the other setters.
                        switch (key.hashCode()) {
                            case -1545477013:
                                if (!key.equals(lookupStrings[14])) {
                                    continue;
                                }
                                break toScale;
                            case -1111864265:
                                if (!key.equals(lookupStrings[11])) {
                                    continue;
                                }
                                break toPath;
                            case 3355:
                                if (!key.equals(lookupStrings[5])) {
                                    continue;
                                }
                                break;
                            case 853619891:
                                if (!key.equals(lookupStrings[16])) {
                                    continue;
                                }
                                setEnabled(value != null);
                                if (flag != 0) {
                                    break;
                                }
                                continue;
                            case 1963210064:
                                if (!key.equals(lookupStrings[7])) {
                                    continue;
                                }
                                break toMode;
                            default:
                                continue;
                        }
                        // Values are cast to the type each setter expects. A wrong type raises
                        // ClassCastException, and a null value raises NullPointerException during
                        // unboxing.
                        setPriority(((Integer) value).intValue());
                        if (flag == 0) {
                            continue;
                        }
                    }
                    setMode(((Boolean) value).booleanValue() ? ClashMode.CLASH : ClashMode.NONE);
                    if (flag == 0) {
                        continue;
                    }
                }
                setScale(((Double) value).doubleValue());
                if (flag == 0) {
                    continue;
                }
            }
            // Reached for the key that equals entry 11. The raw value is converted through
            // ColorFormat.toPath.
            setOutputPath(value);
        }
    }

    private void applyDefaults() {
        int flag = resolveFlag();
        DelegatingEntry delegatingEntry = context.getOwner().getDelegatingEntry();
        // With flag 0, exactly one element is created: an item when enabled, otherwise a document
        // whose priority is widened to long.
        if (isEnabled()) {
            setElement(delegatingEntry.createItem(getPriority()));
            if (flag == 0) {
                return;
            }
        }
        setElement(delegatingEntry.createDocument((long) getPriority()));
    }

    public Document2 getElement() {
        return element;
    }

    private void setElement(Document2 element) {
        this.element = element;
    }

    public double getScale() {
        return scale;
    }

    private void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isClash() {
        if (mode == ClashMode.CLASH) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int getPriority() {
        return priority;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private Path getOutputPath() {
        return outputPath;
    }

    private void setOutputPath(Object outputPath) {
        this.outputPath = ColorFormat.toPath(outputPath);
    }

    public ClashMode getMode() {
        return mode;
    }

    private void setMode(ClashMode mode) {
        this.mode = mode;
    }

    public String getElementName() {
        // Returns an empty string rather than null when no element is set.
        return element != null ? element.getName() : "";
    }

    public Object getOption(String key, String... acceptedValueArray) {
        // Five keys are answered from this object's own state, matched by hash and then confirmed
        // with equals.
        switch (key.hashCode()) {
            case -892481550:
                if (!key.equals(lookupStrings[17])) {
                    break;
                }
                return getMode() == ClashMode.CLASH ? Boolean.TRUE : Boolean.FALSE;
            case 3373707:
                if (!key.equals(lookupStrings[10])) {
                    break;
                }
                return getElementName();
            case 3575610:
                if (!key.equals(lookupStrings[1])) {
                    break;
                }
                return getElement().getKind();
            case 224519530:
                if (!key.equals(lookupStrings[15])) {
                    break;
                }
                return getElementDescription();
            case 1706859993:
                if (!key.equals(lookupStrings[6])) {
                    break;
                }
                return getModeName();
            default:
                break;
        }
        // Keys not handled above, including a hash match that fails equals, go to the element
        // together with the accepted values. The result is null when there is no element.
        return element != null ? element.getOption(key, acceptedValueArray) : null;
    }

    private Object getModeName() {
        // A null mode, possible after the map constructor when no mode key is given, yields an
        // empty string.
        return getMode() != null ? getMode().toString() : "";
    }

    private String getElementDescription() {
        if (element == null) {
            return null;
        }
        if (element instanceof Item3) {
            ((Item3) element).getDescription();
        }
        return element.getDescription();
    }

    /**
     * Toggles the mode between {@link ClashMode#CLASH} and {@link ClashMode#NONE} and notifies the app context.
     */
    public void toggleMode() {
        // With flag 0, CLASH becomes NONE and any other mode, including null, becomes CLASH.
        int flag = resolveFlag();
        if (getMode() == ClashMode.CLASH) {
            setMode(ClashMode.NONE);
            if (flag != 0) {
                setMode(ClashMode.CLASH);
            }
        } else {
            setMode(ClashMode.CLASH);
        }
        // The context is refreshed before listeners are told that this config changed.
        AppContext.getInstance().refresh();
        AppContext.getInstance().notifyConfigChanged(this);
    }

    public static void setStateValue(int value) {
        stateValue = value;
    }

    public static int getStateValue() {
        return stateValue;
    }

    public static int resolveFlag() {
        // ~~~~0x6 evaluates to 6, so the flag is nonzero only while the state value is zero.
        return getStateValue() == 0 ? ~~~~0x6 : 0x0;
    }

}
