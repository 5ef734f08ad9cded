package unnamed;

import annotations2.TypeUseMarker;

import java.nio.file.Path;
import java.util.Objects;

import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.io.FilenameUtils;

/**
 * Cell content renderer for file names. It takes content values as the following types:
 * <ul>
 * <li>{@link Path} - content string is taken from Path.getFileName()</li>
 * <li>{@link String} - content string is taken from FilenameUtils.getBaseName()</li>
 * <li>Generic object - a fixed content string, with the value's string form as tooltip</li>
 * </ul>
 */
public class FileNameCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public void setValue(final @TypeUseMarker Object value) {
        final int i = SubscriptionTable.getFlag();

        if (value instanceof Path) {
            final Path path = (Path) value;
            setText(path.getFileName().toString());
            setToolTipText(path.toString());
            if (i == 0) return;
        }

        if (value instanceof String) {
            final String path = (String) value;
            setText(FilenameUtils.getBaseName(path));
            setToolTipText(path);
            if (i == 0) return;
        }

        setText(unknownText);
        setToolTipText(Objects.toString(value));
    }

    private static final String unknownText = "";
}
