package unnamed;

import annotations2.TypeUseMarker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Central manager for loading, installing, and dispatching plugins.
 * <p>
 * A plugin is a JAR file whose manifest names a {@link Plugin} implementation.
 * <p>
 * The manager scans the given directories for plugin jars, registers every loaded plugin under
 * its id, and watches directories via {@link java.nio.file.WatchService}; when a new plugin
 * appears it is loaded and registered.
 * <p>
 * {@link #collect(Object)} walks all registered plugins and returns a flat list of menu entries.
 */
public class PluginManager {

    public static final PluginManager INSTANCE;

    private @TypeUseMarker AppContext host;
    private final Map<String, Plugin> plugins; // id -> plugin instance

    // watchkeys collect directories that must be watched
    // during operation
    private final WatchKey[] watchKeys;

    private static final String[] STRINGS;

    static {
        // Decodes the string table: length-prefixed chunks, each character XOR-ed with a key and a 7-value mask.
        final int[] mask = {96, 46, 45, 82, 114, 3, 12};
        String[] strings = new String[57];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\t';
        int key = 116;
        boolean lastBlock = false;
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!lastBlock) {
                data = "";
                dataLength = data.length();
                chunkLength = '\u0002';
                key = 7;
                lastBlock = true;
                pos = -1;
            } else {
                break;
            }
        }
        STRINGS = strings;
        INSTANCE = new PluginManager(null, new File[0], new File[0]);
    }

    private FilenameFilter createExtensionFilter() {
        // the debug flag is read once, when the filter is created
        if (Feature.DebugMode.isEnabled()) {
            return (dir, name) -> {
                if (STRINGS[21].equals(FilenameUtils.getExtension(name))) {
                    return true;
                } else if (STRINGS[42].equals(FilenameUtils.getExtension(name))) {
                    return true;
                } else {
                    return false;
                }
            };
        }
        return (dir, name) -> STRINGS[35].equals(FilenameUtils.getExtension(name));
    }

    private PluginManager() {
        throw new IllegalAccessError(STRINGS[44]);
    }

    /**
     * Constructs a PluginManager and runs an initial scan of the given paths.
     *
     * @param host            the host application context; may be {@code null}
     * @param pluginDirectory paths to scan for plugins
     * @param watchedDirs     paths to scan and then watch for newly created plugins
     */
    public PluginManager(@TypeUseMarker AppContext host, File[] pluginDirectory, File[] watchedDirs) {
        plugins = new HashMap<>();
        this.host = host;
        for (File pluginDir : pluginDirectory) {
            Log.LOG.debug(STRINGS[2] + pluginDir);
            scanPath(pluginDir);
        }
        WatchKey[] curDirs = new WatchKey[watchedDirs.length];
        try {
            if(watchedDirs.length > 0){
                WatchService watchService = FileSystems.getDefault().newWatchService();
                for(int i =0; i < watchedDirs.length; i++){
                    Log.LOG.debug(STRINGS[19] + watchedDirs[i]);
                    scanPath(watchedDirs[i]);
                    curDirs[i] = watchedDirs[i].toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
                    PickDispatcher.addTimedTask(this::processWatchEvents, 500L);
                }
            }
        }catch(NoSuchFileException fex){
            Log.LOG.warn(STRINGS[46]);
        }catch (Exception ex){
            Log.LOG.error(Log.stackTraceOf(ex));
            curDirs = new WatchKey[0];
        }
        watchKeys = curDirs;

        if(DebugFlags.isEnabled()){
            // unpacked plugin trees loaded directly in debug mode; none configured
            final String[] specialTestDirs = new String[0];
            for(String spec : specialTestDirs) {
                String[] specs = spec.split(STRINGS[55]);
                String classLoc = specs[0];
                String className = specs[1];
                Path sourceRoot = Paths.get(STRINGS[51] + classLoc);
                String nativeRoot = null;
                if(specs.length == 3){
                    nativeRoot = specs[2];
                }
                loadPluginFromDir(sourceRoot, className, nativeRoot);
            }
        }
    }

    private void processWatchEvents(){
        if(this.watchKeys != null) {
            for (WatchKey wk : watchKeys) {
                for (WatchEvent<?> we : wk.pollEvents()) {
                    Path p = ((Path)wk.watchable()).resolve((Path) we.context()).toAbsolutePath(); // resolve the path into an absolute path
                    if (we.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                        installPlugin(p.toFile());
                        continue;
                    }
                    if(we.kind() == StandardWatchEventKinds.ENTRY_DELETE){
                        handleRemoved(readPluginId(p.toFile()));
                    }
                }
            }
        }
    }

    /**
     * Checks whether a plugin with the given class name is registered; otherwise loads it with
     * this class's loader, instantiates and registers it.
     *
     * @param className the plugin class name to look for
     * @return true if the plugin is already registered, or if it was registered under the given
     *         name and reports itself enabled
     */
    public boolean loadAndCheck(String className) {
        // the map lookup is cheaper than loading, so it comes first
        Plugin plugin = null;
        if (isRegistered(className)) {
            return true;
        }
        ClassLoader pluginScopeClassLoader = getClass().getClassLoader();

        try {
            Class<?> clazz = pluginScopeClassLoader.loadClass(ProjectionType.toClassName(className));
            if (clazz != null) {
                plugin = instantiatePlugin(clazz, pluginScopeClassLoader);
                if (className.equals(registerPlugin(plugin, pluginScopeClassLoader))) {
                    return plugin.isEnabled();
                }
            }
        } catch (ClassNotFoundException e) {
            Log.LOG.debug(STRINGS[29] + className);
        } catch (InstantiationException e) {
            Log.LOG.debug(STRINGS[22] + className);
        } catch (IllegalAccessException e) {
            Log.LOG.debug(STRINGS[49] + className);
        } catch (SecurityException e) {
            Log.LOG.debug(STRINGS[36] + className);
        } catch (IllegalArgumentException | InvocationTargetException e) {
            Log.LOG.debug(STRINGS[37] + className);
        }
        return false;
    }


    /**
     * Reads the main class entry of a plugin jar's manifest, loads that class with a new class
     * loader over the jar and instantiates it.
     *
     * @return the plugin, or null if it could not be loaded
     */
    private Plugin readPluginFromJar(File jarFile) {
        try (final JarFile file = new JarFile(jarFile)) {
            String mainClass = file.getManifest().getMainAttributes().getValue(STRINGS[13]);
            if (mainClass == null) {
                return null;
            }

            URLClassLoader child = URLClassLoader.newInstance(new URL[]{new URL(STRINGS[0] + jarFile.getAbsolutePath() + STRINGS[10])}, Thread.currentThread().getContextClassLoader());

            if (mainClass != null) {
                Class<?> cl = child.loadClass(ProjectionType.toClassName(mainClass));
                Log.LOG.debug(STRINGS[52] + describeClass(cl));
                return instantiatePlugin(cl, child);
            } else {
                Log.LOG.error(String.format(STRINGS[11]));
            }
        } catch (ClassNotFoundException cnfEx) {
            Log.LOG.error(String.format(STRINGS[14]));
        } catch (IOException ioEx) {
            Log.LOG.error(String.format(STRINGS[20]));
        } catch (InstantiationException e) {
            Log.LOG.error(String.format(STRINGS[26]));
            Log.LOG.error(Log.stackTraceOf(e));
        } catch (IllegalAccessException e) {
            Log.LOG.error(String.format(STRINGS[43]));
            Log.LOG.error(Log.stackTraceOf(e));
        } catch (Exception ex) {
            Log.LOG.error(String.format(STRINGS[45]));
            Log.LOG.error(Log.stackTraceOf(ex));
        }
        Log.LOG.error(String.format(STRINGS[8]));
        return null;
    }

    /**
     * Loads a plugin from an unpacked directory (class directory plus library directories)
     * rather than from a jar, and registers it.
     */
    private Plugin loadPluginFromDir(Path basePath, String mainClass, String nativeLibraryPaths) {
        try {
            List<URL> urls = new ArrayList<>();
            Plugin plugin;
            urls.add(basePath.resolve(STRINGS[4]).toUri().toURL());
            if (nativeLibraryPaths != null) {
                for (String nativePath : nativeLibraryPaths.split("")) {
                    urls.addAll(collectUrls(basePath.resolve(nativePath).toFile(), basePath.resolve(STRINGS[7]).toFile()));
                }
            }
            URL[] urlArray = new URL[urls.size()];
            for(int i = 0; i < urls.size(); i++ ){
                urlArray[i] = urls.get(i);
            }
            URLClassLoader child = URLClassLoader.newInstance(urlArray, Thread.currentThread().getContextClassLoader());
            plugin = instantiatePlugin(child.loadClass(ProjectionType.toClassName(mainClass)), child);
            registerPlugin(plugin, child);
            return plugin;
        } catch (MalformedURLException mua) {
            mua.printStackTrace(System.err);
        } catch (ClassNotFoundException cnfEx) {
            cnfEx.printStackTrace(System.err);
        } catch (InstantiationException e) {
            e.printStackTrace(System.err);
        } catch (IllegalAccessException e) {
            e.printStackTrace(System.err);
        } catch (IOException e) {
            e.printStackTrace(System.err);
        } catch (SecurityException e) {
            e.printStackTrace(System.err);
        } catch (IllegalArgumentException e) {
            e.printStackTrace(System.err);
        } catch (InvocationTargetException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Copies native files from a source directory into the plugin directory (skipping those
     * already present) and collects URLs of the source directory's class path files.
     *
     * @param source          directory to scan
     * @param targetDirectory target directory
     * @return URLs of the class path files found in {@code source}
     * @throws IOException if copying fails
     */
    public Collection<? extends URL> collectUrls(File source, File targetDirectory) throws IOException {
        List<URL> urlList = new ArrayList<>();
        if (source.isDirectory()) {
            String[] copyNames = source.list((File working, String name) -> name.toLowerCase().endsWith(STRINGS[32]));
            Path targetPath = pluginDirectory();
            if (!targetPath.toFile().exists()) {
                targetPath.toFile().mkdirs();
            }
            Path sourcePath = source.toPath();
            for (String didIBreakPackageSecurity : copyNames) {
                File nativeSrc = sourcePath.resolve(didIBreakPackageSecurity).toFile();
                File nativeTarget = targetPath.resolve(didIBreakPackageSecurity).toFile();
                if (!nativeTarget.exists()) {
                    FileUtils.copyFile(nativeSrc, nativeTarget);
                }
            }
            String[] classPaths = source.list((File working, String name) -> name.toLowerCase().endsWith(STRINGS[12]));
            targetDirectory.toPath();
            for (String classPath : classPaths) {
                urlList.add(sourcePath.resolve(classPath).toUri().toURL());
            }
        }
        return urlList;
    }

    /**
     * Instantiates a plugin class with the given loader set as the context class loader.
     * In debug mode, native files from the directories named by {@link PluginLocation} are
     * copied first. If no plugin results, the class's methods, interfaces and superclasses
     * are logged.
     */
    private Plugin instantiatePlugin(Class<?> clazz, ClassLoader child) throws InstantiationException, IllegalAccessException,
            SecurityException, IllegalArgumentException, InvocationTargetException {
        Plugin plugin = null;
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try {
            if (DebugFlags.isEnabled() && clazz.isAnnotationPresent(PluginLocation.class)) {
                File target = pluginDirectory().toFile();
                for (String nativePath : clazz.getAnnotation(PluginLocation.class).nativeLibraryPath()) {
                    File source = Paths.get(STRINGS[53] + nativePath).toFile();
                    try {
                        collectUrls(source, target);
                    } catch (IOException e) {
                        Log.LOG.debug(String.format(STRINGS[48], source, target));
                    }
                }
            }
            if (!Plugin.class.isAssignableFrom(clazz)) {
                Log.LOG.error(String.format(STRINGS[28], describeClass(clazz)));
            }
            Thread.currentThread().setContextClassLoader(child);
            Object inst = clazz.newInstance();
            if (Plugin.class.isInstance(inst)) {
                plugin = Plugin.class.cast(inst);
            } else {
                Log.LOG.warn(String.format(STRINGS[50], describeClass(clazz)));
            }
        } catch (Throwable e) {
            Thread.currentThread().setContextClassLoader(current);

            if (plugin == null) {
                Log.LOG.debug(STRINGS[47]);
                for (Method i : clazz.getDeclaredMethods()) {
                    Log.LOG.debug(STRINGS[25] + describeMethod(i));
                }
                Log.LOG.debug(STRINGS[56]);
                for (Class<?> i : clazz.getInterfaces()) {
                    Log.LOG.debug(STRINGS[6] + describeClass(i));
                }
                while (clazz != null && !clazz.equals(Object.class)) {
                    clazz = clazz.getSuperclass();
                    Log.LOG.debug(STRINGS[33] + describeClass(clazz));
                }
            } else {
                Log.LOG.debug(STRINGS[18]);
            }
            throw e;
        }
        Thread.currentThread().setContextClassLoader(current);
        if (plugin == null) {
            Log.LOG.debug(STRINGS[31]);
            // no plugin was instantiated, so pull apart the class
            for (Method i : clazz.getDeclaredMethods()) {
                Log.LOG.debug(STRINGS[6] + describeMethod(i));
            }
            Log.LOG.debug(STRINGS[23]);
            for (Class<?> i : clazz.getInterfaces()) {
                Log.LOG.debug(STRINGS[6] + describeClass(i));
            }
            while (clazz != null && !clazz.equals(Object.class)) {
                clazz = clazz.getSuperclass();
                Log.LOG.debug(STRINGS[27] + describeClass(clazz));
            }
            return plugin;
        }
        Log.LOG.debug(STRINGS[40]);

        return plugin;
    }

    private static String describeMethod(Method m) {
        return MessageFormat.format(STRINGS[15], m.toGenericString());
    }

    private static String describeClass(Class<?> c) {
        return MessageFormat.format(STRINGS[24], c.getSimpleName(), c.getCanonicalName(), c);
    }

    /**
     * Loads the plugin from the given jar and returns its id without registering it.
     * Returns {@code null} if the plugin could not be loaded.
     */
    private String readPluginId(File file) {
        Plugin plugin = readPluginFromJar(file);
        return (plugin != null) ? plugin.getId() : null;
    }

    private Path pluginDirectory() {
        if (DebugFlags.isEnabled()) {
            return new File(STRINGS[3]).toPath();
        }
        return Paths.get(AppConfig.getInstance().getStoragePath()).resolve(STRINGS[16]);
    }

    /**
     * Notified when a plugin jar has been removed from a watched directory.
     * Default implementation is a no-op.
     *
     * @param plugin id of the plugin that was removed
     */
    public void handleRemoved(String plugin) {
    }


    // --------------------------------------------------------------------- Privates

    /**
     * Registers a plugin instance under its id and initializes it against the host context.
     *
     * @return the plugin id, or null if {@code plugin} is null
     */
    private String registerPlugin(Plugin plugin, ClassLoader loader) {
        if (plugin == null) {
            return null;
        }
        plugins.put(plugin.getId(), plugin);
        plugin.setClassLoader(loader);
        plugin.initialize(host, this);
        Log.LOG.debug(STRINGS[5] + plugin.getClass().getSimpleName());
        return plugin.getId();
    }

    /**
     * Loads a plugin jar and registers its plugin. Rejects plugins that fail
     * {@link #isValid(Plugin)} or whose resources cannot be extracted.
     *
     * @return the plugin id on success or if it is already registered, or null on rejection
     */
    public String installPlugin(File path) {
        Log.LOG.debug(STRINGS[17] + path);
        Plugin plugin = readPluginFromJar(path);
        if (!isValid(plugin)) {
            Log.LOG.error(String.format(STRINGS[54], path.toString()));
            return null;
        }
        if (isRegistered(plugin.getId())) {
            Log.LOG.error(String.format(STRINGS[30], plugin.getId()));
            return plugin.getId();
        }
        if (!extractResources(path)) {
            Log.LOG.error(String.format(STRINGS[39], plugin.getId()));
            return null;
        }
        return registerPlugin(plugin, plugin.getClass().getClassLoader());
    }

    private boolean isRegistered(String id) {
        return plugins.getOrDefault(id, null) != null;
    }

    /**
     * Extracts the jar's resource entries into the plugin directory, skipping files that
     * already exist there.
     *
     * @return true if the jar was readable (even if no resources extracted)
     */
    private boolean extractResources(File path) {
        try (final JarFile mainJar = new JarFile(path)) {
            Enumeration<JarEntry> entries = mainJar.entries();
            Path dir = pluginDirectory();
            File directory = dir.toFile();
            if (!directory.exists()) {
                directory.mkdir();
            }
            while (entries.hasMoreElements()) {
                JarEntry curEntry = entries.nextElement();
                String name = curEntry.getName();
                if (name.endsWith(STRINGS[34])) {
                    File f = dir.resolve(FilenameUtils.getName(name)).toFile();
                    if (!f.exists()) {
                        try (InputStream in = mainJar.getInputStream(curEntry)) {
                            f.createNewFile();
                            OutputStream out = new BufferedOutputStream(new FileOutputStream(f), 4096);
                            IOUtils.copy(in, out);
                            out.close();
                        } catch (Exception ex) {
                            Log.LOG.debug(Log.stackTraceOf(ex));
                        }
                    }
                }
            }
            System.out.println(STRINGS[1] + System.getProperty(STRINGS[38]));

        } catch (IOException ioEx) {
            Log.LOG.debug(Log.stackTraceOf(ioEx));
            return false;
        }
        return true;
    }

    /**
     * A plugin is valid iff it is non-null and reports itself valid.
     */
    private boolean isValid(Plugin plugin) {
        return (plugin != null && plugin.isValid());
    }

    /**
     * Scans a path for plugins. If {@code path} is a directory, every contained file accepted by
     * the extension filter is installed. If it's a file, that file is treated as a plugin.
     *
     * @param path directory or single plugin jar; missing paths are ignored
     */
    public void scanPath(File path) {
        if (!path.exists()) {
            return;
        }
        if (path.isDirectory()) {
            for (File scan : path.listFiles(createExtensionFilter())) {
                installPlugin(scan);
            }
        } else {
            // path is an actual file
            installPlugin(path);
        }
    }

    // --------------------------------------------------------------------- Static

    static PluginManager create(AppContext host) {
        return new PluginManager(host, new File[]{}, new File[]{});
    }

    public static void main(String[] args) {
        System.out.println(STRINGS[9]);
        PluginManager.create(null).installPlugin(new File(STRINGS[41]));
    }


    // dispatch

    /**
     * Collects menu entries from every registered plugin into a fresh list.
     *
     * @param context caller-defined context object passed through to plugins
     * @return flat list of collected entries (possibly empty)
     */
    public List<MenuEntry> collect(Object context) {
        List<MenuEntry> entries = new ArrayList<>();
        collectInto(context, entries);
        return entries;
    }

    /**
     * Appends menu entries from every registered plugin into the supplied list.
     */
    public void collectInto(Object context, List<MenuEntry> sink) {
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            entry.getValue().collect(context, sink);
        }
    }

    public void loadPath(String objsPath) throws IOException {
        collectUrls(new File(objsPath), new File(""));
    }
}
