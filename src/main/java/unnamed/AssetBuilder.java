/*
 * Builds a BuildResult for an Item6 group and attaches it to that group. build() first marks
 * assemblies as applied and copies meta-import values into the group's settings trees
 * (processGroup). When useImport is set, it then either exports the group through an
 * ArchiveExporter to an MSZ file beside the workspace storage path or a temp file, or reuses the
 * bytes, labels and matrix given to the constructor. It finishes by collecting groups, checking
 * density limits and dispatching change events. The BaseSceneLoader contexts array steers several
 * branches, and pathMap must be filled before build() for its mappings to reach the exporter.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.Matrix4Double;
import filter.Workspace;
import app.image.StorageType;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.util.Pair;

import org.apache.commons.io.FilenameUtils;

/**
 * Builds a {@link BuildResult} for an {@link Item6}, exporting it to an archive when needed.
 *
 * <p>This builder is responsible for:
 * <ul>
 *   <li>Constructing and attaching a {@link BuildResult} to the {@link Item6}</li>
 *   <li>Applying the applied flag to assemblies and notifying listeners</li>
 *   <li>Applying "meta import" properties defined by special nodes in {@link Settings4} trees</li>
 * </ul>
 */
public class AssetBuilder {

    /**
     * Table of 19 texts, filled once by the static initializer and used by index for log messages,
     * labels and the temp-file argument.
     */
    private static final String[] strings;

    static {
        String[] strs = new String[19];
        int idx = 0;
        String key = "";
        int len = key.length();
        int off = 27;
        int pos = -1;
        int x = 109;
        boolean lastBlock = false;
        // Each pass takes a block of the key starting at pos + 1, reading each later block's
        // length from the key itself. Every character is XORed with x combined with one of seven
        // masks chosen by index modulo 7. When the key runs out, the loop restarts once on a
        // second key with new parameters, and lastBlock ends it after that pass.
        if (key.isEmpty()) Arrays.fill(strs, ""); else while (true) {
            pos++;
            String raw = key.substring(pos, pos + off);
            char[] chars = raw.toCharArray();
            int j = 0;
            // decrypts one entry; the first character is always processed
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (x ^ mask));
                j++;
            } while (j < chars.length);
            strs[idx++] = new String(chars).intern();
            if ((pos += off) < len) {
                off = key.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            key = "";
            len = key.length();
            off = '0';
            pos = -1;
            x = 90;
            lastBlock = true;
        }
        strings = strs;
    }

    /**
     * Passed to FileUtil.createTempFile when resolveBase has no workspace to use.
     */
    private static final String TEMP_EXTENSION = strings[7];
    public Item6 group;
    public File sourceFile;
    public byte[] bytes;
    public boolean flag;
    public boolean callbackFlag;
    public boolean forceCopy;
    public String label;
    public String tempLabel;
    public Matrix4Double extraData;
    public boolean refresh;
    public Options4 settings;
    public BuildResult template;
    public boolean warnMissing;
    public ItemNode<?> context;
    public boolean useImport;
    public boolean useMetadata;
    public boolean notifyAdded;
    /**
     * Manual source-to-destination relocations handed to the ArchiveExporter. setPathMap swaps in
     * the caller's map object, so later addPath calls write into that map.
     */
    private Map<Path,Path> pathMap = new HashMap<>();

    /**
     * @param dst Manually maps source to destination resource for export
     */
    public void addPath(@TypeUseAnnotation Path src, Path dst) {
        // A repeated src replaces its earlier destination, because HashMap.put keeps one value per
        // key.
        pathMap.put(src, dst);
    }

    public void setPathMap(Map<Path,Path> map) {
        this.pathMap = map;
    }

    /**
     * Argument names differ from the fields they fill: importMeta becomes useImport, useItemData
     * becomes useMetadata, warn becomes warnMissing and matrix becomes extraData.
     */
    public AssetBuilder(Item6 group, File sourceFile, Options4 options, boolean importMeta, boolean useItemData, boolean warn, boolean callbackFlag, boolean flag, ItemNode<?> context, Matrix4Double matrix, 
                        boolean refresh, boolean notifyAdded, byte[] bytes, boolean forceCopy, String tempLabel, String label, BuildResult template) {
        this.group = group;
        this.sourceFile = sourceFile;
        Settings4[] activeOptions = BaseSceneLoader.getContexts();
        this.settings = options;
        this.useImport = importMeta;
        this.useMetadata = useItemData;
        this.warnMissing = warn;
        this.callbackFlag = callbackFlag;
        this.flag = flag;
        this.context = context;
        this.extraData = matrix;
        this.refresh = refresh;
        this.notifyAdded = notifyAdded;
        this.bytes = bytes;
        this.forceCopy = forceCopy;
        this.tempLabel = tempLabel;
        this.label = label;
        this.template = template;

        // With no current Settings4, installs a one-slot contexts array whose only entry is null.
        if (Settings4.getCurrent() == null) {
            BaseSceneLoader.setContexts(new Settings4[1]);
        }
    }

    /**
     * Returns null and logs strings[16] when group or context is missing. The result also stays
     * null when useImport is false or the export block is left early.
     */
    public BuildResult build() {
        Settings4[] list = BaseSceneLoader.getContexts();
        if (group != null && context != null) {
            // True only when both flags are set; it becomes the applied flag for assemblies and
            // the useVolume argument for meta imports.
            boolean metaFlag = useImport && useMetadata;
            processGroup(group, metaFlag);

            BuildResult result = null;
            if (useImport) {
                // the session's workspace: there is one, shared by every node of the import
                Workspace workspace = Workspace.getInstance();

                // The labelled block lets the metadata path skip export and result construction
                // with a break, while finish() below still runs.
                exportStep: {
                    if (useMetadata) {
                        group.forEachItem(Item2::applyVisibility);
                        // With useMetadata set and a contexts array present, visibility is applied
                        // and no result is built.
                        if (list != null) {
                            break exportStep;
                        }
                    }

                    File targetFile = sourceFile;
                    Options4 buildOptions = settings;
                    // Export happens when the target's extension is not allowed by isAllowedGz, or
                    // when forceCopy is set. For example, with forceCopy false and an allowed
                    // extension, the result takes bytes, tempLabel, label and extraData from the
                    // constructor.
                    boolean skipNodes = !ReportExporter2.isAllowedGz(FileExtension.fromFile(targetFile));

                    byte[] resultBytes;
                    Matrix4Double resultMatrix;
                    String resultTempLabel;
                    String resultLabel;
                    boolean resultFlag = forceCopy;
                    boolean exporting = skipNodes || resultFlag;

                    boolean replaceExisting = false;

                    if (exporting) {
                        String name = sourceFile != null? sourceFile.getName(): group.getName();
                        // warnEmpty is true, so a temp file is made when there is no workspace. A
                        // null plan here, or a null source file below, makes build() return null
                        // before finish() and the later steps.
                        var buildSettings = resolveOutput(name, workspace, true);
                        if (buildSettings == null) {
                            return null;
                        }

                        Path file = buildSettings.source();
                        replaceExisting = buildSettings.overwrite();

                        if (file == null) {
                            return null;
                        }
                        targetFile = file.toFile();
                        // The base path from resolveBase; it is deleted after export when the plan
                        // says overwrite.
                        Path relamTarget = buildSettings.target();

                        boolean excludeMissing = false;
                        File targetDir = null;

                        Session2 session = group.getWorkSession();
                        resultLabel = ConfigTable.getTokenThree();
                        resultTempLabel = strings[4];
                        ArchiveExporter archiveExporter = new ArchiveExporter();
                        Log2 reporter = archiveExporter.reporter;
                        reporter.setTitle(strings[5]);
                        reporter.setHeading(strings[15]);
                        archiveExporter.setData(bytes);
                        archiveExporter.sourceFile = targetFile;
                        archiveExporter.targetDir = targetDir;
                        archiveExporter.label = resultTempLabel;
                        archiveExporter.sessionId = resultLabel;
                        archiveExporter.source = group;
                        archiveExporter.verify = excludeMissing;
                        archiveExporter.progressListener = null;
                        archiveExporter.compress = true;

                        // pass the manual path mappings to the exporter
                        Iterator<Map.Entry<Path, Path>> it = pathMap.entrySet().iterator();
                        // Each manual path mapping becomes an exporter relocation.
                        boolean checkNext = list != null;
                        while (!checkNext || it.hasNext()) {
                            Map.Entry<Path, Path> entry = it.next();
                            archiveExporter.addRelocation(entry.getKey(), entry.getValue());
                            checkNext = true;
                        }

                        archiveExporter.setKeepTemp(false);
                        // The returned flag decides the logging below. On success without
                        // overwrite, an info line is written, and an error is written too only
                        // when contexts is null. On failure, an error names the group, the file
                        // and the reporter summary.
                        boolean replaced = archiveExporter.execute();
                        resultBytes = archiveExporter.getData();

                        // Overwrite is true only for the temp-file base, so only that base is
                        // cleaned.
                        if (replaceExisting) {
                            String filename = targetFile + "";
                            reporter.info(strings[11] + filename);
                            FileUtil.clean(relamTarget, true);
                        }
                        boolean reportError = !replaced;
                        if (replaced && !replaceExisting) {
                            reporter.info(strings[0] + (targetFile + ""));
                            reportError = list == null;
                        }
                        if (reportError) {
                            String fileName = targetFile + "";
                            String actionName = group.getName();
                            String title = reporter.getSummary();
                            reporter.error(strings[10] + actionName + strings[3] + fileName + strings[1] + title);
                        }
                        // Listeners are told the export is done whether or not it succeeded.
                        session.notifyListeners(listener -> listener.onDone());
                        // The exported output carries no matrix, so setMatrix is skipped below.
                        resultMatrix = null;
                    } else {
                        resultBytes = bytes;
                        resultTempLabel = tempLabel;
                        resultLabel = label;
                        resultMatrix = extraData;
                    }
                    Item6 root = context.getRootItem();

                    StorageType storage = StorageType.fromItem(root);
                    // The warning fires only for a NULL storage type, with warnMissing on and
                    // debug flags off.
                    if (StorageType.NULL == storage && warnMissing && !DebugFlags.isEnabled()) {
                        Log.LOG.error(strings[13], targetFile);
                    }

                    Path entryPath = targetFile.toPath();
                    result = MetadataFactory.create(entryPath, storage, workspace);
                    if (template != null) {
                        // Gives the new result a fresh PropertyBag built from the template's
                        // properties.
                        result.properties = new PropertyBag(template.properties);
                    }
                    result.level = buildOptions.getSettings().getLevel();
                    result.setRoot(root);
                    result.setGroup(group);
                    group.attachResult(result);

                    // The narrowing cast to int keeps only the low 32 bits of the size.
                    int size = (int)group.getSize();

                    result.count = size;
                    result.flag = flag;
                    result.refresh = refresh;
                    result.bytes = resultBytes;
                    result.text = resultLabel;
                    result.label = resultTempLabel;
                    if (resultMatrix != null) {
                        result.setMatrix(resultMatrix);
                    }

                    // Pending workspace changes are flushed only when warnMissing, callbackFlag
                    // and a workspace are all present.
                    if (warnMissing && workspace != null && callbackFlag) {
                        workspace.flushChanges();
                    }
                }
                finish();
            }

            // Runs whether or not useImport was set. Groups are collected before finishBuild, and
            // these are the items sent with the colour-change event.
            ArrayList<Item6> selectedGroups = new ArrayList<>();
            group.collectInto(selectedGroups);
            group.finishBuild();
            checkLimits();
            notifyGroups(selectedGroups);
            return result;
        }
        Log.LOG.error(strings[16]);
        return null;
    }

    /**
     * Builds the copy plan. The source is a sibling of the base path named by the base name of
     * name with the MSZ extension, the target is the base itself, and overwrite is passed through.
     * For example, "scene.obj" becomes a file named "scene" with the MSZ extension next to the
     * base.
     */
    public static FileCopyPlan resolveOutput(String name, Workspace workspace, boolean warnEmpty) {
        Pair<Path,Boolean> maybe = resolveBase(workspace, warnEmpty);
        
        // resolveBase yields null only when temp-file creation throws.
        if (maybe == null) {
            return null;
        }
        Path maybeFile = maybe.getKey();
        boolean overwrite = maybe.getValue();

        FileExtension ext = ArchiveType.MSZ.getFileExtension();
        name = FilenameUtils.getBaseName(name);
        return new FileCopyPlan(FileUtil.siblingFile(name, maybeFile, ext).toPath(), maybeFile, overwrite);
    }

    /**
     * Picks the workspace storage path with overwrite false, or a new temp file with overwrite
     * true when warnEmpty is set. With neither, it returns a pair of null and false.
     */
    public static Pair<Path,Boolean> resolveBase(final Workspace workspace, boolean warnEmpty) {
        Path file = null;
        boolean overwrite = false;

        if (workspace != null) {
            file = Paths.get(workspace.getStorage().getPath());
        } else if (warnEmpty) {
            try {
                file = FileUtil.createTempFile(TEMP_EXTENSION, 10.0F);
                overwrite = true;
            } catch (Exception ex) {
                Log.LOG.error(Log.describe(ex));
                return null;
            }
        }
        return new Pair<>(file, overwrite);
    }

    /**
     * When refresh is set, the group is laid out, and a present contexts array then returns early,
     * skipping the enable step. Otherwise the group is enabled unless useMetadata is set.
     */
    public void finish() {
        Settings4[] contexts = BaseSceneLoader.getContexts();
        if (refresh) {
            group.layout(false, true);
            if (contexts != null) {
                return;
            }
        }
        if (!useMetadata) {
            group.setEnabled(true);
        }
    }

    /**
     * Acts only when the group's delegate has a layer. It logs an error when the bounds are valid,
     * the count exceeds 1000, and the scale is below twice the layer density. For example, density
     * 0.5 gives a threshold of 1.0, so scale 0.8 with 1500 vertices is reported.
     */
    public void checkLimits() {
        ChunkLayer layer = group.getDelegate() != null ? group.getDelegate().getLayer() : null;
        if (layer == null) {
            return;
        }
        BoundingBox2 box = group.getBounds();
        int vertices = group.getCount();
        if (BoundingBox2.isValid(box) && vertices > 1000) {
            double scale = box.getScale();
            if (scale < 2.0 * layer.getDensity()) {
                Log.LOG.error(strings[12] + vertices + strings[6] + scale + "");
            }
        }
    }

    /**
     * The raw List cast in the colour event below is what raises the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public void notifyGroups(List<Item6> selectedGroups) {
        // Both events need a delegate: GROUP_ADDED needs notifyAdded, and GROUP_COLOR_MODIFIED,
        // which carries the selected groups, needs useMetadata.
        DelegatingEntry delegator = group.getDelegate();

        if (notifyAdded && delegator != null) {
            ChangeEvent5 event = new ChangeEvent5(ChangeType.GROUP_ADDED, false).withSession(group.getWorkSession());
            delegator.dispatch(event);
        }
        if (useMetadata && delegator != null) {
            ChangeEvent5 event = new ChangeEvent5(ChangeType.GROUP_COLOR_MODIFIED, false).withItems((List) selectedGroups);
            delegator.dispatch(event);
        }
    }

    /**
     * Always returns true. Assemblies are flagged first, then meta imports are applied over the
     * settings trees.
     */
    public static boolean processGroup(Item6 group, boolean metaFlag) {
        applyRecursive(group, metaFlag);
        applyToTree(group, metaFlag);
        return true;
    }

    private static void applyRecursive(Item6 group, boolean metaFlag) {
        Settings4[] list = BaseSceneLoader.getContexts();

        List<Item6> metaGroups = new ArrayList<>();
        // An item is added once for each ASSEMBLY node found under it, so the list can hold the
        // same item more than once.
        group.forEachAssembly((Consumer<Item6>) (item) -> {
            collectAssemblies(item, metaGroups);
        });
        Iterator<Item6> it = metaGroups.iterator();
        boolean checkNext = list != null;
        while (!checkNext || it.hasNext()) {
            Item6 aryMeta = it.next();
            checkNext = true;
            // && binds tighter than ||, so group-like items are always skipped, while assemblies
            // are skipped only when a contexts array exists.
            if (aryMeta.isGroupLike() || aryMeta.isAssembly() && list != null) {
                continue;
            }
            aryMeta.setApplied(metaFlag);
        }
    }

    /**
     * Uses the RuleManager to visit the item's nodes and adds the item for each node whose handle
     * is ASSEMBLY. It logs extra debug output when the rule depth exceeds 2 and returns applyTo's
     * result.
     */
    public static boolean collectAssemblies(Item6 group, List<Item6> groups) {
        Consumer<BranchNode> consumer = (node) -> {
            if (((WrappedNode) node).getHandle() != EventType3.ASSEMBLY) {
                return;
            }
            groups.add(group);
            Log.LOG.debug(strings[18] + group.getName());
        };
        RuleManager rules = RuleManager.getInstance();
        if (rules.getDepth() > 2) {
            Log.LOG.debug(strings[17] + group.getName());
        }
        return rules.applyTo(consumer, group);
    }

    private static void applyToTree(Item6 group, boolean metaFlag) {
        group.forEachSettings(options -> applyMetaImports(options, metaFlag));
    }

    /**
     * Returns false for null options. For each ADD_META_IMPORT node, the first two children give
     * the name and value, and any further children are ignored. For example, children "color" and
     * "red" call setMetaImport("color", "red", useVolume). Fewer than two children logs an error
     * and skips that node.
     */
    protected static boolean applyMetaImports(@TypeUseMarker Settings4 options, boolean useVolume) {
        if (options == null) {
            return false;
        }
        Consumer<BranchNode> consumer = (node) -> {
            WrappedNode knot = (WrappedNode)node;
            if (knot.getHandle() != EventType3.ADD_META_IMPORT) {
                return;
            }
            List<Value> children = knot.getChildren();
            if (children.size() < 2) {
                Log.LOG.error(strings[2] + options.getName());
                return;
            }
            String name = children.get(0).asString();
            String value = children.get(1).asString();
            options.setMetaImport(name, (Object) value, useVolume);
            Log.LOG.debug(String.format(strings[8], name, value));
        };
        // Runs before the rules are applied, so the property hook is in place when the meta-import
        // nodes are visited.
        hookMetaKeyProp(options);

        RuleManager rules = RuleManager.getInstance();
        if (rules.getDepth() > 2) {
            Log.LOG.debug(strings[9] + options.getName());
        }
        return rules.applyTo(consumer, options);
    }

    /**
     * Acts only when strings[14] matches the trimmed name of METADATA_KEY_AS_PROP. It then
     * registers each entry with a String key and a String value as a rule-set property, skips all
     * other entries, and returns whether it ran.
     */
    private static boolean hookMetaKeyProp(@TypeUseAnnotation Settings4 options) {
        if (!strings[14].equals(ScriptParser.trimPath(Key.METADATA_KEY_AS_PROP.name()))) {
            return false;
        }
        ScriptParser ruleSet = RuleManager.getInstance().getRuleSet();
        options.forEachEntry((key, value) -> {
            if (key instanceof String && value instanceof String) {
                ruleSet.getOrCreateProperty((String) key);
            }
        });
        return true;
    }
}
