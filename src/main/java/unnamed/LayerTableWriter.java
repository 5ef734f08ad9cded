package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the elements of the main window's table (layers) to delimited text files: one file per
 * group of columns ({@link #exportTable}), or one file with every source attribute of the
 * elements ({@link #exportCombined}). Each file starts with a header row (the column keys), then
 * one row per element: its name, then the values of the columns as shown to the user.
 * Written for MainFrame4's export from its two call sites; the original file layout is not
 * known from the sources.
 */
public final class LayerTableWriter {

    /** The separator of the fields when none is given. */
    public static final String DEFAULT_SEPARATOR = ";";

    private LayerTableWriter() {
    }

    /**
     * Writes the columns {@code columns} of {@code items} to {@code outputPath}, the fields separated
     * by {@code separator}; answers whether the file was written.
     */
    public static boolean exportTable(List<?> items, String[] columns, String outputPath, String separator) {
        if (outputPath == null || outputPath.isEmpty()) {
            return false;
        }
        List<Layer> layers = layersOf(items);
        String[] keys = columns == null ? new String[0] : columns;
        try {
            write(Paths.get(outputPath), layers, keys, separatorOf(separator));
            return true;
        } catch (IOException | RuntimeException e) {
            Log.LOG.error(Log.describe(e));
            return false;
        }
    }

    /**
     * Writes every source attribute of {@code items} to {@code finalPath} (the path chosen by the
     * user, {@code rawPath}, with a time stamp). Answers null when the file was written, else the
     * text of the failure.
     */
    public static String exportCombined(List<?> items, String rawPath, String finalPath) {
        String target = finalPath != null && !finalPath.isEmpty() ? finalPath : rawPath;
        if (target == null || target.isEmpty()) {
            return "No file to write";
        }
        List<Layer> layers = layersOf(items);
        Set<String> keys = new LinkedHashSet<>();
        for (Layer layer : layers) {
            PropertyStore attributes = layer.getSourceAttributes();
            if (attributes != null) {
                for (Map.Entry<Object, Object> entry : attributes.<Object, Object>entrySet()) {
                    keys.add(String.valueOf(entry.getKey()));
                }
            }
        }
        try {
            write(Paths.get(target), layers, keys.toArray(new String[0]), DEFAULT_SEPARATOR);
            return null;
        } catch (IOException | RuntimeException e) {
            Log.LOG.error(Log.describe(e));
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    private static List<Layer> layersOf(List<?> items) {
        List<Layer> layers = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Layer) {
                    layers.add((Layer) item);
                }
            }
        }
        return layers;
    }

    private static String separatorOf(String separator) {
        return separator == null || separator.isEmpty() ? DEFAULT_SEPARATOR : separator;
    }

    private static void write(Path file, List<Layer> layers, String[] keys, String separator) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            StringBuilder header = new StringBuilder("name");
            for (String key : keys) {
                header.append(separator).append(field(key, separator));
            }
            out.write(header.append(System.lineSeparator()).toString());
            for (Layer layer : layers) {
                StringBuilder row = new StringBuilder(field(layer.getName(), separator));
                for (String key : keys) {
                    row.append(separator).append(field(layer.getValueText(key), separator));
                }
                out.write(row.append(System.lineSeparator()).toString());
            }
        }
    }

    /** A field as written: quoted when it holds the separator, a quote or a line break. */
    private static String field(String value, String separator) {
        String text = value == null ? "" : value;
        if (text.contains(separator) || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }
}
