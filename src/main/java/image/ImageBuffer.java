package image;

public class ImageBuffer {
}
