package unnamed;

import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;
import geometry.Vector3Double;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class PersistentMap implements Cacheable
{
    public String getLabel()
    {
        return this.label;
    }

    protected String label = PersistentMap.strings[3];

    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int FLAG_C = 3;

    protected static final String[] fieldNames;

    protected Map<String, ToggleModel> entries = new HashMap<>();

    protected ToggleModel getEntry(String key)
    {
        return entries.get(key);
    }

    public abstract Document3 openStore();

    @Deprecated
    public Document3 openStoreLegacy()
    {
        return openStore();
    }

    public abstract void refresh();

    public abstract String getKind();

    public abstract boolean isReady();

    @Deprecated
    public abstract Bounds2 getLegacyExporter();

    public abstract void layout(final List<AbstractFeature> primary, final List<AbstractFeature> ignored, final List<Point2> source, boolean separateIndex, int indexMode, Function<? super Point2, Point2> transform, final int threshold);

    public abstract Point2 render(MutablePoint3d pCamPos, Vector3Double pLower,
                                  double viewScale, double offsetX,
                                  float rotationAngleDegrees, boolean applyLineOfSight,
                                  int level, int mirrorMode,
                                  Attribute selected,
                                  boolean reachable, List<AbstractFeature> parent,
                                  SetMode blockMode,
                                  List<AbstractFeature> attached,
                                  Predicate<Point2> collector);

    public boolean save(final Path directory) throws IOException
    {
        return saveEntries(directory, entries);
    }

    private static String basePath = "";

    private static final String[] strings;
    public static final String defaultName;

    static
    {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0004';
        int position = -1;
        int key = 44;
        boolean lastPart = false;
        final int[] mask = {62, 33, 106, 19, 43, 18, 83};

        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
        {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;

            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((position += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            // second encoded block, decoded with its own key
            data = "";
            dataLength = "".length();
            segmentLength = '\u0003';
            position = -1;
            key = 118;
            lastPart = true;
        }

        strings = decoded;
        defaultName = strings[4];
        indexType = IndexType2.SPATIALINDEX;
        fieldNames = new String[]
                        {strings[0], strings[6], strings[11], strings[10], strings[2], strings[5], strings[9]};
    }

    public static boolean saveEntries(final Path directory, final Map<String, ToggleModel> map)
            throws IOException
    {
        String currentBasePath = getBasePath();
        File folder = directory.toFile();

        if (!(folder.exists() && folder.isDirectory()) && !folder.mkdirs())
        {
            return false;
        }

        File file = directory.resolve(strings[1]).toFile();

        if (!file.exists() && !file.createNewFile())
        {
            return false;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            List<String> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys);
            Iterator<String> iterator = keys.iterator();
            // without a base path the first entry is read before hasNext() is checked
            boolean skipCheck = currentBasePath == null;

            while (skipCheck || iterator.hasNext())
            {
                skipCheck = false;
                String key = iterator.next();
                String id = String.valueOf(map.get(key).id);
                writer.write(key + strings[7] + id + "\n");
            }
        }

        return true;
    }

    public int getEntryIndex(final String key)
    {
        return entries.getOrDefault(key, new ToggleModel(-1, "")).id;
    }

    public static void setBasePath(final String path)
    {
        basePath = path;
    }

    public boolean addProgressListener(@TypeUseMarker final Consumer<Float> listener)
    {
        throw new NotImplementedException(strings[8]);
    }

    public static String getBasePath()
    {
        return basePath;
    }

    public static IndexType2 indexType;
}
