/*
 * Resolves names to URLs and Swing icons, trying the file system first and then the class path of
 * this class's loader under a writable base prefix. A static initializer fills a string table once
 * at class load, and the default names and log prefixes afterwards come from fixed slots of that
 * table. The default, mode and root lookups pick a slot from AppContext state and hand it to
 * toUrl, and the icon methods wrap a non-null result in an ImageIcon. The deprecated finders add a
 * canonical-name check and fall back to a base resource, reading and writing the static fallback
 * flag and basePath shared by all callers.
 */
package unnamed;

import annotations2.TypeUseMarker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Locates resources on the file system or on the class path.
 */
public class ResourceLocator {
    /**
     * Named aliases for table slots, assigned in both branches of the static initializer as Java
     * requires of final statics; basePath alone stays writable through setBasePath.
     */
    private static final String iconResource;
    private static String basePath;
    private static final String configName;
    private static final String tempDirName;
    private static final String errorPrefix;
    private static final String warnPrefix;
    private static final String classPrefix;
    private static final String fallbackName;
    private static final String missingPrefix;
    private static final String separator;
    /**
     * Shared flag read by the deprecated finders; the initializer clears it, so isFallbackDisabled
     * reports true until setFallbackEnabled(true) runs.
     */
    private static boolean fallbackMode;
    private static final String[] strings;

    static {
        String[] strs = new String[37];
        int ssIdx = 0;
        setFallbackEnabled(false);

        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk only; each later length is read from the text itself.
        char chunk = 24;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at
        // index 0 and later increments step over each length character.
        int pos = -1;
        // The first section is decoded with key 67, the second one with key 109
        int key = 67;
        // -1 while the first section is read and 0 for the second; it decides whether reaching the
        // end switches sections or publishes the table.
        int mode = -1;
        // With no encoded text the whole table gets one uniform entry, and the aliases bind to the
        // same slots the decode path uses.
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(strs, "");
            strings = strs;
            errorPrefix = strings[34];
            warnPrefix = strings[17];
            classPrefix = strings[3];
            tempDirName = strings[36];
            fallbackName = strings[18];
            iconResource = strings[29];
            missingPrefix = strings[25];
            configName = strings[30];
            separator = strings[24];
            basePath = strings[10];
        } else decodeLoop: while(true)  {
            pos++;

            String chunkStr = encoded.substring(pos, pos + chunk);

            char[] chars = chunkStr.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position in the chunk and is combined
                // with the section key; for example the character at index 8 uses 8 % 7 = 1, so
                // mask 125.
                switch (i % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            // Interning lets equal table entries share one instance.
            String fin = new String(chars).intern();

            // ssIdx is not reset between sections, so the second section's entries follow the
            // first's in the table.
            strs[ssIdx++] = fin;
            pos += chunk;

            // Each following chunk length is stored in front of the chunk
            if (pos < encodedLength) {
                // Example: a first chunk of 24 characters spans indexes 0 to 23, pos becomes 24
                // and the next length is read there, and the loop's pos++ then starts that chunk
                // at 25.
                chunk = encoded.charAt(pos);
                continue;
            }

            // Mode 0 means the second section has just ended, so the table and aliases are
            // published and decoding stops.
            if (mode == 0) {
                strings = strs;

                errorPrefix = strings[34];
                warnPrefix = strings[17];
                classPrefix = strings[3];
                tempDirName = strings[36];
                fallbackName = strings[18];
                iconResource = strings[29];
                missingPrefix = strings[25];
                configName = strings[30];
                separator = strings[24];
                basePath = strings[10];
                break decodeLoop;
            }

            // End of the first section: position, chunk length and key are reset so the same loop
            // reads the second section.
            encoded = "";
            encodedLength = encoded.length();
            chunk = 50;
            pos = -1;
            key = 109;
            mode = 0;
        }
    }

    public static String getBasePath() {
        return basePath;
    }

    public static void setBasePath(String basePath) {
        ResourceLocator.basePath = basePath;
    }

    /**
     * A missing AppContext selects its own slot; otherwise the alternate flag chooses between two
     * more.
     */
    public static URL getDefaultUrl() {
        AppContext appContext=AppContext.getInstance();

        if(appContext==null){
            return toUrl(strings[23]);
        }
        if(appContext.isAlternateMode()){
            return toUrl(strings[9]);
        } else {
            return toUrl(strings[5]);
        }
    }

    /**
     * The icon is built only from a non-null URL, and ImageIcon loads the image from it.
     */
    public static Icon getDefaultIcon() {
        URL url = getDefaultUrl();
        return url == null ? null : new ImageIcon(url); // no icon where its resource is absent
    }

    /**
     * Only an alternate-mode context changes the pair of slots; a null context and normal mode
     * share the same two.
     */
    public static URL getUrlForMode(boolean simple) {
        AppContext appContext=AppContext.getInstance();

        if(appContext!=null){
            if(appContext.isAlternateMode()){
                if(simple){
                    return toUrl(strings[4]);
                } else {
                    return toUrl(strings[12]);
                }
            }
        }
        if(simple){
            return toUrl(strings[26]);
        }
        return toUrl(strings[27]);
    }

    public static Icon getIconForMode(boolean simple) {
        URL url = getUrlForMode(simple);
        return url == null ? null : new ImageIcon(url); // no icon where its resource is absent
    }

    public static URL getRootUrl() {
        return toUrl(strings[0]);
    }

    public static Icon getRootIcon() {
        URL url = getRootUrl();
        return url == null ? null : new ImageIcon(url); // no icon where its resource is absent
    }

    public final static String getSeparator() {
        return strings[24];
    }

    public static Class<ResourceLocator> getOwnerClass() {
        return ResourceLocator.class;
    }

    /**
     * Plain concatenation with no separator inserted, so "a" and "b" resolve as "ab".
     */
    public static URL joinUrl(String jarPath, String locatorPath) {
        return toUrl(jarPath + locatorPath);
    }

    @TypeUseMarker
    public static URL getResourceUrl(String componentPath) {

        // Null and empty names return null without a lookup; the debug log runs before the empty
        // check.
        if (componentPath == null) return null;
        if(DebugFlags.isDebug() && componentPath.contains(strings[7])) {
            Log.LOG.error(strings[32] + componentPath);
        }

        if (componentPath.isEmpty()) return null;
        if (componentPath.startsWith(""))
            componentPath = componentPath.substring(1);
        // Class-path lookup through this class's own loader, giving null when nothing matches.
        URL u = getOwnerClass().getClassLoader().getResource(componentPath);

        return u;
    }

    @TypeUseMarker
    public static URL toUrl(String u){
        if( u ==  null ) return null;

        final Path pathName = Paths.get(u);

        // An existing file or directory wins over the class path and is returned as a file URI
        // URL; otherwise, or if conversion fails, the name is retried on the class path with
        // basePath prepended.
        if (pathName.toFile().exists()){

            try {
                return pathName.toUri().toURL();
            } catch (MalformedURLException e) {
                // A conversion failure is only logged, and the class-path attempt below still
                // runs.
                Log.logError(e, strings[16]);
            }
        }

        // Fall through, try from resource..
        return getResourceUrl(basePath + u);
    }

    @TypeUseMarker
    public static URL pathToUrl(Path pathName) {
        // FileUtil turns the path into a string, which then follows the same file-then-class-path
        // order as toUrl.
        return toUrl(FileUtil.toPathString(pathName));
    }

    @TypeUseMarker
    public static URL getPathResourceUrl(Path pathname) {
        // Unlike pathToUrl, this skips the file system and does not prepend basePath.
        return  getResourceUrl(FileUtil.toPathString(pathname));
    }

    @Deprecated
    public static URL findUrlWithFallback(String name){
        // Always asks findUrl to log failures.
        return  findUrl(name, true);
    }

    @Deprecated
    public static URL findUrl (String u, boolean setOut){
        // True when fallback is off; then each successful resolution step ends the search, while
        // with fallback on the file step below overwrites a class-path hit.
        final boolean doLog = isFallbackDisabled();
        URL resourceURL = toUrl(u);

        resolve: {
            if (resourceURL != null) {
                resourceURL = resolveCanonicalUrl(basePath, u, resourceURL, setOut);
                if (doLog) break resolve;
            }

            try {
                if(u != null) {
                    // new File(...).toURI() gives an absolute file URI, so this yields a URL for
                    // any non-null name, whether or not it exists.
                    resourceURL = new File(u).toURI().toURL();
                }
            } catch (MalformedURLException e) {
                Log.LOG.debug(Log.describe(e));
            }

            if (resourceURL != null) {
                // A URL whose protocol differs from the table entry is returned as is.
                if (!strings[2].equals(resourceURL.getProtocol())) break resolve;
                // This canonical check always logs, whatever setOut says.
                resourceURL = resolveCanonicalUrl(basePath, u, resourceURL, true);
                if (doLog) break resolve;
            }

            // Reached when no step ended the search: the base resource is used and, if setOut, the
            // tried name is logged, plus the base path when fallback is on or the name is null.
            resourceURL = getBaseResourceUrl();
            if (setOut) {
                if(u != null) {
                    Log.LOG.error(strings[15] + basePath + u);
                    if (!doLog) {
                        Log.LOG.error(strings[35] + basePath);
                    }
                } else {
                    Log.LOG.error(strings[35] + basePath);
                }
            }

            // Writes the caller's stack, one frame per line, to the log at detail level and also
            // to standard error when there is no log or fallback is on.
            StackTraceElement[] stz = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stz.length; i++) {
                String stzs = stz[i].toString();
                if(stzs.indexOf("") > -1) {
                    stzs = stzs.substring(stzs.indexOf(""), stzs.length());
                }

                if(Log.LOG != null){
                    Log.LOG.log(Log.DETAIL_LEVEL, strings[22] + stzs);
                }
                if(Log.LOG == null || !doLog){
                    System.err.println(strings[14] + stzs);
                }
            }
        }

        // doLog is the negation of the flag read on entry, so this writes that entry value back
        // when no Settings4 is active.
        if( Settings4.getActive() == null) {
            setFallbackEnabled(!doLog);
        }
        return resourceURL;
    }

    @Deprecated
    private static URL resolveCanonicalUrl(String basePath, String u, URL resourceURL, boolean setOut) {
        // f and p are built from the same URL file part; only p is canonicalized, and the names of
        // f and r are compared.
        File f = null;
        File p = null;
        File r = null;
        String s = basePath + strings[24];

        try {
            f = new File(resourceURL.getFile());
            p = new File(resourceURL.getFile());
            r = p.getCanonicalFile();

            // A changed name, for example a link whose target has another name, replaces the URL
            // with the same class-path lookup getBaseResourceUrl makes.
            if (!f.getName().equals(r.getName())) {
                if (setOut)
                    Log.LOG.error(strings[28] + basePath + u + strings[1] + r.getName());
                resourceURL = getOwnerClass().getClassLoader().getResource(s);
            }

        } catch (IOException e) {
            if (setOut) {
                Log.LOG.error(strings[11] + basePath + u
                        + strings[31] + e.getMessage());
            }
            // An I/O failure during canonicalization takes the same replacement.
            resourceURL = getOwnerClass().getClassLoader().getResource(s);
        }
        return resourceURL;
    }

    public static URL getBaseResourceUrl() {
        URL resourceURL;
        // Class-loader lookup only of basePath joined with the slot getSeparator returns, with no
        // file-system check.
        resourceURL = getOwnerClass().getClassLoader().getResource(basePath + strings[24]);
        return resourceURL;
    }

    @Deprecated
    public static URL findFileUrl(String fName) {
        // Unlike findUrl this never tries the class path first; it builds a file URL directly, and
        // a null name skips to the final fallback without logging.
        final boolean doLog = isFallbackDisabled();
        URL resourceURL = null;
        String rName = "";
        File f = null;
        File p = null;
        File r = null;

        try {
            if(fName != null) {
                resourceURL = new File(fName).toURI().toURL();
            }
        } catch (MalformedURLException e) {
            Log.LOG.debug(Log.describe(e));
        }

        if (resourceURL != null) {
            // URLs with a non-matching protocol are returned unchecked.
            if (!strings[20].equals(resourceURL.getProtocol())) {
                return resourceURL;
            }
            try {
                f = new File(resourceURL.getFile());
                p = new File(resourceURL.getFile());
                r = p.getCanonicalFile();

                if (f.getName().equals(r.getName())) {
                    return resourceURL;

                } else {
                    Log.LOG.error(strings[8] + fName + strings[6] + r.getName());
                    // A canonical name mismatch resolves a different slot than the I/O failure
                    // path below.
                    resourceURL = toUrl(basePath + strings[13]);

                    return resourceURL;
                }

            } catch (IOException e) {
                Log.LOG.error(strings[19] + fName + strings[21] + e.getMessage());
                resourceURL = toUrl(basePath + strings[24]);
                // With fallback off the base URL is returned at once; with it on, Settings4 is
                // initialized with an array of five null entries and control falls through to
                // recompute the same URL and log again.
                if (doLog) {
                    return resourceURL;
                }
                Settings4.initialize(new Settings4[5]);
            }
        }
        if(fName != null) {
            rName = fName;
        }
        resourceURL = toUrl(basePath + strings[24]);
        if(fName != null) {
            Log.LOG.error(strings[33] + basePath + rName);
        }
        return resourceURL;
    }

    public static void setFallbackEnabled(boolean fallbackMode) {
        ResourceLocator.fallbackMode = fallbackMode;
    }

    public static boolean isFallbackEnabled() {
        return fallbackMode;
    }

    /**
     * Plain negation of isFallbackEnabled.
     */
    public static boolean isFallbackDisabled() {
        if (!isFallbackEnabled()) {
            return true;
        }
        return false;
    }

    /** Returns the given exception unchanged. */
    private static IOException wrapIo(IOException ex) {
        return ex;
    }
}
