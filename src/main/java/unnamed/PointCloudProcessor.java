package unnamed;

import annotations2.TypeUseAnnotation;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * Procesa una colección de imagenes para generar una colección de puntos en formato de nube
 */
public class PointCloudProcessor {
    /**
     * Ruta en donde están almacenados la colección de imagenes
     */
    protected static final Path DEFAULT_INPUT_DIR;
    /**
     * Ruta en donde se almacena la colección de puntos
     */
    protected static final Path DEFAULT_OUTPUT_DIR;
    /**
     * Espacio libre adicional requerido para generar la colección de puntos
     */
    protected final static long MIN_FREE_SPACE = 100 * 1024 * 1024 * 4L;
    /**
     * Información acerca del origen de datos
     */
    protected StorageKind<ImageExporter> source;
    /**
     * Información acerca del destino de la información
     */
    protected StorageKind<ImageExporter> target;
    /**
     * Información correspondiente al entorno de trabajo
     */
    protected RandomAccessOutputStream settings;
    /**
     * Información de salida
     */
    protected DataOutputStream output;
    @Deprecated
    protected PrintWriter logWriter;
    /**
     * Área de trabajo
     */
    protected Bounds2 project;

    public long getStartTime() {
        return startTime;
    }

    public float getProgress() {
        return target.getProgress();
    }

    /**
     * Utilizado para calcular el progreso de conversión de imagenes a nube de puntos
     */
    long totalWork = 0L;

    /**
     * Tiempo en que se inició la conversión de puntos
     */
    private long startTime;

    /**
     * Procesa el avance de la conversión de imagenes a nube de puntos
     */
    Consumer<Float> progressListener = (Float progress) -> {
    };

    /**
     * Muestra por consola el avance del proceso de conversión
     */
    Consumer<String> logger = Log.LOG::debug;
    /**
     * Define si esta corriendo la conversión de imagenes a puntos
     */
    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    /**
     * Construye un objeto PointCloudProcessor para realizar la conversión de imagenes a puntos
     *
     * @param c kind, información acerca de la colección
     * @param p ruta de destino en donde se almacenara la colección de puntos
     */
    public PointCloudProcessor(final StorageKind<? extends Bounds2> c, final Path p) throws java.io.IOException {
        super();
        if (c.elementType == ImageExporter.class) {
            source = (StorageKind<ImageExporter>) c;
        }
        prepareDirectories(c.getBounds(), p);
        target = createLayer(p, source);
    }

    /**
     * Construye un objeto PointCloudProcessor para realizar la conversión de imagenes a puntos
     *
     * @param p colección de destino de los puntos
     * @param e proyecto, información
     */
    public PointCloudProcessor(final StorageKind<ImageExporter> p, final Bounds2 e) throws java.io.IOException {
        super();
        prepareDirectories(e, p.getPath());
        target = p;
        target.init();
    }

    /**
     * Prepara los directorios requeridos por la clase y la estructura de directorios
     *
     * @param e proyecto, información
     * @param p ruta de destino en donde se almacenara la colección de puntos
     */
    @SuppressWarnings("SameParameterValue")
    private void prepareDirectories(@TypeUseAnnotation final Bounds2 e, final Path p) throws java.io.IOException {
        project = e;
        SpatialTile tile = project.getTile();
        long freeSpace = p.getRoot().toFile().getFreeSpace();
        final File file = p.toFile();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException(messages[12] + file);
            }
        } else {
            if (!file.isDirectory()) {
                throw new IllegalArgumentException(messages[3]);
            }
        }
        final long estimated_output_size = tile.getTotalSize() * tile.getBytesPerItem();
        final float factor = 1.01f;
        if (freeSpace < (estimated_output_size * factor) + MIN_FREE_SPACE) {
            throw new IllegalArgumentException(messages[7]);
        }
    }

    /**
     * Almacena el directorio de la nube de puntos en su respectivo proyecto y capa
     *
     * @param p  ruta de destino de la colección de puntos
     * @param k, información de la colección de imgenes
     */
    private StorageKind<ImageExporter> createLayer(final Path p, final StorageKind<ImageExporter> k) {
        StorageKind layer = new StorageKind<>(ImageExporter.class, null, OutputFormat.FORMAT_POINT_CLOUD_DEFAULT, p, k);
        layer.apply(k.getSettings());
        layer.apply(k.getAttributes());
        layer.originalBounds = BoundingBox2.of(project.getExtent(false));
        layer.init();
        layer.configure(layer.getAttributes(), project.getProjection(), PointFormatFactory.wrapperClass);
        return layer;
    }

    /**
     * Inicia un proceso para la conversión de la colección de imagenes al formato de puntos
     *
     * @param args ruta de la colección de imagenes y ruta de destino de la colección de puntos
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static void main(final String[] args) throws java.io.IOException {
        Path path = null;
        if (args.length >= 1) path = Paths.get(args[0]);
        if (path == null || !path.toFile().exists()) path = DEFAULT_INPUT_DIR;
        final OutputFormat of = OutputFormat.FORMAT_POINT_CLOUD_DEFAULT;
        final File[] s = new File[]{path.resolve(of.getFolderName()).toFile()};
        if (s.length == 0) return;
        if (!s[0].isFile()) {
            // no input index: the run stops before the output folder is touched
            Log.LOG.error(s[0].toString());
            return;
        }
        Log.LOG.info(path + messages[2]);
        Path q = null;
        if (args.length >= 2) q = Paths.get(args[1]);
        if (q == null || !q.toFile().exists()) q = DEFAULT_OUTPUT_DIR;
        Log.LOG.info(messages[4] + q);
        if (!FileUtil.prepareDirectory(q, true)) {
            return;
        }
        final NullProgressListener e = new NullProgressListener();
        try {
            StorageKind k = new StorageKind<>(ImageExporter.class, path);
            k.load();
            final PointCloudProcessor j = new PointCloudProcessor(k, q);
            j.execute(e, System.out::println);
        } catch (final java.io.IOException s2) {
            Log.LOG.error(Log.describe(s2));
        }
    }

    /**
     * Realiza la conversión de la colección de imagenes a puntos
     *
     * @return *true*
     */
    public boolean run() {
        return execute(null, null);
    }

    /**
     * Realiza la conversión de la colección de imagenes a puntos y actualiza el proyecto
     *
     * @return *true*
     */
    public boolean execute(final Consumer<Float> progressUpdater,
                           final Consumer<String> loggerOutput) {
        prepare(progressUpdater, loggerOutput);
        processLevels();
        project.update();
        return true;
    }

    /**
     * Prepara la información necesaria para realizar la conversión
     *
     * @param progressUpdater procesa el progreso de la conversión de imagenes a puntos
     * @param loggerOutput    muestra por consola el progreso de la conversión a puntos
     */
    private void prepare(final Consumer<Float> progressUpdater, final Consumer<String> loggerOutput) {
        final SpatialTile tile = project.getTile();
        totalWork = tile.getTotalSize() * tile.getBytesPerItem();
        progressListener = (progressUpdater == null ? progress -> {
        } : progressUpdater);
        logger = loggerOutput == null ? System.out::println : loggerOutput;
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Exporta la información de la colección de puntos
     *
     * @return *false*, si no se pudo escribir el archivo de salida *true*, caso contrario
     */
    @SuppressWarnings("unused")
    private boolean exportPoints() {
        final File outputFile = target.getPath().resolve(messages[5]).toFile();
        try {
            target.write(new FileOutputStream(outputFile), progressListener);
        } catch (final IOException s) {
            Log.LOG.error(Log.describe(s));
            return false;
        }
        try (final ExportListener2 listener = new ExportListener2(this)) {
            // muestra el avance cada segundo mientras la conversión siga corriendo
            new Thread(() -> {
                boolean condition = true;
                while (condition) {
                    condition = isRunning();
                    target.setProgress(listener.getProgress());
                    System.out.println(String.format(messages[8] + DateTimeUtils.formatSplitDuration(startTime), getProgress()));
                    try {
                        Thread.sleep(1000L);
                    } catch (final InterruptedException r) {
                        Log.LOG.debug(Log.describe(r));
                    }
                }
            }).start();
            project.getTile().traverse(ColorMode.LEVEL_BY_LEVEL, listener);
            running = false;
            target.setProgress(listener.getProgress());
            final String p = DateTimeUtils.formatSplitDuration(startTime);
            System.out.println(messages[6]);
            Log.LOG.info(messages[15] + p);
            System.out.println(messages[11]);
            System.out.println(messages[17]);
            project.getTile().traverse(ColorMode.LEVEL_BY_LEVEL, listener);
        } catch (final java.io.IOException h) {
            Log.LOG.error(Log.describe(h));
        }
        return true;
    }

    /**
     * Procesa cada uno de los niveles de colecciones de puntos
     *
     * @return *false*, si la colección no tiene niveles de puntos *true*, caso contrario
     */
    private boolean processLevels() {
        try (final LevelListener listener = new LevelListener(this)) {
            target.refresh();
            final Bounds2 region = target.isEmpty() ? project : target.getBounds();
            region.getTile().traverse(ColorMode.DEPTH_FIRST, listener);
            if (target.hasLevels()) {
                target.levelCount = target.level;
                logger.accept(messages[18] + target.levelCount + messages[1]);
                for (short h = 0; h < target.levelCount; h++) {
                    logger.accept(messages[14] + (h + 1) + "" + target.levelCount);
                    target.level = h;
                    listener.processLevel(h);
                    target.setProgress(((float) (h + 1) / target.levelCount) * 100.0f);
                }
                target.finishLevels();
                target.save();
                logger.accept(messages[10]);
                return true;
            }
        } catch (final Exception i) {
            Log.LOG.error(Log.describe(i));
            return true;
        } finally {
            running = false;
        }
        return false;
    }

    private static final String[] messages;

    static {
        final String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int key = 65;
        boolean secondBlock = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\f';
            position = -1;
            key = 103;
            secondBlock = true;
        }
        messages = decoded;
        DEFAULT_INPUT_DIR = Paths.get(java.util.Objects.requireNonNullElse(System.getenv(messages[19]), ""), messages[9], messages[0]);
        DEFAULT_OUTPUT_DIR = Paths.get(messages[16], messages[20], messages[13]);
    }
}
