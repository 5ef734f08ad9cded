/*
 * Exports a document as an archive: it builds a text of labelled entries describing the source
 * document, settings and session, serializes the document (or writes bytes given up front) into a
 * working directory named after the source file, copies referenced external files into it, and
 * zips that directory with the text into an archive beside the source file. The execute method
 * builds the text first and then runs the export on another thread, waiting for its result. The
 * content, data and relocations fields carry state between these steps, so the text must exist
 * before the export runs, because the final zipping step reads it.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import geometry.MapScale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ArchiveExporter {
    /**
     * Both fields are filled by the static initializer at the end of the class; baseDir is built
     * from table entry 5.
     */
    private static final String[] strings;public static final Path baseDir;
    public @TypeUseAnnotation File sourceFile;public AppConfig settings;
    public @TypeUseMarker File targetDir;public Document2 source;boolean verify;
    public PathKey profile;public @TypeUseAnnotation
    Log2 reporter;private byte[] data;private Map<Path, Path> relocations = new HashMap<>();
    public boolean strict;
    /**
     * Starts from ConfigTable.getTokenThree(), but both full constructors overwrite it with their
     * argument.
     */
    public String sessionId = ConfigTable.getTokenThree();private boolean keepTemp;
    public @TypeUseMarker MapScale metadata;
    private boolean mirror; // whether to copy referenced files into the target
    public @Deprecated
    BiConsumer<Float, String> progressListener;
    public boolean compress = false;
    public @TypeUseMarker
    String label;
    public String userName;
    public String fallbackName;
    public Date reportDate;
    public String tag;
    /**
     * Header text built lazily by initContent; every change made through setContent is passed
     * through decorate again while source is non-null.
     */
    private String content;

    public void setReporter(Log2 reporter) {
        this.reporter = reporter;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * A repeated key replaces the earlier target; these entries are only read in process when
     * mirror is set.
     */
    public void addRelocation(@TypeUseAnnotation Path p, Path target) {
        this.relocations.put(p, target);
    }

    /**
     * Both other constructors chain here first, so they start with this reporter and with mirror
     * and verify switched on.
     */
    public ArchiveExporter() {
        this.reporter = (Log2) EventDispatcher.create(null, strings[19], -1.0f);
        this.mirror = true;
        this.verify = true;
    }

    public ArchiveExporter(Document2 source, AppConfig settings,
                           File sourceFile,
                           File targetDir,
                           PathKey profile,
                           BiConsumer<Float, String> progressListener,
                           boolean strict,
                           String label, String sessionId,
                           String tag, String userName, Date reportDate,
                           String fallbackName,
                           boolean keepTemp,
                           MapScale metadata
                           ) {
        this();
        this.source = source;
        this.settings = settings;
        // A null sourceFile throws NullPointerException here, before any later field is assigned.
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.targetDir = targetDir;
        this.profile = profile;
        this.progressListener = progressListener;
        this.strict = strict;
        this.label = label;
        this.sessionId = sessionId;
        this.tag = tag;
        this.userName = userName;
        this.reportDate = reportDate;
        this.fallbackName = fallbackName;
        this.setKeepTemp(keepTemp);
        this.metadata = metadata;
    }

    /**
     * Takes bytes that are already serialized, so process writes them out instead of calling the
     * serializer; tag and keepTemp are not set and keep their defaults.
     */
    public ArchiveExporter(
            Document2 source, byte[] data, AppConfig settings,
            File sourceFile,
            File targetDir,
            PathKey profile,
            BiConsumer<Float, String> progressListener,
            boolean strict,
            String label, String sessionId, String userName,
            Date reportDate, String fallbackName,
            MapScale metadata) {
        this();
        this.source = source;
        this.data = data;
        this.settings = settings;
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.targetDir = targetDir;
        this.profile = profile;
        this.progressListener = progressListener;
        this.strict = strict;
        this.label = label;
        this.sessionId = sessionId;
        this.userName = userName;
        this.reportDate = reportDate;
        this.fallbackName = fallbackName;
        this.metadata = metadata;
    }


    /**
     * Blocks the calling thread until the export finishes and returns false on any failure or
     * interruption.
     */
    public boolean execute() {
        if (source instanceof Item3) ((Item3)source).resetProgress(new AtomicLong(0l), 1);
        // The text must be ready before the task starts, because process ends by zipping
        // getContent() into the archive.
        initContent();
        final CompletableFuture task = runAsync();
        boolean result = false;
        try {
            result = (boolean) task.get();
            if (reporter != null) {
                if (result)
                    reporter.log(strings[33]);
                else
                    reporter.log(strings[38]);
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see the interruption; result stays
            // false.
            if (reporter != null)
                reporter.error(Arrays.toString(e.getStackTrace()));
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Exceptions thrown inside process arrive wrapped in ExecutionException and leave
            // result false.
            if (reporter != null)
                reporter.error(Log.stackTrace(e));
        }

        return result;
    }

    /**
     * The first call builds the header and appends metadata; later calls only re-run decorate on
     * the existing text.
     */
    private void initContent() {
        if (this.content == null) {
            this.content = renderContent();
            appendMetadata();
        } else
            this.content = ArchiveExporter.decorate(this.content, this.source);
    }

    /**
     * Sets the entry labelled by table entry 27 through replaceEntry, after checking whether the
     * source is a Layer or a group holding one.
     */
    public static String decorate(@TypeUseAnnotation String content, Document2 src) {
        // A holder object is needed because the lambda below cannot assign a captured local
        // variable.
        BooleanProperty hasLayer = new BooleanProperty(false);
        if (src instanceof Item3)
            ((Item3) src).forEachItem(h -> {
                // Once a Layer has been seen the rest of the traversal returns immediately, though
                // forEachItem still visits every child.
                if (hasLayer.getValue()) return;
                if (h instanceof Layer) hasLayer.setValue(true);
            });
        else if (src instanceof Layer)
            hasLayer.setValue(true);

        return replaceEntry(content, strings[27], hasLayer.getValue() ? "" : "");
    }

    /**
     * Each block wraps an XML form of the scale between an opening entry and the entry terminator,
     * table entry 34; appendContent re-runs decorate after each one.
     */
    public void appendMetadata() {
        MapScale mapScaleMetaData = this.profile != null ? this.profile.getMapScale(false) : null;
        if (mapScaleMetaData != null) {
            String xmlData = TransformUtil.toXml(mapScaleMetaData);
            appendContent(strings[22] + xmlData + strings[34]);
        }
        if (this.metadata != null) {
            String xmlData2 = TransformUtil.toXml(this.metadata);
            appendContent(strings[25] + xmlData2 + strings[34]);
        }
    }

    @TypeUseAnnotation
    private String renderContent() {
        // Settings are filled from the shared instance before buildHeader, which reads them
        // without a null check.
        if (this.settings == null) this.settings = AppConfig.getInstance();
        return decorate(buildHeader(), this.source);
    }

    /**
     * Each entry is a label from the table, a value and the terminator, table entry 34. Debug mode
     * swaps in the host description for fallbackName and the isolated id for both the settings id
     * and the user name. Source must be non-null, since its name and version are read here.
     */
    protected String buildHeader() {
        final String isolatedSettingsId = settings.getIsolatedId();
        final String settingsId = DebugFlags.isEnabled() ? isolatedSettingsId : settings.getSettingsId();
        // With no reportDate the current time is used.
        Date date = reportDate == null ? new Date() : reportDate;
        final String formattedDate = DateTimeUtils.formatWithPattern(date, strings[1]);
        StringBuilder sb = new StringBuilder();
        {
            sb.append(strings[2]).append(DebugFlags.isEnabled() ? describeHost() : fallbackName).append(strings[16]).append(ConfigTable.getTokenTwo()).append(strings[34]);
            sb.append(strings[30]).append(FeatureManager.getLicence().getId()).append(strings[34]);
            sb.append(strings[20]).append(isolatedSettingsId).append(strings[34]);
            sb.append(strings[17]).append(DebugFlags.isEnabled() ? isolatedSettingsId : userName).append(strings[34]);
            sb.append(strings[10]).append(settingsId).append(strings[34]);
            sb.append(strings[37]).append(formattedDate).append(strings[34]);
            // Profile entries are written only when a profile was given.
            if (profile != null) {
                sb.append(strings[4]).append(profile.getLabel()).append(strings[34]);
                sb.append(strings[7]).append(profile.describe(true)).append(strings[34]);
            }
            sb.append(strings[21]).append(source.getName()).append(strings[34]);
            sb.append(strings[15]).append(source.getVersion()).append(strings[34]);
            final Date now = new Date();
            Date date2 = source.getModifiedDate();
            // Dates are written as epoch milliseconds; missing modified and created dates both
            // fall back to the same now value.
            sb.append(strings[32]).append((date2 != null ? date2 : now).getTime()).append(strings[34]);
            Date date3 = source.getCreatedDate() != null ? source.getCreatedDate() : now;
            sb.append(strings[14]).append(date3.getTime()).append(strings[34]);
            sb.append(strings[28]).append(Feature.Sharing2All.isEnabled()).append(strings[34]);
            sb.append(strings[6]).append(this.label != null ? this.label : strings[35]).append(strings[34]);
            sb.append(strings[12]).append(sessionId).append(strings[34]);
        }
        String content = sb.toString();
        if (Settings4.current() == null) RuntimeFlags.set(new int[2]);
        return content;
    }

    private String describeHost() {
        return strings[24].concat(DebugFlags.getHostInfo());
    }

    private CompletableFuture<Boolean> runAsync() {
        // With no executor given, supplyAsync runs process on the common fork-join pool.
        return CompletableFuture.supplyAsync(this::process);
    }

    /**
     * Returns false at once when there is no source, or when serialization yields nothing or
     * copying fails; otherwise the result comes from finalizeFile.
     */
    private boolean process() {
        if (this.source == null) return false;
        AppContext appContext = AppContext.getInstance();
        // The reporter can serve as the progress listener, so Log2 must be usable as a BiConsumer
        // of progress and message.
        if (this.progressListener == null) this.progressListener = this.reporter;
        Change ext = ReportExporter2.archiveChange;
        // For a file named plan.xyz, name becomes plan and the extension xyz; an empty extension
        // registers the default one.
        String name = FilenameUtils.getBaseName(this.sourceFile.getName());
        String fileExtension = FilenameUtils.getExtension(this.sourceFile.getName());
        if (CollectionUtil.isEmpty(fileExtension)) ReportExporter2.defaultExtension.register();
        File parent = this.sourceFile.getParentFile();
        // A target directory overrides the source file's parent only when its absolute path is
        // non-empty.
        if (this.targetDir != null && !this.targetDir.getAbsolutePath().equals("")) parent = this.targetDir;
        // The working directory is the chosen parent plus the base name, for example /docs/plan
        // for /docs/plan.xyz.
        File target = new File(parent, name);
        FileUtil.prepareDirectory(target.toPath(), false);
        {
            if (this.data == null) {
                // Item2 sources are serialized with the invert flag set.
                boolean invert = this.source instanceof Item2;
                String pucompiler = appContext != null ? appContext.getCompiler() : "";
                this.data = ModelSerializer.serialize(this.source, true, invert, pucompiler, target.toPath(),
                        name, ext, sessionId, tag, appContext, strict, progressListener, this.compress, this.getKeepTemp(), false);

                // A null result ends the export before any copying or zipping.
                if (this.data == null) {
                    if (this.reporter != null) this.reporter.error(strings[29]);
                    Log.LOG.error(strings[0]);
                    return false;
                }
            } else {
                // pre-serialized data is written out as is
                File output2 = new File(target, ext.applyExtension(name, false));
                try (FileOutputStream deoptimize = new FileOutputStream(output2)) {
                    deoptimize.write(this.data);
                } catch (FileNotFoundException e) {
                    if (this.reporter != null) this.reporter.error(strings[9]);
                    Log.LOG.error(Log.stackTrace(e));
                } catch (IOException e) {
                    if (this.reporter != null) this.reporter.error(strings[11]);
                    Log.LOG.error(Log.stackTrace(e));
                }
            }
            try {
                //copy all external paths
                if (this.mirror) {
                    // Given relocations are copied directly; for key /ext/a.png with value
                    // img/a.png, the file lands at the working directory plus img/a.png.
                    if (this.relocations.size() > 0) {
                        for (Map.Entry<Path, Path> entry : this.relocations.entrySet()) {
                            Path oldParent = entry.getKey();
                            Path subDir = entry.getValue().getParent();
                            copyIntoPlace(oldParent, target.toPath(), subDir);
                        }
                    } else
                        collectRelocations(this.source, this.sourceFile, target, this.verify);
                }

                ModelSerializer.finishExport(this.source, target);
            } catch (Exception e) {
                if (this.reporter != null) this.reporter.error(strings[8]);
                Log.LOG.error(Log.stackTrace(e));
                return false;
            }

            return finalizeFile(this.sourceFile, getContent(), target, this.reporter);
        }
    }

    /**
     * Returns the copy's path relative to basePath, or null when the source file does not exist.
     * For source /ext/a.png, basePath /out/plan and relativePath img, the file is copied to
     * /out/plan/img/a.png and img/a.png is returned; with a null relativePath it goes straight
     * under basePath as a.png. A failed copy is logged but the relative path is still returned.
     */
    public static Path copyIntoPlace(@TypeUseAnnotation Path source, @TypeUseAnnotation
            Path basePath, Path relativePath) {
        Path copyTarget = null;
        File sourceFile = source.toFile();
        if (sourceFile.exists()) {
            String name = sourceFile.getName();
            copyTarget = relativePath != null ? relativePath.resolve(name) : Paths.get(name);
            Path subFolder = relativePath != null ? basePath.resolve(relativePath) : basePath;
            Path from = basePath.resolve(copyTarget);
            try {
                FileUtil.createDirectories(subFolder);
                FileUtils.copyFile(sourceFile, from.toFile());
            } catch (Exception e) {
                Log.LOG.error(strings[23] + source + strings[18] + from);
            }
        }
        return copyTarget;
    }

    /**
     * Item2 sources fill the map themselves and Item3 groups let each child do so; any other
     * source type leaves the map empty.
     */
    private static Map<Path, Path> collectRelocations(@TypeUseAnnotation Document2 source,
                                                      @TypeUseAnnotation File sourceFile,
                                                      @TypeUseAnnotation File target,
                                                      boolean noDuplicateSaving) {
        Map<Path, Path> relocationQueue = new HashMap<>();
        if (source instanceof Item2) {
            ((Item2) source).collectRelocations(
                    relocationQueue,
                    sourceFile,
                    target.toPath(),
                    ArchiveExporter.baseDir,
                    noDuplicateSaving);
        }
        else if (source instanceof Item3)
            ((Item3) source).forEachChild( (h) -> h.collectRelocations(relocationQueue, sourceFile, target.toPath(), ArchiveExporter.baseDir,
                    noDuplicateSaving));
        return relocationQueue;
    }

    /**
     * Zips the working directory together with the content, deletes the directory, then moves the
     * archive into the source file's parent folder. It returns false if zipping fails or the move
     * fails.
     */
    public static boolean finalizeFile(@TypeUseAnnotation File src, String content,
                                       @TypeUseAnnotation File subTarget, Log2 reporter) {
        boolean hasReport = true;
        FileExtension fileExtension = new FileExtension(FilenameUtils.getExtension(src.getName()));
        // An empty extension falls back to the shared default extension.
        if (CollectionUtil.isEmptyExtension(fileExtension)) fileExtension = ReportExporter2.defaultExtension;

        File parent = src.getParentFile();

        boolean isReportHost = reporter != null;
        Boolean save = ZipUtils.zipToArchive(subTarget.toPath().toAbsolutePath(), content, fileExtension, isReportHost);
        // Deletion comes before the save check, so the working directory is removed even when
        // zipping failed.
        if (subTarget.exists()) FileUtil.delete(subTarget.toPath(), true);
        if (!save) {
            if (reporter != null)
                reporter.error(strings[31] + subTarget);
            return false;
        }

        // The archive is looked up at the working directory path followed by the extension's
        // string form.
        final File reportFile = new File(subTarget.getAbsolutePath() + fileExtension);
        // When no archive exists at that path, nothing is moved and true is returned.
        if (reportFile.exists()) {
            File output = new File(parent, reportFile.getName());
            try {
                // An existing file of the same name in the parent folder is overwritten.
                Files.move(reportFile.toPath(), output.toPath(), new StandardCopyOption[]{
                        StandardCopyOption.REPLACE_EXISTING});
            } catch (IOException e) {
                // On a failed move the archive stays where it was created and the result becomes
                // false.
                hasReport = false;
                if (reporter != null)
                    reporter.error(strings[13] + output.toPath());
                Log.LOG.error(Log.stackTrace(e));
            }
        }
        return hasReport;
    }

    public boolean getKeepTemp() {
        return keepTemp;
    }

    public void setKeepTemp(boolean keepTemp) {
        this.keepTemp = keepTemp;
    }

    public String getContent() {
        return content;
    }

    /**
     * Every assignment goes through decorate while a source is set, so the layer entry stays
     * current.
     */
    public void setContent(String q) {
        this.content = q;
        if (this.source != null)
            this.content = ArchiveExporter.decorate(this.content, this.source);
    }

    /**
     * Splits the text into entries on the terminator, table entry 34 (as a regular expression),
     * and each entry on table entry 16. Each entry with exactly two parts whose trimmed key equals
     * label is replaced by label, table entry 36, value and the terminator; other entries are
     * kept. If none matched, the new entry is appended; empty input yields only the new entry.
     */
    public static String replaceEntry(String xmlAppend, @TypeUseAnnotation String label, @TypeUseAnnotation String value) {
        final String entryText = strings[34];
        final String newEntry = label + strings[36] + value + entryText;
        if (CollectionUtil.isEmpty(xmlAppend))
            return newEntry;
        final String[] entries = xmlAppend.split(entryText);
        if (entries == null || entries.length == 0)
            return xmlAppend + newEntry;
        boolean append = true;
        String result = "";
        for (String s : entries) {
            String[] entry = s.split(strings[16]);
            // Segments that split into more or fewer than two parts get no key and are always
            // kept.
            String key = entry != null && entry.length == 2 ? entry[0].trim() : null;
            if (label.equals(key)) {
                result += newEntry;
                append = false;
            } else
                result += s + entryText;
        }
        if (append) result += newEntry;
        return result;
    }

    /**
     * Returns the trimmed value of the first entry whose key matches, or null when either argument
     * is null or nothing matches; entries split on table entry 3 and key from value on table entry
     * 26.
     */
    public static String getProperty(String xmlInfo, String label) {
        String value = null;
        if (xmlInfo != null && label != null) {
            String[] entries = xmlInfo.split(strings[3]);
            if (CollectionUtil.isEmptyArray(entries)) return value;
            for (String s : entries) {
                String[] entry = s.split(strings[26]);
                String key = entry != null & CollectionUtil.isEmptyArray(entry) ? null : entry[0].trim();
                if (label.equals(key)) {
                    value = entry[1].trim();
                    // Extra parts are joined back with table entry 16, so a value containing the
                    // separator survives; only the first part is trimmed.
                    for (int i = 2; i < entry.length; ++i) {
                        String val = entry[i];
                        value += strings[16] + val;
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The new text passes through setContent, so decorate runs on the whole result.
     */
    public void appendContent(String value) {
        setContent(getContent() + value);
    }

    static {
        // decodes the packed string table chunk by chunk
        String[] decoded = new String[39];
        // Index of the next slot to fill in the decoded table.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The char is used as a number: the length of the next chunk.
        char chunkLength = '9';
        int key = 106;
        boolean lastPack = false;
        int pos = -1;
        // An empty packed text skips decoding and puts an empty string in every slot.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            pos++;
            // The increment at the top of the loop steps past the length char, so each chunk
            // starts right after it; the first pass starts at zero.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // Each char is XORed with the key combined with a mask that repeats every seven
                // positions within the chunk.
                switch (k % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // After a chunk, the char at the new position holds the next chunk length if text
            // remains.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Stops once the second packed text has also been used up.
            if (lastPack) {
                break;
            }
            // Switches to a second packed text with its own key and a first chunk length of 13.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            pos = -1;
            key = 76;
            lastPack = true;
        }
        strings = decoded;
        // Uses a decoded entry, so it must come after the table is assigned.
        baseDir = Paths.get(strings[5]);
    }
}
