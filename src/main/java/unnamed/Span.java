package unnamed;

/**
 * A rectangle to place on an atlas page: its position (set by {@link RectPacker}), its size, and
 * the item it stands for.
 */
public class Span {
    public int x;
    public int y;
    public int width;
    public int height;
    public Object item;

    public Span(int x, int y, int width, int height, Object item) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.item = item;
    }
}
