package unnamed;

import java.nio.file.Path;

import javafx.scene.media.Media;

/**
 * A video file of a playlist, played through JavaFX.
 */
public class VideoItem extends ListItem2 {
    private final Path location;

    public VideoItem(Path location) {
        this.location = location;
    }

    public Path getLocation() {
        return location;
    }

    public String getName() {
        return location.getFileName().toString();
    }

    @Override
    public String getText() {
        return getName();
    }

    /** A new JavaFX media of the file. */
    public Media getMedia() {
        return new Media(location.toUri().toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VideoItem && ((VideoItem) other).location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
