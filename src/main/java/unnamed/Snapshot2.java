/*
 * Plain holder of four public mutable fields, all null until assigned.
 */
package unnamed;

import geometry.MutablePoint3d;

public class Snapshot2
    {
    public Double value;
    public Context3 target;
    public Attribute owner;
    public MutablePoint3d point;
    }
