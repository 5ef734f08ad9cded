/*
 * FileEntry4 of kind TOC. The no-argument constructor passes a start and end of 0, and duplicate
 * uses the copy constructor.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

public class TocNode extends FileEntry4 {
   public TocNode() {
      this(0L, 0L);
   }

   public TocNode(long start, long end) {
      super(start, end);
   }

   public TocNode(@TypeUseAnnotation TocNode other) {
      super(other);
   }

   @Override
   public TocNode duplicate() {
      return new TocNode(this);
   }

   @Override
   @TypeUseAnnotation
   public Kind getKind() {
      return Kind.TOC;
   }
}
