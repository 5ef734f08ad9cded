/*
 * Public mutable fields with no behaviour: a Record2 list, two CameraKeys, an owner record, three
 * MapScales and an Object.
 */
package unnamed;

import geometry.MapScale;

import java.util.List;

public class SelectionState {
   public List<Record2> items;
   public CameraKey first;
   public CameraKey second;
   public Record2 owner;
   public MapScale rectE;
   public MapScale rectF;
   public MapScale rectG;
   public Object selected;
}
