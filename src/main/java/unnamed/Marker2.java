/*
 * Holds one pick result: the inputs for hit testing (kind, scale, context, anchor), an optional
 * shape point, the PickState items that were hit, note and owner references, and a PickTracker.
 * The hitTest methods check their arguments, then hand these fields plus this marker to IndexHit.
 * reset and copyFrom support reuse: copyFrom resets first, then copies references from another
 * marker, so both share points, notes and the tracker afterwards. toString and paintShape pick
 * text and colours from entries of the STRINGS table, which the static initializer fills when the
 * class loads.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import geometry.MutablePoint3d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class Marker2 {
   private static final String[] STRINGS;

   public static final String LABEL_A;
   public static final String LABEL_B;
   public static final String LABEL_C;
   
   /**
    * Sizes passed to Painter.paintMarker; paintShape draws the large size only underneath a small
    * marker.
    */
   private static final int SIZE_SMALL = 9;
   private static final int SIZE_LARGE = 12;
   
   private static final Color grayColor = Color.GRAY;
   private static final Color darkGreenColor = new Color(0, 180, 0);
   private static final Color greenColor = Color.GREEN;
   private static final Color yellowColor = Color.YELLOW;

   /**
    * Gates every hitTest method: each returns false while it is null.
    */
   public MutablePoint3d kind = null;
   public double scale = 0;
   public GameHost context = null;
   public MutablePoint3d anchor = null;

   public boolean visible = false;
   public boolean locked = false;
   
   public String label = null;
   public MutablePoint3d origin = null;
   
   private MutablePoint3d shape = null;
   
   public boolean hasShape() {
      return shape != null;
   }
   
   public void setShape(final MutablePoint3d shape) {
      // Stores a new MutablePoint3d built from the argument, so later changes to the caller's
      // point don't move this marker; null clears it. getShape hands out the stored instance
      // itself.
      this.shape = shape != null ? new MutablePoint3d(shape) : null;
   }
   
   public MutablePoint3d getShape() {
      return shape;
   }

    /**
     * Only cleared and refilled, never replaced, so the list returned by getItems stays the live
     * one across reset and copyFrom.
     */
    @TypeUseAnnotation
    private final List<PickState> items = new ArrayList<>();
    public Object payload = null;
    @TypeUseMarker private PickState primaryNode = null;
    private PickState overrideNode = null;
    public Object attributeW = null;
    public Object attributeX = null;

    @Deprecated public Object noteY = null;
    @Deprecated public Object noteZ = null;
    @Deprecated public SceneGroup owner = null;

    public PickTracker state = new PickTracker();
    /** The item the pick settled on, the first child item hit, and the data of the owner hit. */
    public Object bestTarget = null;
    public Object childTarget = null;
    public Object ownerData = null;
    /** The data of the hit (the extra object of the pick). */
    public Object hitData = null;

    public MutablePoint3d bounds = null;
    public MutablePoint3d clipBounds = null;

    public boolean selected = false;
    public boolean dirty = false;

    public Marker2(final GameHost context) {
        this.context = context;
    }

    @TypeUseMarker
    public void setPrimaryNode(final PickState primaryNode) {
        this.primaryNode = primaryNode;
    }

    public void setOverrideNode(final PickState overrideNode) {
        this.overrideNode = overrideNode;
    }

    @TypeUseMarker
    public PickState getNode() {
        // A non-null override node takes precedence; setting it back to null falls back to the
        // primary node.
        return overrideNode != null ? overrideNode : primaryNode;
    }

    public Object getPayload() {
        // Reads the tracker's detail rather than the payload field, and gives null when state is
        // null.
        return state != null ? state.getDetail() : null;
    }

    /**
     * Clears context too, so hit tests after a reset pass a null context until it is set again;
     * selected, both nodes and the target and hit fields keep their values.
     */
    public void reset() {
        this.kind = null;
        this.scale = 0;
        this.context = null;
        this.anchor = null;
        this.visible = false;
        this.locked = false;
        this.label = null;
        this.origin = null;
        this.shape = null;
        this.items.clear();
        this.payload = null;
        this.attributeW = null;
        this.attributeX = null;
        this.noteY = null;
        this.noteZ = null;
        this.owner = null;
        this.bounds = null;
        this.clipBounds = null;
        this.state.clear();
        this.dirty = false;
    }
    
    public void copyFrom(final Marker2 other) {
       // Resetting first means a null other leaves this marker reset; the node and target fields
       // are neither cleared nor copied.
       reset();
       
       if (other == null) return;
       
       kind = other.kind;
       scale = other.scale;
       context = other.context;
       anchor = other.anchor;
       visible = other.visible;
       locked = other.locked;
       label = other.label;
       origin = other.origin;
       shape = other.shape;
       payload = other.payload;
       items.clear();
       items.addAll(other.items);
       attributeW = other.attributeW;
       attributeX = other.attributeX;
       noteY = other.noteY;
       noteZ = other.noteZ;
       owner = other.owner;
       // Shares other's tracker object, so a later reset on either marker clears the tracker both
       // use.
       state = other.state;
       bounds = other.bounds;
       clipBounds = other.clipBounds;
       selected = other.selected;
       dirty = other.dirty;
    }

   @Override
    public String toString() {
      // Starts from table entry 9 and appends one section per non-null field; a note that isn't an
      // Item2 adds its section prefix with empty text.
      String result = STRINGS[9];

      if (shape != null) {
         result += STRINGS[11] + shape + STRINGS[2] + dirty + "";
      }

      if (noteY != null) {
         final String text = noteY instanceof Item2 ? ((Item2) noteY).getDisplayText() : "";
         result += STRINGS[10] + text;
      }

      if (noteZ != null) {
         final String text = noteZ instanceof Item2 ? ((Item2) noteZ).getDisplayText() : "";
         result += STRINGS[0] + text;
      }

      if (owner != null) {
         // Falls back to table entry 5 when the owner has no descriptor.
         final String name = owner.getDescriptor() != null ? owner.getDescriptor().getName() : STRINGS[5];
         result += STRINGS[3] + name;
      }

      if (!CollectionUtil.isEmpty(items)) {
         for (final PickState item : items) {
            result += "\n" + item.toString();
         }
      }

      return result;
   }

   /**
    * True when shape, either note or the owner is set; items and the tracker are not considered.
    */
   public boolean hasAnyNote() {
      return shape != null || noteY != null || noteZ != null || owner != null;
   }
   
   public boolean hitTestList(final List<MutablePoint3d> points, final boolean closed) {
      if (CollectionUtil.isEmpty(points)) return false;
      if (kind  == null) return false;
      // Passes kind, not shape, as the first argument, and takes closed from the caller; a null or
      // empty list is a miss.
      return IndexHit.testList(kind, points, null, closed, context, anchor, scale, this);
   }

   public boolean hitTest(final MutablePoint3d point) {
      if (point == null) return false;
      if (kind  == null) return false;
      // kind gates the call but shape is what is tested; anchor is not part of this call.
      return IndexHit.testPoint(shape, point, context, scale, this);
   }

   public boolean hitTestRange(final MutablePoint3d min3d, final MutablePoint3d max3d) {
      if (min3d == null || max3d == null) return false;
      if (kind  == null) return false;
      // Both corners must be non-null; closed is fixed to true.
      return IndexHit.testRange(shape, min3d, max3d, null, true, context, anchor, scale, this);
   }

   public boolean hitTestRangeFilled(final MutablePoint3d min3d, final MutablePoint3d max3d) {
      if (min3d == null || max3d == null) return false;
      if (kind  == null) return false;
      return IndexHit.testRangeFilled(shape, min3d, max3d, null, true, context, anchor, scale, this);
   }
   
   /**
    * kind must be non-null because it is compared with equals; a null shape or context draws
    * nothing.
    */
   public static void paintShape(final MutablePoint3d shape, final String kind, final GameHost context, final Graphics2D g) {
      if (shape == null) return;
      if (context == null) return;
      
      final double x = shape.x;
      final double y = shape.y;
      final double z = shape.z;
      
      // The colour comes from matching kind against table entries 4, 8 and 12; any other kind is
      // drawn gray.
      if (kind.equals(STRINGS[4])) {
         Painter.paintMarker(x, y, z, SIZE_SMALL, context, g, darkGreenColor, null, true, false, null);
      } else if (kind.equals(STRINGS[8])) {
         Painter.paintMarker(x, y, z, SIZE_SMALL, context, g, yellowColor, null, true, false, null);
      } else if (kind.equals(STRINGS[12])) {
         // Drawn first so the smaller dark green marker lands on top of it.
         Painter.paintMarker(x, y, z, SIZE_LARGE, context, g, greenColor, null, true, false, null);
         Painter.paintMarker(x, y, z, SIZE_SMALL, context, g, darkGreenColor, null, true, false, null);
      } else {
         Painter.paintMarker(x, y, z, SIZE_SMALL, context, g, grayColor, null, true, false, null);
      }
   }
    
    public boolean isAttached() {
       if (!hasShape()) return false;
       
       // Needs a shape plus noteY or primaryNode; unlike getNode, overrideNode does not count.
       if (noteY == null && primaryNode == null) {
          return false;
       } else {
          return true;
       }
    }
    
    public List<PickState> getItems() {
       // Returns the internal list itself, so changes made by callers show up in items and in
       // toString.
       return items;
    }

    @TypeUseAnnotation
    public List<Document2> getTargets() {
        final List<Document2> docs = new ArrayList<Document2>();
        
        for (final PickState item : items) {
            final Object payloadObj = item.getPayload();
            
            if (payloadObj instanceof Document2) {
                final Document2 doc = (Document2) payloadObj;
                
                // contains uses equals, so a document reached through several items appears once,
                // in first-seen order: payloads A, B, A give [A, B].
                if (!docs.contains(doc)) {
                    docs.add(doc);
                }
            }
        }
    
        return docs;
    }
        
    public Viewport2 getHandler() {
       final List<PickState> states = getItems();
       
       if (!states.isEmpty()) {
          // Only the first item's extra is examined; later items are ignored.
          final Object extraObj = states.get(0).extra;
          
          // Only these two view types are returned; any other extra, or an empty list, gives null.
          if (extraObj instanceof PanoramaView || extraObj instanceof FlyWalkView3D) {
             return (Viewport2) extraObj;
          }
       }
       
       return null;
    }   

   // Decodes the string table: each chunk is preceded by its length; chunks of the
   // first block are XORed with key 54, chunks of the second block with key 46.
   static {
      // Thirteen slots, matching entries 0 to 12 read elsewhere in the class.
      final String[] buffer = new String[13];
      int index = 0;
      
      String data = "";
      int size = data.length();
      char chunkLength = 22;
      int key = 54;
      boolean secondBlock = false;
      // Starts at -1 because the loop increments before reading; after a chunk, position points at
      // the next length character and the increment steps past it.
      int position = -1;

      // An empty input bypasses the loop and fills every slot, so no entry of STRINGS is left null
      // on that path.
      if (data.isEmpty()) Arrays.fill(buffer, ""); else while (true) {
         position++;
         final char[] chars = data.substring(position, position + chunkLength).toCharArray();

         for (int i = 0; i < chars.length; i++) {
            final int salt;
            // The mask for each character is key XOR a salt chosen by i modulo 7; with key 54 at i
            // = 0 the mask is 54 ^ 13 = 59.
            switch (i % 7) {
               case 0:
                  salt = 13;
                  break;
               case 1:
                  salt = 102;
                  break;
               case 2:
                  salt = 86;
                  break;
               case 3:
                  salt = 26;
                  break;
               case 4:
                  salt = 12;
                  break;
               case 5:
                  salt = 103;
                  break;
               default:
                  salt = 56;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ salt));
         }

         buffer[index++] = new String(chars).intern();
         position += chunkLength;

         // When a block runs out, the first time switches to the second block with its own first
         // chunk length and key and restarts position at -1; the second time ends the loop.
         if (position < size) {
            chunkLength = data.charAt(position);
         } else if (!secondBlock) {
            data = "";
            size = data.length();
            chunkLength = 26;
            key = 46;
            position = -1;
            secondBlock = true;
         } else {
            break;
         }
      }

      STRINGS = buffer;
      // LABEL_C is read from entry 1 and LABEL_B from entry 7.
      LABEL_A = STRINGS[6];
      LABEL_C = STRINGS[1];
      LABEL_B = STRINGS[7];
   }
}
