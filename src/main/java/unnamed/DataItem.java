/*
 * Mutable record of public fields that describe an item, plus a protected done flag. The long
 * constructor stores its arguments and starts a task on the given ProgressPanel. completeAndNotify
 * sets the flag and cancels the item's scheduled task. releaseFile deletes the stored path, if one
 * is set.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Double;
import java.awt.Point;
import java.nio.file.Path;
import java.util.List;

public class DataItem {
   public static final int LEVEL_LOW = 1;
   public static final int LEVEL_MEDIUM = 2;
   public static final int LEVEL_HIGH = 3;
   public int kind;
   public MutablePoint3d style;
   public Vector3Double anchor;
   public Document3 format;
   public Point location;
   public Attribute parent;
   public Path file;
   public ItemNode mode;
   public String name;
   public Object value;
   public GameHost source;
   public List<PersistentMap> children;
   public boolean visible;
   public int index;
   public ProgressPanel reference;
   public double percent;
   public SceneElement2 target;
   protected boolean done;

   public void markDone() {
      this.done = true;
   }

   /**
    * The item is marked done before cancelTask runs, so isDone already returns true during
    * cancellation; flag is not read.
    */
   final void completeAndNotify(boolean flag) {
      this.markDone();
      TaskScheduler.cancelTask(this);
   }

   public boolean isDone() {
      return this.done;
   }

   public void releaseFile() {
      // Nothing happens when no path is set.
      if (this.file != null) {
         FileUtil.deletePath(this.file, true);
      }
   }

   public DataItem() {
      this.done = false;
   }

   public DataItem(
      String name,
      ProgressPanel reference,
      String taskName,
      double progress,
      double percent,
      Vector3Double anchor,
      Object value,
      int kind,
      MutablePoint3d style,
      Document3 format,
      Point location,
      GameHost source,
      Attribute parent,
      List<PersistentMap> children
   ) {
      // The file, mode, visible, index and target fields are not assigned here and keep their Java
      // defaults.
      this.done = false;
      this.name = name;
      this.reference = reference;
      // startTask runs before the null check below, so it receives reference even when reference
      // is null.
      ProgressPanel.startTask(reference, taskName, progress);
      this.percent = percent;
      // A task that starts at progress 0.0 and expects 100.0 percent gets an indeterminate bar;
      // with percent 50.0 it does not.
      if (reference != null && progress == 0.0 && percent == 100.0) {
         reference.setIndeterminate(true);
      }

      this.anchor = anchor;
      this.value = value;
      this.kind = kind;
      this.style = style;
      this.format = format;
      this.location = location;
      this.source = source;
      this.parent = parent;
      this.children = children;
   }
}
