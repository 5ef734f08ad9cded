package unnamed;

import geometry.Matrix4Double;

import cadex.Collada_Reader;
import cadex.DXF_Reader;
import cadex.FBX_Reader;
import cadex.IFC_Reader;
import cadex.Para_Reader;
import cadex.SLD_Reader;
import cadex.STEP_Reader;
import cadex.STL_Reader;
import cadex.VRML_Reader;

import geometry.ProgramArgs;

import annotations2.RuntimeRetainedMarker;
import annotations2.TypeUseMarker;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@PluginLocation(libraryPath = "lib/CADExchange/", nativeLibraryPath = "Plugin_STEP/lib_64bits/CADExchange")
@RuntimeRetainedMarker
public class CadExchangePlugin implements Plugin {
    public static final FileExtension[] primaryGroupA;
    public static final FileExtension[] primaryGroupB;
    public static final FileExtension[] primaryGroupC;
    public static final FileExtension[] primaryGroupD;
    public static final FileExtension[] primaryGroupE;
    public static final FileExtension[] primaryGroupF;
    public static final FileExtension[] primaryGroupG;
    public static final FileExtension[] primaryGroupH;
    public static final FileExtension[] primaryGroupI;

    private static StepLoader stepPlugin;
    private static IfcLoader ifcPlugin;
    private static FbxLoader fbxPlugin;
    private static DxfLoader dxfPlugin;
    private static StlLoader stlPlugin;
    private static VrmlLoader vrmlPlugin;
    private static ColladaLoader colladaPlugin;
    private static ParaLoader paraPlugin;
    private static SldLoader sldPlugin;
    static boolean initialized;
    static ClassLoader pluginClassLoader;

    private static Item3 loadPlugin(Document4 file, ClassLoader loader) {
        Item3 model = null;
        File physicalFile = file.getFile();
        String formatID = file.getFormat().getName();
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        boolean changedClassLoader = false;

        try {
            if (loader != null) {
                Thread.currentThread().setContextClassLoader(loader);

                changedClassLoader = true;
            }

            model = ModelImporter.importModel(file);

            Log.LOG.info(formatID + strings[9] + physicalFile);
            Log.LOG.info(formatID + strings[13] + model);
        }
        catch (Throwable ecs) {
            Log.LOG.error(formatID + strings[16] + physicalFile);
            Log.LOG.error(Log.describe(ecs));
        }
        finally {
            if (changedClassLoader) {
                Thread.currentThread().setContextClassLoader(oldClassLoader);
            }
        }

        return model;
    }

    private static final String[] strings;

    // Decodes the obfuscated string table, which is stored in two segments with different keys.
    static {
        final String[] decoded = new String[31];
        int count = 0;

        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int key = 17;
        boolean secondSegment = false;
        int pos = -1;

        if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            ++pos;
            char[] str = data.substring(pos, pos + chunkLength).toCharArray();
            int n4 = 0;
            do {
                int n7;
                switch (n4 % 7) {
                    case 0: {
                        n7 = 68;
                        break;
                    }
                    case 1: {
                        n7 = 125;
                        break;
                    }
                    case 2: {
                        n7 = 45;
                        break;
                    }
                    case 3: {
                        n7 = 86;
                        break;
                    }
                    case 4: {
                        n7 = 124;
                        break;
                    }
                    case 5: {
                        n7 = 103;
                        break;
                    }
                    default: {
                        n7 = 27;
                        break;
                    }
                }
                str[n4] = (char) (str[n4] ^ (key ^ n7));
                ++n4;
            } while (n4 < str.length);

            decoded[count++] = new String(str).intern();

            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondSegment) {
                break;
            }

            secondSegment = true;
            data = "";
            dataLength = "".length();
            chunkLength = ')';
            key = 11;
            pos = -1;
        }
        strings = decoded;

        primaryGroupA = new FileExtension[]{ReportExporter2.extensionA1, ReportExporter2.extensionA2};

        primaryGroupB = new FileExtension[]{ReportExporter2.extensionB};

        primaryGroupC = new FileExtension[]{ReportExporter2.extensionC};

        primaryGroupD = new FileExtension[]{ReportExporter2.extensionD};

        primaryGroupE = new FileExtension[]{ReportExporter2.extensionE};

        primaryGroupF = new FileExtension[]{ReportExporter2.extensionF1, ReportExporter2.extensionF2};

        primaryGroupG = new FileExtension[]{ReportExporter2.extensionG1, ReportExporter2.extensionG2};

        primaryGroupH = new FileExtension[]{ReportExporter2.extensionH};

        primaryGroupI = new FileExtension[]{ReportExporter2.extensionI};
    }

    @RuntimeRetainedMarker
    public CadExchangePlugin() {
    }

    @Override
    public boolean accepts(File inFile) {
        return false;
    }

    @Override
    public boolean initialize(@TypeUseMarker AppContext context, @TypeUseMarker PluginManager manager) {
        try {
            try {
                initialized = ModelImporter.loadNativeLibraries() && ModelImporter.activateLicense();
                Log.LOG.info(strings[27]);
            }
            catch (Throwable ecs) {
                Log.LOG.error(strings[12]);
                Log.LOG.error(Log.describe(ecs));
            }

            if (!initialized) {
                Log.LOG.error(strings[4]);
                return false;
            }

            try {
                return registerPlugins();
            }
            catch (Throwable ecs) {
                Log.LOG.error(strings[17]);
                return false;
            }
        }
        catch (Exception ecs) {
            throw ecs;
        }

    }

    @Override
    public void collect(Object selectedObject, List<MenuEntry> actions) {
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public static boolean registerPlugins() {
        String[] arguments = ProgramArgs.getArgs();

        if (stepPlugin == null) {
            Log.LOG.info(strings[19]);
            stepPlugin = new StepLoader();
            Storage.GROUP.register(stepPlugin);

            ModelConverter.registerReader(strings[8], STEP_Reader.class);

            ModelConverter.registerReader(strings[30], STEP_Reader.class);
        }

        if (ifcPlugin == null) {
            Log.LOG.info(strings[23]);
            ifcPlugin = new IfcLoader();
            Storage.GROUP.register(ifcPlugin);

            ModelConverter.registerReader(strings[6], IFC_Reader.class);
        }

        if (stlPlugin == null) {
            Log.LOG.info(strings[1]);
            stlPlugin = new StlLoader();
            Storage.GROUP.register(stlPlugin);

            ModelConverter.registerReader(strings[10], STL_Reader.class);
        }

        if (vrmlPlugin == null) {
            Log.LOG.info(strings[26]);
            vrmlPlugin = new VrmlLoader();
            Storage.GROUP.register(vrmlPlugin);

            ModelConverter.registerReader(strings[0], VRML_Reader.class);
        }

        if (colladaPlugin == null) {
            Log.LOG.info(strings[3]);
            colladaPlugin = new ColladaLoader();
            Storage.GROUP.register(colladaPlugin);

            ModelConverter.registerReader(strings[15], Collada_Reader.class);
        }

        if (paraPlugin == null) {
            Log.LOG.info(strings[2]);
            paraPlugin = new ParaLoader();
            Storage.GROUP.register(paraPlugin);

            ModelConverter.registerReader(strings[7], Para_Reader.class);

            ModelConverter.registerReader(strings[14], Para_Reader.class);
        }

        if (sldPlugin == null) {
            Log.LOG.info(strings[5]);
            sldPlugin = new SldLoader();
            Storage.GROUP.register(sldPlugin);

            ModelConverter.registerReader(strings[18], SLD_Reader.class);

            ModelConverter.registerReader(strings[25], SLD_Reader.class);
        }

        if (fbxPlugin == null) {
            Log.LOG.info(strings[11]);
            fbxPlugin = new FbxLoader();
            Storage.GROUP.register(fbxPlugin);

            ModelConverter.registerReader(strings[28], FBX_Reader.class);
        }

        if (dxfPlugin == null) {
            Log.LOG.info(strings[22]);
            dxfPlugin = new DxfLoader();
            Storage.GROUP.register(dxfPlugin);

            ModelConverter.registerReader(strings[24], DXF_Reader.class);
        }

        Log.LOG.info(strings[20]);

        if (arguments == null) {
            Settings4.setDefaults( new Settings4[5]);
        }

        return true;
    }

    @Override
    public Version4 getInputOptions() {
        return new Version4(0, 1);
    }

    @Override
    public Version4 getOutputOptions() {
        return new Version4(1, 4, 2, 0);
    }

    public static void main(String[] args) {
        System.out.println(strings[29]);
        System.out.println(strings[21]);

        try {
            System.in.read();
        }
        catch (IOException ecs) {
            Log.LOG.debug(Log.describe(ecs));
        }
    }

    @Override
    public void setClassLoader(ClassLoader classLoader) {
        pluginClassLoader = classLoader;
    }

    /**
     * The handler of a CAD file format read through the CAD SDK: it reads documents of the
     * format with {@link ModelImporter#importModel} and writes them with
     * {@link ModelImporter#exportModel}; both stop at the SDK's licence check when it refuses.
     */
    abstract static class CadLoader implements ElementType2 {

        private final FileExtension[] extensions;

        CadLoader(FileExtension[] extensions) {
            this.extensions = extensions;
        }

        /** The format's name: its first extension in upper case. */
        @Override
        public String getLabel() {
            return extensions.length == 0 ? "" : extensions[0].getExtension().toUpperCase();
        }

        @Override
        public Messages getSource() {
            return MESSAGES;
        }

        @Override
        public FileExtension[] getOptions() {
            return extensions.clone();
        }

        @Override
        public String getTitle() {
            return getLabel();
        }

        @Override
        public Storage getKind() {
            return Storage.GROUP;
        }

        @Override
        public boolean isVolatile() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public boolean acceptsInput(Change info) {
            for (FileExtension extension : extensions) {
                if (extension.equals(info)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean acceptsOutput(Change info) {
            return acceptsInput(info);
        }

        @Override
        public Item3 createReader(Document4 document) {
            return loadPlugin(document, pluginClassLoader);
        }

        @Override
        public boolean exportTo(File target, Document2 document, GroupedLog results, Matrix4Double transform) {
            Document4 export = new Document4(AppContext.getInstance(), target);
            // the model exported is the document's, placed by the transform
            export.setContext(document.getDocumentNode());
            export.setEventSource(transform);
            if (ModelImporter.exportModel(export, target)) {
                return true;
            }
            results.addEntry(getLabel(), String.valueOf(target));
            return false;
        }

        @Override
        public boolean isEnabled() {
            return initialized;
        }
    }
}
