package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * An image file of a playlist. The image is read when first asked for.
 */
public class ImageItem extends ListItem2 {
    private final Path location;
    private BufferedImage image;

    public ImageItem(Path location) {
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

    /**
     * The image of the file, or null when the file can't be read or holds no image ImageIO reads.
     */
    public BufferedImage getImage() {
        if (image == null) {
            try {
                image = ImageIO.read(location.toFile());
            } catch (IOException e) {
                Log.LOG.error(e);
            }
        }
        return image;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ImageItem && ((ImageItem) other).location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
