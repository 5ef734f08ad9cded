/*
 * Represents a project installation rooted at a folder and layered over Document3. It reads an
 * install file through a FileLocator held in installState and copies that file's values into its
 * own fields in refreshState. It decides once, then caches, whether the project counts as
 * installed by probing for a license file and an install file. load always runs ensureInstallState
 * first; that builds the locator through installFrom, which may write a default install file via
 * installToPath. prepareInstall, launchMyp and installFor share that install path, while
 * applyResult and afterLoad attach build results to items and write them to a metadata file.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class Installation extends Document3 {

    /**
     * Locator for the install file; it stays null until installFrom runs with a non-null path.
     * Most readers below check for null before using it.
     */
    private FileLocator installState;
    private Date lastChecked = null;

    private String placeholder = "";
    private String version = "";
    private String channel = "";

    private String profileName = null;

    /**
     * Set by applyServerSettings and cleared by applySourceSpec; checkInstalled logs a warning
     * when a license file exists while this is still null.
     */
    private LicenseManager2 serverSettings = null;
    private SourceSpec sourceSpec = null;
    private File installDir = null;
    private File backupDir = null;
    /**
     * isActive reports true when either this flag is set or isInstalled holds.
     */
    protected boolean enabled = false;

    protected boolean readOnly = false;
    protected String language = null;
    protected String locale = null;
    protected String region = null;
    protected String platform = null;


    /**
     * Non-null only while prepareInstall runs, because its finally block clears it; installToPath
     * redirects the install here when it is set.
     */
    private Path currentPath = null;

    // The values the install file gives the project (taken in refreshState).
    private String installOwner = "";
    private String description = "";
    private String metadata = "";
    private long size;
    private long limit;
    private String marker = "";
    private int ordinal;
    private String origin = "";
    private long count;
    private long total;
    private String extra = "";
    private String tag = "";
    private int slot;
    private String group = "";
    private String payload = "";
    private int flags;
    private long stamp;

    public static final Path BASE_PATH;

    public static final String DEFAULT_NAME;

    /**
     * Filled once by the static initializer below; log messages, property keys and file names are
     * taken from it by index.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        // The table holds 34 slots. The first call fills from slot 0 and returns the next free
        // index, and the second call continues from that index so the two blobs never overwrite
        // each other.
        String[] table = new String[34];
        int count = decodeBlob("", 9, 19, table, 0);
        decodeBlob("", 12, 115, table, count);
        strings = table;
        DEFAULT_NAME = strings[27];
        BASE_PATH = Paths.get(strings[31]);
    }

    /**
     * Splits a blob into chunks and writes each decoded chunk into table from slot count onward,
     * returning the next free slot. The first chunk is firstLength chars long, and each later
     * chunk is preceded by one char whose code is that chunk's length. For example, with
     * firstLength 3 and a six-char blob of three chars, a char of code 2 and two more chars, the
     * loop cuts [0,3), reads the length 2 at index 3, then cuts [4,6) and stops at index 6. Too
     * many chunks for the table throw ArrayIndexOutOfBoundsException.
     */
    private static int decodeBlob(String blob, int firstLength, int key, String[] table, int count) {
        if (blob.isEmpty()) {
        	// With nothing to split, the remaining slots get empty strings and the table is
        	// reported as full, so a later call starts at table.length and writes nothing.
        	java.util.Arrays.fill(table, count, table.length, "");
        	return table.length;
        }
        int length = blob.length();
        int chunkLength = firstLength;
        int index = -1;
        while (true) {
            // index starts at -1 so that this increment gives 0 for the first chunk and steps over
            // the length char before every later chunk.
            index++;
            table[count++] = decodeChunk(blob.substring(index, index + chunkLength), key);
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            chunkLength = blob.charAt(index);
        }
    }

    /**
     * XORs each char with key ^ mask, where mask cycles through seven constants by position. For
     * example, position 8 gives 8 % 7 = 1 and therefore mask 70. The do-while reads chars[0]
     * before testing the length, so an empty chunk throws. Interning makes equal decoded strings
     * share one instance.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Delegates with skipValidation false.
     */
    public Installation(String title, Path sourcePath) {
        super(title, sourcePath, false);
    }

    public Installation(String title, Path sourcePath, boolean skipValidation) {
        super(title, sourcePath, skipValidation);
    }

    /**
     * Memo for isInstalled. It is assigned only there, so the first answer holds for the rest of
     * the object's life.
     */
    private Boolean activeCache = null;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private void setLocale(String locale) {
        this.locale = locale;
    }

    private void setRegion(String region) {
        this.region = region;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isActive() {
        // True when the enabled flag was set by a settings source or when the install check
        // succeeds.
        return enabled || isInstalled();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLanguage() {
        return language;
    }

    public Date getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(Date lastChecked) {
        this.lastChecked = lastChecked;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public File getInstallDir() {
        return installDir;
    }

    public void setInstallDir(File installDir) {
        this.installDir = installDir;
    }

    public File getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(File backupDir) {
        this.backupDir = backupDir;
    }

    public Installation(Path system) {
        this("", system);
    }

    /**
     * Builds an installation from its name, then parses the text returned by readContent, which
     * replaces the argument. The first part is the kind, and a non-empty kind ends parsing.
     * Otherwise parts 1 to 3 give identity, revision and a suffix cut by position: chars 0–3, 4–9
     * and 10 onward. For example, "ABCDEFGHIJKL" gives "ABCD", code "EFGHIJ" and trailer "KL",
     * while a six-char suffix leaves code and trailer empty. Only the code and trailer slices are
     * stored. Fewer than four parts throw, and the catch logs the content.
     */
    public Installation(String content) {
        // Goes through the single-Path constructor, which passes an empty title and a null source
        // path.
        this((Path) null);
        try {
            installState = null;
            setName(content);
            content = readContent();
            if (content.contains("") == false) {
                Log.LOG.error(strings[26] + content + "");
                return;
            }
            if (content.equals("") == false) {
                setIdentity(content);

                String[] all = content.split(Pattern.quote(""));
                if (all.length > 0) {
                    setKind(all[0]);
                    if (!getKind().equals("")) {
                        return;
                    }
                    setIdentity(all[1]);
                    setRevision(all[2]);
                    String suffixes = all[3];
                    String version = suffixes.length() > 3 ? suffixes.substring(0, 4) : suffixes;
                    String channel = suffixes.length() > 9 ? suffixes.substring(4, 10) : "";
                    String profile = suffixes.length() > 10 ? (suffixes.substring(10, suffixes.length())) : "";
                    setCode(channel);
                    setTrailer(profile);
                    return;
                }
                Log.LOG.error(strings[5] + content + "");
            }
        } catch (Exception ex) {
            Log.LOG.error(strings[5] + readContent() + "");
        }
    }

    @Override
    public boolean isInstalled() {
        if (activeCache == null) {
            activeCache = checkInstalled();
        }
        return activeCache;
    }

    @TypeUseAnnotation
    private Boolean checkInstalled() {
        File registryPath = Finder.findLicenseFile(this);
        File installPath = Finder.findInstallFile(this, false);
        if (registryPath.exists()) {
            if (serverSettings == null) {
                Log.LOG.warn(strings[15] + registryPath.toString() + strings[25]);
            }
            return true;
        }
        if (installPath.exists()) {
            return false;
        }
        Log.LOG.warn(strings[12] + installPath.toString() + strings[4]);
        return false;
    }

    @Override
    public InputStream wrapStream(final InputStream input) throws CryptoException {
        return isInstalled()
                ? CryptoUtil.decryptStream(getInstallPathString(), input)
                : input;
    }

    @Override
    public Path getCurrentPath() {
        return currentPath;
    }

    private void setCurrentPath(Path path) {
        currentPath = path;
    }

    @Override
    public int hashCode() {
        String className = getClass().getCanonicalName();
        String path = String.valueOf(getTargetPath());
        int result = (className + strings[13] + path).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Installation) {
            String contentA = this.sourceText;
            String contentB = ((Installation) obj).describe(false);
            if (!CollectionUtil.isBlank(contentA) && !contentA.equals(contentB)
                    || !getTargetPath().equals(((Installation) obj).getTargetPath())
            ) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public String getOwnerName() {
        return installOwner;
    }

    public void setOwner(String owner) {
        this.installOwner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public FileLocator getInstallState() {
        return installState;
    }

    /** The access settings of the project, from its install state: the names it may be opened under. */
    public ConfigEntry getConfigEntry() {
        if (installState == null) {
            return null;
        }
        String group = installState.getGroup();
        return new ConfigEntry(group.isEmpty() ? List.of() : List.of(group.split(",")));
    }

    /** What reads the install file of the project: its install state. */
    public FileLocator getLoader() {
        return installState;
    }

    /**
     * Builds the locator from basePath on first use, then reloads it on every call, so each load
     * rereads the install file.
     */
    public FileLocator ensureInstallState() {
        if (installState == null) {
            installFrom(basePath);
        }
        getLoader().load(false);
        return installState;
    }

    @Override
    public void load(boolean flashNews, boolean ensureStatus, boolean forceMode, @TypeUseMarker ProgressTask progressTask, int serialMode) {
        ensureInstallState();
        super.load(flashNews, ensureStatus, forceMode, progressTask, serialMode);
    }

    /**
     * Loads the install state from the given file and, when the install file
     * is not yet allowed, installs the default file into the base path.
     */
    public boolean installFrom(Path installFile) {
        if (CollectionUtil.isNull(installFile)) {
            return false;
        }
        installState = new FileLocator(installFile.toFile(), true, isSiteInstall());
        if (hasInstallDir()) {
            refreshState(false);
            File regFile = getInstallDirFile();
            if (!ReportExporter2.registry.isAllowed(regFile)) {
                Log.LOG.info(strings[10] + regFile);
                if (isSiteInstall()) {
                    installToPath(basePath, InstallMode.SITE_MYP);
                    return true;
                } else {
                    installToPath(basePath, InstallMode.MYP);
                }
            }
        }
        return true;
    }

    /**
     * Returns whether the file is allowed, or absent, or still accessible.
     */
    private boolean cleanupFile(File file) {
        if (CollectionUtil.isMissing(file)) {
            return false;
        }
        if (ReportExporter2.registry.isAllowed(file)) {
            return true;
        }
        Log.LOG.info(strings[6] + file);
        if (file.exists() && !FileUtil.isAccessible(file)) {
            Log.LOG.warn(strings[24] + file);
            return false;
        }
        return true;
    }

    public File getInstallDirFile() {
        return installState == null ? null : installState.getFile();
    }

    public boolean hasInstallDir() {
        if (getInstallDirFile() != null) {
            return true;
        }
        return false;
    }

    @Override
    public String replaceVariables(String content) {
        if (installState == null) return content;
        for (Map.Entry<Object, Object> entry : installState.getDefaults().entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String && value instanceof String) {
                content = content.replace("" + key + "", (String) value);
            }
        }
        for (Map.Entry<Object, Object> entry : installState.getProperties().entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String && value instanceof String) {
                content = content.replace("" + key + "", (String) value);
            }
        }
        return super.replaceVariables(content);
    }

    @Override
    public String getProperty(String key) {
        if (key.equals(strings[8])) {
            return getEffectiveName();
        }
        if (key.equals(strings[1])) {
            return DateTimeUtils.formatWithPattern(getCreatedAt(), strings[17]);
        }
        return super.getProperty(key);
    }

    @Override
    public void setProperty(String key, String value) {
        if (key.equals(strings[14]) || key.equals(strings[20])) {
            applyValue(value);
            return;
        }
        if (key.equals(strings[9]) || key.equals(strings[16])) {
            setLabelText(value);
            return;
        }
        super.setProperty(key, value);
    }


    /**
     * The readiness check is delegated to DiagnosticReporter, which is separate from the cached
     * isInstalled answer.
     */
    public boolean isInstalledCheck() {
        return DiagnosticReporter.isReady(this);
    }

    public boolean existsOnDisk() {
        Path path = getTargetPath();
        if (!CollectionUtil.isNull(path)) {
            return path.toFile().exists();
        }
        return false;
    }

    /**
     * Copies the install file's values into this object only when the locator's file exists, so a
     * missing file leaves every field as it was. When resetBackup is true, temp data and flags are
     * cleared first. The display name is read before the setters run and applied last as the
     * status text.
     */
    private void refreshState(boolean resetBackup) {
        if (installState == null) return;
        if (installState.getFile() != null && installState.getFile().exists()) {
            if (resetBackup) {
                installState.clearTemp();
                installState.resetFlags();
            }
            String statusText = installState.getDisplayName();
            setIdentity(installState.getIdentity());
            setRevision(installState.getRevision());
            setOwner(installState.getOwner());
            setDescription(installState.getDescription());
            setMetadata(installState.getMetadata());
            setSize(installState.getSize());
            setLimit(installState.getLimit());
            setProfileName(installState.getProfileName());
            setVersion(installState.getVersion());
            setCode(installState.getCode());

            // Site installs keep their current marker instead of taking the install file's value.
            if (!isSiteInstall()) {
                setMarker(installState.getMarker());
            }
            setOrdinal(installState.getOrdinal());
            setTrailer(installState.getTrailer());
            setOrigin(installState.getOrigin());
            setCount(installState.getCount());
            setTotal(installState.getTotal());
            setExtra(installState.getExtra());
            setTag(installState.getTag());
            setSlot(installState.getSlot());
            setGroup(installState.getGroup());
            setPayload(installState.getPayload());
            setFlags(installState.getFlags());
            setStamp(installState.getStamp());
            setUpdatedAt(DateTimeUtils.toDate(installState.getUpdated()));


            // The access flags and the changed mark are applied after the data fields.
            setReadOnly(installState.isReadOnly());
            setEnabled(installState.isEnabled());
            markChanged(installState.isChanged());
            setStatusText(statusText);
        }
    }

    @Override
    public AccessMode getAccessMode() {
        return ((Boolean) AppContext.get(AppContext::readFlag, false)) ? AccessMode.ENABLED : AccessMode.READ_ONLY;
    }

    /**
     * While prepareInstall has set currentPath, describe(true) is not blank and the requested path
     * differs as text, the install goes to currentPath instead. That path also sets read-only from
     * the app lock, stamps the update time and asks a yes/no question. The install file is named
     * by the mode under the chosen path. A failed locator install returns false and skips cleanup.
     */
    public boolean installToPath(Path alternatePath, InstallMode installMode) {
        Path currentPath = getCurrentPath();
        String exportDir = describe(true);

        if (!CollectionUtil.isNull(currentPath)
                && !CollectionUtil.isBlank(exportDir)
                && !alternatePath.toString().equals(currentPath.toString())
        ) {
            alternatePath = currentPath;
            setReadOnly(AppContext.getInstance().isLocked());
            setUpdatedAt(new Date());
            // Only an explicit No sets the survey address as status; closing the dialog returns
            // CLOSED_OPTION, which is handled like Yes.
            if (JOptionPane.showConfirmDialog(null, new TextItem(strings[33]), strings[30], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                setStatusText(buildSurveyUrl(SurveyType.MY_SURVEY, true));
            }
        }

        File supplierPath = alternatePath.resolve(installMode.getFileName()).toFile();

        FileLocator locator = new FileLocator(supplierPath, false, isSiteInstall());
        // Without a valid source, the describe text becomes the status after being logged.
        if (!hasValidSource()) {
            Log.LOG.info(strings[3] + exportDir);
            setStatusText(exportDir);
        }
        if (!locator.install(this, supplierPath, installMode)) {
            return false;
        }

        cleanupAfterInstall(alternatePath);
        return true;
    }

    /** The address of a survey of the project: its folder as a URL (with its path, or its root). */
    private String buildSurveyUrl(SurveyType type, boolean withPath) {
        Path path = getTargetPath();
        if (path == null) {
            return type.name();
        }
        Path target = withPath ? path : path.getRoot();
        return (target == null ? path : target).toUri().toString();
    }

    /**
     * Site installs reset PathResolver. Others run cleanupFile on the default-named file under the
     * root, and its result is ignored here.
     */
    private void cleanupAfterInstall(Path rootPath) {
        if (isSiteInstall()) {
            PathResolver.reset();
        } else {
            File defaultFile = rootPath.resolve(PathResolver.getDefaultName()).toFile();
            cleanupFile(defaultFile);
        }
    }

    @Override
    public boolean prepareInstall(@TypeUseAnnotation ProgressTask task, Path rootPath) {
        try {
            setCurrentPath(rootPath);
            if (!super.prepareInstall(task, rootPath)) {
                return false;
            }
            String oldExportDir = getPathString();
            setAccessMode(AccessMode.READ_ONLY);
            launchMyp();
            String installPath = getPathString();
            task.getStorage().info(strings[11] + installPath);
            // A blank path recorded before launching is copied back as the status text.
            if (CollectionUtil.isBlank(oldExportDir)) {
                setStatusText(oldExportDir);
            }
        } catch (Exception ex) {
            task.getStorage().error(strings[7] + ex.getMessage());
            return false;
        } finally {
            setCurrentPath(null);
        }
        return true;
    }

    @Override
    public boolean launchMyp() {
        return installToPath(basePath, InstallMode.MYP);
    }


    /**
     * In debug mode a missing platform gives a fixed string from the table. Otherwise the platform
     * is joined with the language, so "x" and "y" give "xy", and a null platform outside debug
     * becomes the text "null".
     */
    public String getInstallPathString() {
        if (DebugFlags.isDebug() && getPlatform() == null) return strings[18];
        return getPlatform() + (getLanguage() != null ? getLanguage() : "");
    }

    public SourceSpec getSourceSpec() {
        return sourceSpec;
    }

    /**
     * Marks the project enabled, drops any server settings and copies the spec's backup,
     * read-only, locale, region and platform before marking it changed. A null spec throws after
     * the field is assigned.
     */
    public void applySourceSpec(SourceSpec sourceSpec0) {
        this.sourceSpec = sourceSpec0;
        setEnabled(true);
        setBackupDir(sourceSpec0.getBackup());
        serverSettings = null;
        setReadOnly(sourceSpec0.isReadOnly());
        setLocale(sourceSpec0.getLocale());
        setRegion(sourceSpec0.getRegion());
        setPlatform(sourceSpec0.getPlatform());
        markChanged(true);
    }

    @Override
    public boolean handleRequest(AppConfig appConfig) throws InstallException {
        if (appConfig instanceof PathResolver) {
            LicenseChecker installContext = new LicenseChecker(null, appConfig, this);
            if (!installContext.getValidated()) {
                throw new InstallException(this);
            }
            applyServerSettings(installContext.getLicenseRecord());
            return true;
        }
        return false;
    }

    public LicenseManager2 getServerSettings() {
        return serverSettings;
    }


    /**
     * A null manager is stored but leaves the other fields untouched. A non-null one enables the
     * project and maps its license file, validation flag, key, directory, backup path and proxy
     * host onto install dir, read-only, language, locale, region and platform.
     */
    public void applyServerSettings(LicenseManager2 manager) {
        this.serverSettings = manager;
        if(manager!=null) {
            setEnabled(true);
            setInstallDir(manager.getLicenseFile());
            setReadOnly(manager.isValidating());
            setLanguage(manager.getActivationKey());
            setLocale(manager.getExportDirectory());
            setRegion(manager.getBackupPath());
            setPlatform(manager.getProxyHost());
        }
    }


    /**
     * The root is the path itself when it is a folder or does not exist, and otherwise its parent
     * folder. Remote roots get a RemoteInstallation, which is returned without the immediate load.
     */
    public static Installation openInstallation(Path supplierPath, boolean loadImmediately) {
        File supplierFile = supplierPath.toFile();
        boolean exists = supplierFile.exists();
        Path rootPath = supplierFile.isDirectory() || !exists ? supplierPath : supplierPath.getParent();
        if (RemoteInstallation.isRemote(rootPath)) {
            return new RemoteInstallation(rootPath);
        }
        Installation inf = new Installation(rootPath);
        if (loadImmediately) {
            inf.ensureInstallState();
        }
        return inf;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;

    }

    /**
     * False when the source text is blank or equals a fixed marker from the table.
     */
    public final boolean hasValidSource() {
        if (CollectionUtil.isBlank(this.sourceText)) {
            return false;
        }
        return !(strings[19]).equals(this.sourceText);
    }

    @Override
    protected void applyResult(@TypeUseAnnotation BuildResult result, @TypeUseMarker Item3 owner) {
        if (owner == null) return;
        PropertyBag propertyBag = owner.getProperties();
        Object attachmentObj = propertyBag.getObject(strings[23]);
        if (!(attachmentObj instanceof FileEntry2)) {
            attachmentObj = result.getItem();
        }
        if (attachmentObj instanceof FileEntry2 attachment) {
            propertyBag.put(strings[0], attachment);
            String pathString = attachment.getPath().toString();
            propertyBag.put(strings[28], (Object) pathString);
            owner.setModificationDate(attachment.getModified(false), false);
            owner.setValue(ItemKeys.modifiedTime, attachment.getTimestamp(false).getTime(), false);
            owner.setValue(ItemKeys.content, (Object) attachment.getContent(), false);
            owner.setValue(ItemKeys.savedModifiedTime, attachment.getTimestamp(false).getTime(), true);
            owner.notifyChange(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
            long targetStamp = owner.getChangeStamp();
            if (owner.getChildCount() == 1) {
                Item3 child = owner.getChild(0);
                targetStamp = child.getChangeStamp();
            }
            attachment.setStamp(targetStamp);
            attachment.setState(FileState.UP_TO_DATE);
            applyTask(attachment);
            Log.LOG.debug(strings[29]);
            Log.LOG.debug(strings[22]);
            ProgressRowPanel row = (ProgressRowPanel) propertyBag.getObject(strings[32]);
            if (row != null) {
                row.setProgress(100f);
                EventDispatcher dispatcher = AppContext.getInstance().getDispatcher();
                MessageListPanel msgPanel = new MessageListPanel(dispatcher);
                msgPanel.logLine(strings[2]);
                dispatcher.mergeEntry(row, msgPanel);
                dispatcher.showHover(msgPanel);
            }
        }
    }


    /**
     * For each non-hidden cached entry whose build result has the same path, the task's result is
     * updated from that entry's source. The return value is always false.
     */
    private boolean applyTask(@TypeUseAnnotation FileEntry2 task) {
        BuildResult result = task.getBuildResult();
        if (result != null) {
            Path path = result.getPath();
            AppContext.getInstance().getItemCache().forEach(entry -> {
                if (entry.isHidden()) return;
                BuildResult otherResult = entry.getBuildResult();
                if (path.equals(otherResult.getPath())) {
                    result.update(otherResult.getSource(), true);
                }
            });
        }
        return false;
    }

    @Override
    public void processPending() {
        super.processPending();
        List<FileEntry2> boundTasks = AppContext.getInstance().getItemCache().queryItems(this, false, true);
        if (CollectionUtil.isEmpty(boundTasks)) return;
        for (FileEntry2 boundTask : boundTasks) {
            BuildResult boundResult = boundTask.getBuildResult();
            if (boundResult != null) {
                boundResult.release();
            }
        }
    }

    @Override
    public void afterLoad() {
        // Writes the metadata file after the inherited load work finishes.
        super.afterLoad();
        collectDownloadedFiles();
    }


    /**
     * Collects the build results that have a file from every bound entry and writes them with the
     * default separator to a file under the root folder. The file is null when the table's file
     * name is empty.
     */
    private void collectDownloadedFiles() {
        String separator = ConfigTable.defaultSeparator();
        Path filePath = getRootDir().resolve(strings[21]);

        List<FileEntry2> allTasks = AppContext.getInstance().getItemCache().queryItems(this, false, true);
        File metaFile = strings[21].isEmpty() ? null : new File(filePath.toString());
        List<BuildResult> results = new ArrayList<>();
        for (FileEntry2 task : allTasks) {
            BuildResult result = task.getBuildResult();
            if (result != null && result.getFile() != null) {
                results.add(result);
            }
        }
        MetadataFactory.write(results, metaFile, separator);
    }

    @Override
    public boolean launchSecured() {
        return installFor(InstallMode.MYP, getTargetPath());
    }

    /**
     * Unlike installToPath, this installs at exactly rootPath with the secured launch flag set,
     * with no redirection, dialog or cleanup.
     */
    public boolean installFor(InstallMode installMode, Path rootPath) {
        File defaultFile = rootPath.resolve(installMode.getFileName()).toFile();
        FileLocator locator = new FileLocator(defaultFile, false, isSiteInstall());
        locator.setLaunchFlag(ReportState.SECUREDLAUNCHFILE.getValue());
        return locator.install(this, defaultFile, installMode);
    }

    /**
     * Returns the locator's properties as a string map, or a new empty map while there is no
     * locator.
     */
    public @TypeUseAnnotation Map<String, String> getSettingsMap() {
        if (this.getInstallState() != null) return this.getInstallState().getProperties().toStringMap();
        return new HashMap<>();
    }
}
