/*
 * Gathers, for one grid position, the indices of its members and running sums of their RGB
 * channels, from which getAverageColor derives a mean colour. The label starts at -1, which
 * TileEdges treats as a tile with no group.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Tile {

    private int label = -1;
    public int getLabel() { return this.label; }
    public void setLabel(int label) { this.label = label; }

    private int sumRed = 0;
    private int sumGreen = 0;
    private int sumBlue = 0;

    private List<Integer> members = new ArrayList();

    public List<Integer> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return (members != null ? members.size() : 0);
    }

    private int gridX;
    public int getGridX() { return this.gridX; }
    private int gridY;
    public int getGridY() { return this.gridY; }

    private Object data = null;

    public Object getData() { return this.data; }
    public void setData(Object o) { this.data = o; }

    public Tile(int x, int y) {
        this.gridX = x;
        this.gridY = y;
    }

    /**
     * The rgb value is decoded by java.awt.Color as red in bits 16-23, green in 8-15 and blue in
     * 0-7, and alpha is ignored; for example 0xFF8000 adds 255, 128 and 0.
     */
    public void addMember(int index, int rgb) {
        members.add(index);

        Color c = new Color(rgb);
        sumRed += c.getRed();
        sumGreen += c.getGreen();
        sumBlue += c.getBlue();
    }

    /**
     * The division truncates: red values 255 and 0 over two members give 127. An empty tile
     * returns black.
     */
    public Color getAverageColor() {
        int n = members.size();
        if (n == 0) {
            return new Color(0, 0, 0);
        } else {
            return new Color((int)((double)sumRed / (double)n), (int)((double)sumGreen / (double)n), (int)((double)sumBlue / (double)n));
        }
    }

    private static String[] stringCache = null;

    public static void setStringCache(String[] s) {
        stringCache = s;
    }

    public static String[] getStringCache() {
        return stringCache;
    }

    static {
        if (getStringCache() != null) {
            setStringCache(new String[4]);
        }
    }
}
