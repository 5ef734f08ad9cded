/*
 * Mutable point with three coordinates, an index, optional appearance properties and a lazily
 * created list of selections.
 */
package unnamed;

import geometry.MutablePoint3d;
import java.util.ArrayList;

public class Location  {
    private ArrayList<IndexSelection>items=null;
    /**
     * Always holds three entries; the setters copy into this array rather than replacing it.
     */
    private double[] coordinates=new double[3];
    private int index;
    private PropertyStore appearance;


    public void setCoordinates(double x, double y, double z) {
        this.coordinates[0] =x;
        this.coordinates[1] =y;
        this.coordinates[2]=z;

    }

    /**
     * Copies only the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setCoordinates(double[] coordinates) {
        this.coordinates[0] =coordinates[0];
        this.coordinates[1] =coordinates[1];
        this.coordinates[2] =coordinates[2];
    }

    public void setAppearance(PropertyStore appearance) {
        this.appearance=appearance;
    }

    public void setIndex(int index) {
        this.index=index;
    }

    public void addItem(IndexSelection item) {
        if (items==null)items=new ArrayList<>();
        items.add(item);

    }

    /**
     * Null until the first addItem call.
     */
    public ArrayList<IndexSelection> getItems() {
        return items;
    }

    /**
     * Returns the internal array, so writing to it moves this location.
     */
    public double[] getCoordinates() {
        return coordinates;
    }

    /**
     * Builds a new point on every call; changing that point does not affect this location.
     */
    public MutablePoint3d getPosition() {
        return new MutablePoint3d(coordinates[0],coordinates[1],coordinates[2]);
    }

    public PropertyStore getAppearance() {
        return appearance;
    }

    public int getIndex() {return index;}

    public double getX() {return coordinates[0];}
    public double getY() {return coordinates[1];}
    public double getZ() {return coordinates[2];}

    public Location   ( ) {
        appearance =null;

    }
    public Location   (double x,double y,double z) {
        appearance =null;
        setCoordinates(x, y, z);

    }
    public Location   (double[] coordinates) {
        appearance =null;
        setCoordinates(coordinates);

    }

    public Location   (double[] coordinates, Object key, Object value) {
        int[] flags = FlagTable.getFlags();
        appearance =null;
        setCoordinates(coordinates);
        // Always true here, because appearance was just set to null, so this constructor always
        // starts a fresh store holding the key and value.
        if (appearance ==null) appearance =new PropertyStore();

        appearance.put(key,value);
        if (flags != null) Settings4.register(new Settings4[5]);

    }
}
