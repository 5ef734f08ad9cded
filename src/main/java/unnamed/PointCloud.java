/*
 * Stores points, colors and tile ids in three parallel arrays, filled in insertion order up to a
 * fixed capacity. Only entries 0 to count-1 are valid. removeLast only lowers count, while compact
 * trims or releases the arrays and can shuffle them. Every swap is applied to all three arrays, so
 * each index keeps its point, color and id together.
 */
package unnamed;

import geometry.Color3Float;
import geometry.MutablePoint3f;
import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

public class PointCloud {
    private MutablePoint3f[] points;
    private Color3Float[] colors;
    private int[] ids;
    public PathKey  getTransformValue;
    private int count;
    private int capacity;
    public int getCount() {
        return count;
    }

    public PointCloud(int capacity) {
        points=new MutablePoint3f[capacity];
        colors=new Color3Float[capacity];
        ids=new int[capacity];
        count=0;
        this.capacity=capacity;
        random =new Random();

    }
    /**
     * The arrays never grow: adding beyond capacity, or after compact has trimmed the arrays to
     * count, indexes past their end.
     */
    public void add(double x,double y,double z,int rgb,int tile) {
        points[count]=new MutablePoint3f((float) x,(float) y,(float) z);
        Color c=new Color(rgb);

        // Color(int) keeps only the low 24 bits, and each channel is scaled to 0..1, so 0xFF8000
        // becomes (1.0, 0.502, 0.0).
        colors[count]=new Color3Float((c.getRed())/255f,(c.getGreen())/255f,(c.getBlue())/255f);

        ids[count]=tile;
        count++;

    }

    public void removeLast() {count--;}
    public float getX(int pos) {
        return points[pos].x;
    }
    public float getY(int pos) {
        return points[pos].y;
    }
    public float getZ(int pos) {
        return points[pos].z;
    }
    /**
     * With count 0 these read index -1 and throw.
     */
    public float getLastX() { return getX(count -1); }
    public float getLastY() { return getY(count -1); }
    public float getLastZ() { return getZ(count -1); }

    public void compact(boolean shuffleData) {
        Settings4[] hh=LayerExporter.getHelperArray();
        trim: {
            if (count==0) {  // release storage when empty
                points=null;
                colors=null;
                ids=null;
                if (hh!=null) break trim;
            }
            if (count<capacity) {
                points=Arrays.copyOfRange(points,0,count);
                colors=Arrays.copyOfRange(colors,0,count);
                ids =Arrays.copyOfRange(ids,0,count);
            }
        }
        if (shuffleData) shuffle();
    }

    private void shuffle() {
        Settings4[] hh=LayerExporter.getHelperArray();

        // Fisher–Yates from the end: with count 3 it swaps slot 2 with a random slot from 0 to 2,
        // then slot 1 with 0 or 1, and stops when one slot remains.
        int remaining = this.count;
        boolean check=hh!=null;
        while (true) {
            if (check) {
                if (remaining <= 1) {
                    return;
                }
                check=false;
                continue;
            }
            swap(remaining - 1, random.nextInt(remaining));
            remaining--;
            check=true;
        }
    }

    private void swap(int i, int j) {
        MutablePoint3f p1 = points[i];
        points[i] =points[j];
        points[j] =p1;
        Color3Float c1 = colors[i];
        colors[i] =colors[j];
        colors[j] =c1;
        int t1 = ids[i];
        ids[i] =ids[j];
        ids[j] =t1;
    }

    private Random random;

    public MutablePoint3f[] getPoints() {return points;}

    public Color3Float[] getColors() {return colors;}

    public MutablePoint3f[] getPointRange(int start, int end) {
        // The whole range returns the internal array itself, which is longer than count unless
        // compacted; any other range is a copy.
        return start==0 && end==count?points: Arrays.copyOfRange(points,start,end);
    }

    public Color3Float[] getColorRange(int start, int end) {
        return start==0 && end==count?colors:Arrays.copyOfRange(colors,start,end);
    }
}
