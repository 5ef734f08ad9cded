/*
 * File entry of undefined kind that can carry a Holder source. duplicate goes through the copy
 * constructor, which copies the FileEntry state but leaves source null, so a copy needs its source
 * set again.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.Holder;
import java.io.File;

public class FileNode extends FileEntry {
   @TypeUseMarker
   protected Holder<?> source;

   @TypeUseMarker
   protected Holder<?> getSource() {
      return this.source;
   }

   protected boolean setSource(Holder<?> source) {
      this.source = source;
      // Always returns true.
      return true;
   }

   public FileNode(@TypeUseAnnotation File file, long start, long end) {
      super(file, start, end);
   }

   public FileNode(@TypeUseAnnotation FileNode other) {
      super(other);
      this.source = null;
   }

   @Override
   public FileNode duplicate() {
      return new FileNode(this);
   }

   @Override
   @TypeUseAnnotation
   public EntryType getKind() {
      return EntryType.UNDEFINED;
   }
}
