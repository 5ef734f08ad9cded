/*
 * Holds the application's settings as mutable static fields and moves them between those fields,
 * an instance key-value store and settings files. The constructor copies the current field values
 * into the store. loadSettings then reads up to three files, or a given stream in place of the
 * last, into that same store and parses the entries back into the fields, copying many of them
 * into AppContext, Surface, Session and other classes. Static helpers convert between integer
 * slider positions and the float zoom, speed and range factors, and restoreBackup returns the
 * slider fields to the values captured during the last load. Keys and most messages are entries of
 * a string table built when the class is loaded.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Settings Storage
 */
public class Settings2 {

    public static boolean altMode = false;

    public static boolean verbose = false;

    public static boolean compact = false;

    public static boolean strict = false;

    public static boolean smooth = true;

    /**
     * Starts from the matching AppContext static value. For this flag and each one through
     * fullscreen, loadSettings assigns the parsed value to both this field and AppContext, so the
     * two are equal after a load.
     */
    public static boolean sharpen = AppContext.sharpen;

    public static boolean bloom = AppContext.bloom;

    public static boolean fog = AppContext.fog;

    public static boolean vsync = AppContext.vsync;

    public static boolean shadows = AppContext.shadows;

    public static boolean reflections = AppContext.reflections;

    public static boolean particles = AppContext.particles;

    public static boolean motionBlur = AppContext.motionBlur;

    public static boolean antiAlias = AppContext.antiAlias;

    public static boolean outlines = AppContext.outlines;

    public static boolean glow = AppContext.glow;

    public static boolean lighting = AppContext.lighting;

    public static boolean shaderCache = AppContext.shaderCache;

    public static boolean audio = AppContext.audio;

    public static boolean music = AppContext.music;

    public static boolean sounds = AppContext.sounds;

    public static boolean ambient = AppContext.ambient;

    public static boolean tooltips = AppContext.tooltips;

    public static boolean hints = AppContext.hints;

    public static boolean lockedView = AppContext.lockedView;

    public static boolean fullscreen = AppContext.fullscreen;

    public static boolean windowed = true;

    public static boolean borderless = true;

    public static boolean maximized = true;

    /** The current quality level; never null. */
    @TypeUseAnnotation
    private static QualityLevel level = QualityLevel.HIGH;

    public static boolean showHud = true;

    public static boolean highRes = true;

    /**
     * Mirrors Surface.inverted, which loadSettings sets to the same parsed value.
     */
    public static boolean inverted = Surface.inverted;

    public static boolean filtered = true;

    public static boolean muted = false;

    public static boolean logging = true;

    public static boolean depthTest = true;

    public static boolean stencil = true;

    public static boolean cullFaces = true;

    public static boolean dithering = true;

    public static boolean wireframe = false;
    public static boolean pixelSnap = false;

    /**
     * Read through getSizeSmall and getSizeLarge, which switch to the Alt fields while altMode is
     * set. When the key is absent, loadSettings passes the current value as the default, so the
     * field stays unchanged.
     */
    public static int sizeSmall = 50;

    public static int sizeLarge = 12;

    /** Used instead of sizeSmall while altMode is on. */
    public static int sizeSmallAlt = 100;

    /** Used instead of sizeLarge while altMode is on. */
    public static int sizeLargeAlt = 20;

    public static boolean hideChat = false;

    public static boolean hideNames = false;

    public static boolean showCoords = true;

    public static boolean showFps = true;

    public static boolean showDebug = false;

    public static float brightness = 0;

    /**
     * Stored as three space-separated components, so the initial GREEN is written as "0 255 0".
     */
    public static Color backgroundColor = Color.GREEN;

    public static boolean invertControls = false;

    /**
     * The four size bounds are stored as plain integers. The zoom and speed fields below are kept
     * as floats but stored as slider positions through the to...Int converters.
     */
    public static int sizeMinA = 0;

    public static int sizeMaxA = 255;

    public static int sizeMinB = 0;

    public static int sizeMaxB = 255;

    /**
     * A zoom of 0 is slider position 0 under toZoomFloat.
     */
    public static float zoomA = 0;

    public static float zoomB = 0;

    /**
     * A speed factor of 1 is slider position 0 under toSpeedInt.
     */
    public static float speedA = 1;

    public static float speedB = 1;

    /**
     * Divisor scale for zoom sliders: position 100 gives 100 * 2 / 200 = 1.0, and -100 gives -1.0.
     */
    public static final float ZOOM_SCALE = 2f;

    /**
     * A range factor of 1 is slider position 0 under toRangeInt.
     */
    public static float zoomC = 1;

    /**
     * Upper bound of the range factor: toRangeFloat returns it for slider 100 or above.
     */
    public static final float ZOOM_RANGE = 5f;

    /**
     * loadSettings changes this only when a stored mode name is present; it keeps the stored mode
     * only when debug flags are enabled and the mode is not NOP, and otherwise uses LOOKAT.
     */
    public static CameraMode cameraMode = CameraMode.LOOKAT;

    /** Backup of the int slider values, restored by {@link #restoreBackup()}. */
    private static final int[] intDefaults = { sizeMinA, sizeMaxA, sizeMinB, sizeMaxB };

    /** Backup of zoomA, speedA and zoomC, restored by {@link #restoreBackup()}. */
    private static final float[] floatDefaults = { zoomA, speedA, zoomC };

    /** Backup of zoomB and speedB, restored by {@link #restoreBackup()}. */
    private static final float[] floatDefaultsB = { zoomB, speedB };

    private static final int INDEX_A = 1;

    private static final int INDEX_B = 3;

    public static final boolean DEBUG_FLAG = false;

    /**
     * loadSettings reads trackingDelay, trackingSpeed, trackingRange and trackingInvert, passing
     * each current value as the default; this flag itself is not read there.
     */
    public static boolean tracking = false;

    public static int trackingDelay = 500;

    public static float trackingSpeed = 1.6F;

    public static float trackingRange = 25.0F;

    public static boolean trackingInvert = false;

    /** Returns sizeSmallAlt while altMode is on, else sizeSmall. */
    public static int getSizeSmall() {
        return altMode ? sizeSmallAlt : sizeSmall;
    }

    /** Returns sizeLargeAlt while altMode is on, else sizeLarge. */
    public static int getSizeLarge() {
        return altMode ? sizeLargeAlt : sizeLarge;
    }

    /** Maps a slider value to a zoom value. */
    public static float toZoomFloat(int v) {
        // Linear mapping, for example slider 50 gives 50 * 2 / 200 = 0.5.
        return (v * ZOOM_SCALE) / 200;
    }

    /** Maps a zoom value back to its slider value. */
    public static int toZoomInt(float v) {
        // Inverse of toZoomFloat, rounded to the nearest position, so 0.5 gives round(100 / 2) =
        // 50.
        return Math.round((200 * v) / ZOOM_SCALE);
    }

    /** Maps a slider value to a speed factor; a result of zero becomes 0.001. */
    public static float toSpeedFloat(int v) {
        // Slider 50 gives 1.5 and slider -50 gives 0.5. Only -100 makes the sum exactly zero.
        float c = 1F * (v / 100F) + 1F;
        // Keeps the factor above zero at the bottom of the range: -100 yields 0.001 instead of 0.
        return c == 0F ? 0.001F : c;
    }

    /** Maps a speed factor back to its slider value. */
    public static int toSpeedInt(float v) {
        // Rounding also maps the 0.001 substitute back to round(-99.9) = -100, so the bottom
        // position survives a round trip.
        return Math.round((100 * (v - 1)) / 1);
    }

    /** Maps a slider value in -100..100 to a factor from 0 to 5, with 0 giving 1. */
    public static float toRangeFloat(int v) {
        // Values beyond -100..100 are clamped to the ends of the 0..5 range before the piecewise
        // mapping.
        if (v >= 100) return ZOOM_RANGE;
        if (v <= -100) return 0F;
        if (v==0) return 1F;
        // The negative half spans 0..1: -50 gives 1 - 0.5 = 0.5.
        if (v < 0) return 1F + (v / 100F);
        // The positive half is stretched four times to span 1..5: 50 gives 1 + 4 * 0.5 = 3.0.
        return 1F + 4 * (v / 100F);
    }

    /** Maps a factor from 0 to 5 back to its slider value in -100..100. */
    public static int toRangeInt(float v) {
        if (v >= ZOOM_RANGE) return 100;
        if (v <= 0F) return -100;
        // Below 1 the inverse is unscaled: 0.5 gives round(-50) = -50.
        if (v < 1F) return Math.round(100 * (v - 1));
        // From 1 upward the scale of four is undone: 3.0 gives round(200 / 4) = 50, and 1.0 gives
        // 0.
        return Math.round(100 * (v - 1) / 4);
    }

    public static boolean isLevelNone() {
        return getLevel().matches(QualityLevel.NONE);
    }

    /**
     * true selects HIGH and false selects NONE. loadSettings calls this only when the store has no
     * level string.
     */
    @Deprecated
    public static void setLevelFromFlag(boolean v) {
        setLevel(v ? QualityLevel.HIGH : QualityLevel.NONE);
    }

    /**
     * true selects MEDIUM and false selects HIGH. Like setLevelFromFlag, loadSettings calls it
     * only in the branch without a level string.
     */
    @Deprecated
    public static void setLevelMediumFromFlag(boolean v) {
        setLevel(v ? QualityLevel.MEDIUM : QualityLevel.HIGH);
    }

    /** @return the current quality level. */
    @TypeUseAnnotation
    public static QualityLevel getLevel() {
        // Never null: the field starts at HIGH and setLevel is the only writer and rejects null.
        return level;
    }

    /** Sets the quality level; throws on null. @return always true. */
    public static boolean setLevel(@TypeUseAnnotation QualityLevel quality) {
        // On null, requireNonNull throws a NullPointerException carrying strings[82] before the
        // assignment, so the previous level stays.
        level = Objects.requireNonNull(quality, strings[82]);
        return true;
    }

    public static boolean isOriginalMode() {
        // Tests the level's base layout, while isZMode below tests its layout; the two use
        // different getters.
        return getLevel().getBaseLayout() == ImageLayout.ORIG;
    }

    public static boolean isZMode() {
        return getLevel().getLayout() == ImageLayout.Z;
    }

    /**
     * Instance state shared by applyConfig, readFile and loadSettings: every file and stream is
     * read into this one store, and the fields are parsed from it afterwards.
     */
    private PropertyStore store = new PropertyStore();
    /**
     * Reset at the start of each readFile call, so it reflects only the most recently read path.
     */
    private boolean fileFound = false;
    private boolean dirty = false;

    /** Name of the settings file. */
    public static final String fileName;

    /**
     * Table of keys and message texts indexed throughout the class; the largest index used is 208,
     * within the 209 entries built below.
     */
    private static final String[] strings;

    // The strings are stored encrypted and decoded when the class is loaded.
    static {
        // Every index used into strings must stay below this length.
        String[] decodedStrings = new String[209];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '!';
        int pos = -1;
        int key = 39;
        boolean lastPart = false;
        // When the data holds nothing, every entry is filled with the empty string instead of
        // running the decoding loop.
        if (data.isEmpty()) java.util.Arrays.fill(decodedStrings, ""); else while (true) {
            pos++;
            // The increment skips the length character that precedes every chunk after the first.
            // The first chunk's length comes from the initial chunkLength.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int count = 0;
            // each char is XORed with the part's key and a mask cycling over seven values
            do {
                int mask;
                switch (count % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask chosen by its
                // position modulo seven. Positions 0 and 6 share the same mask.
                chars[count] = (char) (chars[count] ^ (key ^ mask));
                count++;
            } while (count < chars.length);
            // Entries are filled in order, one per chunk, and interned.
            decodedStrings[index++] = new String(chars).intern();
            // If data remains, the character right after the chunk gives the next chunk's length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second part is the last one, so the loop ends once it is used up.
            if (lastPart) {
                break;
            }
            // Switches to the second part, which has its own key and initial chunk length; the
            // index keeps counting, so its entries follow the first part's.
            data = "";
            dataLength = "".length();
            chunkLength = '\u001d';
            pos = -1;
            key = 8;
            lastPart = true;
        }
        strings = decodedStrings;
        // The same entry, 114, is the file name that loadSettings and saveSettings resolve against
        // the profile and config directories.
        fileName = strings[114];
    }

    /** Creates the settings and fills the store from the current values. */
    public Settings2(AppContext context) {
        // Fills the store from the static fields before anything is loaded into it.
        applyConfig(context);
    }

    /** Puts the current setting values into the store. */
    public void applyConfig(AppContext context) {
        // Each put pairs a table key with a current value. Booleans and ints mostly go in as
        // strings via valueOf, while a few static fields and the preference doubles go in
        // unconverted.
        store.put(strings[143], "");

        store.put(strings[195], String.valueOf(verbose));
        store.put(strings[56], String.valueOf(windowed));
        store.put(strings[31], String.valueOf(showHud));

        store.put(strings[66], String.valueOf(maximized));

        store.put(strings[127], String.valueOf(sharpen));
        store.put(strings[180], String.valueOf(bloom));
        store.put(strings[153], String.valueOf(fog));
        store.put(strings[207], String.valueOf(vsync));
        store.put(strings[188], String.valueOf(shadows));
        store.put(strings[76], String.valueOf(reflections));
        store.put(strings[105], String.valueOf(particles));
        store.put(strings[145], String.valueOf(motionBlur));

        store.put(strings[3], String.valueOf(highRes));
        store.put(strings[28], String.valueOf(antiAlias));
        store.put(strings[123], String.valueOf(outlines));
        store.put(strings[178], String.valueOf(glow));
        store.put(strings[59], String.valueOf(lighting));
        store.put(strings[97], String.valueOf(shaderCache));

        store.put(strings[9], String.valueOf(audio));
        store.put(strings[169], String.valueOf(music));
        store.put(strings[0], String.valueOf(sounds));
        store.put(strings[183], String.valueOf(ambient));

        store.put(strings[73], String.valueOf(lockedView));
        store.put(strings[119], String.valueOf(fullscreen));
        store.put(strings[203], String.valueOf(tooltips));
        store.put(strings[44], String.valueOf(hints));

        store.put(strings[60], String.valueOf(inverted));
        store.put(strings[96], String.valueOf(muted));

        store.put(strings[199], String.valueOf(dithering));
        store.put(strings[190], String.valueOf(wireframe));

        store.put(strings[150], String.valueOf(pixelSnap));

        store.put(strings[156], String.valueOf(borderless));

        // The quality level is stored by its enum constant name.
        store.put(strings[130], String.valueOf(getLevel().name()));

        store.put(strings[23], String.valueOf(logging));
        store.put(strings[35], String.valueOf(depthTest));
        store.put(strings[172], String.valueOf(stencil));
        store.put(strings[88], String.valueOf(cullFaces));

        store.put(strings[204], String.valueOf(Surface.count));
        store.put(strings[122], String.valueOf(Session.maxFor(false)));
        store.put(strings[144], String.valueOf(Session.maxFor(true)));
        store.put(strings[155], String.valueOf(sizeSmall));
        store.put(strings[132], String.valueOf(sizeLarge));
        store.put(strings[163], String.valueOf(sizeSmallAlt));
        store.put(strings[161], String.valueOf(sizeLargeAlt));

        store.put(strings[69], String.valueOf(sizeMinA));
        store.put(strings[61], String.valueOf(sizeMaxA));
        // Zoom and speed are stored as slider positions, so a zoomB of 0.5 is stored as "50" and a
        // speedB of 1.5 as "50".
        store.put(strings[129], String.valueOf(toZoomInt(zoomB)));
        store.put(strings[110], String.valueOf(toSpeedInt(speedB)));

        store.put(strings[157], String.valueOf(sizeMinB));
        store.put(strings[92], String.valueOf(sizeMaxB));
        store.put(strings[181], String.valueOf(toZoomInt(zoomA)));
        store.put(strings[36], String.valueOf(toSpeedInt(speedA)));
        store.put(strings[29], String.valueOf(toSpeedInt(zoomC)));

        store.put(strings[24], hideChat);
        store.put(strings[142], hideNames);
        store.put(strings[149], StringOption.value);
        store.put(strings[185], String.valueOf(showFps));

        // Read from the context's preferences with defaults of 0.1 and 10.0. writeValues writes
        // lines for the same four keys.
        store.put(strings[125], context.getPreferences().getDouble(strings[68], 0.1));
        store.put(strings[27], context.getPreferences().getDouble(strings[184], 0.1));
        store.put(strings[52], context.getPreferences().getDouble(strings[162], 10.0));
        store.put(strings[194], context.getPreferences().getDouble(strings[106], 10.0));

        store.put(strings[17], Annotation2.value);
        store.put(strings[78], DelegatingEntry.factor);
        store.put(strings[182], DelegatingEntry.minSize);
        store.put(strings[174], DelegatingEntry.maxSize);
        store.put(strings[89], ChunkLayer.limit);
        store.put(strings[74], ChunkLayer.level);
        store.put(strings[38], ChunkLayer.ratio);

        store.put(strings[91], Item2.enabled);
        store.put(strings[147], String.valueOf(showCoords));
        store.put(strings[83], String.valueOf(showDebug));
        store.put(strings[39], String.valueOf(brightness));
        // Builds the "R G B" text that loadSettings splits on single spaces.
        store.put(strings[86], String.valueOf(backgroundColor.getRed() + " "
                + backgroundColor.getGreen() + " " + backgroundColor.getBlue()));
        store.put(strings[90], String.valueOf(invertControls));
    }

    /**
     * Loads the settings files into the store, or the given stream when it is not null, and applies the values.
     * A failure shows an error dialog and is logged.
     */
    public void loadSettings(AppContext context, @TypeUseMarker InputStream jsonFileIn) {
        // text and triedBackupCount are not changed below; they appear only in the error messages.
        String text = null;
        int triedBackupCount = 0;
        // Sources are read into the one store in this order: the data directory file, the profile
        // file, then the config file or the given stream.
        Path path = AppConfig.getInstance().getDataDirectory().resolve(strings[7]);

        String s1;
        try {
            // readFile only logs a missing file, so loading continues with the next source.
            readFile(path, strings[140], strings[87]);
            path = AppContext3.getInstance().getProfile().getDirectory().resolve(strings[114]);
            Log.debug(strings[58] + path, new Object[0]);
            readFile(path, strings[6], strings[42]);
            // A given stream replaces the config directory file as the third source.
            if (jsonFileIn == null) {
                path = AppConfig.getInstance().getConfigDirectory().resolve(strings[114]);
                Log.logger.info(strings[154] + path);
                readFile(path, strings[146], strings[5]);
            } else {
                Log.debug(strings[53], new Object[0]);
                TokenizerFactory.load(jsonFileIn, store, strings[165]);
            }
            // A level string is parsed into a QualityLevel, with MEDIUM passed as the fallback.
            // Without one, the boolean flags in the else branch decide the level.
            String string = CollectionUtil.cast(store.get(strings[98]), String.class, false);
            if (string != null) {
                QualityLevel levelValue = CollectionUtil.parseEnum(QualityLevel.class, string, QualityLevel.MEDIUM);
                setLevel(levelValue);
            } else {
                Log.warn(strings[200]);
                setLevelMediumFromFlag(Boolean.parseBoolean(((String) store.get(strings[159]))));
                setLevelFromFlag(Boolean.parseBoolean(((String) store.get(strings[115]))));
                Object value = store.get(strings[170]);
                if (value instanceof String) {
                    String message = (String) value;
                    Log.error(strings[173] + message);
                }
            }
            // Boolean.parseBoolean returns false for a missing entry. A non-String entry fails the
            // cast, and the exception ends loading in the catch block.
            verbose = Boolean.parseBoolean(((String) store.get(strings[57])));
            windowed = Boolean.parseBoolean(((String) store.get(strings[22])));
            showHud = Boolean.parseBoolean(((String) store.get(strings[102])));
            maximized = Boolean.parseBoolean(((String) store.get(strings[186])));
            highRes = Boolean.parseBoolean(((String) store.get(strings[167])));
            verbose = Boolean.parseBoolean(((String) store.get(strings[195])));
            sharpen = Boolean.parseBoolean(((String) store.get(strings[166])));
            AppContext.sharpen = sharpen;
            bloom = Boolean.parseBoolean(((String) store.get(strings[139])));
            AppContext.bloom = bloom;
            fog = Boolean.parseBoolean(((String) store.get(strings[80])));
            AppContext.fog = fog;
            vsync = Boolean.parseBoolean(((String) store.get(strings[65])));
            AppContext.vsync = vsync;
            shadows = Boolean.parseBoolean(((String) store.get(strings[54])));
            AppContext.shadows = shadows;
            reflections = Boolean.parseBoolean(((String) store.get(strings[189])));
            AppContext.reflections = reflections;
            particles = Boolean.parseBoolean(((String) store.get(strings[15])));
            AppContext.particles = particles;
            motionBlur = true;
            AppContext.motionBlur = true;
            antiAlias = Boolean.parseBoolean(((String) store.get(strings[79])));
            AppContext.antiAlias = antiAlias;
            outlines = Boolean.parseBoolean(((String) store.get(strings[13])));
            AppContext.outlines = outlines;
            glow = Boolean.parseBoolean(((String) store.get(strings[136])));
            AppContext.glow = glow;
            lighting = Boolean.parseBoolean(((String) store.get(strings[77])));
            AppContext.lighting = lighting;
            shaderCache = Boolean.parseBoolean(((String) store.get(strings[47])));
            AppContext.shaderCache = shaderCache;
            audio = Boolean.parseBoolean(((String) store.get(strings[138])));
            AppContext.audio = audio;
            music = Boolean.parseBoolean(((String) store.get(strings[100])));
            AppContext.music = music;
            sounds = Boolean.parseBoolean(((String) store.get(strings[117])));
            AppContext.sounds = sounds;
            ambient = Boolean.parseBoolean(((String) store.get(strings[104])));
            AppContext.ambient = ambient;
            lockedView = Boolean.parseBoolean(((String) store.get(strings[121])));
            AppContext.lockedView = lockedView;
            fullscreen = Boolean.parseBoolean(((String) store.get(strings[34])));
            AppContext.fullscreen = fullscreen;
            tooltips = Boolean.parseBoolean(((String) store.get(strings[63])));
            AppContext.tooltips = tooltips;
            hints = Boolean.parseBoolean(((String) store.get(strings[84])));
            AppContext.hints = hints;
            inverted = Boolean.parseBoolean(((String) store.get(strings[21])));
            Surface.inverted = inverted;
            muted = Boolean.parseBoolean(((String) store.get(strings[10])));
            dithering = Boolean.parseBoolean(((String) store.get(strings[8])));
            wireframe = Boolean.parseBoolean(((String) store.get(strings[141])));
            pixelSnap = Boolean.parseBoolean(((String) store.get(strings[109])));
            hideChat = Boolean.parseBoolean(((String) store.get(strings[75])));
            // hideNames is assigned only when this key exists; otherwise it keeps its previous
            // value.
            boolean mustLoadHiddenNames = store.containsKey(strings[71]);
            if (mustLoadHiddenNames)
                hideNames = Boolean.parseBoolean(((String) store.get(strings[142])));
            borderless = Boolean.parseBoolean(((String) store.get(strings[133])));
            // Missing keys fall back to default texts from the table, which are then parsed.
            logging = Boolean.parseBoolean(store.getString(strings[18], strings[111]));
            depthTest = Boolean.parseBoolean(store.getString(strings[164], strings[33]));
            stencil = Boolean.parseBoolean(store.getString(strings[176], strings[33]));
            cullFaces = Boolean.parseBoolean(store.getString(strings[198], strings[85]));
            sizeSmall = Integer.parseInt(store.getString(strings[37], String.valueOf(sizeSmall)));
            sizeLarge = Integer.parseInt(store.getString(strings[81], String.valueOf(sizeLarge)));
            sizeSmallAlt = Integer.parseInt(store.getString(strings[124], String.valueOf(sizeSmallAlt)));
            sizeLargeAlt = Integer.parseInt(store.getString(strings[108], String.valueOf(sizeLargeAlt)));
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric entry.
            // Loading then stops, and every field assigned after this point keeps its previous
            // value.
            Surface.count = Integer.parseInt(((String) store.get(strings[43])));
            Session.setMaxFor(false, Integer.parseInt((String) store.get(strings[48])));
            Session.setMaxFor(true, Integer.parseInt((String) store.get(strings[107])));
            String key = store.getString(strings[14], (String) null);
            if (key != null) {
                // valueOf throws IllegalArgumentException for a name that is not a CameraMode
                // constant, which also ends loading.
                CameraMode v = CameraMode.valueOf(key);
                Log.warn(strings[50], key);
                if (DebugFlags.isEnabled() && v != CameraMode.NOP) {
                    Log.debug(strings[131], new Object[0]);
                    cameraMode = v;
                } else {
                    Log.debug(strings[46], new Object[0]);
                    cameraMode = CameraMode.LOOKAT;
                }
            }
            StringOption.value = store.getString(strings[192], StringOption.value);
            showFps = Boolean.parseBoolean(((String) store.get(strings[49])));
            // The zoom and speed entries are slider positions, turned into factors with the
            // converters, for example slider 50 giving zoom 0.5 and speed 1.5.
            sizeMinA = Integer.parseInt((String) store.get(strings[175]));
            sizeMaxA = Integer.parseInt((String) store.get(strings[67]));
            int ZOOM_RANGE_b = Integer.parseInt((String) store.get(strings[40]));
            int speedRangeB = Integer.parseInt((String) store.get(strings[177]));
            zoomB = toZoomFloat(ZOOM_RANGE_b);
            speedB = toSpeedFloat(speedRangeB);
            sizeMinB = Integer.parseInt((String) store.get(strings[208]));
            sizeMaxB = Integer.parseInt((String) store.get(strings[196]));
            int ZOOM_RANGE_a = Integer.parseInt((String) store.get(strings[1]));
            int speedRangeA = Integer.parseInt((String) store.get(strings[101]));
            int ZOOM_RANGE_c = Integer.parseInt((String) store.get(strings[118]));
            zoomA = toZoomFloat(ZOOM_RANGE_a);
            speedA = toSpeedFloat(speedRangeA);
            zoomC = toRangeFloat(ZOOM_RANGE_c);
            // Backup of the loaded slider values for restoreBackup().
            intDefaults[0] = sizeMinA;
            // The backup is written only when every parse above it succeeds. Before any such load,
            // the arrays hold the fields' initial values.
            intDefaults[1] = sizeMaxA;
            intDefaults[2] = sizeMinB;
            intDefaults[3] = sizeMaxB;
            floatDefaults[0] = zoomA;
            floatDefaults[1] = speedA;
            floatDefaults[2] = zoomC;
            floatDefaultsB[0] = zoomB;
            floatDefaultsB[1] = speedB;

            // The defaults, 10.0 for the maxima and 0.1 for the minima, match those applyConfig
            // uses for its preference reads.
            context.setMaxPrimary(store.get(strings[158], 10.0), false);
            context.setMaxSecondary(store.get(strings[201], 10.0), false);
            context.setMinPrimary(store.get(strings[112], 0.1), false);
            context.setMinSecondary(store.get(strings[126], 0.1), false);

            Annotation2.value = store.get(strings[134], Annotation2.value);
            DelegatingEntry.factor = store.get(strings[12], DelegatingEntry.factor);
            DelegatingEntry.minSize = store.get(strings[16], DelegatingEntry.minSize);
            DelegatingEntry.maxSize = store.get(strings[193], DelegatingEntry.maxSize);

            ChunkLayer.limit = store.get(strings[187], ChunkLayer.limit);
            ChunkLayer.level = store.get(strings[19], ChunkLayer.level);
            ChunkLayer.ratio = store.get(strings[152], ChunkLayer.ratio);

            // Each blur setter receives the level's current value as the default, so a missing key
            // leaves it unchanged.
            BlurLevel.POWERFUL.setRadius(store.get(strings[51], BlurLevel.POWERFUL.getRadius()));
            BlurLevel.POWERFUL.setPasses(store.get(strings[120], BlurLevel.POWERFUL.getPasses()));
            BlurLevel.POWERFUL.setStrength(store.get(strings[2], BlurLevel.POWERFUL.getStrength()));
            BlurLevel.MEDIUM.setRadius(store.get(strings[179], BlurLevel.MEDIUM.getRadius()));
            BlurLevel.MEDIUM.setPasses(store.get(strings[128], BlurLevel.MEDIUM.getPasses()));
            BlurLevel.MEDIUM.setStrength(store.get(strings[137], BlurLevel.MEDIUM.getStrength()));
            BlurLevel.SMALL.setRadius(store.get(strings[103], BlurLevel.SMALL.getRadius()));
            BlurLevel.SMALL.setPasses(store.get(strings[99], BlurLevel.SMALL.getPasses()));
            BlurLevel.SMALL.setStrength(store.get(strings[202], BlurLevel.SMALL.getStrength()));

            Item2.enabled = store.get(strings[26], Item2.enabled);

            showCoords = store.get(strings[171], showCoords);
            showDebug = Boolean.parseBoolean(((String) store.get(strings[205])));
            String s2 = store.getString(strings[191], "");
            brightness = TokenizerFactory.parseNumber(s2).floatValue();

            // The color is stored as three space-separated components.
            String property = (String) store.getProperty(strings[11]);
            // For example, "10 20 30" becomes Color(10, 20, 30). "10  20 30" splits into four
            // parts on the double space, so the color is kept.
            if (!CollectionUtil.isEmpty(property)) {
                String[] split = property.trim().split(" ");
                if (split.length == 3) {
                    // Non-numeric parts become 0. A component outside 0..255 makes the Color
                    // constructor throw IllegalArgumentException, which the catch below handles.
                    int r = TokenizerFactory.parseInt(split[0].trim(), 0), g = TokenizerFactory.parseInt(split[1].trim(), 0), b = TokenizerFactory.parseInt(split[2].trim(), 0);
                    backgroundColor = new Color(r, g, b);
                }
            }

            trackingDelay = store.get(strings[72], trackingDelay);

            trackingSpeed = (float) store.get(strings[94], trackingSpeed);
            trackingRange = (float) store.get(strings[25], trackingRange);

            trackingInvert = store.get(strings[135], false);
            invertControls = Boolean.parseBoolean(((String) store.get(strings[20])));
            // Defaults to 250 when the key is absent.
            XmlSettings.setMaxLimit(store.get(strings[197], 250));

        } catch (Exception e) {
            // path holds the most recently resolved file, so the message names the source in use
            // when loading failed.
            s1 = Messages.get(strings[55]) + path
                    + strings[95] + triedBackupCount
                    + strings[113] + text + "";
            // Uses the frame of the current AppContext as parent, or null when there is none. The
            // modal dialog blocks until it is dismissed.
            JOptionPane.showMessageDialog(AppContext.getInstance() != null
                            ? AppContext.getInstance().getFrame() : (JFrame) null,
                    s1, Messages.get(strings[32]), JOptionPane.ERROR_MESSAGE);
            Log.error(strings[41] + (path)
                    + strings[4] + (triedBackupCount)
                    + strings[151] + text + "");
            Log.error(Log.stackTrace(e));
        }

        // Runs after both success and failure, dumping every store entry to the debug log.
        Log.debug(strings[93], new Object[0]);
        Log.debug(strings[70], new Object[0]);

        // The keys are copied to an array first, and the loop iterates over that array.
        final Object[] keySet = store.keys().toArray();
        for (Object key : keySet) {
            Log.debug(String.format(strings[62],
                    key, store.get(key)), new Object[0]);
            // Only one key gets the extra comparison against strings[33].
            if (!key.equals(strings[206]))
                continue;
            if (store.get(key).equals(strings[33]))
                Log.debug(strings[160], new Object[0]);
        }
    }

    /**
     * Reads the file at the path into the store if it exists, logging f or m with the path.
     * @return what the reader returned, or null when the file does not exist.
     */
    private String readFile(Path path, String f, String m) {
        String jsonStr = null;
        fileFound = false;
        File file = path.toFile();
        if (file.exists()) {
            fileFound = true;
            Log.debug(f + path, new Object[0]);
            // Only an existing file is read into the shared store.
            jsonStr = TokenizerFactory.load(file, store);
        } else {
            Log.error(m + path);
        }
        return jsonStr;
    }

    /** Writes the settings to the stream and closes it. */
    public static void writeSettings(AppContext context, OutputStream out) {
        // Closing the PrintWriter also closes the given stream.
        PrintWriter pw = new PrintWriter(out);
        try {
            writeValues(context, pw);
        } finally {
            if (pw != null)
                pw.close();
        }
    }

    /** Writes the settings to the settings file; an IOException is logged. */
    public static void saveSettings(AppContext context) {

        Path outputFile = null;

        // Same config directory file that loadSettings reads when no stream is given. FileWriter
        // replaces any existing content.
        outputFile = AppConfig.getInstance().getConfigDirectory().resolve(strings[114]);

        try {
            FileWriter fw = new FileWriter(outputFile.toFile());
            PrintWriter pw = new PrintWriter(fw);
            try {
                writeValues(context, pw);
            } finally {
                if (pw != null) {
                    pw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            }
        } catch (IOException e) {
            String trace = Log.stackTrace(e);
            // Only IOException is caught here; the stack trace is logged without a dialog.
            Log.error(strings[168] + trace);
        }
    }

    /** Writes the preference values to the writer and closes it. */
    public static void writeValues(AppContext context, PrintWriter pw) {
        // Each line is a key, the separator prefix from the table, then the value.
        String prefix = strings[148];
        double cssTimerInterval = context.getPreferences().getDouble(strings[64], 10.0);
        // The line keys match those applyConfig uses for the preference doubles, but the values
        // here are read under other preference keys.
        pw.println(strings[52] + prefix + cssTimerInterval);
        double dsTimerInterval = context.getPreferences().getDouble(strings[30], 10.0);
        pw.println(strings[194] + prefix + dsTimerInterval);
        double cssInterval = context.getPreferences().getDouble(strings[116], 0.1);
        pw.println(strings[27] + prefix + cssInterval);
        double dsInterval = context.getPreferences().getDouble(strings[45], 0.1);
        pw.println(strings[125] + prefix + dsInterval);

        // Defaults to true when the preference is absent.
        boolean tscssTimerInterval = context.getPreferences().getBoolean(strings[147], true);
        pw.println(strings[147] + prefix + tscssTimerInterval);
        // The writer is closed here, so callers cannot write to it afterwards.
        pw.close();
    }

    /** Restores the slider values saved by the last load. */
    public static void restoreBackup() {
        // Copies back the values captured by the last load, or the initial field values if no load
        // has captured any.
        sizeMinA = intDefaults[0];
        sizeMaxA = intDefaults[1];
        sizeMinB = intDefaults[2];
        sizeMaxB = intDefaults[3];
        zoomA = floatDefaults[0];
        speedA = floatDefaults[1];
        zoomC = floatDefaults[2];
        zoomB = floatDefaultsB[0];
        speedB = floatDefaultsB[1];
    }

    /**
     * Steps zoomA (thisPlayer) or zoomB by one slider unit; the actual change is also added to the matching speed.
     */
    public static void adjustZoom(boolean up, boolean thisPlayer) {
        // zoomA at 0.5 is position 50, and stepping up gives 51, that is zoomA 0.51.
        int previous = toZoomInt(thisPlayer ? zoomA : zoomB);
        int step = previous;
        if (!up) step--; else step++;
        // Clamping at the ends means a step at 100 or -100 can produce no change.
        if (step < -100) step = -100;
        if (step > 100) step = 100;
        if (thisPlayer) zoomA = toZoomFloat(step);
        else zoomB = toZoomFloat(step);
        // With a nonzero change, the matching speed moves by the same number of positions, so
        // speedA at 1.5 (position 50) becomes 1.51.
        int change = step - previous;
        if (change != 0) {
            int speed = (thisPlayer ? toSpeedInt(speedA) : toSpeedInt(speedB)) + change;
            if (speed < -100) speed = -100;
            if (speed > 100) speed = 100;
            // Position 0 is skipped in the direction of travel: from -1 going up, the speed lands
            // on 1 (1.01); from 1 going down, it lands on -1 (0.99).
            if (speed == 0.0F) speed = change;
            if (thisPlayer) speedA = toSpeedFloat(speed);
            else speedB = toSpeedFloat(speed);
        }
    }

    /** Steps zoomC by three slider units, limited to -100..100. */
    public static void adjustRange(boolean up) {
        int R, ZOOM_RANGE_c;

        // zoomC at 1 is position 0. Stepping up gives 3, that is 1 + 4 * 0.03 = 1.12, and stepping
        // down gives -3, that is 0.97.
        ZOOM_RANGE_c=toRangeInt(zoomC);

        if (up) {
            R =ZOOM_RANGE_c +3;
        } else {
            R =ZOOM_RANGE_c -3;
        }
        if (R >100) R =100;
        if (R < -100) R = -100;
        zoomC = toRangeFloat(R);
    }

}
