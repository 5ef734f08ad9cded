/*
 * Connects the application to a native CAD library so models can be brought in and written out.
 * The native libraries are loaded in a fixed order, and a license is activated and cached in a
 * static flag. importModel has a ModelConverter write an intermediate file, reads it back through
 * a PageLoader, finds the root Item3, and hands archive bytes to an AssetBuilder. exportModel gets
 * an Item3 from the converter and writes it with copied side files next to the target. Both
 * conversion paths stop early unless activateLicense succeeds, and library names and log texts
 * come from the strings14 table.
 */
package unnamed;

import java.util.Arrays;

import cadex.Base_Settings;
import cadex.LicenseManager;
import cadex.ModelData_Model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * All real work is done in static methods, and the inherited createParser hook is rejected.
 */
public class ModelImporter extends BaseSceneLoader {

    /**
     * Set only after a successful activation, so later calls skip the library call; a failed
     * activation leaves it false and the next call tries again.
     */
    private static boolean licensed;

    /**
     * Being synchronized, concurrent callers run the load sequence one at a time; the JVM ignores
     * a repeat load of a library already loaded by the same class loader.
     */
    public static synchronized boolean loadNativeLibraries() {
        String javaLibraryPath = System.getProperty(strings14[12]);
        Log.LOG.debug(strings14[27], javaLibraryPath);

        // Stays false unless every load below completes.
        AtomicBoolean allLoadedSuccessfully = new AtomicBoolean(false);
        try {
            // Loads run one after another, so the first UnsatisfiedLinkError skips the rest and
            // the method returns false; any other Throwable is not caught here and reaches the
            // caller.
            System.loadLibrary(strings14[34]);
            System.loadLibrary(strings14[11]);
            System.loadLibrary(strings14[24]);
            System.loadLibrary(strings14[4]);
            System.loadLibrary(strings14[5]);
            System.loadLibrary(strings14[28]);
            System.loadLibrary(strings14[3]);
            System.loadLibrary(strings14[32]);
            System.loadLibrary(strings14[0]);
            System.loadLibrary(strings14[36]);
            System.loadLibrary(strings14[39]);
            System.loadLibrary(strings14[40]);
            System.loadLibrary(strings14[23]);
            System.loadLibrary(strings14[17]);
            System.loadLibrary(strings14[1]);

            allLoadedSuccessfully.set(true);
        } catch (UnsatisfiedLinkError e) {

            // The per-path diagnostics are written only when debug flags are on, while the two
            // summary errors below are always logged.
            if (DebugFlags.isEnabled()) {
                String[] paths = javaLibraryPath.split("");
                // report, for every search path entry, whether the expected library file is present
                for (String dir : paths) {
                    // The probed file name differs between debug and normal mode and gets the
                    // platform extension from ReportExporter2.activeAttr.
                    Path path = Paths.get(dir).resolve((AppContext.isDebugMode() ? strings14[16] : strings14[22]) + ReportExporter2.activeAttr.getDottedExtension());
                    Log.LOG.error(String.format(strings14[26], path, path.toFile().exists()));
                }
                Log.LOG.error(strings14[38] + e);
                Log.LOG.error(Log.stackTraceOf(e));
                Log.LOG.error("");
            }
            Log.LOG.error(strings14[31]);
            Log.LOG.error(String.format(strings14[21], Log.stackTraceOf(e)));
            Log.LOG.error("");
        }

        return allLoadedSuccessfully.get();
    }

    /**
     * The return value tells callers whether conversion may go on; when Log.LOG is not yet set up,
     * the failure is written to standard error instead.
     */
    public static boolean activateLicense() {
        if (licensed)
            return true;

        String serialKey = strings14[25];

        if (LicenseManager.Activate(serialKey)) {
            licensed = true;
            return true;
        }
        if (Log.LOG != null)
            Log.LOG.error(strings14[20]);
        else System.err.println(strings14[7]);

        return false;
    }

    @Override
    public TreeNode3 createParser() {
        // Direct callers always get an UnsupportedException, because models enter through the
        // static importModel rather than a parser.
        throw new UnsupportedException();
    }

    public static Item3 importModel(Document4 document) {
        File srcFile = document.getFile();

        String fileName = srcFile.getName();

        // This start time also anchors the total import time logged at the end, so that figure
        // includes license activation.
        long loadCadexTimeStart = System.currentTimeMillis();
        if (!activateLicense()) {
            Log.LOG.info(strings14[14]);
            return null;
        }
        long loadCadexTimeEnd = System.currentTimeMillis();
        Log.LOG.info(strings14[19] + (loadCadexTimeEnd - loadCadexTimeStart));
        Log.LOG.info(String.format(strings14[15], srcFile));

        boolean hasTexture = true;
        boolean failOnNoMesh = true;
        ModelData_Model model = new ModelData_Model();
        // A document without a context gives a null workspace to the converter.
        ItemNode context = document.getContext();
        Document3 workspace = null;
        if (context != null) {
            workspace = context.getWorkspace();
        }
        ModelConverter modelConverter = new ModelConverter(srcFile.toString(), document, model, workspace);
        // The library's exception mode is switched on before each conversion, so native failures
        // surface as Java exceptions.
        Base_Settings.Default().SetValue(Base_Settings.Id.UseExceptions, true);
        // A false result means no intermediate file was produced, so the method returns null
        // before the cleanup steps further down.
        boolean converted = modelConverter.exportFile(fileName, model, hasTexture, failOnNoMesh, document);
        if (!converted) {
            return null;
        }
        Item3 item = null;
        boolean focus = !document.isHidden();
        try (FileInputStream inputStream = new FileInputStream(modelConverter.getOutputFile())) {
            // The file is read whole into memory, and originalArchive keeps this first byte array
            // even if archive is later replaced by re-serialized bytes.
            byte[] archive = inputStream.readAllBytes();
            CountingDataInputStream dataInput = new CountingDataInputStream(new ByteArrayInputStream(archive));
            byte[] originalArchive = archive;
            PageLoader pageLoader = new PageLoader(AppContext.getInstance(), context.getWorkspace());
            ExportSettings2 settings = new ExportSettings2();
            // Hidden documents are loaded with overwrite on and auto-open off, since focus is the
            // inverse of isHidden.
            settings.overwrite = document.isHidden();
            settings.settings = context;
            settings.autoOpen = focus;
            pageLoader.configure(settings);
            pageLoader.load(dataInput);
            // A null here returns from inside the try, so the output-file and work-directory
            // cleanup below is skipped on that path.
            item = pageLoader.getResult().find(strings14[33], Item3.class);
            if (item == null) {
                return null;
            }
            boolean composite = document.getFormat().isComposite();
            if (composite) {
                // For composite formats every item not pinned becomes unselectable, which leaves
                // only pinned parts pickable.
                item.visitAll(loadedItem -> {
                    if (!loadedItem.isPinned()) {
                        loadedItem.setSelectable(false);
                    }
                });
            }
            // A BuildResult holding the first archive is attached only long enough for
            // ModelSerializer to include it, then detached, so the archive given to AssetBuilder
            // is the re-serialized form; otherwise the original bytes pass through unchanged.
            if (modelConverter.hasMeshes() || composite) {
                ChangeSource source = ChangeSource.of(context.isUserChange());

                BuildResult metaDataNew = MetadataFactory.create(srcFile.toPath(), source, workspace);
                metaDataNew.label = strings14[2];
                metaDataNew.bytes = archive;
                metaDataNew.tempDir = modelConverter.getTempDir();
                metaDataNew.formatName = modelConverter.getFormatName();
                item.setBuildResult(metaDataNew);
                archive = ModelSerializer.serialize(item, true, true, false, modelConverter.getTempDir(), modelConverter.getFormatName());
                item.setBuildResult((BuildResult) null);
            }
            AssetBuilder builder = new AssetBuilder(item, srcFile, FileValidator.MSZ, true, document.isHidden(), true, document.isStrict(), false, context, null, document.isRunning(), document.isDirty(), archive, true, pageLoader.getReferences(), pageLoader.getResources(), null);
            builder.setPathMap(modelConverter.getPathMap());
            builder.build();
            // After the build the item's metadata gets the original converter bytes back, not the
            // re-serialized archive.
            BuildResult metadata = item.getBuildResult();
            metadata.bytes = originalArchive;
            metadata.hasMeshes = modelConverter.hasMeshes();
        } catch (Exception e) {
            Log.LOG.error(strings14[6]);
            Log.LOG.error(Log.stackTraceOf(e));
        }

        // Deletion of the intermediate file is queued on the Swing event thread, so it runs after
        // this method returns.
        SwingUtilities.invokeLater(() -> FileUtil.delete(modelConverter.getOutputFile()));

        Pair<Path, Boolean> wrkDir = modelConverter.getWorkDir();
        if (wrkDir != null) {
            // The boolean in the pair decides ownership: the work directory is deleted only when
            // it is true.
            if (wrkDir.getValue()) {
                FileUtil.delete(wrkDir.getKey().toFile());
            }
        }

        long importModelTimeEnd = System.currentTimeMillis();
        String ext = FilenameUtils.getExtension(srcFile.toString());
        Log.LOG.info(String.format(strings14[9], ext.toUpperCase(), srcFile));
        Log.LOG.info(strings14[18] + ext.toUpperCase() + strings14[37] + (importModelTimeEnd - loadCadexTimeStart));
        return item;
    }

    public static boolean  exportModel(Document4 document, File file) {
        File srcFile = document.getFile();
        long loadCadexTimeStart = System.currentTimeMillis();
        if (!activateLicense()) {
            Log.LOG.info(strings14[35]);
            return false;
        }
        long loadCadexTimeEnd = System.currentTimeMillis();
        Log.LOG.info(strings14[30] + (loadCadexTimeEnd - loadCadexTimeStart));
        Log.LOG.info(String.format(strings14[10], srcFile));

        boolean hasTexture = true;
        boolean failOnNoMesh = true;
        ModelData_Model model = new ModelData_Model();
        ItemNode context = document.getContext();
        Document3 workspace = null;
        if (context != null) {
            workspace = context.getWorkspace();
        }

        ModelConverter modelConverter = new ModelConverter(srcFile.toString(), document, model,workspace);
        Base_Settings.Default().SetValue(Base_Settings.Id.UseExceptions, true);
        // The progress reporter is handed to the converter and later to the finalize step, and is
        // finished at the end.
        Log2 log = (Log2) EventDispatcher.create(null, strings14[29], -1.0f);
        Item3 item = modelConverter.writeFile(file,model, hasTexture, failOnNoMesh, document, log);
        if (item == null) {
            return false;
        }

        try {
            File outFile;

            String baseName = FilenameUtils.getBaseName(file.getName());
            // Side files go to a directory named after the target's base name beside it, e.g.
            // target /out/car.glb gives /out/car.
            File toDir = file.getParentFile().toPath().resolve(baseName).toFile();

            if (modelConverter.getPathMap().size() > 0) {
                // Each source path is copied into toDir at the parent of its mapped path, keeping
                // the converter's relative layout.
                for (Map.Entry<Path, Path> pathMap : modelConverter.getPathMap().entrySet()) {
                    Path srcPath = pathMap.getKey();
                    Path newPath = pathMap.getValue().getParent();

                    ArchiveExporter.copyIntoPlace(srcPath, toDir.toPath(), newPath);
                }
            }

            outFile = toDir;

            if (outFile == null) {
                Log.LOG.error(strings14[8]);
                return false;
            }

            ModelSerializer.write(item, outFile);
            // The item written to toDir is then finalized into the requested file through
            // ArchiveExporter.
            ArchiveExporter.finalizeFile(file, "", outFile, log);
            log.accept(1.0f, "");
        } catch (IOException e) {
            Log.LOG.error(strings14[13] + e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    private static int state2;

    public static void setState(int n) {
        state2 = n;
    }

    public static int getState2() {
        return state2;
    }

    public static int getCode() {
        // With state2 at 0, which the static initializer sets, this yields 53; any other state
        // yields 0.
        return getState2() == 0 ? 53 : 0;
    }

    private static Exception unwrapException(Exception exception) {
        // Returns its argument unchanged; no cause chain is followed.
        return exception;
    }

    /**
     * Filled once in the static block and read by index throughout; 41 slots, the highest index
     * used above being 40.
     */
    private static final String[] strings14;

    // Decodes the packed string table: each chunk is XOR-ed with a key and a position-dependent value
    static {
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setState(0);
        // The first chunk is 9 chars long; after each chunk, the char at the new position gives
        // the next chunk's length.
        char chunkLength = '\t';
        int position = -1;
        // An empty packed string skips decoding and fills every slot with the same value.
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else outer: while (true) {
            int key = 105;
            // The pre-increment runs first, so the first chunk spans indices 0 to 8 when position
            // starts at -1.
            String chunk = packed.substring(++position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int salt;
                    // The mask for each char is key XOR a salt picked by i % 7, with index 6
                    // falling to the default; e.g. with key 105 at i = 0, the mask is 105 ^ 21 =
                    // 124.
                    switch (i % 7) {
                        case 0:
                            salt = 21;
                            break;
                        case 1:
                            salt = 30;
                            break;
                        case 2:
                            salt = 52;
                            break;
                        case 3:
                            salt = 67;
                            break;
                        case 4:
                            salt = 78;
                            break;
                        case 5:
                            salt = 105;
                            break;
                        default:
                            salt = 21;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ salt));
                    i++;
                } while (i < chars.length);
                String value = new String(chars).intern();
                // Stage -1 is the first segment and continues outer with key 105 reset; stage 0 is
                // the second segment, which ends the loop once its data is used up.
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    // When the first segment runs out, decoding moves to a second segment with
                    // chunk length 8 and key 17.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\b';
                    position = -1;
                }
                key = 17;
                chunk = packed.substring(++position, position + chunkLength);
                stage = 0;
            }
        }
        strings14 = decoded;
    }
}
